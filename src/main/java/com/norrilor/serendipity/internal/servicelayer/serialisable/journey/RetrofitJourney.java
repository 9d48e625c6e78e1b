/*
 * Holds one journey as Gson reads it from JSON: start and end time strings plus an ordered list of
 * SegmentForJourney, each of which holds a start and an end SubSegmentForJourney. The journeyId is
 * not part of the JSON. Callers set it after parsing through setJourneyId. Because it is
 * transient, both Java serialization and Gson's default handling drop it.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.journey;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RetrofitJourney implements Serializable {

    /*Serialisable Unique Id*/
    public static final long serialVersionUID = 4739765396204038906L;

    /*Serialised start_time*/
    @SerializedName("start_time")
    public String startTime;

    /*Serialised end_time*/
    @SerializedName("end_time")
    public String endTime;

    /*Serialised segments*/
    @SerializedName("segments")
    public List<SegmentForJourney> segments = null;

    /**
     * Null after parsing or after Java deserialization until setJourneyId is called; toString
     * leaves it out.
     */
    public transient String journeyId;

    public RetrofitJourney() {
    }

    public RetrofitJourney(@NonNull String startTime,
                           @NonNull String endTime,
                           @NonNull List<SegmentForJourney> segments) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.segments = segments;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getJourneyId() {
        return journeyId;
    }

    public List<SegmentForJourney> getSegments() {
        // A null list yields a fresh empty list that is not stored, so items added to that result
        // are lost and a later call returns another empty list.
        if (segments == null) return new ArrayList<SegmentForJourney>();
        return segments;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setJourneyId(String journeyId) {
        this.journeyId = journeyId;
    }

    @NonNull
    @Override
    public String toString() {
        return "RetrofitJourney{" +
                "startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", segments=" + segments +
                '}';
    }
}
