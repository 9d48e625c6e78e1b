/*
 * Holds seven int settings, each filled by Gson from the JSON key with the same name, and it can
 * be Java-serialized. There are only getters, and a value absent from the JSON stays 0.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.config;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings({"CanBeFinal", "FieldCanBeLocal"})
public class GeofenceConfig implements Serializable {

    public static final long serialVersionUID = 7183927404089500889L;

    // Nothing here enforces that the inner radius is smaller than the outer one, so any ordering
    // must be checked by the code that reads these values.
    @SerializedName("freq_loc_inner_radius")
    public int freq_loc_inner_radius;

    @SerializedName("freq_loc_outer_radius")
    public int freq_loc_outer_radius;

    @SerializedName("freq_loc_cluster_radius")
    public int freq_loc_cluster_radius;

    @SerializedName("geofence_radius")
    public int geofence_radius;

    @SerializedName("time_freq_loc")
    public int time_freq_loc;

    // A missing key also yields 0, so readers cannot tell an absent limit from a configured zero.
    @SerializedName("max_number_geofences")
    public int max_number_geofences;

    @SerializedName("geofence_expiration_time")
    public int geofence_expiration_time;

    public int getFreq_loc_inner_radius() {
        return freq_loc_inner_radius;
    }

    public int getFreq_loc_outer_radius() {
        return freq_loc_outer_radius;
    }

    public int getFreq_loc_cluster_radius() {
        return freq_loc_cluster_radius;
    }

    public int getGeofence_radius() {
        return geofence_radius;
    }

    public int getTime_freq_loc() {
        return time_freq_loc;
    }

    public int getMax_number_geofences() {
        return max_number_geofences;
    }

    public int getGeofence_expiration_time() {
        return geofence_expiration_time;
    }

    @NonNull
    @Override
    public String toString() {
        // Each value is single-quoted, so a radius of 100 prints as geofence_radius='100'.
        return "GeofenceConfig{" +
                "freq_loc_inner_radius='" + freq_loc_inner_radius + '\'' +
                ", freq_loc_outer_radius='" + freq_loc_outer_radius + '\'' +
                ", freq_loc_cluster_radius='" + freq_loc_cluster_radius + '\'' +
                ", geofence_radius='" + geofence_radius + '\'' +
                ", time_freq_loc='" + time_freq_loc + '\'' +
                ", max_number_geofences='" + max_number_geofences + '\'' +
                ", geofence_expiration_time='" + geofence_expiration_time + '\'' +
                '}';
    }
}
