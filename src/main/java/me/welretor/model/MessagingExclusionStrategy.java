/*
 * Gson exclusion rule that leaves out only the allowMessaging field declared in UserProfile; every
 * class and every other field, including fields of that name in other classes, is still processed.
 */
package me.welretor.model;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Skips the allowMessaging field of UserProfile
 */
public class MessagingExclusionStrategy implements ExclusionStrategy {
    @Override
    public boolean shouldSkipField(FieldAttributes fieldAttributes) {
        return fieldAttributes.getDeclaringClass() == UserProfile.class && "allowMessaging".equals(fieldAttributes.getName());
    }

    @Override
    public boolean shouldSkipClass(Class<?> aClass) {
        return false;
    }
}
