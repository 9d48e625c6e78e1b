/*
 * Holds sampling settings that Gson reads from JSON, and it can also be stored through Java
 * serialization. Gson fills each annotated field from the key named in its annotation, and any key
 * missing from the JSON leaves its int field at 0.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.config;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AnonSamplingConfig implements Serializable {

    /**
     * Keep this value fixed, because changing it makes instances serialized earlier fail to
     * deserialize.
     */
    public static final long serialVersionUID = 1151274024363734154L;

    /**
     * Gson fills this field from the key "slate_decimation_factor", not from "decimation_factor".
     * It is also the only field in this class with a setter.
     */
    @SerializedName("slate_decimation_factor")
    public int decimationFactor;

    @SerializedName("bimble_decimation_factor")
    public int bimbleDecimationFactor;

    @SerializedName("base_zoom_level")
    public int baseZoomLevel;

    @SerializedName("num_zoom_levels")
    public int numZoomLevels;

    public static final String DECIMATION_FACTOR = "decimation_factor";

    public int getBaseZoomLevel() {
        return baseZoomLevel;
    }

    public int getBimbleDecimationFactor() {
        return bimbleDecimationFactor;
    }

    public int getDecimationFactor() {
        return decimationFactor;
    }

    public int getNumZoomLevels() {
        return numZoomLevels;
    }

    public void setDecimationFactor(int decimationFactor) {
        this.decimationFactor = decimationFactor;
    }

    @NonNull
    @Override
    public String toString() {
        // Labels use the JSON keys and every number is quoted, so a factor of 4 prints as
        // slate_decimation_factor='4'.
        return "AnonSamplingConfig{" +
                "slate_decimation_factor='" + decimationFactor + '\'' +
                ", bimble_decimation_factor='" + bimbleDecimationFactor + '\'' +
                ", base_zoom_level='" + baseZoomLevel + '\'' +
                ", num_zoom_levels='" + numZoomLevels + '\'' +
                '}';
    }
}
