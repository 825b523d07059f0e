/*
 * Tells a Gson instance to leave out any field named updated, tempId or tryNextStamp, ignoring
 * case, in every class it walks. No class is skipped as a whole.
 */
package me.welretor.model;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

public class LeadExclusionStrategy implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        return "updated".equalsIgnoreCase(f.getName()) ||
                "tempId".equalsIgnoreCase(f.getName()) ||
                "tryNextStamp".equalsIgnoreCase(f.getName());
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }

}
