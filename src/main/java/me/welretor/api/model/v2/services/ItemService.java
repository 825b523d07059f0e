/*
 * Reads and writes data for one item: the item itself, its ratings, showups, messages and booth
 * staff. Each method builds an items path with buildHtmlUrl, may serialize a small model with
 * createDateGson as the body, and sends the request with a parser from a matching factory method.
 * Parsers with a single-object result give parseDefault a token for a list-wrapped response, while
 * list results use parseWithGson with a token that matches the result type.
 */
package me.welretor.api.model.v2.services;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.impl.request.ApiRequestBuilder;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.impl.request.BaseApiService;
import me.welretor.api.services.StatusCodeError;
import me.welretor.model.Item;
import me.welretor.model.ItemRating;
import me.welretor.model.MessageBody;
import me.welretor.model.SessionAttendee;
import me.welretor.model.UserProfile;

import com.google.gson.reflect.TypeToken;

public class ItemService extends BaseApiService {

    public void fetchItem(String itemId, ApiResponseListener<Item> callback) {
        String url = buildHtmlUrl("items/%s", itemId);
        BaseJsonParser<Item> parser = createItemParser();
        new ApiRequestBuilder<Item>()
                .setUrl(url)
                .setParser(parser)
                .setCallback(callback)
                .setMethod(0).build().send();
    }

    /**
     * Read with method code 0; rateItem posts to this same ratings path with method code 1.
     */
    public void fetchItemRatings(String itemId, ApiResponseListener<List<ItemRating>> callback) {
        String url = buildHtmlUrl("items/%s/ratings", itemId);
        BaseJsonParser<List<ItemRating>> parser = createRatingsParser();
        new ApiRequestBuilder<List<ItemRating>>()
                .setParser(parser)
                .setUrl(url)
                .setMethod(0).setCallback(callback).build().send();
    }

    /**
     * Posts a new rating. Only the comments and the rating are set on the ItemRating, and
     * activityId is added to the URL through withActivityId rather than to the body. The reply is
     * parsed into one ItemRating.
     */
    public void rateItem(String itemId, int rating, String comment, String activityId, ApiResponseListener<ItemRating> callback) {
        String url = withActivityId(buildHtmlUrl("items/%s/ratings", itemId), activityId);
        ItemRating itemRating = new ItemRating();
        itemRating.setComments(comment);
        itemRating.setRating(rating);
        String data = createDateGson().toJson(itemRating);
        new ApiRequestBuilder<ItemRating>()
                .setMethod(1)
                .setUrl(url)
                .setBodyText(data)
                .setParser(createRatingParser())
                .setCallback(callback)
                .build().send();
    }

    /**
     * Sent with method code 1 and an empty JSON object "{}" as the body; the item id travels only
     * in the path, and the reply becomes a single SessionAttendee.
     */
    public void fetchItemShowups(String itemId, ApiResponseListener<SessionAttendee> callback) {
        String url = buildHtmlUrl("items/%s/showups", itemId);
        new ApiRequestBuilder<SessionAttendee>()
                .setMethod(1)
                .setUrl(url)
                .setBodyText("{}")
                .setParser(createShowupsParser())
                .setCallback(callback)
                .build().send();
    }

    /**
     * Wraps the text in a MessageBody whose body field is the only one set, serializes it, and
     * posts it to the item's messages path.
     */
    public void sendItemMessage(String itemId, String message, ApiResponseListener<MessageBody> callback) {
        String url = buildHtmlUrl("items/%s/messages", itemId);
        MessageBody messageBody = new MessageBody();
        messageBody.setBody(message);
        String data = createDateGson().toJson(messageBody);
        new ApiRequestBuilder<MessageBody>()
                .setUrl(url)
                .setBodyText(data)
                .setMethod(1)
                .setCallback(callback)
                .setParser(createMessageParser())
                .build()
                .send();
    }

    /**
     * Booth staff come back as user profiles, parsed straight into a list.
     */
    public void fetchBoothStaff(String itemId, ApiResponseListener<List<UserProfile>> callback) {
        String url = buildHtmlUrl("items/%s/boothstaff", itemId);
        new ApiRequestBuilder<List<UserProfile>>()
                .setMethod(0)
                .setCallback(callback)
                .setUrl(url)
                .setParser(createBoothStaffParser())
                .build().send();
    }

    protected BaseJsonParser<Item> createItemParser() {
        return new BaseJsonParser<Item>() {
            @Override
            public ApiResponse<Item> parseStream(InputStream inputStream) throws StatusCodeError {
                // The token is for a list of items while the result is one Item; this pairing goes
                // to parseDefault, as in the other single-result parsers below.
                Type type = new TypeToken<ApiResponse<List<Item>>>(){}.getType();
                return parseDefault(inputStream, type);
            }
        };
    }

    protected BaseJsonParser<List<ItemRating>> createRatingsParser() {
        return new BaseJsonParser<List<ItemRating>>() {
            @Override
            public ApiResponse<List<ItemRating>> parseStream(InputStream inputStream) throws StatusCodeError {
                // List result with a matching token, handed to parseWithGson.
                Type type = new TypeToken<ApiResponse<List<ItemRating>>>(){}.getType();
                return parseWithGson(inputStream, type);
            }
        };
    }

    protected BaseJsonParser<ItemRating> createRatingParser() {
        return new BaseJsonParser<ItemRating>() {
            @Override
            public ApiResponse<ItemRating> parseStream(InputStream inputStream) throws StatusCodeError {
                // Same list-token and parseDefault pattern as createItemParser, for the rating
                // returned by rateItem.
                Type type = new TypeToken<ApiResponse<List<ItemRating>>>(){}.getType();
                return parseDefault(inputStream, type);
            }
        };
    }

    protected BaseJsonParser<SessionAttendee> createShowupsParser() {
        return new BaseJsonParser<SessionAttendee>() {
            @Override
            public ApiResponse<SessionAttendee> parseStream(InputStream inputStream) throws StatusCodeError {
                // Same pattern, yielding one SessionAttendee.
                Type type = new TypeToken<ApiResponse<List<SessionAttendee>>>(){}.getType();
                return parseDefault(inputStream, type);
            }
        };
    }

    protected BaseJsonParser<MessageBody> createMessageParser() {
        return new BaseJsonParser<MessageBody>() {
            @Override
            public ApiResponse<MessageBody> parseStream(InputStream inputStream) throws StatusCodeError {
                // Same pattern, for the MessageBody result of sendItemMessage.
                Type type = new TypeToken<ApiResponse<List<MessageBody>>>(){}.getType();
                return parseDefault(inputStream, type);
            }
        };
    }

    protected BaseJsonParser<List<UserProfile>> createBoothStaffParser() {
        return new BaseJsonParser<List<UserProfile>>() {
            @Override
            public ApiResponse<List<UserProfile>> parseStream(InputStream inputStream) throws StatusCodeError {
                Type type = new TypeToken<ApiResponse<List<UserProfile>>>() {}.getType();
                return parseWithGson(inputStream, type);
            }
        };
    }
}
