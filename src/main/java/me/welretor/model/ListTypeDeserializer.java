/*
 * Gson adapter that reads a JSON string into a ListType constant, defaulting to REGULAR when the
 * value is empty or names no constant, so one odd value does not fail the whole parse.
 */
package me.welretor.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import java.lang.reflect.Type;
import java.util.Locale;
import me.welretor.util.ClassNames;
import me.welretor.util.Logger;
import org.apache.commons.lang3.StringUtils;

public class ListTypeDeserializer implements JsonDeserializer {
    private static final String TAG = ClassNames.getClassName(ListTypeDeserializer.class);

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {

        return parseListType(json, typeOfT, context);
    }
    
    public ListType parseListType(JsonElement json, Type typeOfT, JsonDeserializationContext context)
    throws JsonParseException {

        ListType t = ListType.REGULAR;
        String s = json.getAsString();
        try {
            if (StringUtils.isNotEmpty(s)) {
                // Locale.US keeps upper-casing the same on every device locale; a name that still
                // matches no constant throws IllegalArgumentException, which is logged and leaves
                // t as REGULAR.
                t = ListType.valueOf(s.toUpperCase(Locale.US));
            }
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "Unknown list type: " + s, e);
        }
        return t;
    }
}
