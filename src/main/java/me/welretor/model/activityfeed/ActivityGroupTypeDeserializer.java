/*
 * Converts the group-type text in feed JSON to an ActivityGroupType when Gson calls deserialize.
 * An empty string gives NONE with no log. Any other text is looked up by constant name, and if
 * nothing matches, the text is logged and NONE is returned.
 */
package me.welretor.model.activityfeed;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Locale;

import me.welretor.util.ClassNames;
import me.welretor.util.Logger;

import org.apache.commons.lang3.StringUtils;

/**
 * Gson adapter that maps a JSON string onto an ActivityGroupType, and falls back to NONE instead
 * of failing the whole parse.
 */
public class ActivityGroupTypeDeserializer implements JsonDeserializer<ActivityGroupType> {
    private static final String TAG = ClassNames.getClassName(ActivityGroupTypeDeserializer.class);

    @Override
    public ActivityGroupType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {

        ActivityGroupType t = ActivityGroupType.NONE;
        String s = json.getAsString();
        try {
            if (StringUtils.isNotEmpty(s)) {
                // Upper-casing with Locale.US makes the match independent of the device language,
                // so "source" becomes SOURCE.
                t = ActivityGroupType.valueOf(s.toUpperCase(Locale.US));
            }
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "Unknown activity group type: " + s, e);
        }
        return t;
    }
}
