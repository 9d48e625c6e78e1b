package com.norrilor.serendipity.internal.servicelayer.serialisable.bimble;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Request body describing a journey as a list of segments.
 */
public class RetrofitBimble implements Serializable {
    /**
     * The serialised form holds only start_time, end_time and segments; journeyId is left out of
     * both the JSON and Java serialisation.
     */
    public static final long serialVersionUID = 5854050338542703675L;

    /**
     * Time stamp of journey start.
     */
    @SerializedName("start_time")
    public String startTime;

    /**
     * Time stamp of journey end.
     */
    @SerializedName("end_time")
    public String endTime;

    /**
     * It holds the {@link SegmentForBimble} entries of the journey.
     */
    @SerializedName("segments")
    public List<SegmentForBimble> segments = null;

    /**
     * Journey Id refers to a unique journey; this is a transient field so it
     * is not serialised.
     */
    public transient String journeyId;

    /**
     * With this constructor segments stays null until assigned, so code reading getSegments must
     * expect null as well as an empty list.
     */
    public RetrofitBimble() {

    }

    /**
     * Initialise with start time, end time and list of {@link SegmentForBimble}.
     *
     * @param start    start time {@link String}.
     * @param end      end time {@link String}.
     * @param segments segments of the journey {@link SegmentForBimble}.
     */
    public RetrofitBimble(@NonNull String start, @NonNull String end, @NonNull List<SegmentForBimble> segments) {
        // The list is kept by reference, not copied, so edits to it after construction change what
        // is sent.
        this.startTime = start;
        this.endTime = end;
        this.segments = segments;
    }

    /**
     * It returns the end time.
     *
     * @return end time {@code String}.
     */
    public String getEndTime() {
        return endTime;
    }

    /**
     * Journey id is a transient field, kept locally only.
     *
     * @return journey id.
     */
    public String getJourneyId() {
        return journeyId;
    }

    /**
     * It returns the different segments in which the journey has been divided.
     *
     * @return list of {@link SegmentForBimble}.
     */
    public List<SegmentForBimble> getSegments() {
        return segments;
    }

    /**
     * It returns the start time.
     *
     * @return start time {@code String}.
     */
    public String getStartTime() {
        return startTime;
    }

    /**
     * Sets the journey id.
     *
     * @param journeyId id of current JOURNEY.
     */
    public void setJourneyId(String journeyId) {
        // Because the field is transient, a deserialised instance always comes back with a null
        // journeyId; set it again here after loading. toString leaves it out.
        this.journeyId = journeyId;
    }

    @NonNull
    @Override
    public String toString() {
        return "RetrofitBimble{" +
                "startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", segments=" + segments +
                '}';
    }
}
