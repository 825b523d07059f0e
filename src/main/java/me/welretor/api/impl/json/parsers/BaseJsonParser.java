/*
 * Deserializes API response streams with Gson into ApiResponse wrappers for subclasses that
 * implement parseStream. The constructor builds two Gson instances up front. The main one
 * registers date, rating, feed, list and sort adapters and expects timestamps with a 'T' between
 * date and time. The chat one registers only a date format with a space between date and time.
 * Both are lenient and map Java field names to upper camel case JSON keys unless a field has its
 * own serialized name. Subclasses call parseWithGson, parseWithChatGson or parseWith; parseWith
 * unwraps a list-valued response to its first element.
 */
package me.welretor.api.impl.json.parsers;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.services.StatusCodeError;
import me.welretor.model.AverageRating;
import me.welretor.model.ListSortOrderDeserializer;
import me.welretor.model.ListTypeDeserializer;
import me.welretor.model.PhotoFeedDeserializer;
import me.welretor.model.PhotoFeed;
import me.welretor.model.ListType;
import me.welretor.model.SortOrder;
import me.welretor.model.activityfeed.ActivityGroupType;
import me.welretor.model.activityfeed.ActivityGroupTypeDeserializer;
import me.welretor.model.activityfeed.ActivityTypeDeserializer;
import me.welretor.model.activityfeed.FeedType;
import me.welretor.util.Logger;

public abstract class BaseJsonParser<T> {

	/**
	 * Built once per parser in the constructor and reused for every parse. Marking them transient
	 * keeps them out of any serialization of the parser itself.
	 */
	protected transient Gson gson;
	protected transient Gson chatGson;

	/**
	 * Calls the overridable factory methods from the constructor, so an override runs before the
	 * subclass's own field initializers and must not depend on them.
	 */
	protected BaseJsonParser() {
		gson = createGson();
		chatGson = createChatGson();
	}

	protected Gson createGson() {
		return createGsonBuilder().create();
	}

	/**
	 * Returns a builder rather than a Gson so subclasses can add adapters before create(). Under
	 * UPPER_CAMEL_CASE, a field named userId reads the JSON key UserId.
	 */
	protected GsonBuilder createGsonBuilder() {
		return new GsonBuilder().setLenient()
				.registerTypeAdapter(Date.class, new DateTimeSerializerV2())
				.registerTypeAdapter(FeedType.class, new ActivityTypeDeserializer())
				.registerTypeAdapter(ActivityGroupType.class, new ActivityGroupTypeDeserializer())
				.registerTypeAdapter(AverageRating.class, new AverageRatingSerializer())
				.registerTypeAdapter(PhotoFeed.CommentCount.class, new PhotoFeedDeserializer.PhotoFeedCommentCountDeserializer())
				.registerTypeAdapter(PhotoFeed.LikeCount.class, new PhotoFeedDeserializer.PhotoFeedLikesCountDeserializer())
				.registerTypeAdapter(ListType.class, new ListTypeDeserializer())
				.registerTypeAdapter(SortOrder.class, new ListSortOrderDeserializer())
				.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
	}

	protected Gson createChatGson() {
		return createChatGsonBuilder().create();
	}

	/**
	 * Registers only the chat date adapter, so feed, rating, list and sort types go through Gson's
	 * default reflection here.
	 */
	protected GsonBuilder createChatGsonBuilder() {
		return new GsonBuilder().setLenient()
				.registerTypeAdapter(Date.class, new DateTimeSerializerChat())
				.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
	}

	/**
	 * Returns whatever Gson builds for type, so type must describe the whole ApiResponse.
	 */
	protected ApiResponse<T> parseWithGson(InputStream is, Type type){
		return gson.fromJson(new InputStreamReader(is), type);
	}


	protected ApiResponse<T> parseWithChatGson(InputStream is, Type type){
		return chatGson.fromJson(new InputStreamReader(is), type);
	}


	protected ApiResponse<T> parseDefault(InputStream is, Type type) throws StatusCodeError{
		return parseWith(is, type, gson);
	}

	/**
	 * Reads the stream as ApiResponse<List<T>> whatever type says, so type must describe a
	 * list-valued response. Success, error code, message and confirmation are copied across. The
	 * value is set to the first list element only on success with a non-empty list; otherwise it
	 * stays unset. Example: a successful response whose value is [a, b] yields value a, and b is
	 * dropped.
	 */
	protected ApiResponse<T> parseWith(InputStream is, Type type, Gson gson) throws StatusCodeError{
		ApiResponse<List<T>> response = gson.fromJson(new InputStreamReader(is), type);
		ApiResponse<T> result = new ApiResponse<>();
		result.setSuccess(response.isSuccess());
		result.setErrorCode(response.getErrorCode());
		result.setMessage(response.getMessage());
		result.setConfirmation(response.getConfirmation());
		if(response.isSuccess()){
			List<T> value = response.getValue();
			if(value != null && !value.isEmpty()){
				result.setValue(response.getValue().get(0));
			}
		}
		return result;
	}

	public abstract ApiResponse<T> parseStream(InputStream is) throws StatusCodeError;

	/**
	 * Reads chat timestamps as GMT, with a space between date and time, and handles no fraction
	 * part, unlike the V2 adapter.
	 */
	private static class DateTimeSerializerChat implements JsonDeserializer<Date>, JsonSerializer<Date>{
        /**
         * FastDateFormat is thread-safe, so one static instance serves every parse.
         */
        private static org.apache.commons.lang3.time.FastDateFormat formatter =
                        org.apache.commons.lang3.time.FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss",
                                TimeZone.getTimeZone("GMT"),
                                Locale.US);

		public DateTimeSerializerChat() {
		}

		@Override
		public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			return parseDate(json, typeOfT, context);
		}

		/**
		 * A parse failure is logged and rethrown as JsonParseException, which aborts the whole
		 * Gson read.
		 */
		public Date parseDate(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			try {
				String timestamp = json.getAsString();
				Date datestamp = formatter.parse(timestamp);
				return datestamp;
			} catch (ParseException e) {
				Logger.logError(Logger.TAG, e.getMessage(), e);
				throw new JsonParseException(e);
			}
		}

		@Override
		public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
			// Writes Date.toString() text, not the pattern used for reading.
			return new JsonPrimitive(src.toString());
		}
	}

	/**
	 * Reads main API timestamps as GMT, with a 'T' between date and time, and recovers
	 * milliseconds by hand from any fraction part.
	 */
	private static class DateTimeSerializerV2 implements JsonDeserializer<Date>, JsonSerializer<Date>{
        private static org.apache.commons.lang3.time.FastDateFormat formatter =
                org.apache.commons.lang3.time.FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss",
                        TimeZone.getTimeZone("GMT"),
                        Locale.US);

		public DateTimeSerializerV2() {
		}

		@Override
		public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			return parseDate(json, typeOfT, context);
		}

	    public Date parseDate(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			try {
				String timestamp = json.getAsString();
				Date datestamp = formatter.parse(timestamp);
				// Milliseconds to add. It stays 0 when there is no fraction or the fraction cannot
				// be read.
				int j = 0;
				try{
					//The pattern has no fraction part, so the first three fraction digits are added back as milliseconds.
					String ms = timestamp.substring(timestamp.indexOf(".") + 1);
					// The fraction must have more than three characters. A timestamp ending in
					// :00.1234 gives ms 1234 and millis 123, and adds 123 ms; one ending in
					// :00.123 leaves j at 0. With no dot, indexOf is -1 and the first check fails.
					if(timestamp.indexOf(".") >= 0 && org.apache.commons.lang3.StringUtils.isNotBlank(ms) && ms.length() > 3){
						String millis = timestamp.substring(timestamp.indexOf(".") + 1, timestamp.indexOf(".") + 4);
						j = Integer.parseInt(millis);
					}
				}catch(Exception e) {
					Logger.logError(Logger.TAG, e.getMessage(), e);
				}
				return new Date(datestamp.getTime() + j);
			} catch (ParseException e) {
				Logger.logError(Logger.TAG, e.getMessage(), e);
				throw new JsonParseException(e);
			}
		}

		@Override
		public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
			return new JsonPrimitive(src.toString());
		}
	}

	/**
	 * Reads a rating through AverageRating.parse on a JSON primitive's string form, and writes it
	 * back with toString.
	 */
	private static class AverageRatingSerializer implements JsonDeserializer<AverageRating>, JsonSerializer<AverageRating>{

		public AverageRatingSerializer() {
		}

		@Override
		public AverageRating deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			return parseRating(json, typeOfT, context);
		}

		public AverageRating parseRating(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

			// getAsJsonPrimitive throws if the element is an object or array, so a rating must
			// arrive as a number or string.
			return AverageRating.parse(json.getAsJsonPrimitive().getAsString());
		}

		@Override
		public JsonElement serialize(AverageRating src, Type typeOfSrc, JsonSerializationContext context) {
			return new JsonPrimitive(src.toString());
		}
	}

}
