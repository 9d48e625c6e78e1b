/*
 * Holds the action part of a slate, read by Gson from the type, duration, commute_direction and
 * journey_point keys. The strings are kept as received and no value is checked or restricted, so
 * any text, or null, may arrive.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.slate;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RetrofitSlateAction implements Serializable {

    /*Serialisable Unique Id*/
    public static final long serialVersionUID = -643175578244963908L;

    /*Serialised type*/
    @SerializedName("type")
    public String type;

    /*Serialised duration*/
    @SerializedName("duration")
    public int duration;

    /*Serialised commute_direction*/
    @SerializedName("commute_direction")
    public String commuteDirection;

    /*Serialised journey_point*/
    @SerializedName("journey_point")
    public String journeyPoint;

    public String getCommuteDirection() {
        return commuteDirection;
    }

    /**
     * Primitive int, so an absent duration reads as 0 and cannot be told apart from a real zero.
     */
    public int getDuration() {
        return duration;
    }

    public String getJourneyPoint() {
        return journeyPoint;
    }

    public String getType() {
        return type;
    }

    @NonNull
    @Override
    public String toString() {
        return "RetrofitSlateAction{" +
                "type='" + type + '\'' +
                ", duration=" + duration +
                ", commuteDirection='" + commuteDirection + '\'' +
                ", journeyPoint='" + journeyPoint + '\'' +
                '}';
    }
}
