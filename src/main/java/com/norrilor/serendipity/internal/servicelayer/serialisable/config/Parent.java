/*
 * Has the same layout as Commuter and Student: weekday and weekend WeekDay values read from the
 * keys "week_day" and "week_end". Each one is null when its key is missing.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.config;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings({"CanBeFinal", "FieldCanBeLocal"})
public class Parent implements Serializable {

    public static final long serialVersionUID = -4974415810397866769L;

    @SerializedName("week_day")
    public WeekDay weekDay;

    @SerializedName("week_end")
    public WeekDay weekEnd;

    @NonNull
    @Override
    public String toString() {
        // Prints both sides through WeekDay.toString, and a missing side prints as null.
        return "Parent{" +
                "weekDay=" + weekDay +
                ", weekEnd=" + weekEnd +
                '}';
    }
}
