/*
 * Builds URLs for the activity feed endpoints and sends each call through ApiRequestBuilder,
 * pairing every request with a parser from one of the factory methods at the top of the class.
 * Each request method follows the same chain: buildHtmlUrl forms the base URL, optional query
 * parts are appended, and the builder receives URL, method code, optional body, listener and
 * parser before build().execute(). The date-paged listings share formatPagedUrl, which always adds
 * a count of 20 and, when a date is given, a modifiedBefore cutoff. A fresh parser is created for
 * each request.
 */
package me.welretor.api.model.v2.services.impl;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.impl.json.parsers.PairJsonParser;
import me.welretor.api.impl.request.ApiRequestBuilder;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.impl.request.BaseApiService;
import me.welretor.api.impl.request.SupplementedResponse;
import me.welretor.api.model.v2.availability.ShowUpResponse;
import me.welretor.api.model.v2.request.PostRequest;
import me.welretor.api.model.v2.services.ActivityFeedService;
import me.welretor.api.services.StatusCodeError;
import me.welretor.model.CheckIn;
import me.welretor.model.CheckinComment;
import me.welretor.model.Image;
import me.welretor.model.PhotoFeed;
import me.welretor.model.activityfeed.Activity2;
import me.welretor.model.activityfeed.ActivityGroup;
import me.welretor.util.DateFormatter;

public class ActivityFeedApiService extends BaseApiService implements ActivityFeedService {

    /**
     * Parser for feed listings; the anonymous TypeToken subclass keeps the full generic type
     * ApiResponse<List<ActivityGroup>> at runtime, so Gson can build the list elements as
     * ActivityGroup objects rather than generic maps.
     */
    public BaseJsonParser<List<ActivityGroup>> activityGroupListParser() {
        return new BaseJsonParser<List<ActivityGroup>>() {
            @Override
            public ApiResponse<List<ActivityGroup>> parseStream(InputStream stream) throws StatusCodeError {
                return parseWithGson(stream, new TypeToken<ApiResponse<List<ActivityGroup>>>() {}.getType());
            }
        };
    }


    /**
     * Same pattern as the group list parser, but for the photo listing requested by
     * getRecentActivity.
     */
    public BaseJsonParser<List<PhotoFeed>> activityImageListParser() {
        return new BaseJsonParser<List<PhotoFeed>>() {
            @Override
            public ApiResponse<List<PhotoFeed>> parseStream(InputStream stream) throws StatusCodeError {
                return parseWithGson(stream, new TypeToken<ApiResponse<List<PhotoFeed>>>() {}.getType());
            }
        };
    }

    /**
     * Parser for responses that carry the group list plus a ShowUpResponse supplement; parseStream
     * forwards to parsePairStream, so both entry points yield the same SupplementedResponse,
     * returned through the raw ApiResponse signature.
     */
    public PairJsonParser<List<ActivityGroup>, ShowUpResponse> paginatedActivityGroupParser() {
        return new PairJsonParser<List<ActivityGroup>, ShowUpResponse>() {
            @Override
            public ApiResponse parseStream(InputStream stream) throws StatusCodeError {
                return parsePairStream(stream);
            }

            public SupplementedResponse<List<ActivityGroup>, ShowUpResponse> parsePairStream(InputStream stream) throws StatusCodeError {
                return parseSupplemented(stream, new TypeToken<SupplementedResponse<List<ActivityGroup>, ShowUpResponse>>() {}.getType());
            }

        };
    }

    /**
     * Unlike the list parsers, this goes through parseDefault and hands it a list-shaped token,
     * ApiResponse<List<Activity2>>, while the parser itself is typed for a single Activity2;
     * likeParser, unlikeParser, commentParser and deleteCommentParser use the same arrangement.
     */
    public BaseJsonParser<Activity2> activityParser() {
        return new BaseJsonParser<Activity2>() {
            @Override
            public ApiResponse<Activity2> parseStream(InputStream stream) throws StatusCodeError {
                return parseDefault(stream, new TypeToken<ApiResponse<List<Activity2>>>() {}.getType());
            }
        };
    }

    /**
     * Reads a plain boolean payload with parseWithGson; used by isFeedEnabled.
     */
    public BaseJsonParser<Boolean> booleanParser() {
        return new BaseJsonParser<Boolean>() {
            @Override
            public ApiResponse<Boolean> parseStream(InputStream stream) throws StatusCodeError {
                return parseWithGson(stream, new TypeToken<ApiResponse<Boolean>>() {}.getType());
            }
        };
    }

    public BaseJsonParser<CheckIn> likeParser() {
        return new BaseJsonParser<CheckIn>() {
            @Override
            public ApiResponse<CheckIn> parseStream(InputStream stream) throws StatusCodeError {
                return parseDefault(stream, new TypeToken<ApiResponse<List<CheckIn>>>() {}.getType());
            }
        };
    }

    /**
     * Typed Void, so the response carries no usable value; deleteCommentParser has the same shape.
     */
    public BaseJsonParser<Void> unlikeParser() {
        return new BaseJsonParser<Void>() {
            @Override
            public ApiResponse<Void> parseStream(InputStream stream) throws StatusCodeError {
                return parseDefault(stream, new TypeToken<ApiResponse<List<Void>>>() {}.getType());
            }
        };
    }

    public BaseJsonParser<CheckinComment> commentParser() {
        return new BaseJsonParser<CheckinComment>() {
            @Override
            public ApiResponse<CheckinComment> parseStream(InputStream stream) throws StatusCodeError {
                return parseDefault(stream, new TypeToken<ApiResponse<List<CheckinComment>>>() {}.getType());
            }
        };
    }

    public BaseJsonParser<Void> deleteCommentParser() {
        return new BaseJsonParser<Void>() {
            @Override
            public ApiResponse<Void> parseStream(InputStream stream) throws StatusCodeError {
                return parseDefault(stream, new TypeToken<ApiResponse<List<Void>>>() {}.getType());
            }
        };
    }

    /**
     * Both dates are optional: before adds count and modifiedBefore through formatPagedUrl, and
     * since adds modifiedSince. For example, before null and since set gives base +
     * "&count=20&modifiedSince=<since>", while both null gives base + "&count=20".
     */
    @Override
    public void getFeedBetween(Date before, Date since, ApiResponseListener<List<ActivityGroup>> listener) {
        String url = buildHtmlUrl("activitygroups/");
        url = formatPagedUrl(url, before);
        url = formatSinceUrl(url, since);
        new ApiRequestBuilder<List<ActivityGroup>>()
                .setUrl(url)
                .setParser(activityGroupListParser())
                .setCallback(listener)
                .setMethod(0)
                .build()
                .execute();
    }

    @Override
    public void getFeedForUser(String itemFilter, Date latest, ApiResponseListener<List<ActivityGroup>> listener) {
        // itemFilter is passed to buildHtmlUrl and is also appended as the hashtag query
        // parameter; the count and optional modifiedBefore cutoff follow it.
        String url = buildHtmlUrl("activitygroups/", itemFilter);
        url = String.format(Locale.US, "%s&hashtag=%s", url, itemFilter);
        url = formatPagedUrl(url, latest);
        new ApiRequestBuilder<List<ActivityGroup>>()
                .setUrl(url)
                .setParser(activityGroupListParser())
                .setCallback(listener)
                .setMethod(0)
                .build()
                .execute();
    }

    @Override
    public void getFeedBefore(String itemFilter, Date latest, ApiResponseListener<List<ActivityGroup>> listener) {
        // itemFilter fills the users path segment; the listing is paged backwards from latest, or
        // starts at the newest entries when latest is null.
        String url = buildHtmlUrl("users/%s/activitygroups", itemFilter);
        url = formatPagedUrl(url, latest);
        new ApiRequestBuilder<List<ActivityGroup>>()
                .setUrl(url)
                .setParser(activityGroupListParser())
                .setCallback(listener)
                .setMethod(0)
                .build()
                .execute();
    }

    @Override
    public void getFeedAfter(String itemFilter, Date latest, ApiResponseListener<List<ActivityGroup>> listener) {
        // Uses the same paging as getFeedBefore, but the items endpoint is read with
        // paginatedActivityGroupParser, so the response also carries a ShowUpResponse beside the
        // group list.
        String url = buildHtmlUrl("items/%s/activitygroups", itemFilter);
        url = formatPagedUrl(url, latest);
        new ApiRequestBuilder<List<ActivityGroup>>()
                .setUrl(url)
                .setParser(paginatedActivityGroupParser())
                .setCallback(listener)
                .setMethod(0)
                .build()
                .execute();
    }

    @Override
    public void getFeedEntry(String itemId, ApiResponseListener<ActivityGroup> listener) {
        // Fetches one activity by id with the same method code, 0, as the listing reads, and adds
        // no paging parameters.
        String url = buildHtmlUrl("activities/%s", itemId);
        new ApiRequestBuilder<ActivityGroup>()
                .setUrl(url)
                .setParser(activityParser())
                .setCallback(listener)
                .setMethod(0)
                .build()
                .execute();

    }

    @Override
    public void uploadImage(String itemId, byte[] photoFile, ApiResponseListener<Image> listener) {
        // Sends the raw photo bytes as the body with content type image/jpeg; the reply is read by
        // createListParser from the base service rather than by one of this class's parsers.
        String url = buildHtmlUrl("activities/%s/images", itemId);
        new ApiRequestBuilder<Image>()
                .setUrl(url)
                .setMethod(1)
                .setBody(photoFile)
                .setContentType("image/jpeg")
                .setCallback(listener)
                .setParser(createListParser())
                .build()
                .execute();
    }

    @Override
    public void getAccessLink(String itemId, ApiResponseListener<CheckIn> listener) {
        // Posts an empty JSON object to the activity's likes collection; the body "{}" is sent
        // even though it has no fields, and likeParser reads a CheckIn back.
        String url = buildHtmlUrl("activities/%s/likes", itemId);
        new ApiRequestBuilder<CheckIn>()
                .setUrl(url)
                .setMethod(1)
                .setBodyText("{}")
                .setParser(likeParser())
                .setCallback(listener)
                .build()
                .execute();

    }


    @Override
    public void deleteFeedEntry(String itemId, ApiResponseListener<Void> listener) {
        // Uses the same likes URL as getAccessLink, but with method code 3 and no body, and reads
        // the reply with unlikeParser as a Void result.
        String url = buildHtmlUrl("activities/%s/likes", itemId);
        new ApiRequestBuilder<Void>()
                .setUrl(url)
                .setMethod(3)
                .setCallback(listener)
                .setParser(unlikeParser())
                .build()
                .execute();

    }

    @Override
    public void updateFeedItem(String itemId, String commentId, ApiResponseListener<Void> listener) {
        // The two ids fill the path placeholders in order, itemId first and then commentId: for
        // example "a1" and "c9" give activities/a1/comments/c9. The request is sent with method
        // code 3 and no body.
        String url = buildHtmlUrl("activities/%s/comments/%s", itemId, commentId);
        new ApiRequestBuilder<Void>()
                .setUrl(url)
                .setMethod(3)
                .setCallback(listener)
                .setParser(deleteCommentParser())
                .build()
                .execute();

    }

    @Override
    public void updatePreferences(String itemId, CheckinComment comment, ApiResponseListener<CheckinComment> listener) {
        String url = buildHtmlUrl("activities/%s/comments", itemId);
        // The comment object is serialized with the Gson from createDateGson and posted to the
        // activity's comments collection; commentParser reads the created comment back.
        String json = createDateGson().toJson(comment);
        new ApiRequestBuilder<CheckinComment>()
                .setUrl(url)
                .setBodyText(json)
                .setMethod(1)
                .setCallback(listener)
                .setParser(commentParser())
                .build()
                .execute();
    }


    @Override
    public void getFeedDetail(String itemId, ApiResponseListener<Activity2> listener) {
        // Uses the same URL as getFeedEntry, but sends it with method code 3 and no body; the
        // reply goes through activityParser.
        String url = buildHtmlUrl("activities/%s", itemId);
        new ApiRequestBuilder<Activity2>()
                .setUrl(url)
                .setMethod(3)
                .setCallback(listener)
                .setParser(activityParser())
                .build()
                .execute();

    }

    @Override
    public void isFeedEnabled(String itemId, ApiResponseListener<Boolean> listener) {
        // Posts an empty JSON object to the activity's flag endpoint and reads back a boolean.
        String url = buildHtmlUrl("activities/%s/flag", itemId);
        new ApiRequestBuilder<Boolean>()
                .setUrl(url)
                .setMethod(1)
                .setBodyText("{}")
                .setCallback(listener)
                .setParser(booleanParser())
                .build()
                .execute();
    }

    @Override
    public void createPost(PostRequest post, ApiResponseListener<Activity2> listener) {
        String url = buildHtmlUrl("activities/");
        // The whole PostRequest is serialized with createDateGson and posted to the activities
        // collection; the created activity is read back through activityParser.
        String json = createDateGson().toJson(post);
        new ApiRequestBuilder<Activity2>()
                .setUrl(url)
                .setMethod(1)
                .setBodyText(json)
                .setCallback(listener)
                .setParser(activityParser())
                .build()
                .execute();
    }

    @Override
    public void getRecentActivity(int page, ApiResponseListener<List<PhotoFeed>> listener) {
        String str = "images/activities";
        // This photo listing uses withPaging from the base service, with a page size of 50 and the
        // caller's page number, instead of the date cursor used by the feed methods.
        str = withPaging(buildHtmlUrl(str), 50, page);
        new ApiRequestBuilder<List<PhotoFeed>>()
                .setUrl(str)
                .setParser(activityImageListParser())
                .setCallback(listener)
                .setMethod(0)
                .build()
                .execute();
    }

    /**
     * Appends modifiedSince only when a date is given; a null date returns the URL unchanged. No
     * Locale is passed because the pattern has only %s placeholders.
     */
    private String formatSinceUrl(String url, Date latest) {
        if (latest != null) {
            url = String.format("%s&modifiedSince=%s", url, DateFormatter.format(latest));
        }
        return url;
    }

    private String formatPagedUrl(String url, Date latest) {
        // Fixed page size shared by every date-paged feed listing.
        Integer pageSize = 20;

        // For example, url "U" with a date gives "U&count=20&modifiedBefore=D", where D is the
        // output of DateFormatter, and with null it gives "U&count=20". Locale.US keeps %d in
        // ASCII digits whatever the device locale is.
        if (latest != null) {
            String dateStr = DateFormatter.format(latest);
            url = String.format(Locale.US, "%s&count=%d&modifiedBefore=%s",
                    url, pageSize, dateStr);
        } else {
            url = String.format(Locale.US, "%s&count=%d", url, pageSize);
        }

        return url;
    }

}
