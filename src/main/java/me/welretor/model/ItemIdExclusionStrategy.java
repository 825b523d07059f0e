package me.welretor.model;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Skips the itemId field of SurveyResponse; every other field is still serialized.
 */
public class ItemIdExclusionStrategy implements ExclusionStrategy {
    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        // The declaring class must be exactly SurveyResponse. An itemId declared in any other
        // class, including a subclass, is still serialized.
        return f.getDeclaringClass() == SurveyResponse.class && "itemId".equals(f.getName());
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
