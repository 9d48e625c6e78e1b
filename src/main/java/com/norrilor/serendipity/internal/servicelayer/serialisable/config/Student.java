/*
 * Has the same layout as Commuter and Parent: weekday and weekend WeekDay values read from
 * "week_day" and "week_end". Each one is null when its key is missing.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.config;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings({"CanBeFinal", "FieldCanBeLocal"})
public class Student implements Serializable {

    public static final long serialVersionUID = -8721572680491740122L;

    @SerializedName("week_day")
    public WeekDay weekDay;

    @SerializedName("week_end")
    public WeekDay weekEnd;

    @NonNull
    @Override
    public String toString() {
        // Prints both sides through WeekDay.toString, and a missing side prints as null.
        return "Student{" +
                "weekDay=" + weekDay +
                ", weekEnd=" + weekEnd +
                '}';
    }
}
