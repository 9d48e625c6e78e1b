/*
 * Holds one journey's summary: a map of integer counts stored under the slates key, plus an int
 * duration, journey distance, walking distance and geofence count. The SLATES constant gives other
 * code the same key string the map field is annotated with. The map and dur have no setters, so
 * outside direct field access they come only from the constructor or deserialisation, while the
 * other three ints can be updated later.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.analytics;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class JourneyStats implements Serializable {
    public static final long serialVersionUID = 5952245376871003942L;

    /**
     * Shared with the annotation below, so changing this value also renames the JSON key.
     */
    public static final String SLATES = "slates";

    @SerializedName(SLATES)
    public Map<String, Integer> slates;

    @SerializedName("dur")
    public int dur;

    @SerializedName("journey_distance")
    public int journey_distance;

    @SerializedName("walking_distance")
    public int walking_distance;

    @SerializedName("geofence_count")
    public int geofence_count;

    /**
     * Leaves slates null and all four ints at 0.
     */
    public JourneyStats() {
    }

    /**
     * Stores the caller's map by reference, so later edits to that map show up in this object.
     */
    public JourneyStats(@NonNull Map<String, Integer> slates, int dur, int journey_distance, int walking_distance, int geofence_count) {
        this.slates = slates;
        this.dur = dur;
        this.journey_distance = journey_distance;
        this.walking_distance = walking_distance;
        this.geofence_count = geofence_count;
    }

    public int getDur() {
        return dur;
    }

    public int getGeofence_count() {
        return geofence_count;
    }

    public int getJourney_distance() {
        return journey_distance;
    }

    /**
     * Returns the stored map itself, not a copy, so callers editing it change this object.
     */
    public Map<String, Integer> getSlates() {
        return slates;
    }

    public int getWalking_distance() {
        return walking_distance;
    }

    public void setGeofence_count(int geofence_count) {
        this.geofence_count = geofence_count;
    }

    public void setJourney_distance(int journey_distance) {
        this.journey_distance = journey_distance;
    }

    public void setWalking_distance(int walking_distance) {
        this.walking_distance = walking_distance;
    }

    @NonNull
    @Override
    public String toString() {
        return "JourneyStats{" +
                "slates=" + slates +
                ", dur=" + dur +
                ", journey_distance=" + journey_distance +
                ", walking_distance=" + walking_distance +
                ", geofence_count=" + geofence_count +
                '}';
    }
}
