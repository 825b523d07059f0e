/*
 * Gives the app one static entry point that forwards each request to a service group of a
 * ServiceContainer, and for data kept on the device writes the result through DAO-backed cache
 * tasks. initialize must run before anything else: it builds the container from Properties and
 * stores the CacheExecutor, and every other method depends on these shared static fields. Methods
 * that take an ApiResponseListener or IdentityCallback pass it through untouched. The
 * ResultReceiver loaders instead wrap the receiver in a CacheRequest whose onSuccess2 hands the
 * response value to a ListCacheTask, ObjectCacheTask or UserListCache and submits it to the
 * executor. Several methods are extra names that forward to another method here.
 */
package me.welretor.api;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.api.auth.Credentials;
import me.welretor.api.auth.IdentityCallback;
import me.welretor.api.auth.ResetPasswordResponse;
import me.welretor.api.callback.ApiCallback;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.ServiceContainer;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.impl.request.SupplementedResponse;
import me.welretor.api.model.v2.availability.ShowUpResponse;
import me.welretor.api.model.v2.recommendation.Recommendation;
import me.welretor.api.model.v2.request.Message2;
import me.welretor.api.model.v2.request.PostRequest;
import me.welretor.api.model.v2.request.QuestionReference;
import me.welretor.api.model.v2.services.UpdateScheduler;
import me.welretor.api.services.StatusCodeError;
import me.welretor.cache.UserListCache;
import me.welretor.cache.UserListCache.UserListType;
import me.welretor.cache.task.CacheExecutor;
import me.welretor.cache.task.CacheRequest;
import me.welretor.cache.task.ListCacheTask;
import me.welretor.cache.task.ObjectCacheTask;
import me.welretor.db.dao.ActivityFeedDao;
import me.welretor.db.dao.AppInfoDao;
import me.welretor.db.dao.AttendeeScanDao;
import me.welretor.db.dao.BoothDao;
import me.welretor.db.dao.CollateralDao;
import me.welretor.db.dao.DataDumpTask;
import me.welretor.db.dao.ExhibitorDataDumpTask;
import me.welretor.db.dao.ItemDao;
import me.welretor.db.dao.ItemRatingDao;
import me.welretor.db.dao.LeadDao;
import me.welretor.db.dao.PhotoFeedDao;
import me.welretor.db.dao.PollDao;
import me.welretor.db.dao.ProductDao;
import me.welretor.db.dao.ShowUpDao;
import me.welretor.db.dao.TargetedOfferDao;
import me.welretor.db.dao.UserDao;
import me.welretor.db.dao.UserDumpDao;
import me.welretor.model.AppBundle;
import me.welretor.model.LoginInfo;
import me.welretor.model.AppSettings;
import me.welretor.model.BaseModel;
import me.welretor.model.Badge;
import me.welretor.model.Booth;
import me.welretor.model.Collateral;
import me.welretor.model.CheckinComment;
import me.welretor.model.CreateMeetingResponse;
import me.welretor.model.CurrentUserSettings;
import me.welretor.model.EventData;
import me.welretor.model.Image;
import me.welretor.model.Item;
import me.welretor.model.ItemFavorite;
import me.welretor.model.ItemRating;
import me.welretor.model.Lead;
import me.welretor.model.Meeting;
import me.welretor.model.Meeting2;
import me.welretor.model.MeetingRequestResponse;
import me.welretor.model.MeetingsResponse;
import me.welretor.model.MessageBody;
import me.welretor.model.CheckIn;
import me.welretor.model.PhotoFeed;
import me.welretor.model.Poll;
import me.welretor.model.Product;
import me.welretor.model.ScanRecord;
import me.welretor.model.SocialNetwork;
import me.welretor.model.TargetedOffer;
import me.welretor.model.UserContact;
import me.welretor.model.UserDump;
import me.welretor.model.UserProfile;
import me.welretor.model.UserProfile2;
import me.welretor.model.ValueCount;
import me.welretor.model.activityfeed.ActivityGroup;
import me.welretor.model.activityfeed.Activity2;
import me.welretor.model.SessionAttendee;
import me.welretor.ui.activityfeed.ActivityFeedFragment;

/**
 * Facade for this library.  Provides access to underlying API implementations.
 */
public class ApiFacade {
    /**
     * Kept only so initialize can call createClient on it; no other method in this class reads it
     * after that.
     */
    private static ApiConfigBuilder factory;
    /**
     * Shared container that every request is routed through. It stays null until initialize runs,
     * so any call made earlier throws NullPointerException when it dereferences this field.
     */
    private static ServiceContainer service;
    /**
     * Executor that every cache-writing callback below submits its task to. It is set in
     * initialize together with service, so both must be in place before any loader's response
     * arrives.
     */
    private static CacheExecutor cache;

    /**
     * Returns whatever initialize last stored, or null if initialize has not run yet.
     */
    public static ServiceContainer getService() {
        return service;
    }

    /**
     * Initializes this library
     */
    public static ServiceContainer initialize(Properties properties, CacheExecutor cacheExecutor) {
        // Calling initialize a second time replaces all three fields. Requests issued afterwards
        // use the new container and executor, while callbacks created earlier read the executor
        // field only when they run.
        factory = new ApiConfigBuilder(properties);
        service = factory.createClient();
        cache = cacheExecutor;
        return service;
    }

    /**
     * Writes the pair through saveToken; clearSession below removes it again through clearToken.
     * Neither method reports success or failure.
     */
    public static void storeSetting(String key, String value) {
        service.saveToken(key, value);
    }

    public static void clearSession() {
        service.clearToken();
    }

    /**
     * Same as the three-argument form with journalOnly set to false.
     */
    public static void saveUser(UserProfile user,
                                ApiResponseListener<UserProfile> listener) {
        saveUser(user, false, listener);
    }

    /**
     * journalOnly is passed through unchanged; what it changes happens inside updateUser.
     */
    public static void saveUser(UserProfile user, boolean journalOnly, ApiResponseListener<UserProfile> listener) {
        service.getEventService().updateUser(user, journalOnly, listener);
    }

    /**
     * Returns the string that getUserAuthorizedUrl builds from the argument. Reassigning the
     * parameter only reuses a local, so the caller's string is untouched. getSecret, getToken and
     * getAuthKey below follow the same pattern with buildRequestUrl, appendApplicationId and
     * authorizeUrl.
     */
    public static String getSetting(String accessToken) {
        accessToken = service.getUserAuthorizedUrl(accessToken);
        return accessToken;
    }

    public static String getSecret(String clientId) {
        clientId = service.buildRequestUrl(clientId);
        return clientId;
    }

    /**
     * The byte array goes straight to the event service, with no copy, size check or compression
     * here.
     */
    public static void uploadImage(byte[] imageBytes, ApiResponseListener<Image> listener) {
        service.getEventService().uploadImage(imageBytes, listener);
    }

    public static String getToken(String secret) {
        secret = service.appendApplicationId(secret);
        return secret;
    }

    public static String getAuthKey(String secret) {
        secret = service.authorizeUrl(secret);
        return secret;
    }

    /**
     * Overloaded with the IdentityCallback form further down. The compiler picks this one when the
     * listener is an ApiResponseListener, and it sends the argument to registerUser.
     */
    public static void fetchInfo(String url, ApiResponseListener<LoginInfo> listener) {
        service.getAdminService().registerUser(url, listener);
    }

    /**
     * The Boolean that registerDevice reports is the only feedback the caller gets.
     */
    public static void confirmStatus(String key, ApiResponseListener<Boolean> listener) {
        service.getEventService().registerDevice(key, listener);
    }

    /**
     * Takes no listener and returns nothing, so the caller learns nothing about how badgesParser
     * turns out.
     */
    public static void clearAllData() {
        service.getFeedService().badgesParser();
    }

    /**
     * Fire-and-forget like clearAllData. The key is handed to withBinaryVersion and no result
     * comes back.
     */
    public static void removeData(String key) {
        service.getFeedService().withBinaryVersion(key);
    }

    /**
     * Read half of a pair. updateItem below writes a CurrentUserSettings back and gets a Boolean.
     */
    public static void fetchItems(ApiResponseListener<CurrentUserSettings> listener) {
        service.getEventService().getSettings(listener);
    }

    public static void updateItem(CurrentUserSettings notificationPref, ApiResponseListener<Boolean> listener) {
        service.getEventService().updateSettings(notificationPref, listener);
    }

    /**
     * Revokes the stored OAuth token for the given network; the listener receives a Boolean.
     */
    public static void submitRequest(SocialNetwork socialNetwork, ApiResponseListener<Boolean> listener) {
        service.getEventService().revokeOAuthToken(socialNetwork, listener);
    }

    /**
     * The eventId is passed as the argument of fetchMentions, and the result is a list of
     * contacts.
     */
    public static void loadEvents(String eventId, ApiResponseListener<List<UserContact>> listener) {
        service.getMediaService().fetchMentions(eventId, listener);
    }

    /**
     * The string is passed to fetchHashtags, and each ValueCount in the result comes back
     * unchanged.
     */
    public static void loadMessages(String integer, ApiResponseListener<List<ValueCount>> listener) {
        service.getMediaService().fetchHashtags(integer, listener);
    }

    /**
     * The host string is handed to fetchItemShowups, and the listener gets one SessionAttendee.
     */
    public static void loadDetails(String host, ApiResponseListener<SessionAttendee> listener) {
        service.getRoomService().fetchItemShowups(host, listener);
    }

    /**
     * Takes only a listener; declareInterest receives no arguments from here.
     */
    public static void sync(ApiResponseListener<Boolean> listener) {
        service.getUserService().declareInterest(listener);
    }

    /**
     * There are two four-argument createEntry methods. This one, chosen when the last argument is
     * an ApiResponseListener, calls authenticateBundle. The one below, taking an IdentityCallback,
     * links an identity instead.
     */
    public static void createEntry(String title, String host, String typeId, ApiResponseListener<List<UserProfile2>> listener) {
        service.getAdminService().authenticateBundle(title, host, typeId, listener);
    }

    /**
     * This and the next two methods are the three login paths: plain login, auth code and magic
     * link. Each one reports Credentials through an IdentityCallback.
     */
    public static void checkPair(String typeId, String host, IdentityCallback<Credentials> identityCallback) {
        service.getAdminService().login(typeId, host, identityCallback);
    }

    public static void ensureAccess(String typeId, String host, IdentityCallback<Credentials> identityCallback) {
        service.getAdminService().loginWithAuthCode(typeId, host, identityCallback);
    }

    public static void requestLogin(String email, String password, IdentityCallback<Credentials> identityCallback) {
        service.getAdminService().loginWithMagicLink(email, password, identityCallback);
    }

    /**
     * Result is a String delivered to the IdentityCallback. The four-argument createEntry below
     * funnels into this method.
     */
    public static void createIdentityEntry(String email, String password, String apiKey, IdentityCallback<String> identityCallback) {
        service.getAdminService().linkIdentity(email, password, apiKey, identityCallback);
    }

    /**
     * The name AutomaticLoginActivity calls the identity link under.
     */
    public static void createEntry(String email, String autoLoginId, String platform, IdentityCallback<String> identityCallback) {
        // Argument order maps autoLoginId to the password position and platform to the apiKey
        // position of createIdentityEntry.
        createIdentityEntry(email, autoLoginId, platform, identityCallback);
    }

    /**
     * The listener gets a single UserProfile2 from getGlobalUsers.
     */
    public static void loadSummary(ApiResponseListener<UserProfile2> listener) {
        service.getEventService().getGlobalUsers(listener);
    }

    /**
     * Hands the two strings to logout. This is the base of ensureAccessFlag and of the
     * three-argument ensureAccess, and the first step of loginAndBootstrap.
     */
    public static void verifyPair(String email, String password, ApiResponseListener<Boolean> listener) {
        service.getAdminService().logout(email, password, listener);
    }

    /**
     * host lands in the password position of verifyPair. The final modifiers do not change the
     * call.
     */
    public static void ensureAccessFlag(String email, final String host, final ApiResponseListener<Boolean> listener) {
        ApiFacade.verifyPair(email, host, listener);
    }

    /**
     * The name the push-token and logout callers unregister the device under.
     */
    public static void ensureAccess(String deviceId, String applicationId, ApiResponseListener<Boolean> listener) {
        // deviceId and applicationId reach logout as email and password by way of ensureAccessFlag
        // and verifyPair. The listener type decides that this overload runs rather than the
        // IdentityCallback ensureAccess.
        ensureAccessFlag(deviceId, applicationId, listener);
    }

    /**
     * Verifies the pair, then bootstraps whether or not the verification succeeded.
     */
    public static void loginAndBootstrap(final String email, final String password, final ApiResponseListener<Boolean> listener) {
        // Both branches drop the outcome of verifyPair. The caller's listener only ever hears from
        // bootstrap, so a failed verification can still end in a success result.
        ApiFacade.verifyPair(email, password, new ApiCallback<Boolean>() {
            @Override
            public void onCallSuccess(ApiResponse<Boolean> response) {
                finish();
            }

            @Override
            public void onError(StatusCodeError pError) {
                finish();
            }

            // Shared by both branches so they stay identical.
            private void finish() {
                bootstrap(listener);
            }
        });
    }

    /**
     * Refreshes the access token and turns the String result into a Boolean response. A
     * VolleyError is forwarded unchanged to listener.onErrorResponse, so callers see refresh
     * failures but never the refreshed value itself.
     */
    public static void bootstrap(final ApiResponseListener<Boolean> listener) {
        IdentityCallback<String> apiKeyCallback = new IdentityCallback<String>() {
            @Override
            public void onResponse(String value) {
                // Built by hand because IdentityCallback yields a bare String while the listener
                // expects an ApiResponse. The refreshed value is ignored, and success and value
                // are both set to true before deliverResponse is called.
                ApiResponse<Boolean> response = new ApiResponse<Boolean>();
                response.setSuccess(true);
                response.setValue(true);
                listener.deliverResponse(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
            }
        };
        ApiFacade.refreshIdentity(apiKeyCallback);
    }

    /**
     * Takes a user id and reports a Boolean from resetPassword. requestPasswordReset below is the
     * separate, email-based request that reports a ResetPasswordResponse.
     */
    public static void setFlag(String userId, ApiResponseListener<Boolean> listener) {
        service.getAdminService().resetPassword(userId, listener);
    }

    public static void requestPasswordReset(String email, IdentityCallback<ResetPasswordResponse> pListener) {
        service.getAdminService().requestPasswordReset(email, pListener);
    }

    /**
     * The name LoginHandler asks for the automatic-login email under.
     */
    public static void fetchInfo(String email, IdentityCallback<ResetPasswordResponse> pListener) {
        // Selected over the ApiResponseListener form of fetchInfo by the IdentityCallback
        // parameter type.
        requestPasswordReset(email, pListener);
    }

    /**
     * Lists AppBundle entries through getApplications with no argument. loadMembers below narrows
     * by an id through getApplication.
     */
    public static void loadSessions(ApiResponseListener<List<AppBundle>> listener) {
        service.getAdminService().getApplications(listener);
    }

    /**
     * Returns a list of UserProfile for the given id from linkApplication.
     */
    public static void loadUsersInRoom(String integerId, ApiResponseListener<List<UserProfile>> listener) {
        service.getAdminService().linkApplication(integerId, listener);
    }

    public static void loadMembers(String activetyId, ApiResponseListener<List<AppBundle>> listener) {
        service.getAdminService().getApplication(activetyId, listener);
    }

    /**
     * The PostRequest is sent as built by the caller; the created Activity2 comes back through the
     * listener.
     */
    public static void postActivity(PostRequest postRequest, ApiResponseListener<Activity2> listener) {
        service.getProfileService().createPost(postRequest, listener);
    }

    /**
     * Unlike uploadImage above, this goes to the profile service and carries a file name with the
     * bytes.
     */
    public static void uploadFile(String fileName, byte[] bitmapBytes, ApiResponseListener<Image> listener) {
        service.getProfileService().uploadImage(fileName, bitmapBytes, listener);
    }

    /**
     * Fetches one Activity2 by id through getFeedDetail; nothing is cached.
     */
    public static void loadActivityItem(String activityId, ApiResponseListener<Activity2> listener) {
        service.getProfileService().getFeedDetail(activityId, listener);
    }

    /**
     * The post id goes to isFeedEnabled and a Boolean comes back.
     */
    public static void markRead(String postId, ApiResponseListener<Boolean> listener) {
        service.getProfileService().isFeedEnabled(postId, listener);
    }

    /**
     * The id is passed as given to blockUser.
     */
    public static void blockUser(String integerId, ApiResponseListener<Boolean> listener) {
        service.getEventService().blockUser(integerId, listener);
    }

    /**
     * The whole id list is sent in one call, yet the listener receives a single UserProfile from
     * updateUserGroups.
     */
    public static void loadUsersById(List<String> ids, ApiResponseListener<UserProfile> listener) {
        service.getEventService().updateUserGroups(ids, listener);
    }

    /**
     * Listener is typed Void, so success carries no value to read.
     */
    public static void deleteItem(String activityId, ApiResponseListener<Void> listener) {
        service.getProfileService().deleteFeedEntry(activityId, listener);
    }

    /**
     * The comment object and the id are passed together to updatePreferences; the stored
     * CheckinComment is returned.
     */
    public static void saveEntity(String activfityId, CheckinComment comment, ApiResponseListener<CheckinComment> listener) {
        service.getProfileService().updatePreferences(activfityId, comment, listener);
    }

    /**
     * Two ids, typed Void, with no value on success.
     */
    public static void deleteLink(String meetingId, String proposedTimeId, ApiResponseListener<Void> listener) {
        service.getProfileService().updateFeedItem(meetingId, proposedTimeId, listener);
    }

    /**
     * The arguments are passed in the order given. createGroupWithOwner below adds an owner string
     * and goes to the WithComment variant.
     */
    public static void createGroup(String id, String roomId, List<String> userIds, String title, ApiResponseListener<QuestionReference> listener) {
        service.getSyncService().submitSurveyResponse(id, roomId, userIds, title, listener);
    }

    public static void createGroupWithOwner(String id, String adminId, List<String> users, String title, String owner, ApiResponseListener<QuestionReference> listener) {
        service.getSyncService().submitSurveyResponseWithComment(id, adminId, users, title, owner, listener);
    }

    /**
     * createEvent and createEventFull mirror the group pair: the Full form adds one more string
     * and goes to the WithComment variant of submitSurveyAnswer.
     */
    public static void createEvent(String userId, String break1, String available, String endTime, ApiResponseListener<QuestionReference> listener) {
        service.getSyncService().submitSurveyAnswer(userId, break1, available, endTime, listener);
    }

    public static void createEventFull(String userId, String text, String summary, String rootTimeId, String eventtTimeId, ApiResponseListener<QuestionReference> listener) {
        service.getSyncService().submitSurveyAnswerWithComment(userId, text, summary, rootTimeId, eventtTimeId, listener);
    }

    /**
     * Fetches all leads and writes them through LeadDao. The receiver is given to the CacheRequest
     * rather than used here, and the request passes itself along with the task on submit.
     */
    public static void loadCategories(final ResultReceiver receiver) {
        service.getCacheService().getLeads(new CacheRequest<List<Lead>>(receiver) {
            @Override
            protected void onSuccess2(ApiResponse<List<Lead>> response) {
                // The returned list is handed to the task as is, with no filtering or check in
                // this method.
                ListCacheTask<Lead> task = new ListCacheTask<Lead>(new LeadDao(), response.getValue());
                cache.submit(task, this);
            }
        });
    }

    /**
     * This and the next three lead calls only report to their listener. Nothing here writes their
     * results to the lead cache.
     */
    public static void fetchCategory(Lead category, ApiResponseListener<List<Lead>> listener) {
        service.getCacheService().createLead(category, listener);
    }

    public static void fetchCategoryChildren(Lead category, ApiResponseListener<List<Lead>> listener) {
        service.getCacheService().updateLead(category, listener);
    }

    public static void searchCategories(String query, String category, ApiResponseListener<List<Lead>> listener) {
        service.getCacheService().getItemLeadsFiltered(query, category, listener);
    }

    public static void searchByTag(String tag, ApiResponseListener<List<Lead>> listener) {
        service.getCacheService().deleteItemLeads(tag, listener);
    }

    /**
     * Two ids go to addFavorite; loadSubscriptionDetails below mirrors it with removeFavorite.
     */
    public static void loadSubscription(String activityId, String lastPostId, ApiResponseListener<ItemFavorite> listener) {
        service.getEventService().addFavorite(activityId, lastPostId, listener);
    }

    public static void loadSubscriptionDetails(String activityId, String commentId, ApiResponseListener<ItemFavorite> listener) {
        service.getEventService().removeFavorite(activityId, commentId, listener);
    }

    /**
     * The user string goes to getAccessLink, and the result is a CheckIn.
     */
    public static void loadNotifications(String user, ApiResponseListener<CheckIn> listener) {
        service.getProfileService().getAccessLink(user, listener);
    }

    /**
     * Calls followUser, and unfollowUser in the next method. Both return the affected UserProfile.
     */
    public static void loadUserDetails(String pUserId, ApiResponseListener<UserProfile> pListener) {
        service.getEventService().followUser(pUserId, pListener);
    }

    public static void loadUserPreferences(String userId, ApiResponseListener<UserProfile> listener) {
        service.getEventService().unfollowUser(userId, listener);
    }

    /**
     * Both strings are sent to sendItemMessage; the listener receives the MessageBody.
     */
    public static void loadStatus(String status, String topicId, ApiResponseListener<MessageBody> listener) {
        service.getRoomService().sendItemMessage(status, topicId, listener);
    }

    // RATING
    public static void submitVote(String itemId, int rating, String userId, String type, ApiResponseListener<ItemRating> listener) {
        service.getRoomService().rateItem(itemId, rating, userId, type, listener);
    }

    /**
     * A long meeting id and an int user id are passed to updateSatisfaction as given.
     */
    public static void setReadStatus(long pMeetingId, int userId, ApiResponseListener<Boolean> listener) {
        service.getEventService().updateSatisfaction(pMeetingId, userId, listener);
    }

    /**
     * The listener is typed Object, so callers cannot rely on a particular result type.
     */
    public static void sendMessage(String topicId, String message, ApiResponseListener<Object> listener) {
        service.getGroupService().updateItem(topicId, message, listener);
    }

    /**
     * No listener; withBinaryVersion on the user service gets the topic id and nothing is
     * reported.
     */
    public static void removeSession(String topicId) {
        service.getUserService().withBinaryVersion(topicId);
    }

    /**
     * Sends the two strings to sendMessage and returns a Message2.
     */
    public static void loadPermissions(String accessToken, String postId, ApiResponseListener<Message2> listener) {
        service.getEventService().sendMessage(accessToken, postId, listener);
    }

    /**
     * The value string goes to sendSessionNote alongside the user id.
     */
    public static void setPermission(String userId, String value, ApiResponseListener<Boolean> listener) {
        service.getEventService().sendSessionNote(userId, value, listener);
    }

    /**
     * cardId is a long passed through unchanged; the created ScanRecord comes back through the
     * listener.
     */
    public static void createRecord(String accessToken, String userId, String typeId, long cardId, ApiResponseListener<ScanRecord> listener) {
        service.getEventService().createScan(accessToken, userId, typeId, cardId, listener);
    }

    /**
     * Uses a null receiver, so no ResultReceiver is told about the result. The scans are only
     * written through AttendeeScanDao.
     */
    public static void loadContacts(final String accessToken) {
        service.getEventService().getItemScans(accessToken, new CacheRequest<List<ScanRecord>>(null) {
            @Override
            protected void onSuccess2(ApiResponse<List<ScanRecord>> response) {
                ListCacheTask<ScanRecord> task = new ListCacheTask<ScanRecord>(new AttendeeScanDao(), response.getValue());
                cache.submit(task, this);
            }
        });
    }

    /**
     * Same fetch as loadUserById but cached through UserDao and reported to the receiver.
     */
    public static void loadUserProfile(final String accessToken, final ResultReceiver receiver) {
        service.getEventService().getUser(accessToken, new CacheRequest<UserProfile>(receiver) {
            @Override
            protected void onSuccess2(ApiResponse<UserProfile> response) {
                ObjectCacheTask<UserProfile> task = new ObjectCacheTask<UserProfile>(new UserDao(), response.getValue());
                cache.submit(task, this);
            }
        });
    }

    /**
     * Fetches the user with the id "me" and rewrites the locally stored session with it, keeping
     * the local profileSetup flag and the stored password token.
     */
    public static void refreshCurrentUser() {
        service.getEventService().getUser("me", new CacheRequest<UserProfile>(null) {
            @Override
            protected void onSuccess2(ApiResponse<UserProfile> response) {
                UserProfile user = response.getValue();

                WelreTorApplication app = WelreTorApplication.getInstance();
                UserProfile localProfile = AppPreferences.getCurrentUser(app);

                // Read back so saveSession can rewrite the session with the new profile without
                // losing the stored password token.
                String password = AppPreferences.getPasswordToken(app);

                // Keep the locally stored profileSetup flag
                user.setProfileSetup(localProfile.isProfileSetup());

                // Update local data store
                AppPreferences.saveSession(app, user, password);

                // Update group settings when necessary
                List<String> selectedGroups = user.getUserGroups();
                // Null and empty are treated alike: the group-selected flag becomes false and
                // saveSelectedGroups is skipped, so a previously saved group list is left as it
                // was.
                if (selectedGroups == null || selectedGroups.isEmpty()) {
                    AppPreferences.setGroupSelected(app, false);
                } else {
                    AppPreferences.setGroupSelected(app, true);
                    AppPreferences.saveSelectedGroups(app, selectedGroups);
                }

                // The cache write happens only after the preferences are updated.
                // UPDATE_CURRENT_USER is marked right after the task is submitted.
                ObjectCacheTask<UserProfile> task = new ObjectCacheTask<UserProfile>(new UserDao(), user);
                cache.submit(task, this);
                UpdateScheduler.markUpdated(UpdateScheduler.UpdateType.UPDATE_CURRENT_USER);
            }
        });
    }

    /**
     * syncAdminData returns one EventData object, which DataDumpTask writes as a single object
     * task.
     */
    public static void loadAccountInfo(final ResultReceiver receiver) {
        service.getAdminService().syncAdminData(new CacheRequest<EventData>(receiver) {
            @Override
            protected void onSuccess2(ApiResponse<EventData> response) {
                cache.submit(new ObjectCacheTask<EventData>(new DataDumpTask(), response.getValue()), this);
            }
        });
    }

    /**
     * No receiver is attached. The MeetingsResponse is written through ExhibitorDataDumpTask, and
     * only this method's callback does that.
     */
    public static void loadMeetings() {
        service.getAdminService().syncData(new CacheRequest<MeetingsResponse>(null) {
            @Override
            protected void onSuccess2(ApiResponse<MeetingsResponse> response) {
                cache.submit(new ObjectCacheTask<MeetingsResponse>(new ExhibitorDataDumpTask(), response.getValue()), this);
            }
        });
    }

    /**
     * The name ExhibitorDataSync runs the exhibitor data sync under.
     */
    public static void syncExhibitorData() {
        loadMeetings();
    }

    /**
     * hexSha is passed to syncUser as is. USER_DUMP is marked updated right after the task is
     * submitted.
     */
    public static void loadUserDump(String hexSha, final ResultReceiver receiver) {
        service.getAdminService().syncUser(hexSha, new CacheRequest<UserDump>(receiver) {
            @Override
            protected void onSuccess2(ApiResponse<UserDump> pResponse) {
                cache.submit(new ObjectCacheTask<UserDump>(new UserDumpDao(), pResponse.getValue()), this);
                UpdateScheduler.markUpdated(UpdateScheduler.UpdateType.USER_DUMP);
            }
        });
    }

    /**
     * Writes the full user list, records a sync time keyed by the string "admin/userlist", then
     * marks USER_LIST updated.
     */
    public static void loadUserList() {
        service.getAdminService().getUserList(new CacheRequest<List<UserProfile>>(null) {
            @Override
            protected void onSuccess2(ApiResponse<List<UserProfile>> response) {
                List<UserProfile> users = response.getValue();
                UserListCache task = new UserListCache(new UserDao(), users, UserListType.List);
                cache.submit(task, this);
                String url = "admin/userlist";
                // new ArrayList copies the users, so updateLastSyncTime works on its own list
                // rather than the one handed to the cache task.
                BaseModel.updateLastSyncTime(new ArrayList(users), url);
                UpdateScheduler.markUpdated(UpdateScheduler.UpdateType.USER_LIST);
            }
        });
    }

    /**
     * Followers are cached with the Follower type. null fills the fourth argument, which
     * loadUsersList fills with its search text, and userId goes fifth.
     */
    public static void loadFollowerList(final String userId, final ResultReceiver receiver) {
        service.getEventService().getFollowers(userId, new CacheRequest<List<UserProfile>>(receiver) {
            @Override
            protected void onSuccess2(ApiResponse<List<UserProfile>> response) {
                UserListCache cacheTask = new UserListCache(new UserDao(), response.getValue(), UserListType.Follower, null, userId);
                cache.submit(cacheTask, this);
            }
        });
    }

    /**
     * Same shape as loadFollowerList, with the Following type.
     */
    public static void loadFollowingList(final String userId, final ResultReceiver receiver) {
        service.getEventService().getFollowing(userId, new CacheRequest<List<UserProfile>>(receiver) {
            @Override
            protected void onSuccess2(ApiResponse<List<UserProfile>> response) {
                UserListCache cacheTask = new UserListCache(new UserDao(), response.getValue(), UserListType.Following, null, userId);
                cache.submit(cacheTask, this);
            }
        });
    }

    /**
     * The search text is passed both to the request and to UserListCache, so the cached list is
     * stored with the text it came from.
     */
    public static void loadUsersList(final String searchText) {
        service.getEventService().getUserGroupUsers(searchText, new CacheRequest<List<UserProfile>>(null) {
            @Override
            protected void onSuccess2(ApiResponse<List<UserProfile>> response) {
                UserListCache task = new UserListCache(new UserDao(), response.getValue(), UserListType.List, searchText);
                cache.submit(task, this);
            }
        });
    }

    public static void loadDefaultList() {
        service.getEventService().getMatchingUsers(new CacheRequest<List<UserProfile>>(null) {
            @Override
            protected void onSuccess2(ApiResponse<List<UserProfile>> response) {
                // String.valueOf(0) gives "0", so this list takes the same argument as a search
                // for the text "0" in loadUsersList.
                String searchText = String.valueOf(0);

                UserListCache task = new UserListCache(new UserDao(), response.getValue(), UserListType.List, searchText);
                cache.submit(task, this);
            }
        });
    }

    /**
     * Cached with the List type and no extra argument, like loadUserList but without the sync time
     * or update mark.
     */
    public static void loadUserListAll() {
        service.getEventService().getTopUsers(new CacheRequest<List<UserProfile>>(null) {
            @Override
            protected void onSuccess2(ApiResponse<List<UserProfile>> response) {
                UserListCache task = new UserListCache(new UserDao(), response.getValue(), UserListType.List);
                cache.submit(task, this);
            }
        });
    }

    /**
     * Unlike loadUserProfile and refreshCurrentUser, this result is not cached.
     */
    public static void loadUserById(String pUserId, ApiResponseListener<UserProfile> listener) {
        service.getEventService().getUser(pUserId, listener);
    }

    /**
     * The text is trimmed before the search, so "  foo " is sent as "foo". A null text throws
     * NullPointerException at trim. The trimmed text is not given to UserListCache, unlike in
     * loadUsersList.
     */
    public static void searchUsers(String text, ResultReceiver receiver) {
        final String boothId = text.trim();
        service.getEventService().getUserByName(boothId, new CacheRequest<List<UserProfile>>(receiver) {
            @Override
            protected void onSuccess2(ApiResponse<List<UserProfile>> response) {
                UserListCache task = new UserListCache(new UserDao(), response.getValue(), UserListType.List);
                cache.submit(task, this);
            }
        });
    }

    /**
     * Ratings come back as a list and are written through ItemRatingDao.
     */
    public static void loadSavedItems(String accessToken, final ResultReceiver receiver) {
        service.getRoomService().fetchItemRatings(accessToken, new CacheRequest<List<ItemRating>>(receiver) {
            @Override
            protected void onSuccess2(ApiResponse<List<ItemRating>> response) {
                ListCacheTask<ItemRating> task =
                        new ListCacheTask<ItemRating>(
                                new ItemRatingDao(),
                                response.getValue()
                        );
                cache.submit(task, this);
            }
        });
    }

    /**
     * The tag name is sent to fetchItem, and the single Item is written through ItemDao.
     */
    public static void loadTagByName(String tagName, final ResultReceiver receiver) {
        service.getRoomService().fetchItem(tagName, new CacheRequest<Item>(receiver) {
            @Override
            protected void onSuccess2(ApiResponse<Item> response) {
                ObjectCacheTask<Item> task =
                        new ObjectCacheTask<Item>(
                                new ItemDao(),
                                response.getValue()
                        );
                cache.submit(task, this);
            }
        });
    }

    /**
     * Staff lists are cached with the List type and no extra argument.
     */
    public static void loadUsersByTag(String tag, final ResultReceiver receiver) {
        service.getRoomService().fetchBoothStaff(tag, new CacheRequest<List<UserProfile>>(receiver) {
            @Override
            protected void onSuccess2(ApiResponse<List<UserProfile>> response) {
                UserListCache task = new UserListCache(new UserDao(), response.getValue(), UserListType.List);
                cache.submit(task, this);
            }
        });
    }

    /**
     * No receiver; booths are written through BoothDao and nobody is notified here.
     */
    public static void loadLocations() {
        service.getNotificationService().fetchBooths(new CacheRequest<List<Booth>>(null) {
            @Override
            protected void onSuccess2(ApiResponse<List<Booth>> response) {
                ListCacheTask<Booth> task =
                        new ListCacheTask<Booth>(
                                new BoothDao(),
                                response.getValue()
                        );
                cache.submit(task, this);
            }
        });
    }

    /**
     * Both the normal path and the empty path write through PollDao(true). loadScheduleItem and
     * loadScheduleItems use PollDao() instead.
     */
    public static void loadSchedule(final ResultReceiver receiver) {
        service.getGroupService().getItems(new CacheRequest<List<Poll>>(receiver) {
            @Override
            public void onEmptyList() {
                super.onEmptyList();
                // Cache an empty list
                ListCacheTask<Poll> task =
                        new ListCacheTask<Poll>(
                                new PollDao(true),
                                Collections.<Poll>emptyList()).forceCache();
                cache.submit(task, null);
            }

            @Override
            protected void onSuccess2(ApiResponse<List<Poll>> response) {
                ListCacheTask<Poll> task =
                        new ListCacheTask<Poll>(
                                new PollDao(true),
                                response.getValue()
                        );
                cache.submit(task, this);
            }
        });
    }

    /**
     * The name PollListFragment reloads the global polls under.
     */
    public static void refreshCache(ResultReceiver receiver) {
        // Gives the same result as calling loadSchedule directly.
        loadSchedule(receiver);
    }

    public static void loadScheduleItem(String topicId, final ResultReceiver receiver) {
        service.getGroupService().getItem(topicId, new CacheRequest<Poll>(receiver) {
            @Override
            protected void onSuccess2(ApiResponse<Poll> response) {
                ObjectCacheTask<Poll> task =
                        new ObjectCacheTask<Poll>(
                                new PollDao(),
                                response.getValue()
                        );
                cache.submit(task, this);
            }
        });
    }

    public static void loadScheduleItems(String startDate, final ResultReceiver receiver) {
        // startDate is a String here and is passed unchanged to getItemsFor.
        service.getGroupService().getItemsFor(startDate, new CacheRequest<List<Poll>>(receiver) {
            @Override
            protected void onSuccess2(ApiResponse<List<Poll>> response) {
                ListCacheTask<Poll> task =
                        new ListCacheTask<Poll>(
                                new PollDao(),
                                response.getValue()
                        );
                cache.submit(task, this);
            }
        });
    }

    /**
     * Both this and getBadges below call the same getBadges, so they differ only in their
     * parameter name.
     */
    public static void loadCourses(String courseId, ApiResponseListener<List<Badge>> listener) {
        service.getEventService().getBadges(courseId, listener);
    }

    public static void getBadges(String userId, ApiResponseListener<List<Badge>> listener) {
        service.getEventService().getBadges(userId, listener);
    }

    /**
     * All response handling lives in ActivityFeedLoader, which gets the receiver, the completion
     * listener, the shared executor and the checkCurrentAttendee flag.
     */
    public static void loadActivityFeed(Date date, final Date lastCheckInDate, final ResultReceiver receiver, boolean checkCurrentAttendee, CacheRequest.CompletionListener completionListener) {
        service.getProfileService().getFeedBetween(date, lastCheckInDate, new ActivityFeedLoader(receiver, completionListener, cache, checkCurrentAttendee));
    }

    /**
     * pageNumber is passed through; each page is written through PhotoFeedDao.
     */
    public static void loadFeedPage(int pageNumber, final ResultReceiver receiver) {
        service.getProfileService().getRecentActivity(pageNumber, new CacheRequest<List<PhotoFeed>>(receiver) {
            @Override
            protected void onSuccess2(ApiResponse<List<PhotoFeed>> response) {
                ListCacheTask<PhotoFeed> task = new ListCacheTask<PhotoFeed>(new PhotoFeedDao(), response.getValue());
                cache.submit(task, this);
            }
        });
    }

    /**
     * This loader overrides onSuccess to record the HASH_TAG feed type, while the user and item
     * loaders below override deliverResponse instead.
     */
    public static void loadHashTagFeed(Date startDate, final String tag, final ResultReceiver receiver) {
        service.getProfileService().getFeedForUser(tag, startDate, new CacheRequest<List<ActivityGroup>>(receiver) {
            @Override
            protected void onSuccess(ApiResponse<List<ActivityGroup>> response) {
                // The feed type is stored before super.onSuccess runs, so it is already set while
                // the base class processes the response.
                AppPreferences.setActivityFeedType(WelreTorApplication.getInstance(), ActivityFeedFragment.FeedType.HASH_TAG);
                super.onSuccess(response);
            }

            @Override
            public void sendNoNewItems() {
                // Result code 3 with NEW_ITEMS_RETURNED false. The empty case below sends the same
                // code with EMPTY_LIST, so receivers tell the two apart by the bundle key. With a
                // null receiver nothing is sent.
                if (receiver != null) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("NEW_ITEMS_RETURNED", false);
                    receiver.send(3, bundle);
                }
            }

            @Override
            protected void onSuccess2(ApiResponse<List<ActivityGroup>> groupApiResponse) {
                // A null response, a null value and an empty list all end in EMPTY_LIST, and
                // nothing is cached in these cases.
                if (groupApiResponse == null || groupApiResponse.getValue() == null || groupApiResponse.getValue().isEmpty()) {
                    if (receiver != null) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("EMPTY_LIST", true);
                        receiver.send(3, bundle);
                    }
                } else {
                    // The tag is passed with the groups so they are written together with it.
                    ListCacheTask<ActivityGroup> task = new ListCacheTask<ActivityGroup>(new ActivityFeedDao(), groupApiResponse.getValue(), tag);
                    cache.submit(task, this);
                }
            }
        });
    }

    public static void loadUserFeed(Date startDate, final String userId, final ResultReceiver receiver) {
        service.getProfileService().getFeedBefore(userId, startDate, new CacheRequest<List<ActivityGroup>>(receiver) {

            @Override
            public void deliverResponse(ApiResponse<List<ActivityGroup>> response) {
                // USER is recorded before super.deliverResponse, so the type is set even before
                // the response is handled.
                AppPreferences.setActivityFeedType(WelreTorApplication.getInstance(), ActivityFeedFragment.FeedType.USER);
                super.deliverResponse(response);
            }

            @Override
            public void sendNoNewItems() {
                if (receiver != null) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("NEW_ITEMS_RETURNED", false);
                    receiver.send(3, bundle);
                }
            }

            @Override
            protected void onSuccess2(ApiResponse<List<ActivityGroup>> groupApiResponse) {
                if (groupApiResponse == null || groupApiResponse.getValue() == null || groupApiResponse.getValue().isEmpty()) {
                    if (receiver != null) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("EMPTY_LIST", true);
                        receiver.send(3, bundle);
                    }
                } else {
                    // userId accompanies the groups in the cache task, as the tag does in
                    // loadHashTagFeed.
                    ListCacheTask<ActivityGroup> task = new ListCacheTask<ActivityGroup>(new ActivityFeedDao(), groupApiResponse.getValue(), userId);
                    cache.submit(task, this);
                }
            }
        });
    }

    public static void loadItemFeed(Date startDate, final String itemId, final ResultReceiver receiver) {
        service.getProfileService().getFeedAfter(itemId, startDate, new CacheRequest<List<ActivityGroup>>(receiver) {

            @Override
            public void deliverResponse(ApiResponse<List<ActivityGroup>> response) {
                // Records ITEM before the base delivery, matching the pattern in loadUserFeed.
                AppPreferences.setActivityFeedType(WelreTorApplication.getInstance(), ActivityFeedFragment.FeedType.ITEM);
                super.deliverResponse(response);
            }

            @Override
            public void sendNoNewItems() {
                if (receiver != null) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("NEW_ITEMS_RETURNED", false);
                    receiver.send(3, bundle);
                }
            }

            @Override
            protected void onSuccess2(ApiResponse<List<ActivityGroup>> groupApiResponse) {
                if (groupApiResponse == null || groupApiResponse.getValue() == null || groupApiResponse.getValue().isEmpty()) {
                    if (receiver != null) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("EMPTY_LIST", true);
                        receiver.send(3, bundle);
                    }
                } else {
                    ListCacheTask<ActivityGroup> task = new ListCacheTask<ActivityGroup>(new ActivityFeedDao(), groupApiResponse.getValue(), itemId);
                    cache.submit(task, this);
                    // Only a SupplementedResponse carries show-ups. Its supplement is read as a
                    // ShowUpResponse, and when it is present its show-ups are written through
                    // ShowUpDao as a second task submitted with the same request.
                    if (groupApiResponse instanceof SupplementedResponse) {
                        ShowUpResponse showUpResponse = (ShowUpResponse) ((SupplementedResponse) groupApiResponse).getSupplement();
                        if (showUpResponse != null) {
                            cache.submit(new ListCacheTask<>(new ShowUpDao(), showUpResponse.getShowUps()), this);
                        }
                    }
                }
            }
        });
    }

    /**
     * One ActivityGroup is written through ActivityFeedDao as an object task.
     */
    public static void loadFeedItem(String accessToken, final ResultReceiver receiver) {
        service.getProfileService().getFeedEntry(accessToken, new CacheRequest<ActivityGroup>(receiver) {
            @Override
            protected void onSuccess2(ApiResponse<ActivityGroup> response) {
                ObjectCacheTask<ActivityGroup> task = new ObjectCacheTask<ActivityGroup>(new ActivityFeedDao(), response.getValue());
                cache.submit(task, this);
            }
        });
    }

    /**
     * No listener; fetchConfig is only triggered.
     */
    public static void clearPending() {
        service.getUserService().fetchConfig();
    }

    /**
     * The listener's onSuccess is empty, so the Boolean result is dropped and the caller gets
     * nothing back.
     */
    public static void updateStatus(int request) {
        ApiResponseListener<Boolean> listener = new ApiResponseListener<Boolean>() {

            @Override
            protected void onSuccess(ApiResponse<Boolean> response) {

            }
        };

        service.getUserService().simulateError(request, listener);
    }

    /**
     * Two strings go to sendCollateralEmail and the listener is typed Void. deleteRecord below
     * sends one id to sendExhibitorEmail in the same way.
     */
    public static void deleteUserRecord(String accessToken, String userId, ApiResponseListener<Void> listener) {
        service.getSearchService().sendCollateralEmail(accessToken, userId, listener);
    }

    public static void deleteRecord(String itemId, ApiResponseListener<Void> listener) {
        service.getSearchService().sendExhibitorEmail(itemId, listener);
    }

    /**
     * eventId is given both to the request and to CollateralDao, so the DAO is built for that
     * event.
     */
    public static void loadEntries(final String eventId, final ResultReceiver receiver) {
        service.getSearchService().fetchCollateral(eventId, new CacheRequest<List<Collateral>>(receiver) {
            @Override
            protected void onSuccess2(ApiResponse<List<Collateral>> response) {
                ListCacheTask<Collateral> task =
                        new ListCacheTask<Collateral>(
                                new CollateralDao(eventId),
                                response.getValue()
                        );
                cache.submit(task, this);
            }
        });
    }

    /**
     * text is given both to the request and to ProductDao.
     */
    public static void loadEntriesByName(final String text, final ResultReceiver receiver) {
        service.getPollService().getExhibitorItems(text, new CacheRequest<List<Product>>(receiver) {
            @Override
            protected void onSuccess2(ApiResponse<List<Product>> response) {
                ListCacheTask<Product> task =
                        new ListCacheTask<Product>(
                                new ProductDao(text),
                                response.getValue()
                        );
                cache.submit(task, this);
            }
        });
    }

    /**
     * Recommendations come straight back to the listener and are not cached. The next method adds
     * an argument.
     */
    public static void loadRooms(ApiResponseListener<List<Recommendation>> listener) {
        service.getSocialService().getFollowedPeople(listener);
    }

    public static void loadRoomsByName(String accessToken, ApiResponseListener<List<Recommendation>> listener) {
        service.getSocialService().getFollowedPeopleFor(accessToken, listener);
    }

    /**
     * The two ids go to getAvailability, and a MeetingRequestResponse comes back.
     */
    public static void loadSettings(String userId, String itemId, ApiResponseListener<MeetingRequestResponse> pListener) {
        service.getPushService().getAvailability(userId, itemId, pListener);
    }

    /**
     * The Meeting is sent as built; the listener receives a CreateMeetingResponse.
     */
    public static void sendInvite(Meeting invite, ApiResponseListener<CreateMeetingResponse> listener) {
        service.getPushService().createMeeting(invite, listener);
    }

    /**
     * The status flag is passed to respondToMeeting with the meeting id.
     */
    public static void setEnabled(String meetingId, boolean status, ApiResponseListener<Boolean> listener) {
        service.getPushService().respondToMeeting(meetingId, status, listener);
    }

    /**
     * Carries the proposal id and isConfirmed to cancelMeeting.
     */
    public static void setEnabledFor(String meetingId, String proposalId, boolean isConfirmed, ApiResponseListener<Boolean> listener) {
        service.getPushService().cancelMeeting(meetingId, proposalId, isConfirmed, listener);
    }

    /**
     * Takes no id and reads all meetings into a Meeting2. The next method fetches one by id.
     */
    public static void loadOptions(ApiResponseListener<Meeting2> listener) {
        service.getPushService().getMeetings(listener);
    }

    public static void loadOption(String proposedTimeId, ApiResponseListener<Meeting2> listener) {
        service.getPushService().getMeeting(proposedTimeId, listener);
    }

    /**
     * Offers come from getOffers and are written through TargetedOfferDao.
     */
    public static void loadTopics(final ResultReceiver receiver) {
        service.getSessionService().getOffers(new CacheRequest<List<TargetedOffer>>(receiver) {
            @Override
            protected void onSuccess2(ApiResponse<List<TargetedOffer>> response) {
                ListCacheTask<TargetedOffer> task =
                        new ListCacheTask<TargetedOffer>(
                                new TargetedOfferDao(),
                                response.getValue()
                        );
                cache.submit(task, this);
            }
        });
    }

    /**
     * The three strings go to redeemOffer in order, and a Boolean comes back.
     */
    public static void joinRoom(String name, String topicId, String itemId, ApiResponseListener<Boolean> listener) {
        service.getSessionService().redeemOffer(name, topicId, itemId, listener);
    }

    public static void loadAttendees(String speakerId, final ResultReceiver receiver) {
        service.getStreamService().fetchBundle(speakerId, new CacheRequest<AppSettings>(receiver) {
            @Override
            protected void onSuccess2(ApiResponse<AppSettings> response) {
                // The cast passes a null array to the varargs parameter rather than a one-element
                // array holding null.
                ObjectCacheTask<AppSettings> task =
                        new ObjectCacheTask<AppSettings>(
                                new AppInfoDao(),
                                response.getValue(),
                                (Object[]) null
                        );
                cache.submit(task, this);
            }
        });
    }

    /**
     * Only bootstrap calls this in this class; the string the refresh produces reaches that
     * callback.
     */
    private static void refreshIdentity(IdentityCallback<String> listener) {
        service.getAdminService().refreshAccessToken(listener);
    }
}
