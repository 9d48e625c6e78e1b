/*
 * Wraps a single int read from the key "bootstrap_schedule_duration", with a getter and Java
 * serialization support. The value stays 0 when the key is absent, and toString prints it
 * unquoted.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.config;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings({"CanBeFinal", "FieldCanBeLocal"})
public class NativeConfig implements Serializable {

    public static final long serialVersionUID = -5905995406242432342L;

    @SerializedName("bootstrap_schedule_duration")
    public int bootstrapScheduleDuration;

    public int getBootstrapScheduleDuration() {
        return bootstrapScheduleDuration;
    }

    @NonNull
    @Override
    public String toString() {
        return "NativeConfig{" +
                "bootstrapScheduleDuration=" + bootstrapScheduleDuration +
                '}';
    }
}
