/*
 * Holds one end of a journey segment, read by Gson from the poi_id, time and geohash keys and kept
 * as raw strings with no parsing or validation. An absent key leaves its field null, and the
 * getters return that null unchanged.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.journey;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SubSegmentForJourney implements Serializable {

    /*Serialisable Unique Id*/
    public static final long serialVersionUID = -3243893878512489571L;

    /*Serialised poi_id*/
    @SerializedName("poi_id")
    public String poiId;

    /*Serialised time*/
    @SerializedName("time")
    public String time;

    /*Serialised geohash*/
    @SerializedName("geohash")
    public String geohash;

    public String getGeohash() {
        return geohash;
    }

    public String getPoiId() {
        return poiId;
    }

    /**
     * Returns the raw text from the JSON; no date parsing happens here.
     */
    public String getTime() {
        return time;
    }

    @NonNull
    @Override
    public String toString() {
        return "SubSegmentForJourney{" +
                "poiId='" + poiId + '\'' +
                ", time='" + time + '\'' +
                ", geohash='" + geohash + '\'' +
                '}';
    }

}
