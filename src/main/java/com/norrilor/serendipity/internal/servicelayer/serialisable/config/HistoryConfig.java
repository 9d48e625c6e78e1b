/*
 * Holds three int values keyed "journey", "activity" and "connectivity", read from JSON by Gson.
 * It has getters only and supports Java serialization.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.config;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings({"CanBeFinal", "FieldCanBeLocal"})
public class HistoryConfig implements Serializable {

    // A negative id is valid, because only equality with the id of the stored stream matters.
    public static final long serialVersionUID = -6418500684682230158L;

    @SerializedName("journey")
    public int journey;

    @SerializedName("activity")
    public int activity;

    @SerializedName("connectivity")
    public int connectivity;

    public int getActivity() {
        return activity;
    }

    public int getConnectivity() {
        return connectivity;
    }

    public int getJourney() {
        return journey;
    }

    @NonNull
    @Override
    public String toString() {
        // Each value prints in quotes, so a journey value of 7 prints as journey='7'.
        return "HistoryConfig{" +
                "journey='" + journey + '\'' +
                ", activity='" + activity + '\'' +
                ", connectivity='" + connectivity + '\'' +
                '}';
    }
}
