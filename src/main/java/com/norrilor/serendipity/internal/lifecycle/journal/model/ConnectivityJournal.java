/*
 * Holds one day of the user's connectivity as Wi-Fi, network and GPS segment lists. Gson fills the
 * fields from the JSON keys named in @SerializedName. The class is also Java-serializable. day has
 * no setter, so it is set only by Gson or by direct field access.
 */
package com.norrilor.serendipity.internal.lifecycle.journal.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The segments showing the user connectivity for each day of the week
 */
@SuppressWarnings("unused")
public class ConnectivityJournal implements Serializable {

    /**
     * Changing this breaks reading journals serialized before the change.
     */
    public static final long serialVersionUID = 3021998000023418904L;

    @SerializedName("day")
    public String day;

    @SerializedName("weekDay")
    public String weekDay;

    /**
     * Gson reads the key "wifi_segments" into this field; segment elements arrive as generic Maps
     * and Lists, because the element type is Object.
     */
    @SerializedName("wifi_segments")
    public List<Object> wifiSegments;

    @SerializedName("net_segments")
    public List<Object> netSegments;

    @SerializedName("gps_segments")
    public List<Object> gpsSegments;

    public String getDay() {
        return day;
    }

    public List<Object> getGpsSegments() {
        return gpsSegments;
    }

    public List<Object> getNetSegments() {
        return netSegments;
    }

    public String getWeekDay() {
        return weekDay;
    }

    public List<Object> getWifiSegments() {
        return wifiSegments;
    }

    public void setGpsSegments(List<Object> gpsSegments) {
        this.gpsSegments = gpsSegments;
    }

    public void setNetSegments(List<Object> netSegments) {
        this.netSegments = netSegments;
    }

    public void setWeekDay(String weekDay) {
        this.weekDay = weekDay;
    }

    public void setWifiSegments(List<Object> wifiSegments) {
        this.wifiSegments = wifiSegments;
    }

    /**
     * Unlike ActivityJournal.toString, this includes day.
     */
    @NonNull
    @Override
    public String toString() {
        return "ConnectivityJournal{" +
            "day='" + day + '\'' +
            ", weekDay='" + weekDay + '\'' +
            ", wifiSegments=" + wifiSegments +
            ", netSegments=" + netSegments +
            ", gpsSegments=" + gpsSegments +
            '}';
    }
}
