package me.welretor.api.model.v2.services;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.impl.request.ApiRequestBuilder;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.impl.request.BaseApiService;
import me.welretor.api.model.v2.request.DeviceRegistration;
import me.welretor.api.model.v2.request.Message2;
import me.welretor.api.model.v2.request.UserNote;
import me.welretor.api.services.StatusCodeError;
import me.welretor.model.Badge;
import me.welretor.model.CurrentUserSettings;
import me.welretor.model.Image;
import me.welretor.model.Item;
import me.welretor.model.ItemFavorite;
import me.welretor.model.ScanRecord;
import me.welretor.model.MessagingExclusionStrategy;
import me.welretor.model.SocialNetwork;
import me.welretor.model.UserGroupExclusionStrategy;
import me.welretor.model.UserProfile;
import me.welretor.model.UserProfile2;
import me.welretor.util.DateFormatter;

/**
 * This service handles all calls that should take place on behalf of the current user.
 */
public class UserService extends BaseApiService {

    /**
     * Get the top users (limited to 20)
     *
     * @param callback the listener to be notified when the response comes in.
     */
    public void getTopUsers(ApiResponseListener<List<UserProfile>> callback) {
        // Twenty users, sorted by score from highest to lowest.
        String url = buildHtmlUrl("users/?count=%d&so=Score&sd=Descending", 20);
        new ApiRequestBuilder<List<UserProfile>>()
                .setMethod(com.android.volley.Request.Method.GET)
                .setCallback(callback)
                .setUrl(url)
                .setParser(userListParser())
                .build()
                .execute();

    }

    /**
     * Get a list of users that match the input search query
     *
     * @param searchQuery the search query
     * @param callback the listener to be notified when the response comes in.
     */
    public void getUserByName(String searchQuery, ApiResponseListener<List<UserProfile>> callback) {
        String url = buildHtmlUrl("users/");
        // The search text is added to the bare users path as a keyword filter.
        url = withKeywords(url, searchQuery);
        new ApiRequestBuilder<List<UserProfile>>()
                .setMethod(com.android.volley.Request.Method.GET)
                .setUrl(url)
                .setCallback(callback)
                .setParser(userListParser())
                .build()
                .execute();

    }

    /**
     * Get the user profile for a given user id
     *
     * @param userId the id of the user we want to retrieve
     * @param callback the listener to be notified when the response comes in.
     */
    public void getUser(String userId, ApiResponseListener<UserProfile> callback) {
        String url = buildHtmlUrl("users/%s", userId);
        new ApiRequestBuilder<UserProfile>()
                .setMethod(com.android.volley.Request.Method.GET)
                .setCallback(callback)
                .setUrl(url)
                .setParser(userParser())
                .build()
                .execute();
    }

    /**
     * Get the scan records for an item.
     *
     * @param itemId the id of the item we want to get scans for
     * @param callback the listener to be notified when the response comes in.
     */
    public void getItemScans(String itemId, ApiResponseListener<List<ScanRecord>> callback) {
        String url = buildHtmlUrl("items/%s/scans", itemId);
        // The same path pattern is passed again, presumably so the modified-since value is keyed
        // by the unfilled pattern and shared across items.
        url = withModifiedSince(url, "items/%s/scans");
        new ApiRequestBuilder<List<ScanRecord>>()
                .setUrl(url)
                .setParser(scanListParser())
                .setCallback(callback)
                .setMethod(com.android.volley.Request.Method.GET)
                .build()
                .execute();
    }

    /**
     * Get the list of users that a user is currently following
     *
     * @param userId the id of the user we want to get follow list for
     * @param callback the listener to be notified when the response comes in.
     */
    public void getFollowing(String userId, ApiResponseListener<List<UserProfile>> callback) {
        String url = buildHtmlUrl("users/%s/following", userId);
        new ApiRequestBuilder<List<UserProfile>>()
                .setUrl(url)
                .setParser(userListParser())
                .setCallback(callback)
                .setMethod(com.android.volley.Request.Method.GET)
                .build()
                .execute();
    }


    /**
     * Get the list of users that follow a user
     *
     * @param userId the id of the user we want to get followers list
     * @param callback the listener to be notified when the response comes in.
     */
    public void getFollowers(String userId, ApiResponseListener<List<UserProfile>> callback) {
        String url = buildHtmlUrl("users/%s/followers", userId);
        new ApiRequestBuilder<List<UserProfile>>()
                .setUrl(url)
                .setParser(userListParser())
                .setCallback(callback)
                .setMethod(com.android.volley.Request.Method.GET)
                .build()
                .execute();
    }

    /**
     * Add a user to the current user's follow list
     *
     * @param userIdToFollow the id of the user to START following
     * @param callback the listener to be notified when the response comes in.
     */
    public void followUser(String userIdToFollow, ApiResponseListener<UserProfile> callback) {
        // POST users/{userId}/following
        String url = buildHtmlUrl("users/%s/following", AppPreferences.getUserId(WelreTorApplication.getInstance()));
        UserProfile profile = new UserProfile();
        profile.setFollowedUserId(userIdToFollow);
        String bodyText = createDateGson().toJson(profile);

        new ApiRequestBuilder<UserProfile>()
                .setUrl(url)
                .setBodyText(bodyText)
                .setMethod(com.android.volley.Request.Method.POST)
                .setParser(userParser())
                .setCallback(callback)
                .build()
                .execute();
    }

    /**
     * Remove a user from the current user's follow list
     *
     * @param userIdNoLongerFollowing the id of the user to STOP following
     * @param callback the listener to be notified when the response comes in.
     */
    public void unfollowUser(String userIdNoLongerFollowing, ApiResponseListener<UserProfile> callback) {
        // DELETE users/{userId}/following/{followedUserId}
        String url = buildHtmlUrl("users/%s/following/%s",
                AppPreferences.getUserId(WelreTorApplication.getInstance()),
                userIdNoLongerFollowing);

        new ApiRequestBuilder<UserProfile>()
                .setUrl(url)
                .setMethod(com.android.volley.Request.Method.DELETE)
                .setParser(userParser())
                .setCallback(callback)
                .build()
                .execute();
    }

    /**
     * get current user's settings
     *
     * @param callback the listener to be notified when the response comes in.
     */
    public void getSettings(ApiResponseListener<CurrentUserSettings> callback) {
        String url = buildHtmlUrl("users/me/settings");
        new ApiRequestBuilder<CurrentUserSettings>()
                .setUrl(url)
                .setMethod(com.android.volley.Request.Method.GET)
                .setParser(settingsParser())
                .setCallback(callback)
                .build()
                .execute();
    }

    /**
     * Update the current user's settings
     *
     * @param userSettings the object containing the updated settings
     * @param callback the listener to be notified when the response comes in.
     */
    public void updateSettings(CurrentUserSettings userSettings, ApiResponseListener<Boolean> callback) {
        String url = buildHtmlUrl("users/me/settings");
        Gson gson = createDateGson();
        String bodyText = gson.toJson(userSettings);
        new ApiRequestBuilder<Boolean>()
                .setUrl(url)
                .setMethod(com.android.volley.Request.Method.PUT)
                .setBodyText(bodyText)
                .setParser(createBooleanParser())
                .setCallback(callback)
                .build()
                .execute();
    }

    /**
     * Register the device with the server
     *
     * @param registrationId the registration id of the device
     * @param callback the listener to be notified when the response comes in.
     */
    public void registerDevice(String registrationId, ApiResponseListener<Boolean> callback) {
        String url = buildHtmlUrl("users/me/registerdevice");
        DeviceRegistration registrationData = new DeviceRegistration();
        registrationData.setDeviceId(registrationId);
        String jsonBody = createDateGson().toJson(registrationData);
        new ApiRequestBuilder<Boolean>()
                .setUrl(url)
                .setMethod(com.android.volley.Request.Method.PUT)
                .setBodyText(jsonBody)
                .setCallback(callback)
                .setParser(createBooleanParser())
                .build()
                .execute();
    }

    /**
     * Get the list of users that are part of the user group matching the input id
     *
     * @param userGroupId the id of the user group we want to get the members of
     * @param callback the listener to be notified when the response comes in.
     */
    public void getUserGroupUsers(String userGroupId, ApiResponseListener<List<UserProfile>> callback) {
        String url = buildHtmlUrl("usergroups/%s/users", userGroupId);
        new ApiRequestBuilder<List<UserProfile>>()
                .setMethod(com.android.volley.Request.Method.GET)
                .setParser(userListParser())
                .setUrl(url)
                .setCallback(callback)
                .build()
                .execute();
    }

    /**
     * Get the list of users whose usergroups match the current user's usergroups
     *
     * @param callback the listener to be notified when the response comes in.
     */
    public void getMatchingUsers(ApiResponseListener<List<UserProfile>> callback) {
        String url = buildHtmlUrl("usergroups/matches/users");
        new ApiRequestBuilder<List<UserProfile>>()
                .setMethod(com.android.volley.Request.Method.GET)
                .setUrl(url)
                .setCallback(callback)
                .setParser(userListParser())
                .build()
                .execute();
    }

    /**
     * Send an in-app message to a user
     *
     * @param destinationId the id of the user the message should be sent to
     * @param body the body of the message
     * @param callback the listener to be notified when the response comes in.
     */
    public void sendMessage(String destinationId, String body, ApiResponseListener<Message2> callback) {
        String url = buildHtmlUrl("users/%s/messages", destinationId);

        // The stored current user is embedded as the message source rather than just its id.
        UserProfile source = AppPreferences.getCurrentUser(WelreTorApplication.getInstance());
        Message2 message = new Message2();
        message.setSource(source);
        message.setBody(body);
        String jsonBody = createDateGson().toJson(message);
        new ApiRequestBuilder<Message2>()
                .setUrl(url)
                .setBodyText(jsonBody)
                .setMethod(com.android.volley.Request.Method.POST)
                .setCallback(callback)
                .setParser(messageParser())
                .build()
                .execute();

    }

    /**
     * Add an item to a user's favorites list
     *
     * @param userId the id of the user we are adding the favor to
     * @param itemId the id of the item being favored
     * @param callback the listener to be notified when the response comes in.
     */
    public void addFavorite(String userId, String itemId, ApiResponseListener<ItemFavorite> callback) {
        String url = buildHtmlUrl("users/%s/favorites", userId);
        Item item = new Item();
        item.setItemId(itemId);
        String jsonBody = createDateGson().toJson(item);
        new ApiRequestBuilder<ItemFavorite>()
                .setUrl(url)
                .setBodyText(jsonBody)
                .setMethod(com.android.volley.Request.Method.POST)
                .setParser(favoriteParser())
                .setCallback(callback)
                .build()
                .execute();
    }

    /**
     * Block a user
     *
     * @param blockedUserId the id of the user to block
     * @param callback the listener to be notified when the response comes in.
     */
    public void blockUser(String blockedUserId, ApiResponseListener<Boolean> callback) {
        String url = buildHtmlUrl("users/%s/blocked", blockedUserId);
        // The POST sends an empty JSON object because the blocked id is already carried in the
        // path.
        new ApiRequestBuilder<Boolean>()
                .setUrl(url)
                .setMethod(com.android.volley.Request.Method.POST)
                .setBodyText("{}")
                .setCallback(callback)
                .setParser(blockedParser())
                .build()
                .execute();
    }

    /**
     * Remove an item from a user's favorited items
     *
     * @param userId the id of the user we are removing the favor from
     * @param itemId the id of the item whose favor we are removing
     * @param callback the listener to be notified when the response comes in.
     */
    public void removeFavorite(String userId, String itemId, ApiResponseListener<ItemFavorite> callback) {
        String url = buildHtmlUrl("users/%s/favorites/%s", userId, itemId);
        new ApiRequestBuilder<ItemFavorite>()
                .setUrl(url)
                .setMethod(com.android.volley.Request.Method.DELETE)
                .setParser(favoriteParser())
                .setCallback(callback)
                .build()
                .execute();
    }

    /**
     * Send session notes to a user
     *
     * @param sendTo the id of the user we want to send the notes to.
     * @param message the notes to send
     * @param callback the listener to be notified when the response comes in.
     */
    public void sendSessionNote(String sendTo, String message, ApiResponseListener<Boolean> callback) {
        // The format string has no placeholder, so sendTo does not change the URL; the recipient
        // travels only in the note body.
        String url = buildHtmlUrl("emails/sessionnotes", sendTo);

        UserNote note = new UserNote();
        note.setUserId(sendTo);
        note.setNotes(message);

        String bodyText = createDateGson().toJson(note);
        new ApiRequestBuilder<Boolean>()
                .setUrl(url)
                .setMethod(com.android.volley.Request.Method.POST)
                .setBodyText(bodyText)
                .setParser(createBooleanParser())
                .setCallback(callback)
                .build()
                .execute();
    }

    /**
     * Create a scan record for an item
     *
     * @param itemId the id of the item the scan belongs to
     * @param userId the id of the user who has been scanned
     * @param scannedData the data associated with the scan,
     * @param timestamp the date and time at which the scan has taken place
     * @param callback the listener to be notified when the response comes in.
     */
    public void createScan(String itemId, String userId, String scannedData, long timestamp, ApiResponseListener<ScanRecord> callback) {
        String url = buildHtmlUrl("items/%s/scans", itemId);
        me.welretor.api.model.v2.request.ScanRecord scanRecord = new me.welretor.api.model.v2.request.ScanRecord();
        me.welretor.api.model.v2.request.ScanRecord.ScannedUser scannedUser = new me.welretor.api.model.v2.request.ScanRecord.ScannedUser();
        scannedUser.setIdentifier(userId);
        scanRecord.setScannedUser(scannedUser);
        scanRecord.setScannedData(scannedData);
        // The epoch milliseconds are turned into a Date and formatted as text before
        // serialization, so the created field does not depend on how the Gson date adapter writes
        // dates.
        scanRecord.setCreated(DateFormatter.format(new Date(timestamp)));
        String bodyText = createDateGson().toJson(scanRecord);
        new ApiRequestBuilder<ScanRecord>()
                .setUrl(url)
                .setMethod(com.android.volley.Request.Method.POST)
                .setBodyText(bodyText)
                .setParser(scanParser())
                .setCallback(callback)
                .build()
                .execute();
    }

    /**
     * Update the user profile of the current user.
     *
     * @param userProfile the updated user profile object
     * @param disableNullEncoding when false, the profile is serialized with the messaging exclusion strategy
     * @param callback the listener to be notified when the response comes back
     */
    public void updateUser(UserProfile userProfile, boolean disableNullEncoding, ApiResponseListener<UserProfile> callback) {
        Gson gson;
        if (!disableNullEncoding) {
            // With disableNullEncoding false, the messaging exclusion strategy removes the fields
            // it matches from the body; with true, every field the date Gson would write is sent.
            gson = createDateGsonBuilder().addSerializationExclusionStrategy(new MessagingExclusionStrategy()).create();
        } else {
            gson = createDateGson();
        }
        putUser(userProfile, gson, callback);
    }

    /**
     * Update the list of user groups for the current user.
     *
     * @param userGroupIds the list of ids representing the user groups the current user is associated with
     * @param callback the listener to be notified when the response comes back
     */
    public void updateUserGroups(List<String> userGroupIds, ApiResponseListener<UserProfile> callback) {
        // Only the group list is set on a fresh profile, and the user group exclusion strategy
        // decides which fields of it reach the body, so the PUT does not send the rest of the
        // empty profile.
        Gson gson = createDateGsonBuilder().addSerializationExclusionStrategy(new UserGroupExclusionStrategy()).create();
        UserProfile userProfile = new UserProfile();
        userProfile.setUserGroups(userGroupIds);
        putUser(userProfile, gson, callback);
    }

    /**
     * Upload a new user image to the server
     *
     * @param bytes the image data in the form of a byte array
     * @param callback the listener to be notified when the response comes back
     */
    public void uploadImage(byte[] bytes, ApiResponseListener<Image> callback) {
        // The bytes are sent raw as the body with a JPEG content type, not as JSON.
        String url = buildHtmlUrl("users/%s/images", AppPreferences.getUserId(WelreTorApplication.getInstance()));
        new ApiRequestBuilder<Image>()
                .setUrl(url)
                .setMethod(com.android.volley.Request.Method.POST)
                .setBody(bytes)
                .setContentType("image/jpeg")
                .setCallback(callback)
                .setParser(createListParser())
                .build()
                .execute();
    }

    /**
     * Revoke an OAuth token programmatically
     *
     * @param socialNetwork the social network for which access should be revoked
     * @param callback the listener to be notified when the response comes back
     */
    public void revokeOAuthToken(SocialNetwork socialNetwork, ApiResponseListener<Boolean> callback) {
        // The network's value names the token in the path; a null socialNetwork throws before any
        // request is built.
        String url = buildHtmlUrl("users/me/oauthtokens/%s", socialNetwork.getValue());
        new ApiRequestBuilder<Boolean>()
                .setUrl(url)
                .setMethod(com.android.volley.Request.Method.DELETE)
                .setParser(createBooleanParser())
                .setCallback(callback)
                .build()
                .execute();
    }

    /**
     * Get the list of badges a user has received
     *
     * @param userId the id of the user whose badges we want to retrieve
     * @param callback the listener to be notified when the response comes back
     */
    public void getBadges(String userId, ApiResponseListener<List<Badge>> callback) {
        String url = buildHtmlUrl("users/%s/badges", userId);
        new ApiRequestBuilder<List<Badge>>()
                .setMethod(com.android.volley.Request.Method.GET)
                .setUrl(url)
                .setCallback(callback)
                .setParser(badgesParser())
                .build()
                .execute();
    }

    /**
     * Get the global user data
     *
     * @param callback the listener to be notified when the response comes back
     */
    public void getGlobalUsers(ApiResponseListener<UserProfile2> callback) {
        String url = buildHtmlUrl("users/global");
        new ApiRequestBuilder<UserProfile2>()
                .setUrl(url)
                .setMethod(com.android.volley.Request.Method.GET)
                .setParser(globalParser())
                .setCallback(callback)
                .build()
                .execute();
    }


    /**
     * Update a rating
     *
     * @param satisfactionResponseId the id of the satisfaction response object that should be updated
     * @param rating the rating value by the user
     * @param callback the listener to be notified when the response comes back
     */
    public void updateSatisfaction(long satisfactionResponseId, int rating, ApiResponseListener<Boolean> callback) {
        // The long id is formatted with %s, so it appears as its decimal digits.
        String url = buildHtmlUrl("users/satisfaction/%s", satisfactionResponseId);
        Gson gson = createDateGson();
        RatingRequest satisfactionRequest = new RatingRequest();
        satisfactionRequest.Rating = rating;
        String bodyText = gson.toJson(satisfactionRequest);
        new ApiRequestBuilder<Boolean>()
                .setMethod(com.android.volley.Request.Method.POST)
                .setUrl(url)
                .setBodyText(bodyText)
                .setParser(createBooleanParser())
                .setCallback(callback)
                .build()
                .execute();
    }

    /**
     * Both profile updates end here; the target id is always the stored current user, never an id
     * taken from the profile passed in.
     */
    private void putUser(UserProfile userProfile, Gson gson, ApiResponseListener<UserProfile> callback) {
        String url = buildHtmlUrl("users/%s", AppPreferences.getUserId(WelreTorApplication.getInstance()));
        String bodyText = gson.toJson(userProfile);
        new ApiRequestBuilder<UserProfile>()
                .setUrl(url)
                .setBodyText(bodyText)
                .setMethod(com.android.volley.Request.Method.PUT)
                .setParser(userParser())
                .setCallback(callback)
                .build()
                .execute();
    }

    private BaseJsonParser<List<Badge>> badgesParser() {
        return new BaseJsonParser<List<Badge>>(){

            @Override
            public ApiResponse<List<Badge>> parseStream(InputStream inputStream) throws StatusCodeError {
                Type badgeList = new TypeToken<ApiResponse<List<Badge>>>() {}.getType();
                return parseWithGson(inputStream, badgeList);
            }
        };
    }

    protected BaseJsonParser<CurrentUserSettings> settingsParser() {
        return new BaseJsonParser<CurrentUserSettings>(){

            @Override
            public ApiResponse<CurrentUserSettings> parseStream(InputStream inputStream) throws StatusCodeError {
                Type settings = new TypeToken<ApiResponse<CurrentUserSettings>>() {}.getType();
                return parseWithGson(inputStream, settings);
            }
        };
    }

    protected BaseJsonParser<List<UserProfile>> userListParser() {
        return new BaseJsonParser<List<UserProfile>>() {
            @Override
            public ApiResponse<List<UserProfile>> parseStream(InputStream inputStream) throws StatusCodeError {
                Type listUser = new TypeToken<ApiResponse<List<UserProfile>>>() {}.getType();
                return parseWithGson(inputStream, listUser);
            }
        };
    }

    protected BaseJsonParser<UserProfile> userParser() {
        return new BaseJsonParser<UserProfile>(){

            @Override
            public ApiResponse<UserProfile> parseStream(InputStream inputStream) throws StatusCodeError {
                // the single user is read from a list response
                Type user = new TypeToken<ApiResponse<List<UserProfile>>>() {}.getType();
                // Unlike userListParser, this goes through parseDefault with a list type while the
                // parser's result type is a single UserProfile; changing either side alone breaks
                // the match.
                return parseDefault(inputStream, user);
            }
        };
    }

    protected BaseJsonParser<ScanRecord> scanParser() {
        return new BaseJsonParser<ScanRecord>() {

            @Override
            public ApiResponse<ScanRecord> parseStream(InputStream inputStream) throws StatusCodeError {
                // The server answers with a list even for one scan, so the type names a list and
                // parseDefault is used rather than parseWithGson, unlike scanListParser which
                // parses the same type.
                Type singleScan = new TypeToken<ApiResponse<List<ScanRecord>>>() {}.getType();

                return parseDefault(inputStream, singleScan);
            }
        };
    }

    private BaseJsonParser<List<ScanRecord>> scanListParser() {
        return new BaseJsonParser<List<ScanRecord>>(){

            @Override
            public ApiResponse<List<ScanRecord>> parseStream(InputStream inputStream) throws StatusCodeError {
                Type scanList = new TypeToken<ApiResponse<List<ScanRecord>>>() {}.getType();
                return parseWithGson(inputStream, scanList);
            }
        };
    }

    protected BaseJsonParser<UserProfile2> globalParser() {
        return new BaseJsonParser<UserProfile2>() {

            @Override
            public ApiResponse<UserProfile2> parseStream(InputStream inputStream) throws StatusCodeError {
                // Same list-for-one shape as userParser: the response type is a list of
                // UserProfile2 while the parser yields one UserProfile2.
                Type globalListUser = new TypeToken<ApiResponse<List<UserProfile2>>>() {}.getType();

                return parseDefault(inputStream, globalListUser);
            }
        };
    }

    protected BaseJsonParser<Message2> messageParser() {
        return new BaseJsonParser<Message2>() {

            @Override
            public ApiResponse<Message2> parseStream(InputStream inputStream) throws StatusCodeError {
                // The message endpoint is read as a list of Message2 and handed to parseDefault,
                // which yields the single Message2 the callback expects.
                Type messageListInfo = new TypeToken<ApiResponse<List<Message2>>>() {}.getType();

                return parseDefault(inputStream, messageListInfo);
            }
        };
    }

    protected BaseJsonParser<ItemFavorite> favoriteParser() {
        return new BaseJsonParser<ItemFavorite>() {

            @Override
            public ApiResponse<ItemFavorite> parseStream(InputStream inputStream) throws StatusCodeError {
                // Favorite add and remove both answer with a list of ItemFavorite, which
                // parseDefault turns into the single favorite passed to the callback.
                Type favoriteInfo = new TypeToken<ApiResponse<List<ItemFavorite>>>() {}.getType();
                return parseDefault(inputStream, favoriteInfo);
            }
        };
    }

    protected BaseJsonParser<Boolean> blockedParser() {
        return new BaseJsonParser<Boolean>(){

            @Override
            public ApiResponse<Boolean> parseStream(InputStream inputStream) throws StatusCodeError {
                // Block is parsed straight into a Boolean payload, so it uses parseWithGson with
                // no list wrapper.
                Type blockedInfo = new TypeToken<ApiResponse<Boolean>>() {}.getType();
                return parseWithGson(inputStream, blockedInfo);
            }
        };
    }

    /**
     * Serialized as a body of the form {"Rating": 4}; the explicit name keeps the capitalized key.
     */
    private class RatingRequest {
        @SerializedName(value = "Rating")
        public int Rating;
    }
}
