/*
 * Bundles the collections of one event payload as parallel lists, one per JSON array such as
 * Lists, Items, Filters or Surveys. Gson fills them and plain getters hand them out. The lists
 * relate to each other only through id strings inside their elements, not object links. For
 * example, a Filter names its group by filterGroupId, so joining one to its FilterGroup needs a
 * lookup by id. Any array missing from the payload leaves its list null, so callers must check
 * before iterating. The getters return the stored lists themselves, so a change made by one caller
 * is seen by every other reader.
 */
package me.welretor.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EventData extends BaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("Lists")
    private List<ContentList> lists;

    @SerializedName("Items")
    private List<Item> items;

    @SerializedName("Filters")
    private List<Filter> filters;

    @SerializedName("FilterGroups")
    private List<FilterGroup> filterGroups;

    @SerializedName("ItemRelationships")
    private List<ItemRelationship> itemRelationships;

    @SerializedName("ItemFiles")
    private List<ItemFile> itemFiles;

    /**
     * The Files array is read as ListFile elements and returned by getFiles.
     */
    @SerializedName("Files")
    private List<ListFile> files;

    @SerializedName("Surveys")
    private List<Survey> surveys;

    @SerializedName("Polls")
    private List<Poll> polls;

    @SerializedName("SurveyQuestions")
    private List<SurveyQuestion> surveyQuestions;

    @SerializedName("SurveyListMappings")
    private List<SurveyListMapping> surveyListMappings;

    @SerializedName("SurveyItemMappings")
    private List<SurveyItemMapping> surveyItemMappings;

    @SerializedName("UserGroups")
    private List<UserGroup> userGroups;

    @SerializedName("UserExhibitorMappings")
    private List<UserExhibitorMapping> userExhibitorMappings;

    /**
     * The MapLevels array is held as Level elements and read through getMapLevels.
     */
    @SerializedName("MapLevels")
    private List<Level> mapLevels;

    @SerializedName("BeaconMessages")
    private List<BeaconMessage> beaconMessages;

    @SerializedName("Badges")
    private List<Badge> badges;

    /**
     * Each element here can produce its own database row through
     * ExhibitorPortalMapping.toContentValues.
     */
    @SerializedName("ExhibitorPortalMappings")
    private List<ExhibitorPortalMapping> exhibitorPortalMappings;

    public List<ContentList> getLists() {
        return lists;
    }

    public List<UserGroup> getUserGroups() {
        return userGroups;
    }

    public List<Item> getItems() {
        return items;
    }

    public List<Filter> getFilters() {
        return filters;
    }

    public List<FilterGroup> getFilterGroups() {
        return filterGroups;
    }

    public List<ItemRelationship> getItemRelationships() {
        return itemRelationships;
    }

    public List<ItemFile> getItemFiles() {
        return itemFiles;
    }

    public List<ListFile> getFiles() {
        return files;
    }

    public List<Survey> getSurveys() {
        return surveys;
    }

    public List<SurveyQuestion> getSurveyQuestions() {
        return surveyQuestions;
    }

    public List<Poll> getPolls() {
        return polls;
    }

    public List<SurveyListMapping> getSurveyListMappings() {
        return surveyListMappings;
    }

    public List<SurveyItemMapping> getSurveyItemMappings() {
        return surveyItemMappings;
    }

    public List<UserExhibitorMapping> getUserExhibitorMappings() {
        return userExhibitorMappings;
    }

    public List<Level> getMapLevels() {
        return mapLevels;
    }

    public List<BeaconMessage> getBeaconMessages() {
        return beaconMessages;
    }

    public List<Badge> getBadges() {
        return badges;
    }

    public List<ExhibitorPortalMapping> getExhibitorPortalMappings() {
        return exhibitorPortalMappings;
    }
}
