package me.welretor.util;

import android.content.Context;
import android.text.SpannableString;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import me.welretor.model.activityfeed.FeedTextSpan;

/**
 * The spans of one feed text, applied together; a null list applies nothing.
 */
public class ActivityFeedList {

    /**
     * May be null; applyAllSpans then returns the text without links.
     */
    private final List<FeedTextSpan> textSpans;

    public ActivityFeedList(List<FeedTextSpan> textSpans) {
        this.textSpans = textSpans;
    }

    /**
     * Reads spans stored as a JSON array.
     */
    public static List<FeedTextSpan> parseItems(String json, Gson gson) {
        // The anonymous TypeToken subclass keeps the element type, which a plain List.class would
        // lose to erasure.
        return gson.fromJson(json, new TypeToken<List<FeedTextSpan>>() {
        }.getType());
    }

    /**
     * The text with a link for every span; a null text gives null.
     */
    public SpannableString applyAllSpans(Context context, CharSequence text, int linkColor) {
        if (text == null) {
            return null;
        }
        // Every span is added to this one copy, so the links of earlier spans stay in place.
        SpannableString result = new SpannableString(text);
        if (textSpans != null) {
            for (FeedTextSpan textSpan : textSpans) {
                new ActivityTextSpanner(textSpan).applyMentionSpansInPlace(context, result, linkColor);
            }
        }
        return result;
    }
}
