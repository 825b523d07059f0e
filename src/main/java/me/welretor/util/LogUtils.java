package me.welretor.util;

/**
 * Log tag helper; the tag is the simple class name, the same as ClassNames gives.
 */
public final class LogUtils {

    private LogUtils() {
    }

    /**
     * Delegates to ClassNames, so the tags from both helpers always match.
     */
    public static String getClassName(Class<?> cls) {
        return ClassNames.getClassName(cls);
    }
}
