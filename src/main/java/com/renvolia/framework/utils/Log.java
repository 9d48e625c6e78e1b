package com.renvolia.framework.utils;

import android.content.Context;

/**
 * A tag-less logger: the tag is the calling class's simple name. Callers in a muted package or
 * class, and levels below the configured one, print nothing.
 */
public class Log {

    private static LogConfig logConfig;

    public static void init(Context context, LogConfig config) {
        logConfig = config;
    }

    public static void d(String message) {
        log(android.util.Log.DEBUG, message);
    }

    public static void e(String message) {
        log(android.util.Log.ERROR, message);
    }

    private static void log(int level, String message) {
        // [0] is log itself, [1] is d or e, [2] is the caller.
        String className = new Throwable().getStackTrace()[2].getClassName();
        int inner = className.indexOf('$');
        if (inner > 0) {
            className = className.substring(0, inner);
        }
        LogConfig config = logConfig;
        if (config != null) {
            if (level < config.getLogLevel()) {
                return;
            }
            if (config.getPackagesToMute() != null) {
                for (String p : config.getPackagesToMute()) {
                    if (className.startsWith(p + ".")) {
                        return;
                    }
                }
            }
            if (config.getClassesToMute() != null) {
                for (Class<?> c : config.getClassesToMute()) {
                    if (c.getName().equals(className)) {
                        return;
                    }
                }
            }
        }
        android.util.Log.println(level, className.substring(className.lastIndexOf('.') + 1),
                String.valueOf(message));
    }
}
