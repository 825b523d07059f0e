/*
 * Gson exclusion rule that keeps only the userGroups field declared in UserProfile and skips every
 * other field of every class, so a profile is written or read as just its groups.
 */
package me.welretor.model;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Skips every field except the userGroups field of UserProfile
 */
public class UserGroupExclusionStrategy implements ExclusionStrategy {
    @Override
    public boolean shouldSkipField(FieldAttributes fieldAttributes) {
        return fieldAttributes.getDeclaringClass() != UserProfile.class || !"userGroups".equals(fieldAttributes.getName());
    }

    @Override
    public boolean shouldSkipClass(Class<?> aClass) {
        return false;
    }
}
