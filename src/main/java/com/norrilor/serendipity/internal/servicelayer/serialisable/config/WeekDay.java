/*
 * Gson-mapped holder for five integer lists, keyed "freq/home", "freq/work", "freq/gym",
 * "freq/unknown" and "in_transit"; a key absent from the JSON leaves its list null, and toString
 * prints each list as it is, null included.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.config;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class WeekDay implements Serializable {

    /**
     * The JSON key holds a slash, so the Java name and the wire name differ; the field can be
     * renamed freely, but changing the annotation breaks the mapping.
     */
    @SerializedName("freq/home")
    public List<Integer> frequentHome= null;

    @SerializedName("freq/work")
    public List<Integer> frequentWork= null;

    @SerializedName("freq/gym")
    public List<Integer> frequentGym= null;

    @SerializedName("freq/unknown")
    public List<Integer> frequentUnknown= null;

    @SerializedName("in_transit")
    public List<Integer> inTransit= null;

    @NonNull
    @Override
    public String toString() {
        return "WeekDay{" +
                "frequentHome=" + frequentHome +
                ", frequentWork=" + frequentWork +
                ", frequentGym=" + frequentGym +
                ", frequentUnknown=" + frequentUnknown +
                ", inTransit=" + inTransit +
                '}';
    }
}
