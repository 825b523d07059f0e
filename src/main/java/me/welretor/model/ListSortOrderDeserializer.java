/*
 * Gson adapter that reads a JSON string into a SortOrder constant, falling back to UNKNOWN for an
 * empty or unrecognized value instead of failing the whole parse.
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

public class ListSortOrderDeserializer implements JsonDeserializer {
    private static final String TAG = ClassNames.getClassName(ListSortOrderDeserializer.class);

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {

        return parseListSortOrder(json, typeOfT, context);
    }
    
    public SortOrder parseListSortOrder(JsonElement json, Type typeOfT, JsonDeserializationContext context)
    throws JsonParseException {

        SortOrder t = SortOrder.UNKNOWN;
        String s = json.getAsString();
        try {
            if (StringUtils.isNotEmpty(s)) {
                // Upper-casing with Locale.US keeps the mapping independent of the device locale;
                // for example "abc" becomes "ABC" before valueOf. An unmatched name throws
                // IllegalArgumentException, which is logged and leaves t as UNKNOWN.
                t = SortOrder.valueOf(s.toUpperCase(Locale.US));
            }
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "Unknown list type: " + s, e);
        }
        return t;
    }
}
