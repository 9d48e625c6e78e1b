/*
 * Carries a single int, min_up_time, which comes either from JSON through Gson or from the
 * one-argument constructor. The class supports Java serialization.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.config;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings({"CanBeFinal", "FieldCanBeLocal"})
public class ConnectivityConfig implements Serializable {

    public static final long serialVersionUID = 7025753413106201990L;

    @SerializedName("min_up_time")
    public int min_up_time;

    // Declaring the other constructor removes the default one, so this no-argument constructor has
    // to be written out explicitly. Gson can use it to create an instance, and min_up_time stays 0
    // until the JSON value is applied.
    public ConnectivityConfig() {
    }


    public ConnectivityConfig(int min_up_time) {
        this.min_up_time = min_up_time;
    }

    public int getMin_up_time() {
        return min_up_time;
    }

    @NonNull
    @Override
    public String toString() {
        return "ConnectivityConfig{" +
                "min_up_time='" + min_up_time + '\'' +
                '}';
    }
}
