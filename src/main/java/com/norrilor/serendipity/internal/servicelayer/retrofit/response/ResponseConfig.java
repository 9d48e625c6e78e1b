/*
 * Maps the config response JSON onto eleven section objects, one per top-level key such as basic
 * or c_lib, each read back through a getter. A key missing from the JSON leaves its field null, so
 * callers of the getters must check for null before use. Only the personal context section has a
 * setter, so it can be replaced after parsing while the others stay as parsed. The class is also
 * Java-serializable, so each section type it holds must be too.
 */
package com.norrilor.serendipity.internal.servicelayer.retrofit.response;

import androidx.annotation.NonNull;

import com.norrilor.serendipity.internal.servicelayer.serialisable.config.AnonSamplingConfig;
import com.norrilor.serendipity.internal.servicelayer.serialisable.config.BasicConfig;
import com.norrilor.serendipity.internal.servicelayer.serialisable.config.CLibConfig;
import com.norrilor.serendipity.internal.servicelayer.serialisable.config.ConnectivityConfig;
import com.norrilor.serendipity.internal.servicelayer.serialisable.config.GeofenceConfig;
import com.norrilor.serendipity.internal.servicelayer.serialisable.config.HistoryConfig;
import com.norrilor.serendipity.internal.servicelayer.serialisable.config.JourneyConfig;
import com.norrilor.serendipity.internal.servicelayer.serialisable.config.MediaConfig;
import com.norrilor.serendipity.internal.servicelayer.serialisable.config.NativeConfig;
import com.norrilor.serendipity.internal.servicelayer.serialisable.config.PersonalConfig;
import com.norrilor.serendipity.internal.servicelayer.serialisable.config.VerificationConfig;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Response body of the config endpoint, holding the configuration sections of the library.
 */
public class ResponseConfig implements Serializable {
    /**
     * Kept fixed so serialized copies stay readable after edits to the class; changing it makes
     * older copies fail with InvalidClassException.
     */
    public static final long serialVersionUID = -3135103397785759627L;

    @SerializedName("basic")
    public BasicConfig basicConfig;

    @SerializedName("anon_sampling")
    public AnonSamplingConfig anonSamplingConfig;

    @SerializedName("geo_fence")
    public GeofenceConfig geoFenceConfig;

    @SerializedName("journey")
    public JourneyConfig journeyConfig;

    @SerializedName("connectivity")
    public ConnectivityConfig connectivityConfig;

    @SerializedName("history")
    public HistoryConfig historyConfig;

    @SerializedName("media")
    public MediaConfig mediaConfig;

    @SerializedName("verification")
    public VerificationConfig verificationConfig;

    /**
     * The key personal_context maps to a field named personalContext rather than personalConfig,
     * and its getter and setter follow that field name.
     */
    @SerializedName("personal_context")
    public PersonalConfig personalContext;

    /**
     * Parsing depends on the annotation value, not the field name, so renaming the field is
     * harmless but changing native_algo breaks the mapping.
     */
    @SerializedName("native_algo")
    public NativeConfig nativeConfig;

    @SerializedName("c_lib")
    public CLibConfig cLibConfig;

    @NonNull
    @Override
    public String toString() {
        // Concatenates each section's own toString and prints null for any missing section; the
        // label reads ConfigResponse, not the class name.
        return "ConfigResponse {basicConfig=" + basicConfig +
                ", anonSamplingConfig=" + anonSamplingConfig +
                ", geoFenceConfig=" + geoFenceConfig +
                ", journeyConfig=" + journeyConfig +
                ", connectivityConfig=" + connectivityConfig +
                ", historyConfig=" + historyConfig +
                ", mediaConfig=" + mediaConfig +
                ", verificationConfig=" + verificationConfig +
                ", personalContext=" + personalContext +
                ", nativeConfig=" + nativeConfig +
                ", cLibConfig=" + cLibConfig + '}';
    }

    public VerificationConfig getVerificationConfig() {
        return verificationConfig;
    }

    /**
     * Replaces the parsed personal section; passing null clears it, and getPersonalContext then
     * returns null.
     */
    public void setPersonalContext(PersonalConfig personalContext) {
        this.personalContext = personalContext;
    }

    public BasicConfig getBasicConfig() {
        return basicConfig;
    }

    public AnonSamplingConfig getAnonSamplingConfig() {
        return anonSamplingConfig;
    }

    public GeofenceConfig getGeoFenceConfig() {
        return geoFenceConfig;
    }

    public JourneyConfig getJourneyConfig() {
        return journeyConfig;
    }

    public ConnectivityConfig getConnectivityConfig() {
        return connectivityConfig;
    }

    public HistoryConfig getHistoryConfig() {
        return historyConfig;
    }

    public MediaConfig getMediaConfig() {
        return mediaConfig;
    }

    public PersonalConfig getPersonalContext() {
        return personalContext;
    }

    public NativeConfig getNativeConfig() {
        return nativeConfig;
    }

    /**
     * The getter keeps the field's lowercase c, so callers must use the exact spelling
     * getcLibConfig.
     */
    public CLibConfig getcLibConfig() {
        return cLibConfig;
    }
}
