/*
 * Holds one schedule record parsed by Gson: day and updated strings, an int time interval and
 * journal count, untyped lists of journey and calendar segments, and nine integer lists for
 * stationary, walking, running, cycling, automotive, wifi, net, gps and app-open segments. The
 * scheduleType and scheduleId values do not come from the JSON; they are transient, and callers
 * set them after parsing. The walking, running, cycling, automotive, net and gps lists,
 * timeInterval and numJournals have no accessors, so they are read or changed only through their
 * public fields.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.schedule;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RetrofitSchedule implements Serializable {

    public static final String CALENDAR_SEGMENTS = "calendar_segments";
    /**
     * As a static final String this is inlined into every class that uses it, so a changed value
     * reaches those classes only once they are recompiled.
     */
    public static final String SCHEDULES = "schedules";
    /*Serialisable Unique Id*/
    public static final long serialVersionUID = -7881992398441541320L;

    /*Serialised journey segments*/
    @SerializedName("journey_segments")
    public List<Object> journeySegments = null;

    /*Serialised calendar segments*/
    @SerializedName("calendar_segments")
    public List<Object> calendarSegments = new ArrayList<Object>();

    /*Serialised stationary segments*/
    @SerializedName("stationary_segments")
    public List<Integer> stationarySegments = null;

    /*Serialised walking segments*/
    @SerializedName("walking_segments")
    public List<Integer> walkingSegments = null;

    /*Serialised running segments*/
    @SerializedName("running_segments")
    public List<Integer> runningSegments = null;

    /*Serialised cycling segments*/
    @SerializedName("cycling_segments")
    public List<Integer> cyclingSegments = null;

    /*Serialised automotive segments*/
    @SerializedName("automotive_segments")
    public List<Integer> automotiveSegments = null;

    /*Serialised wifi segments*/
    @SerializedName("wifi_segments")
    public List<Integer> wifiSegments = null;

    /*Serialised net segments*/
    @SerializedName("net_segments")
    public List<Integer> netSegments = null;

    /*Serialised gps segments*/
    @SerializedName("gps_segments")
    public List<Integer> gpsSegments = null;

    /*Serialised app_open segments*/
    @SerializedName("app_open_segments")
    public List<Integer> appOpenSegments = null;

    /*Serialised updated*/
    @SerializedName("updated")
    public String updated;

    /*Serialised day*/
    @SerializedName("day")
    public String day;

    /*Serialised time_interval*/
    @SerializedName("time_interval")
    public int timeInterval;

    /*Serialised num_journals*/
    @SerializedName("num_journals")
    public int numJournals;

    /**
     * A transient int, so it is 0 after parsing and after Java deserialization, and 0 is what an
     * unset type reads as; toString omits it, as it does scheduleId.
     */
    public transient int scheduleType;

    public transient String scheduleId;

    public List<Integer> getAppOpenSegments() {
        return appOpenSegments;
    }

    /**
     * Unlike the other lists, this one starts as an empty ArrayList, so when calendar_segments is
     * absent the getter returns an empty list rather than null. Passing null to
     * setCalendarSegments still makes it null.
     */
    public List<Object> getCalendarSegments() {
        return calendarSegments;
    }

    public String getDay() {
        return day;
    }

    /**
     * Null when journey_segments was absent; the elements are Gson's generic forms (maps, Double,
     * String) because the element type is Object.
     */
    public List<Object> getJourneySegments() {
        return journeySegments;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public int getScheduleType() {
        return scheduleType;
    }

    public List<Integer> getStationarySegments() {
        return stationarySegments;
    }

    public String getUpdated() {
        return updated;
    }

    public List<Integer> getWifiSegments() {
        return wifiSegments;
    }

    public void setAppOpenSegments(List<Integer> appOpenSegments) {
        this.appOpenSegments = appOpenSegments;
    }

    public void setCalendarSegments(List<Object> calendarSegments) {
        this.calendarSegments = calendarSegments;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setJourneySegments(List<Object> journeySegments) {
        this.journeySegments = journeySegments;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    public void setScheduleType(int scheduleType) {
        this.scheduleType = scheduleType;
    }

    public void setStationarySegments(List<Integer> stationarySegments) {
        this.stationarySegments = stationarySegments;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public void setWifiSegments(List<Integer> wifiSegments) {
        this.wifiSegments = wifiSegments;
    }

    @NonNull
    @Override
    public String toString() {
        return "RetrofitSchedule{" +
                "day='" + day + '\'' +
                ", updated='" + updated + '\'' +
                ", timeInterval=" + timeInterval +
                ", numJournals=" + numJournals +
                ", journeySegments=" + journeySegments +
                ", calendarSegments=" + calendarSegments +
                ", stationarySegments=" + stationarySegments +
                ", walkingSegments=" + walkingSegments +
                ", runningSegments=" + runningSegments +
                ", cyclingSegments=" + cyclingSegments +
                ", automotiveSegments=" + automotiveSegments +
                ", wifiSegments=" + wifiSegments +
                ", netSegments=" + netSegments +
                ", gpsSegments=" + gpsSegments +
                ", appOpenSegments=" + appOpenSegments +
                '}';
    }
}
