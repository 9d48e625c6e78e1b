package com.norrilor.serendipity.internal.servicelayer.serialisable.analytics;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * This class holds a battery consumption sample.
 */
public class BatteryConsumption implements Serializable {
    /**
     * A sample always carries level and time; status and temperature are optional and stay null
     * until their setters run. Temperature is kept as text, not a number.
     */
    public static final long serialVersionUID = -2537784193471179194L;

    /**
     * battery level.
     */
    @SerializedName("level")
    public int level;

    /**
     * time stamp of the sample.
     */
    @SerializedName("time")
    public String time;

    /**
     * current battery status.
     */
    @SerializedName("status")
    public String status = null;

    /**
     * battery temperature.
     */
    @SerializedName("temperature")
    public String temperature = null;

    /**
     * Battery consumption object initialization with providing level and time.
     *
     * @param level battery level as integer {@code int}.
     * @param time  battery consumption time {@code String}.
     */

    public BatteryConsumption(int level, @NonNull String time) {
        this.level = level;
        this.time = time;
    }

    /**
     * Used when a sample is rebuilt from JSON; level is then 0 if the "level" key is missing.
     */
    public BatteryConsumption() {

    }

    public int getLevel() {
        return level;
    }

    public String getStatus() {
        return status;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(@NonNull String temperature) {
        this.temperature = temperature;
    }

    public void setStatus(@NonNull String status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }
}
