/*
 * Holds one day of the user's movement as five lists of segments, one for each activity kind. Gson
 * fills the fields from the JSON keys named in @SerializedName, and the class is also
 * Java-serializable. day has no setter, so only direct field access or Gson sets it.
 */
package com.norrilor.serendipity.internal.lifecycle.journal.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A class showing the user's activity throughout each day of the week
 */
@SuppressWarnings("unused")
public class ActivityJournal implements Serializable {

    /**
     * Changing this breaks reading journals serialized before the change.
     */
    public static final long serialVersionUID = 760090936037397647L;

    /**
     * Gson matches the JSON key in the annotation, not the field name, so renaming the field is
     * harmless but changing the string stops the value from being read.
     */
    @SerializedName("day")
    public String day;

    @SerializedName("weekDay")
    public String weekDay;

    /**
     * When Gson fills a List<Object>, each JSON object becomes a Map and each number a Double,
     * because no element type is given.
     */
    @SerializedName("walking_segments")
    public List<Object> walkingSegments;

    @SerializedName("stationary_segments")
    public List<Object> stationarySegments;

    @SerializedName("running_segments")
    public List<Object> runningSegments;

    @SerializedName("cycling_segments")
    public List<Object> cyclingSegments;

    @SerializedName("automotive_segments")
    public List<Object> automotiveSegments;

    public List<Object> getAutomotiveSegments() {
        return automotiveSegments;
    }

    public List<Object> getCyclingSegments() {
        return cyclingSegments;
    }

    public String getDay() {
        return day;
    }

    public List<Object> getRunningSegments() {
        return runningSegments;
    }

    public List<Object> getStationarySegments() {
        return stationarySegments;
    }

    public List<Object> getWalkingSegments() {
        return walkingSegments;
    }

    public String getWeekDay() {
        return weekDay;
    }

    public void setAutomotiveSegments(List<Object> automotiveSegments) {
        this.automotiveSegments = automotiveSegments;
    }

    public void setCyclingSegments(List<Object> cyclingSegments) {
        this.cyclingSegments = cyclingSegments;
    }

    public void setRunningSegments(List<Object> runningSegments) {
        this.runningSegments = runningSegments;
    }

    public void setStationarySegments(List<Object> stationarySegments) {
        this.stationarySegments = stationarySegments;
    }

    public void setWalkingSegments(List<Object> walkingSegments) {
        this.walkingSegments = walkingSegments;
    }

    public void setWeekDay(String weekDay) {
        this.weekDay = weekDay;
    }

    /**
     * The text leaves out day and begins with a comma after the brace.
     */
    @NonNull
    @Override
    public String toString() {
        return "ActivityJournal {" +
            ", weekDay='" + weekDay + '\'' +
            ", walkingSegments=" + walkingSegments +
            ", stationarySegments=" + stationarySegments +
            ", runningSegments=" + runningSegments +
            ", cyclingSegments=" + cyclingSegments +
            ", automotiveSegments=" + automotiveSegments +
            '}';
    }
}
