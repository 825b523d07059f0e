/*
 * Loads a user's profile page off the main thread from content provider queries and packs it into
 * a ProfileV2ViewModel: the user row, followers, following, groups and the badge catalogue. The
 * last result is cached in data, and every start redelivers it. On the first start, one
 * ForceLoadContentObserver is registered on the user, following and followed-by URIs, so provider
 * changes there trigger a reload. Results reach the client only while the loader is started. Reset
 * drops the cache and unregisters the observer. A missing user row yields a page with status 3 and
 * no lists.
 */
package me.welretor.ui.user.profilev2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

import me.welretor.db.provider.BadgesTable;
import me.welretor.db.provider.GroupTable;
import me.welretor.db.provider.UsersTable;
import me.welretor.model.Badge;
import me.welretor.model.UserGroup;
import me.welretor.model.UserProfile;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.util.Logger;

public class ProfileV2Loader extends AsyncTaskLoader<ProfileV2ViewModel> {
    /**
     * Last page kept by setData. It is redelivered on start and read by buildProfilePage to carry
     * fields into the next page.
     */
    private ProfileV2ViewModel data;
    /**
     * Created lazily on the first start and set back to null on reset, so a later start registers
     * it again.
     */
    private Loader<ProfileV2ViewModel>.ForceLoadContentObserver contentObserver;
    private String userId;

    public ProfileV2Loader(Context context, String userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    public ProfileV2ViewModel loadInBackground() {
        ProfileV2ViewModel profile = buildProfilePage();

        return profile;
    }

    /**
     * Routes every background result through setData, so caching and the started check apply to
     * it.
     */
    @Override
    public void deliverResult(ProfileV2ViewModel data) {
        setData(data);
    }

    /**
     * Called from loadInBackground. Row-mapping errors inside each query are logged and the
     * partial or empty result is kept.
     */
    public ProfileV2ViewModel buildProfilePage() {
        ContentResolver contentResolver = getContext().getContentResolver();
        ProfileV2ViewModel page = new ProfileV2ViewModel();
        page.userId = this.userId;

        page.user = queryUser(contentResolver);
        // Without a user row nothing else is queried. The page keeps only userId and status 3, and
        // its lists stay null.
        if (page.user == null) {
            page.status = 3;
            return page;
        }
        page.followers = queryFollowers(contentResolver);
        page.following = queryFollowing(contentResolver);
        page.userGroups = queryGroups(contentResolver);
        page.allBadges = queryBadges(contentResolver);
        // Acquired badges are not stored locally, so keep the ones from the previous result
        if (data != null) {
            page.acquiredBadges = data.acquiredBadges;
        }

        return page;
    }

    /**
     * A reset loader that still holds a page ignores new data. Otherwise the page is cached and,
     * if started, handed to the framework for delivery.
     */
    public void setData(ProfileV2ViewModel data) {
        if (isReset() && this.data != null) {
            return;
        }
        this.data = data;
        if (isStarted()) {
            super.deliverResult(this.data);
        }
    }

    @Override
    protected void onStartLoading() {
        // Redelivers the cached page at once, so a restarted client has data before any reload
        // finishes.
        if (data != null) {
            setData(data);
        }

        // One observer is registered on the first start and kept until reset.
        if (contentObserver == null) {
            contentObserver = new ForceLoadContentObserver();
            // notifyForDescendants is true, so changes to URIs below each of these also trigger
            // the observer.
            getContext().getContentResolver().registerContentObserver(UsersTable.byIdUri(userId), true, contentObserver);
            getContext().getContentResolver().registerContentObserver(UsersTable.followingUri(userId), true, contentObserver);
            getContext().getContentResolver().registerContentObserver(UsersTable.followedByUri(userId), true, contentObserver);
        }

        // Reloads when an observer fired while stopped, which takeContentChanged reports, or when
        // nothing is cached yet. Otherwise the cached page stands.
        if (takeContentChanged() || data == null) {
            this.forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Cancels a running load but keeps the observer registered, so changes made while stopped
        // are remembered for the next start.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        if (data != null) {
            data = null;
        }
        if (contentObserver != null) {
            // Pairs with the single registration in onStartLoading; one call removes the observer
            // from all three URIs.
            getContext().getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
    }

    /**
     * Returns null when the provider gives no cursor, when the cursor is empty, or when parsing
     * the first row fails; only the first row is read.
     */
    private UserProfile queryUser(ContentResolver contentResolver) {
        Cursor cursor = contentResolver
                .query(
                        UsersTable.byIdUri(this.userId),
                        ListQueries.UserProfileColumns.userProfileColumns,
                        null,
                        null,
                        null);
        UserProfile me = null;

        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                me = UserProfile.fromCursor(cursor);
            }
        } catch (Exception e) {
            Logger.error(Logger.TAG, e.getMessage(), e);
        } finally {
            cursor.close();
        }
        return me;
    }

    private List<UserProfile> queryFollowing(ContentResolver contentResolver) {

        // Sorted by last name ignoring case, with user_id breaking ties so users with equal names
        // keep a stable order.
        Cursor cursor = contentResolver
                .query(
                        UsersTable.followingUri(this.userId),
                        ListQueries.UserProfileColumns.userProfileColumns,
                        null,
                        null,
                        "last_name COLLATE NOCASE, user.user_id");

        List<UserProfile> following = new ArrayList<>();

        if (cursor == null) {
            return following;
        }
        // If a row fails to parse, the rows read before it are kept and the partial list is
        // returned.
        try {
            while (cursor.moveToNext()) {
                following.add(UserProfile.fromCursor(cursor));
            }
        } catch (Exception e) {
            Logger.error(Logger.TAG, e.getMessage(), e);
        } finally {
            cursor.close();
        }
        return following;
    }

    private List<UserProfile> queryFollowers(ContentResolver contentResolver) {
        // Same query shape as queryFollowing but on the followed-by URI; the result becomes
        // page.followers.
        Cursor cursor = contentResolver
                .query(
                        UsersTable.followedByUri(this.userId),
                        ListQueries.UserProfileColumns.userProfileColumns,
                        null,
                        null,
                        "last_name COLLATE NOCASE, user.user_id");

        List<UserProfile> followedBy = new ArrayList<>();

        if (cursor == null) {
            return followedBy;
        }
        try {
            while (cursor.moveToNext()) {
                followedBy.add(UserProfile.fromCursor(cursor));
            }
        } catch (Exception e) {
            Logger.error(Logger.TAG, e.getMessage(), e);
        } finally {
            cursor.close();
        }
        return followedBy;
    }

    private List<UserGroup> queryGroups(ContentResolver contentResolver) {
        Cursor cursor = contentResolver
                .query(GroupTable.getUserUri(this.userId),
                        GroupColumns.groupColumns, null, null,
                        "group_name COLLATE NOCASE ");

        List<UserGroup> userGroupList = new ArrayList<>();
        if (cursor == null) {
            return userGroupList;
        }
        try {
            while (cursor.moveToNext()) {
                UserGroup g = new UserGroup();
                // Indices 0 and 1 follow the order in GroupColumns.groupColumns: group id first,
                // then name.
                g.setId(cursor.getString(0));
                g.setName(cursor.getString(1));
                userGroupList.add(g);
            }
        } catch (Exception e) {
            Logger.error(Logger.TAG, e.getMessage(), e);
        } finally {
            cursor.close();
        }
        return userGroupList;
    }

    private List<Badge> queryBadges(ContentResolver contentResolver) {
        // Reads every row of the badge table with no user filter.
        Cursor cursor = contentResolver
                .query(BadgesTable.CONTENT_URI,
                        ListQueries.BadgeColumns.badgeColumns, null, null,
                        null);

        List<Badge> badgeList = new ArrayList<>();
        if (cursor == null) {
            return badgeList;
        }
        try {
            while (cursor.moveToNext()) {
                Badge badge = new Badge(cursor);
                badgeList.add(badge);
            }
        } catch (Exception e) {
            Logger.error(Logger.TAG, e.getMessage(), e);
        } finally {
            cursor.close();
        }
        return badgeList;
    }

    /**
     * Table-qualified columns for the groups query; queryGroups reads them by position.
     */
    public interface GroupColumns {
        String[] groupColumns = {
                "group_app.group_id",
                "group_app.group_name"
        };
    }

}
