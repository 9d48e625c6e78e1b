/*
 * Carries a client id, a framework id and an integer version as a JSON body whose keys come from
 * the @SerializedName annotations, and can also go through Java serialization.
 */
package com.norrilor.serendipity.internal.servicelayer.retrofit.request;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Request body for the config endpoint.
 */
public class RequestConfig implements Serializable {
    /**
     * Kept fixed so stored serialized copies stay readable; changing it makes them fail with
     * InvalidClassException.
     */
    public static final long serialVersionUID = 5393244358730544998L;

    @SerializedName("client_id")
    public String client_id;

    @SerializedName("framework_id")
    public String framework_id;

    @SerializedName("version")
    public int version;

    /**
     * Leaves both ids null and version 0 until a deserialiser fills the fields.
     */
    public RequestConfig() {
    }

    public RequestConfig(@NonNull String clientId, @NonNull String frameworkId, int version) {
        this.client_id = clientId;
        this.framework_id = frameworkId;
        this.version = version;
    }

    @NonNull
    @Override
    public String toString() {
        return "client_id: " + client_id + ", framework_id: " + framework_id +
                ",  version: " + version;
    }

}
