package me.welretor.image;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import me.welretor.model.ListSortOrderDeserializer;
import me.welretor.model.ListType;
import me.welretor.model.ListTypeDeserializer;
import me.welretor.model.PhotoFeed;
import me.welretor.model.PhotoFeedDeserializer;
import me.welretor.model.SortOrder;
import me.welretor.model.activityfeed.ActivityGroupType;
import me.welretor.model.activityfeed.ActivityGroupTypeDeserializer;
import me.welretor.model.activityfeed.ActivityTypeDeserializer;
import me.welretor.model.activityfeed.FeedType;

/**
 * Builds the Gson instances the models use to write their JSON columns: upper camel case field
 * names and the model type adapters the API parsers register (BaseJsonParser.createGsonBuilder),
 * so the stored JSON reads back the way the server JSON does.
 */
public class GsonFactory {

    /**
     * The date pattern the API services send and read (BaseApiService.createDateGsonBuilder).
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm.SZ'Z'";

    private GsonFactory() {
    }

    private static GsonBuilder createGsonBuilder() {
        // Lenient parsing accepts JSON that strict Gson rejects. UPPER_CAMEL_CASE only applies to
        // fields without @SerializedName; for example itemId is read and written as "ItemId".
        return new GsonBuilder().setLenient()
                .registerTypeAdapter(FeedType.class, new ActivityTypeDeserializer())
                .registerTypeAdapter(ActivityGroupType.class, new ActivityGroupTypeDeserializer())
                .registerTypeAdapter(PhotoFeed.CommentCount.class, new PhotoFeedDeserializer.PhotoFeedCommentCountDeserializer())
                .registerTypeAdapter(PhotoFeed.LikeCount.class, new PhotoFeedDeserializer.PhotoFeedLikesCountDeserializer())
                .registerTypeAdapter(ListType.class, new ListTypeDeserializer())
                .registerTypeAdapter(SortOrder.class, new ListSortOrderDeserializer())
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
    }

    /**
     * Each call builds a new Gson with no date pattern, so Date fields use Gson's default format.
     */
    public static Gson createGson() {
        return createGsonBuilder().create();
    }

    /**
     * The same adapters plus the fixed date pattern. Dates written with one instance read back
     * only through an instance with the same pattern.
     */
    public static Gson createGsonWithDateFormat() {
        return createGsonBuilder()
                .setDateFormat(DATE_FORMAT)
                .create();
    }
}
