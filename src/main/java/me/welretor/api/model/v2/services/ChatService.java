/*
 * Sends chat requests for rooms, messages and sessions, and manages a user's blocked list. Room,
 * message and session calls build their URL with buildServiceUrl plus withApiWrapperFlag, attach
 * the chat headers from buildHeaders, and parse with parseWithChatGson. The three blocking calls
 * instead use buildHtmlUrl, send no custom headers, and parse with the inherited boolean parser or
 * parseWithGson. One static instance, made by getInstance, holds the configuration given on the
 * first call.
 */
package me.welretor.api.model.v2.services;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.SessionHolder;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.impl.request.ApiConfig;
import me.welretor.api.impl.request.ApiRequestBuilder;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.impl.request.BaseApiService;
import me.welretor.api.model.v2.room.ChannelBlockedUser;
import me.welretor.api.model.v2.room.Message2;
import me.welretor.api.model.v2.room.Room;
import me.welretor.api.services.StatusCodeError;

import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class ChatService extends BaseApiService {

    /**
     * Shared by every caller of getInstance and null until the first call.
     */
    private static ChatService instance;

    // singleton factory; the config is only applied on first creation
    public static ChatService getInstance(ApiConfig config) {
        if (instance == null) {
            instance = new ChatService();
            instance.setConfig(config);
        }
        return instance;
    }

    // prevent creation from outside
    private ChatService() {}

    /**
     * Room list request with method code 0, no body and the chat headers, parsed into a list of
     * Room.
     */
    public void fetchRooms(ApiResponseListener<List<Room>> callback) {
        String url = withApiWrapperFlag(buildServiceUrl("rooms/"));
        new ApiRequestBuilder<List<Room>>()
                .setMethod(0)
                .setUrl(url)
                .setHeaders(buildHeaders())
                .setCallback(callback)
                .setParser(createRoomsParser())
                .build().send();
    }

    public void fetchChatMessages(int roomId, int message, ApiResponseListener<List<Message2>> callback) {
        // Arguments are given in placeholder order: roomId fills the first %s and message the
        // second.
        String url = withApiWrapperFlag(buildServiceUrl("chat/%s/%s/", roomId, message));
        new ApiRequestBuilder<List<Message2>>()
                .setMethod(0)
                .setUrl(url)
                .setHeaders(buildHeaders())
                .setCallback(callback)
                .setParser(createChatMessagesParser())
                .build().send();
    }

    /**
     * Posts the caller's JSON as the message body to the room's chat path and returns the reply as
     * a raw Gson JsonObject, so the caller reads fields out itself.
     */
    public void postChatMessage(int roomId, JSONObject object, ApiResponseListener<com.google.gson.JsonObject> callback) {
        String url = withApiWrapperFlag(buildServiceUrl("chat/%s/", roomId));
        // The org.json object is turned into its JSON text here, because the request body is set
        // as plain text.
        String content = object.toString();
        new ApiRequestBuilder<com.google.gson.JsonObject>()
                .setMethod(1)
                .setUrl(url)
                .setHeaders(buildHeaders())
                .setBodyText(content)
                .setCallback(callback)
                .setParser(createJsonParser())
                .build().send();
    }

    /**
     * Loads the room for one session. The application id is read from the current session at call
     * time and forms the path segment before sessionId. Sent with method code 1 and no body.
     */
    public void fetchSession(String sessionId, ApiResponseListener<Room> callback) {
        String url = withApiWrapperFlag(buildServiceUrl("sessions/%s/%s/",
                SessionHolder.getInstance(WelreTorApplication.getInstance()).getSession().getApplicationId(),
                sessionId));
        new ApiRequestBuilder<Room>()
                .setMethod(1)
                .setUrl(url)
                .setHeaders(buildHeaders())
                .setCallback(callback)
                .setParser(createRoomParser())
                .build().send();
    }

    /**
     * Works like postChatMessage against "rooms/"; the new room's fields come unchanged from the
     * caller's JSONObject.
     */
    public void createRoom(JSONObject object, ApiResponseListener<com.google.gson.JsonObject> callback) {
        String url = withApiWrapperFlag(buildServiceUrl("rooms/"));
        String content = object.toString();
        new ApiRequestBuilder<com.google.gson.JsonObject>()
                .setMethod(1)
                .setUrl(url)
                .setHeaders(buildHeaders())
                .setBodyText(content)
                .setCallback(callback)
                .setParser(createJsonParser())
                .build().send();
    }

    /**
     * joinRoom and leaveRoom differ only in the last path word; both send no body and use the raw
     * JSON parser.
     */
    public void joinRoom(int roomId, ApiResponseListener<Void> callback) {
        String url = withApiWrapperFlag(buildServiceUrl("rooms/%s/join", roomId));
        new ApiRequestBuilder<Void>()
                .setMethod(1)
                .setUrl(url)
                .setHeaders(buildHeaders())
                .setCallback(callback)
                .setParser(createJsonParser())
                .build().send();
    }

    /**
     * Mirrors joinRoom with the path ending in "leave".
     */
    public void leaveRoom(int roomId, ApiResponseListener<Void> callback) {
        String url = withApiWrapperFlag(buildServiceUrl("rooms/%s/leave", roomId));
        new ApiRequestBuilder<Void>()
                .setMethod(1)
                .setUrl(url)
                .setHeaders(buildHeaders())
                .setCallback(callback)
                .setParser(createJsonParser())
                .build().send();
    }

    /**
     * Blocks a user by posting a ChannelBlockedUser whose only set field is the id; the same id
     * also fills the path. The request skips the chat headers and the wrapper flag.
     */
    public void blockUser(String userIdToBlock, ApiResponseListener<Void> callback) {
        String url = buildHtmlUrl("users/%s/channelblocked", userIdToBlock);
        ChannelBlockedUser channelBlockedUser = new ChannelBlockedUser();
        channelBlockedUser.setId(userIdToBlock);
        // Serialized with the same createDateGson helper that ItemService uses for its posted
        // bodies.
        String data = createDateGson().toJson(channelBlockedUser);
        new ApiRequestBuilder<Void>()
                .setUrl(url)
                .setBodyText(data)
                .setMethod(1)
                .setParser(createBooleanParser())
                .setCallback(callback)
                .build().send();
    }

    /**
     * Unblocking uses method code 3 and its own "deleteblocked" path with no body; the id travels
     * only in the path.
     */
    public void unblockUser(String userIdToUnblock, ApiResponseListener<Void> callback) {
        String url = buildHtmlUrl("users/%s/deleteblocked", userIdToUnblock);
        new ApiRequestBuilder<Void>()
                .setUrl(url)
                .setMethod(3)
                .setParser(createBooleanParser())
                .setCallback(callback)
                .build().send();
    }

    /**
     * Reads from the same "channelblocked" path that blockUser posts to, with method code 0
     * instead of 1.
     */
    public void fetchBlockedUsers(String userId, ApiResponseListener<List<ChannelBlockedUser>> callback) {
        String url = buildHtmlUrl("users/%s/channelblocked", userId);
        new ApiRequestBuilder<List<ChannelBlockedUser>>()
                .setUrl(url)
                .setParser(createBlockedUsersParser())
                .setCallback(callback)
                .setMethod(0)
                .build().send();
    }

    /**
     * Builds both chat headers fresh for each request, so a change to the stored user id or the
     * session's application id applies to the next call. X-CHAT-CHANNEL carries the user id from
     * preferences, and X-DD-APPLICATION-ID carries the session's application id.
     */
    private HashMap<String,String> buildHeaders() {
        HashMap<String,String> headers = new HashMap<String, String>();
        headers.put("X-CHAT-CHANNEL", AppPreferences.getUserId(WelreTorApplication.getInstance()));
        headers.put("X-DD-APPLICATION-ID", SessionHolder.getInstance(WelreTorApplication.getInstance()).getSession().getApplicationId());
        return headers;
    }

    /**
     * The parsers for chat endpoints use parseWithChatGson, while the blocked-users parser uses
     * parseWithGson; each token matches its parser's declared result type.
     */
    protected BaseJsonParser<List<Room>> createRoomsParser() {
        return new BaseJsonParser<List<Room>>() {
            @Override
            public ApiResponse<List<Room>> parseStream(InputStream inputStream) throws StatusCodeError {
                Type type = new TypeToken<ApiResponse<List<Room>>>() {}.getType();
                return parseWithChatGson(inputStream, type);
            }
        };
    }

    protected BaseJsonParser<Room> createRoomParser() {
        return new BaseJsonParser<Room>() {
            @Override
            public ApiResponse<Room> parseStream(InputStream inputStream) throws StatusCodeError {
                Type type = new TypeToken<ApiResponse<Room>>() {}.getType();
                return parseWithChatGson(inputStream, type);
            }
        };
    }

    protected BaseJsonParser<List<Message2>> createChatMessagesParser() {
        return new BaseJsonParser<List<Message2>>() {
            @Override
            public ApiResponse<List<Message2>> parseStream(InputStream inputStream) throws StatusCodeError {
                Type type = new TypeToken<ApiResponse<List<Message2>>>() {}.getType();
                return parseWithChatGson(inputStream, type);
            }
        };
    }

    /**
     * Shared by postChatMessage, createRoom, joinRoom and leaveRoom; it keeps the payload as an
     * untyped JsonObject.
     */
    protected BaseJsonParser<com.google.gson.JsonObject> createJsonParser() {
        return new BaseJsonParser<com.google.gson.JsonObject>() {
            @Override
            public ApiResponse<com.google.gson.JsonObject> parseStream(InputStream inputStream) throws StatusCodeError {
                Type type = new TypeToken<ApiResponse<com.google.gson.JsonObject>>() {}.getType();
                return parseWithChatGson(inputStream, type);
            }
        };
    }

    protected BaseJsonParser<List<ChannelBlockedUser>> createBlockedUsersParser() {
        return new BaseJsonParser<List<ChannelBlockedUser>>() {
            @Override
            public ApiResponse<List<ChannelBlockedUser>> parseStream(InputStream inputStream) throws StatusCodeError {
                Type type = new TypeToken<ApiResponse<List<ChannelBlockedUser>>>() {}.getType();
                return parseWithGson(inputStream, type);
            }
        };
    }


}
