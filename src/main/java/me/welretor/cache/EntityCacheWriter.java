/*
 * Writes server event data into the local SQLCipher cache. Each public method begins a transaction
 * on the writable database and turns model objects into ContentValues rows. It passes them to
 * CacheSqlExecutor, which compiles its statements on the same database so they join that
 * transaction, then marks success and ends it. An exception that reaches a public method rolls the
 * transaction back and makes it return false. cacheDataDump calls the private per-entity helpers
 * in a fixed sequence inside one transaction; each helper skips null or empty input, inserts
 * enabled objects, turns disabled ones into single-key delete criteria and runs its deletes before
 * its inserts.
 */
package me.welretor.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.welretor.cache.offlinefile.DownloadCleaner;
import me.welretor.db.dao.DDProvider;
import me.welretor.db.dao.DatabaseHelper;
import me.welretor.db.provider.BeaconMessagesTable;
import me.welretor.db.provider.ItemsTable;
import me.welretor.db.provider.PollTable;
import me.welretor.db.provider.SurveysTable;
import me.welretor.model.Badge;
import me.welretor.model.BeaconMessage;
import me.welretor.model.ContentList;
import me.welretor.model.EventData;
import me.welretor.model.ExhibitorPortalMapping;
import me.welretor.model.Filter;
import me.welretor.model.FilterGroup;
import me.welretor.model.Item;
import me.welretor.model.ItemFile;
import me.welretor.model.ItemRelationship;
import me.welretor.model.ListFile;
import me.welretor.model.Poll;
import me.welretor.model.Survey;
import me.welretor.model.SurveyItemMapping;
import me.welretor.model.SurveyListMapping;
import me.welretor.model.SurveyQuestion;
import me.welretor.model.UserExhibitorMapping;
import me.welretor.model.UserGroup;
import me.welretor.model.UserProfile;
import me.welretor.util.Logger;

import net.sqlcipher.database.SQLiteDatabase;

public class EntityCacheWriter {

    private final SQLiteDatabase database;
    private final CacheSqlExecutor executor;
    /**
     * Application context, used only to reach the ContentResolver for change notifications and to
     * build the download cleaner.
     */
    private final Context context;
    /**
     * Removes offline downloads for files and item files that arrive disabled.
     */
    private final DownloadCleaner offlineFiles;

    /**
     * Keeps the application context instead of the one passed in, so a long-lived writer does not
     * hold on to the caller's context.
     */
    public EntityCacheWriter(Context context) {

        database = DatabaseHelper.getInstance(context).getWritableDb();
        executor = new CacheSqlExecutor(database);
        this.context = context.getApplicationContext();
        offlineFiles = new DownloadCleaner(this.context);
    }

    /**
     * Stores one connection row per follower: the follower follows userId. cacheFollowing stores
     * userId following each profile.
     */
    public boolean cacheFollowers(List<UserProfile> profiles, String userId) {
        try {

            database.beginTransaction();
            List<ContentValues> values = new ArrayList<>();
            for (UserProfile profile : profiles)
                values.add(UserProfile.toFollowingValues(profile.getUserId(), userId));
            // An empty profiles list inserts nothing and still returns true. A null list throws in
            // the loop, which is caught and returns false. Insert errors stay inside the executor,
            // so true only means that no exception reached this method.
            executor.insertRows("connection", values);
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Logger.error("Error while caching followers " + ex.getMessage(), ex);
            return false;
        } finally {
            // A caught exception leaves the transaction unmarked, so what was written before the
            // failure is rolled back, and the method returns false.
            database.endTransaction();
        }
        return true;
    }

    /**
     * Mirror of cacheFollowers with the two ids swapped in each row. userId is passed first and
     * the profile's id second, so userId is recorded as following every profile in the list.
     */
    public boolean cacheFollowing(List<UserProfile> profiles, String userId) {
        try {

            database.beginTransaction();
            List<ContentValues> values = new ArrayList<>();
            for (UserProfile profile : profiles)
                values.add(UserProfile.toFollowingValues(userId, profile.getUserId()));
            executor.insertRows("connection", values);
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Logger.error("Error while caching followers " + ex.getMessage(), ex);
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }


    /**
     * Each enabled profile adds a user row and user_group rows: one for groupId plus one for each
     * group the profile lists. A profile with groups [g1, g2] and groupId g0 yields three
     * membership rows. Disabled profiles are not inserted; instead their room_user rows, matched
     * on getId(), are flagged.
     */
    public boolean cacheUsers(List<UserProfile> profiles, String groupId) {
        try {

            database.beginTransaction();
            List<ContentValues> values = new ArrayList<>();
            List<ContentValues> groupValues = new ArrayList<>();
            ArrayList<ContentValues> disabledUsers = new ArrayList<>();
            for (UserProfile profile : profiles) {
                if (!profile.isDisabled()) {
                    values.add(UserProfile.toContentValues(profile));
                    groupValues.add(UserGroup.buildGroupUserValues(profile.getUserId(),
                            groupId)
                    );
                    // getUserGroups must not return null. If it does, the for loop throws and the
                    // catch rolls back every row and flag written so far in this call.
                    List<String> groupsForUser = profile.getUserGroups();
                    for (String group : groupsForUser) {
                        groupValues.add(UserGroup.buildGroupUserValues(profile.getUserId(),
                                String.valueOf(group))
                        );
                    }
                } else {
                    new ContentValues().put("user_id", profile.getId());
                    // do not perform an actual delete
                    ContentValues cv = new ContentValues();
                    // indicate that this record has been deleted
                    cv.put("is_deleted", 1);
                    // Runs directly on the database rather than through the executor, yet it is
                    // still inside the open transaction and is rolled back with it on failure.
                    database.update("room_user", cv, "room_user.user_id = ? ",
                            new String[]{profile.getId()});
                }
            }
            // User rows are inserted before membership rows, and each insert uses the key set of
            // its own list's first row as the column list.
            executor.insertRows("user", values);
            executor.insertRows("user_group", groupValues);
            executor.deleteRows("user", disabledUsers);
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Logger.errorWithDetail("Error while caching users  ", ex.getMessage(), ex);
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * Caches the whole event dump in one transaction. Lists and filters are written before items,
     * and filter groups are needed by cacheFilters. An exception in any step skips the remaining
     * steps, and the steps already done are rolled back.
     */
    public boolean cacheDataDump(EventData eventData) {
        try {
            database.beginTransaction();
            // Only exceptions thrown outside CacheSqlExecutor reach the catch below, for example
            // from model conversion or change notification. SQL failures inside insertRows or
            // deleteRows are logged there, and the next step still runs.
            cacheLists(eventData.getLists());
            cacheFilters(eventData.getFilters(), eventData.getFilterGroups());
            cacheItems(eventData.getItems());
            cacheGroupApps(eventData.getUserGroups());
            cacheSurveys(eventData.getSurveys());
            cacheSurveyQuestions(eventData.getSurveyQuestions());
            cacheItemRelationships(eventData.getItemRelationships());
            cacheItemFiles(eventData.getItemFiles());
            cacheFiles(eventData.getFiles());
            cachePolls(eventData.getPolls());
            cacheSurveyItems(eventData.getSurveyItemMappings());
            cacheSurveyLists(eventData.getSurveyListMappings());
            cacheUserExhibitorMappings(eventData.getUserExhibitorMappings());
            cacheBeaconMessages(eventData.getBeaconMessages());
            cacheBadges(eventData.getBadges());
            cacheExhibitorPortalMappings(eventData.getExhibitorPortalMappings());
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Logger.errorWithDetail("Error while caching data dump ", ex.getMessage(), ex);
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * Delete rows carry only the mapping_id key. One enabled and one disabled mapping produce one
     * insert row and one delete criterion, and the delete runs first.
     */
    private void cacheExhibitorPortalMappings(List<ExhibitorPortalMapping> exhibitorPortalMappings) {

        if (exhibitorPortalMappings != null && exhibitorPortalMappings.size() > 0) {
            List<ContentValues> values = new ArrayList<>();
            List<ContentValues> deleteValues = new ArrayList<>();

            for (ExhibitorPortalMapping mapping : exhibitorPortalMappings) {
                if (!mapping.isDisabled()) {
                    values.add(mapping.toContentValues());
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("mapping_id", mapping.getId());
                    deleteValues.add(cv);
                }
            }
            executor.deleteRows("exhibitor_portal_mapping", deleteValues);
            executor.insertRows("exhibitor_portal_mapping", values);
        }
    }

    /**
     * A disabled badge with id b7 becomes {badge_id: b7}, which the executor turns into "Delete
     * from badges where badge_id = ?" bound to b7. Enabled badges are inserted using the columns
     * of the first enabled badge's values.
     */
    private void cacheBadges(List<Badge> badges) {
        if (badges != null && badges.size() > 0) {
            List<ContentValues> values = new ArrayList<>();
            List<ContentValues> deleteValues = new ArrayList<>();

            for (Badge badge : badges) {
                if (!badge.isDisabled()) {
                    values.add(badge.toContentValues());
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("badge_id", badge.getId());
                    deleteValues.add(cv);
                }
            }
            executor.deleteRows("badges", deleteValues);
            executor.insertRows("badges", values);
        }
    }

    /**
     * Disabled messages are deleted through the executor, but enabled rows go to
     * BeaconMessagesTable.cacheMessages on the same database, so both writes share the caller's
     * transaction.
     */
    private void cacheBeaconMessages(List<BeaconMessage> beaconMessages) {
        if (beaconMessages != null && beaconMessages.size() > 0) {
            List<ContentValues> values = new ArrayList<>();
            List<ContentValues> deleteValues = new ArrayList<>();

            for (BeaconMessage message : beaconMessages) {
                if (!message.isDisabled()) {
                    values.add(message.toContentValues());
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("beacon_message_id", message.getId());
                    deleteValues.add(cv);
                }
            }
            executor.deleteRows("beacon_messages", deleteValues);
            BeaconMessagesTable.cacheMessages(database, values);
        }
    }

    /**
     * Disabled mappings are matched by mapping_id alone; enabled ones are inserted with the
     * columns of the first enabled mapping.
     */
    private void cacheUserExhibitorMappings(List<UserExhibitorMapping> userExhibitorMappings) {
        if (userExhibitorMappings != null && userExhibitorMappings.size() > 0) {
            List<ContentValues> disabledValues = new ArrayList<>();
            List<ContentValues> values = new ArrayList<>();

            for (UserExhibitorMapping userExhibitorMapping : userExhibitorMappings) {
                if (!userExhibitorMapping.isDisabled()) {
                    values.add(userExhibitorMapping.toContentValues());
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("mapping_id", userExhibitorMapping.getId());
                    disabledValues.add(cv);
                }
            }
            executor.deleteRows("user_exhibitor_mapping", disabledValues);
            executor.insertRows("user_exhibitor_mapping", values);
        }
    }

    /**
     * A disabled list mapping removes its own row by list_mapping_id and also removes
     * survey_reference rows for the mapped survey. Both deletes run before the inserts.
     */
    private void cacheSurveyLists(List<SurveyListMapping> surveyListMappings) {

        if (surveyListMappings != null && surveyListMappings.size() > 0) {

            List<ContentValues> values = new ArrayList<>();
            List<ContentValues> deleteValues = new ArrayList<>();
            List<ContentValues> surveyReferenceDeleteValues = new ArrayList<>();

            for (SurveyListMapping mapping : surveyListMappings) {
                if (!mapping.isDisabled()) {
                    values.add(mapping.toContentValues());
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("list_mapping_id", mapping.getId());
                    deleteValues.add(cv);
                    // survey reference also needs to be removed.
                    ContentValues surveyRef = new ContentValues();
                    // This criterion matches every survey_reference row with this survey_id, not
                    // only one row for this mapping.
                    surveyRef.put("survey_id", mapping.getSurveyId());
                    surveyReferenceDeleteValues.add(surveyRef);
                }
            }
            executor.deleteRows("survey_list_mapping", deleteValues);
            executor.deleteRows("survey_reference", surveyReferenceDeleteValues);
            executor.insertRows("survey_list_mapping", values);
        }
    }

    /**
     * Enabled mappings become survey_reference rows that DDProvider builds from the mapping id,
     * survey id and item id, with both flags false. Disabled ones are removed from that same table
     * by item_mapping_id.
     */
    private void cacheSurveyItems(List<SurveyItemMapping> surveyItemMappings) {

        if (surveyItemMappings != null && surveyItemMappings.size() > 0) {
            List<ContentValues> values = new ArrayList<>();
            List<ContentValues> deleteValues = new ArrayList<>();

            for (SurveyItemMapping mapping : surveyItemMappings) {
                if (!mapping.isDisabled()) {
                    values.add(DDProvider.buildSurveyMappingValues(mapping.getId(), mapping.getSurveyId(),
                            mapping.getItemId(), false, false
                    ));
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("item_mapping_id", mapping.getId());
                    deleteValues.add(cv);
                }
            }
            executor.deleteRows("survey_reference", deleteValues);
            executor.insertRows("survey_reference", values);
        }
    }

    private void cachePolls(List<Poll> polls) {
        if (polls != null && polls.size() > 0) {
            ContentResolver contentResolver = context.getContentResolver();

            List<ContentValues> values = new ArrayList<>();
            List<ContentValues> deleteValues = new ArrayList<>();

            for (Poll poll : polls) {
                if (!poll.isDisabled()) {
                    values.add(poll.toContentValues());
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("poll_id", poll.getId());
                    deleteValues.add(cv);
                }
            }
            executor.deleteRows("poll", deleteValues);
            executor.insertRows("poll", values);
            // The global poll URI is notified once, then one URI per poll, enabled or disabled.
            // That URI is the item's poll URI when the item id is non-empty, otherwise the poll's
            // own id URI; a poll with item id i1 notifies only getItemUri(i1).
            contentResolver.notifyChange(PollTable.globalUri, null);
            for (Poll poll : polls) {
                if (org.apache.commons.lang3.StringUtils.isNotEmpty(poll.getItemId())) {
                    contentResolver.notifyChange(PollTable.getItemUri(poll.getItemId()), null);
                } else {
                    contentResolver.notifyChange(PollTable.getUriForId(poll.getId()), null);
                }
            }
        }
    }

    private void cacheFiles(List<ListFile> listFiles) {
        if (listFiles != null && listFiles.size() > 0) {
            List<ContentValues> values = new ArrayList<>();
            List<ContentValues> deleteValues = new ArrayList<>();

            for (ListFile listFile : listFiles) {
                if (!listFile.isDisabled()) {
                    values.add(listFile.toContentValues());
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("file_id", listFile.getId());
                    deleteValues.add(cv);
                    // The download is removed while the list is still being built, before the file
                    // row itself is deleted.
                    offlineFiles.removeDownloadByFileId(listFile.getId());
                }
            }
            executor.deleteRows("file", deleteValues);
            executor.insertRows("file", values);
        }
    }

    private void cacheItemFiles(List<ItemFile> itemFiles) {

        if (itemFiles != null && itemFiles.size() > 0) {
            List<ContentValues> values = new ArrayList<>();
            List<ContentValues> deleteValues = new ArrayList<>();

            for (ItemFile itemFile : itemFiles) {
                if (!itemFile.isDisabled()) {
                    values.add(itemFile.toContentValues());
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("item_file_id", itemFile.getId());
                    deleteValues.add(cv);
                    // Download removal for a disabled item file also happens inside the loop,
                    // ahead of the item_file delete.
                    offlineFiles.removeDownloadByItemFileId(itemFile.getId());
                }
            }
            executor.deleteRows("item_file", deleteValues);
            executor.insertRows("item_file", values);
        }
    }

    /**
     * Disabled relationships are matched by item_relationship_id alone.
     */
    private void cacheItemRelationships(List<ItemRelationship> itemRelationships) {

        if (itemRelationships != null && itemRelationships.size() > 0) {
            List<ContentValues> values = new ArrayList<>();
            List<ContentValues> deleteValues = new ArrayList<>();

            for (ItemRelationship itemRelationship : itemRelationships) {
                if (!itemRelationship.isDisabled()) {
                    values.add(itemRelationship.toContentValues());
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("item_relationship_id", itemRelationship.getId());
                    deleteValues.add(cv);
                }
            }
            executor.deleteRows("item_relationship", deleteValues);
            executor.insertRows("item_relationship", values);
        }
    }

    private void cacheSurveyQuestions(List<SurveyQuestion> surveyQuestions) {

        if (surveyQuestions != null && surveyQuestions.size() > 0) {
            List<ContentValues> values = new ArrayList<>();
            List<ContentValues> deleteValues = new ArrayList<>();

            for (SurveyQuestion surveyQuestion : surveyQuestions) {
                if (!surveyQuestion.isDisabled()) {
                    values.add(surveyQuestion.toContentValues());
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("question_id", surveyQuestion.getId());
                    deleteValues.add(cv);
                }
            }
            executor.deleteRows("survey_questions", deleteValues);
            executor.insertRows("survey_questions", values);
        }
    }

    /**
     * Enabled surveys are inserted, and global ones also get a survey_reference row with only the
     * survey id set, with no mapping or item id. Disabled surveys are removed from both surveys
     * and survey_reference by survey_id.
     */
    private void cacheSurveys(List<Survey> surveys) {

        if (surveys != null && surveys.size() > 0) {
            ContentResolver contentResolver = context.getContentResolver();

            List<ContentValues> values = new ArrayList<>();
            List<ContentValues> deleteValues = new ArrayList<>();
            List<ContentValues> surveyRefDeleteValues = new ArrayList<>();
            List<ContentValues> surveyRefInsertValues = new ArrayList<>();

            for (Survey survey : surveys) {
                if (!survey.isDisabled()) {

                    values.add(survey.toContentValues());
                    // insert into survey reference table if a global survey
                    if (survey.isGlobal())
                        surveyRefInsertValues.add(DDProvider.buildSurveyMappingValues(null,
                                survey.getId(), null, false, false
                        ));

                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("survey_id", survey.getId());
                    deleteValues.add(cv);
                    // delete surveys from survey reference.
                    ContentValues surveyRefverencedel = new ContentValues();
                    surveyRefverencedel.put("survey_id", survey.getId());
                    surveyRefDeleteValues.add(surveyRefverencedel);
                }
            }
            executor.deleteRows("surveys", deleteValues);
            // delete from survey ref
            executor.deleteRows("survey_reference", surveyRefDeleteValues);
            executor.insertRows("surveys", values);
            executor.insertRows("survey_reference", surveyRefInsertValues);
            // Observers get the table URI once and a by-id URI for every survey in the input,
            // disabled ones included.
            contentResolver.notifyChange(SurveysTable.contentUri, null);
            for (Survey survey : surveys) {
                contentResolver.notifyChange(SurveysTable.byIdUri(survey.getId()), null);
            }
        }
    }

    /**
     * Disabled groups are deleted from group_app by group_id before the enabled ones are inserted.
     */
    private void cacheGroupApps(List<UserGroup> userGroups) {

        if (userGroups != null && userGroups.size() > 0) {
            List<ContentValues> values = new ArrayList<>();
            List<ContentValues> deleteValues = new ArrayList<>();

            for (UserGroup userGroup : userGroups) {
                if (!userGroup.isDisabled()) {
                    values.add(userGroup.toContentValues());
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("group_id", userGroup.getId());
                    deleteValues.add(cv);
                }
            }
            executor.deleteRows("group_app", deleteValues);
            executor.insertRows("group_app", values);
        }
    }

    /**
     * Runs only when both filters and filter groups are non-empty. With no groups, even disabled
     * filters are left in place.
     */
    private void cacheFilters(List<Filter> filters, final List<FilterGroup> filterGroups) {

        if (filters != null && filters.size() > 0 && filterGroups != null && filterGroups.size() > 0) {
            List<ContentValues> values = new ArrayList<>();
            List<ContentValues> deleteValues = new ArrayList<>();

            for (final Filter filter : filters) {
                if (!filter.isDisabled()) {
                    FilterGroup filterGroup = null;
                    // groups whose id matches the filter's group id
                    List result = (List) org.apache.commons.collections.CollectionUtils.select(filterGroups, new org.apache.commons.collections.Predicate() {
                        @Override
                        public boolean evaluate(Object object) {
                            // equalsIgnoreCase lets a filter with group id G1 match a group with
                            // id g1. A null filter group id matches nothing, because
                            // equalsIgnoreCase(null) is false.
                            return ((FilterGroup) object).getId().equalsIgnoreCase(filter.getFilterGroupId());
                        }
                    });

                    // Only the first matching group is used. With no match, toContentValues
                    // receives null for the group.
                    if (result.size() > 0) {
                        filterGroup = (FilterGroup) result.get(0);
                    }
                    values.add(filter.toContentValues(filterGroup));
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("filter_id", filter.getId());
                    deleteValues.add(cv);
                }
            }
            executor.deleteRows("filter", deleteValues);
            executor.insertRows("filter", values);

        }
    }


    /**
     * Lists are the first step of cacheDataDump, so list rows are written before the filters and
     * items in the same dump.
     */
    private void cacheLists(List<ContentList> lists) {

        if (lists != null && lists.size() > 0) {
            List<ContentValues> values = new ArrayList<>();
            List<ContentValues> deleteValues = new ArrayList<>();

            for (ContentList list : lists) {
                if (!list.isDisabled()) {
                    values.add(list.toContentValues());
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("list_id", list.getId());
                    deleteValues.add(cv);
                }
            }
            executor.deleteRows("list", deleteValues);
            executor.insertRows("list", values);
        }
    }

    private void cacheItems(List<Item> items) {

        if (items != null && items.size() > 0) {
            List<ContentValues> values = new ArrayList<>();
            List<ContentValues> deleteValues = new ArrayList<>();
            List<ContentValues> filterReferenceDeleteValues = new ArrayList<>();
            List<ContentValues> filterReferenceValues = new ArrayList<>();
            ContentResolver contentResolver = context.getContentResolver();

            for (Item item : items) {
                // enabled items are inserted together with their filter references,
                // disabled ones are removed from items and item relationships
                if (!item.isDisabled()) {
                    values.add(item.toContentValuesWithComplete(true));
                    // insert data into filter reference if item contains filters
                    if (item.getFilterIds() != null) {
                        // An item with filter ids [f1, f2] adds two filter_reference rows, each
                        // carrying the item id, that filter id and the item's list id. A null id
                        // list adds none.
                        for (String filterId : item.getFilterIds()) {
                            filterReferenceValues.add(DDProvider.buildItemFilterValues(item.getId(),
                                    filterId, item.getListId()
                            ));
                        }
                    }
                } else {
                    // remove rows from items and item relationships as well
                    ContentValues cv = new ContentValues();
                    cv.put("id", item.getId());
                    deleteValues.add(cv);
                    ContentValues filterRef = new ContentValues();
                    filterRef.put("target_item_id", item.getId());
                    filterReferenceDeleteValues.add(filterRef);
                }
            }
            // Item and relationship deletes run first, then item inserts, then filter references;
            // the items URI is notified once after all four.
            executor.deleteRows("items", deleteValues);
            executor.deleteRows("item_relationship", filterReferenceDeleteValues);
            executor.insertRows("items", values);
            executor.insertRows("filter_reference", filterReferenceValues);
            contentResolver.notifyChange(ItemsTable.contentUri, null);
        }
    }
}
