/*
 * Holds two strings, client_id and framework_id, read from JSON by Gson, with getters only and
 * Java serialization support. Either one is null when its key is missing.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.config;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VerificationConfig implements Serializable {

    public static final long serialVersionUID = 2862816781433783067L;

    @SerializedName("client_id")
    public String client_id;

    @SerializedName("framework_id")
    public String framework_id;

    public String getClient_id() {
        return client_id;
    }

    public String getFramework_id() {
        return framework_id;
    }

    @NonNull
    @Override
    public String toString() {
        // Both values are quoted, so a missing id prints as client_id='null' rather than as an
        // empty string.
        return "VerificationConfig{" +
                "client_id='" + client_id + '\'' +
                ", framework_id='" + framework_id + '\'' +
                '}';
    }
}
