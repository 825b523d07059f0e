package me.welretor.util;

/**
 * Log tags from classes: the simple class name, e.g. "AppPreferences".
 */
public final class ClassNames {

    private ClassNames() {
    }

    /**
     * Nested classes give only their own name, without the outer class.
     */
    public static String getClassName(Class<?> cls) {
        return cls.getSimpleName();
    }
}
