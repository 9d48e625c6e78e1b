/*
 * Holds five int settings and one timezone string, read from JSON by Gson, and it can be
 * Java-serialized. Most fields can be rewritten through setters after loading, so one instance may
 * hold a mix of JSON values and values set in code. resume_time_for_merging_subsegments has a
 * getter but no setter, while min_duration_journey has a setter but no getter.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.config;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings({"CanBeFinal", "FieldCanBeLocal"})
public class JourneyConfig implements Serializable {

    public static final long serialVersionUID = 1808453445655180024L;

    @SerializedName("resume_time_for_merging_subsegments")
    public int resume_time_for_merging_subsegments;

    // Stored as it arrives, with no parsing or checking of the zone here, and null when the key is
    // missing.
    @SerializedName("timezone_string")
    public String timezone_string;

    @SerializedName("t_days_for_schedule")
    public int t_days_for_schedule;

    @SerializedName("threshold_seconds")
    public int threshold_seconds;

    @SerializedName("max_number_journeys")
    public int max_number_journeys;

    // Can be written through setMin_duration_journey, but it is read only through the public field
    // or toString.
    @SerializedName("min_duration_journey")
    public int min_duration_journey;


    public int getResume_time_for_merging_subsegments() {
        return resume_time_for_merging_subsegments;
    }

    public int getT_days_for_schedule() {
        return t_days_for_schedule;
    }

    public int getThreshold_seconds() {
        return threshold_seconds;
    }

    public int getMax_number_journeys() {
        return max_number_journeys;
    }

    // The setters apply no bounds, so zero or negative values are accepted as they are.
    public void setMax_number_journeys(int max_number_journeys) {
        this.max_number_journeys = max_number_journeys;
    }

    public void setMin_duration_journey(int min_duration_journey) {
        this.min_duration_journey = min_duration_journey;
    }

    public void setT_days_for_schedule(int t_days_for_schedule) {
        this.t_days_for_schedule = t_days_for_schedule;
    }

    public void setThreshold_seconds(int threshold_seconds) {
        this.threshold_seconds = threshold_seconds;
    }

    public void setTimezone_string(String timezone_string) {
        this.timezone_string = timezone_string;
    }

    public String getTimezone_string() {
        return timezone_string;
    }


    @NonNull
    @Override
    public String toString() {
        // Strings are single-quoted while numbers are printed bare. A missing zone therefore shows
        // as timezone_string='null', with the text null inside the quotes.
        return "JourneyConfig{" +
                "resume_time_for_merging_subsegments=" + resume_time_for_merging_subsegments +
                ", timezone_string='" + timezone_string + '\'' +
                ", t_days_for_schedule=" + t_days_for_schedule +
                ", threshold_seconds=" + threshold_seconds +
                ", max_number_journeys=" + max_number_journeys +
                ", min_duration_journey=" + min_duration_journey +
                '}';
    }
}
