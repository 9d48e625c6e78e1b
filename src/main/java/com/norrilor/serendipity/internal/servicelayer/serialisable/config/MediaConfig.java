/*
 * Groups media settings that Gson reads from JSON: two strings, an int length, a double speed, a
 * nested MediaFormatPreference, an opportunity count and a list of ConfigMediaOpportunity entries.
 * It has only getters, but the nested object and the list are returned as the same references it
 * holds, so changes made through them alter this config.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.config;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings({"CanBeFinal", "FieldCanBeLocal"})
public class MediaConfig implements Serializable {

    public static final long serialVersionUID = 541564741237451672L;

    @SerializedName("dl_type")
    public String dl_type;

    @SerializedName("dl_mood")
    public String dl_mood;

    @SerializedName("max_preference_length")
    public int max_preference_length;

    // Declared as a double, so fractional speeds from the JSON are kept.
    @SerializedName("text_reading_speed")
    public double text_reading_speed;

    @SerializedName("format_preference")
    public MediaFormatPreference format_preference;

    /***
     * Number of opportunities in the config
     */
    @SerializedName("num_opportunities")
    public int num_opportunities;

    // Null when the key is absent. Its size is not tied to num_opportunities, so the two values
    // can differ.
    @SerializedName("media_opportunities")
    public List<ConfigMediaOpportunity> media_opportunities;

    public String getDl_mood() {
        return dl_mood;
    }

    public String getDl_type() {
        return dl_type;
    }

    public int getMax_preference_length() {
        return max_preference_length;
    }

    public double getText_reading_speed() {
        return text_reading_speed;
    }

    public MediaFormatPreference getFormat_preference() {
        return format_preference;
    }

    public int getNum_opportunities() {
        return num_opportunities;
    }

    public List<ConfigMediaOpportunity> getMedia_opportunities() {
        return media_opportunities;
    }


    @NonNull
    @Override
    public String toString() {
        // MediaFormatPreference and ConfigMediaOpportunity define no toString, so those parts
        // print as a class name and hash code rather than as their values. A null list prints as
        // null.
        return "MediaConfig{" +
                "dl_type='" + dl_type + '\'' +
                ", dl_mood='" + dl_mood + '\'' +
                ", max_preference_length='" + max_preference_length + '\'' +
                ", text_reading_speed='" + text_reading_speed + '\'' +
                ", format_preference=" + format_preference +
                ", num_opportunities='" + num_opportunities + '\'' +
                ", media_opportunities=" + media_opportunities +
                '}';
    }
}
