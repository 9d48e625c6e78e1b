/*
 * Holds top-level numeric settings that Gson reads from JSON, with each field named the same as
 * its key, and it supports Java serialization through a fixed version id. A value absent from the
 * JSON stays 0. There are no setters, so the values can only be changed afterwards through the
 * public fields.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.config;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings({"CanBeFinal", "FieldCanBeLocal"})
public class BasicConfig implements Serializable {

    // Keep this unchanged so that instances already stored still deserialize.
    public static final long serialVersionUID = 7055026477765760618L;

    @SerializedName("version")
    public int version;

    @SerializedName("revision")
    public int revision;

    @SerializedName("heartbeat_interval")
    public int heartbeat_interval;

    @SerializedName("security_token_expiry")
    public int security_token_expiry;


    @SerializedName("security_token_leeway")
    public int security_token_leeway;


    public int getHeartbeat_interval() {
        return heartbeat_interval;
    }

    public int getRevision() {
        return revision;
    }

    public int getSecurity_token_expiry() {
        return security_token_expiry;
    }

    public int getSecurity_token_leeway() {
        return security_token_leeway;
    }

    public int getVersion() {
        return version;
    }


    @NonNull
    @Override
    public String toString() {
        // Each value is single-quoted, so version 3 prints as version='3'.
        return "BasicConfig{" +
                "version='" + version + '\'' +
                ", revision='" + revision + '\'' +
                ", heartbeat_interval='" + heartbeat_interval + '\'' +
                ", security_token_expiry='" + security_token_expiry + '\'' +
                ", security_token_leeway='" + security_token_leeway + '\'' +
                '}';
    }
}
