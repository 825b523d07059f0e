package me.welretor.model.activityfeed;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Locale;

import me.welretor.util.ClassNames;
import me.welretor.util.Logger;

/**
 * Gson adapter that maps an activity type from JSON onto a FeedType. Names match ignoring case and
 * underscores, so "ItemCheckedIn" and "ITEM_CHECKEDIN" are the same type; anything else is
 * UNKNOWN instead of failing the whole parse.
 */
public class ActivityTypeDeserializer implements JsonDeserializer<FeedType> {
    private static final String TAG = ClassNames.getClassName(ActivityTypeDeserializer.class);

    @Override
    public FeedType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {

        String s = json.getAsString();
        if (s != null) {
            // For example, "Item_Checked_In" becomes "ITEMCHECKEDIN". If two constants differ only
            // by underscores, the first one declared always wins.
            String key = s.replace("_", "").toUpperCase(Locale.US);
            for (FeedType type : FeedType.values()) {
                if (type.name().replace("_", "").equals(key)) {
                    return type;
                }
            }
        }
        // Reached both for a null string and for a name that matches no constant, so both are
        // logged.
        Logger.error(TAG, "Unknown activity type: " + s);
        return FeedType.UNKNOWN;
    }
}
