package com.renvolia.framework.utils;

import java.util.HashSet;

/**
 * What Log prints: packages and classes to mute, and the lowest level shown (0 shows everything).
 */
public interface LogConfig {

    HashSet<String> getPackagesToMute();

    /**
     * May return null when no class is muted.
     */
    HashSet<Class<?>> getClassesToMute();

    byte getLogLevel();
}
