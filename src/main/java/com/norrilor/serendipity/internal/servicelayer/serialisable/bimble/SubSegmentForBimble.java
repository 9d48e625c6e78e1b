package com.norrilor.serendipity.internal.servicelayer.serialisable.bimble;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Start or end part of a segment, used by {@link SegmentForBimble}.
 */
public class SubSegmentForBimble implements Serializable {
    public static final long serialVersionUID = -8221748502219881357L;

    /**
     * POI id related to current segment.
     */
    @SerializedName("poi_id")
    public String poiId;

    /**
     * Time stamp for given POI.
     */
    @SerializedName("time")
    public String time;

    public String getPoiId() {
        return poiId;
    }

    public String getTime() {
        return time;
    }

    /**
     * poiId is the only field with a setter; time changes only through deserialisation or direct
     * field access, and both are null when their keys are missing.
     */
    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    @NonNull
    @Override
    public String toString() {
        return "SubSegmentForBimble{" +
                "poiId='" + poiId + '\'' +
                ", time='" + time + '\'' +
                '}';
    }
}
