package com.norrilor.serendipity.internal.servicelayer.serialisable.bimble;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A POJO describing one segment of a {@link RetrofitBimble}.
 */

public class SegmentForBimble implements Serializable {
    /**
     * There is no explicit constructor and no setter, so instances are filled by Gson or by
     * assigning the public fields directly.
     */
    public static final long serialVersionUID = 1918586947666057296L;

    /**
     * This activity holds data for current segment as String.
     */
    @SerializedName("activity")
    public String activity;

    /**
     * For start tag in API call for segment.
     *
     * @see SubSegmentForBimble
     */
    @SerializedName("start")
    public SubSegmentForBimble start;

    /**
     * For end tag in API call for segment, it holds the poi id and time stamp of current segment.
     */
    @SerializedName("end")
    public SubSegmentForBimble end;

    /**
     * Id of this segment.
     */
    @SerializedName("segment_id")
    public int segmentId;

    /**
     * It returns the activity associated with current segment.
     *
     * @return {@code String} wrapped activity.
     */
    public String getActivity() {
        return activity;
    }

    /**
     * It returns the End portion of segment.
     *
     * @return {@link SubSegmentForBimble} occupies a POI id and time stamp.
     */
    public SubSegmentForBimble getEnd() {
        // start and end are null when their keys are absent, so check for null before calling
        // getPoiId or getTime on them.
        return end;
    }

    /**
     * Id allocated to this segment referred to {@code segmentId}.
     *
     * @return {@code int} segment id.
     */
    public int getSegmentId() {
        // segmentId is a primitive, so a missing "segment_id" key reads as 0 and cannot be told
        // apart from a real id of 0.
        return segmentId;
    }

    /**
     * This returns the start part of segment.
     *
     * @see SubSegmentForBimble
     */
    public SubSegmentForBimble getStart() {
        return start;
    }

    @NonNull
    @Override
    public String toString() {
        return "SegmentForBimble{" +
                "activity='" + activity + '\'' +
                ", segmentId=" + segmentId +
                ", start=" + start +
                ", end=" + end +
                '}';
    }
}
