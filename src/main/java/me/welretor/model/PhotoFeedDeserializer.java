package me.welretor.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import java.lang.reflect.Type;

/**
 * Holds the Gson adapters that read a JSON list's length into PhotoFeed's count wrappers.
 */
public class PhotoFeedDeserializer {

    /**
     * Turns one JSON value into a CommentCount, so the model field stays an object that keeps
     * only the number of entries of the payload list.
     */
    public static class PhotoFeedCommentCountDeserializer implements JsonDeserializer {

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return parseCommentCount(json, typeOfT, context);
        }

        /**
         * A fresh wrapper is built for each call, and only the comment count is set on it.
         */
        public PhotoFeed.CommentCount parseCommentCount(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            PhotoFeed.CommentCount commentCount = new PhotoFeed.CommentCount();
            commentCount.setNumberOfComments(json.getAsJsonArray().size());
            return commentCount;
        }
    }

    /**
     * Turns one JSON value into a LikeCount, in the same way the comment adapter does.
     */
    public static class PhotoFeedLikesCountDeserializer implements JsonDeserializer {

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return parseLikesCount(json, typeOfT, context);
        }

        public PhotoFeed.LikeCount parseLikesCount(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            PhotoFeed.LikeCount likeCount = new PhotoFeed.LikeCount();
            likeCount.setNumberOfLikes(json.getAsJsonArray().size());
            return likeCount;
        }
    }
}
