/*
 * Holds one leg of a journey as Gson reads it: an activity string, a numeric segment_id, and start
 * and end points each held as a SubSegmentForJourney. No constructor is declared, so Gson creates
 * the object through the default one and fills the fields by reflection.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.journey;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SegmentForJourney implements Serializable {

    /*Serialisable Unique Id*/
    public static final long serialVersionUID = -3231159937519939237L;

    /*Serialised start*/
    @SerializedName("start")
    public SubSegmentForJourney start;

    /*Serialised end*/
    @SerializedName("end")
    public SubSegmentForJourney end;

    /*Serialised activity*/
    @SerializedName("activity")
    public String activity;

    /*Serialised segment_id*/
    @SerializedName("segment_id")
    public int segmentId;


    public String getActivity() {
        return activity;
    }

    public SubSegmentForJourney getEnd() {
        return end;
    }

    /**
     * Primitive int, so a record without segment_id reads as 0, which cannot be told apart from a
     * real id of 0.
     */
    public int getSegmentId() {
        return segmentId;
    }

    public SubSegmentForJourney getStart() {
        return start;
    }

    @NonNull
    @Override
    public String toString() {
        return "SegmentForJourney{" +
                "activity='" + activity + '\'' +
                ", segmentId=" + segmentId +
                ", start=" + start +
                ", end=" + end +
                '}';
    }

}
