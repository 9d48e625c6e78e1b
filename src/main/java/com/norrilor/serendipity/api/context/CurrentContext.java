/*
 * Holds the device's current location and activity as two strings, set once by the constructor and
 * shown by toString.
 */
package com.norrilor.serendipity.api.context;

import androidx.annotation.NonNull;

/**
 * Value object representing the current state of the mobile device
 */
public class CurrentContext {

    public static final String UNKNOWN = "unknown";

    public final String hashedLocation;
    public final String hashedActivity;

    /**
     * The strings are stored as given; this constructor does no hashing.
     */
    public CurrentContext(@NonNull String location, @NonNull String activity) {
        this.hashedLocation = location;
        this.hashedActivity = activity;
    }

    public String getHashedActivity() {
        return hashedActivity;
    }

    public String getHashedLocation() {
        return hashedLocation;
    }

    @Override
    @NonNull
    public String toString() {
        return "CurrentContext{" +
                "hashedLocation='" + hashedLocation + '\'' +
                ", hashedActivity='" + hashedActivity + '\'' +
                '}';
    }

}
