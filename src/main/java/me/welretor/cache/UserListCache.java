/*
 * Task that stores a list of user profiles through a UserDao, picking the DAO call by list type. A
 * plain list is cached together with an optional group id. Follower and following lists require a
 * user id and go to saveUsers and updateUsersCache. The dao and context it also reads are
 * inherited from ListCacheTask.
 */
package me.welretor.cache;

import java.util.List;

import me.welretor.cache.task.ListCacheTask;
import me.welretor.db.dao.UserDao;
import me.welretor.model.UserProfile;
import me.welretor.util.ClassNames;
import me.welretor.util.Logger;

public class UserListCache extends ListCacheTask {
    private static final String TAG = ClassNames.getClassName(UserListCache.class);
    /**
     * Optional; passed to cacheUsers for the List type, possibly as null.
     */
    private String groupId;
    private UserDao userDao;
    private UserListType listType = UserListType.List;
    private List<UserProfile> users;
    /**
     * Required by the Follower and Following types; unused for List.
     */
    private String userId;

    public enum UserListType {
        List,
        Follower,
        Following
    }

    /**
     * This form leaves groupId and userId null, and the Follower and Following types reject a null
     * userId when executed.
     */
    public UserListCache(UserDao userDao, List<UserProfile> users, UserListType listType) {
        super(userDao, users);
        this.userDao = userDao;
        this.users = users;
        this.listType = listType;
    }

    public UserListCache(UserDao userDao, List<UserProfile> users, UserListType listType, String groupId) {
        this(userDao, users, listType);
        this.groupId = groupId;
    }

    public UserListCache(UserDao userDao, List<UserProfile> users, UserListType listType, String groupId, String userId) {
        this(userDao, users, listType, groupId);
        this.userId = userId;
    }

    @Override
    protected Void execute() throws Exception {
        if (this.users == null || this.users.isEmpty()) {
            Logger.info(TAG, this.dao.getName() + " List is empty...nothing to cache");
            return null;
        }
        switch (this.listType) {
            case List:
                this.userDao.cacheUsers(this.context, this.users, this.groupId);
                break;
            case Follower:
                // Blank means null, empty or whitespace only; the exception propagates out of
                // execute.
                if (org.apache.commons.lang3.StringUtils.isBlank(this.userId)) {
                    throw new IllegalArgumentException("To cache follower, Followed user id must be provided ");
                }
                this.userDao.saveUsers(this.context, this.users, this.userId);
                break;
            case Following:
                if (org.apache.commons.lang3.StringUtils.isBlank(this.userId)) {
                    throw new IllegalArgumentException("To cache following, calling user id must be provided ");
                }
                this.userDao.updateUsersCache(this.context, this.users, this.userId);
                break;
            default:
                break;
        }
        return null;
    }
}
