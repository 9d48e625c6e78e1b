/*
 * Pairs a weekday and a weekend WeekDay value, read from the keys "week_day" and "week_end", and
 * can be Java-serialized. Either one stays null when its key is absent.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.config;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings({"CanBeFinal", "FieldCanBeLocal"})
public class Commuter implements Serializable {

    public static final long serialVersionUID = 5953096653975104703L;

    @SerializedName("week_day")
    public WeekDay weekDay;

    @SerializedName("week_end")
    public WeekDay weekEnd;


    @NonNull
    @Override
    public String toString() {
        // Relies on WeekDay.toString for each side and prints null for a side that is missing.
        return "Commuter{" +
                "weekDay=" + weekDay +
                ", weekEnd=" + weekEnd +
                '}';
    }
}
