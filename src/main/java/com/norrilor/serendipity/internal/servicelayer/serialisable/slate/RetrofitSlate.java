/*
 * Holds one slate as Gson reads it: type and timestamp strings plus nested geo tile, media
 * opportunity, demographic profile, action, sampling and public transport end point objects, each
 * defined in this package. The slateId and duration values are not taken from the JSON; they are
 * transient, and callers set them after parsing through their setters. Each nested class
 * implements Serializable, as Java serialization of this object requires, but the two transient
 * fields come back as null and 0.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.slate;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RetrofitSlate implements Serializable {

    /**
     * Static final String constants are inlined into the classes that use them, so a new value
     * reaches those classes only when they are recompiled.
     */
    public static final String COMMUTE_DIRECTION_IN = "IN";

    public static final String COMMUTE_DIRECTION_OUT = "OUT";
    /*Serialisable Unique Id*/
    public static final long serialVersionUID = 2977960058125796239L;

    /*Serialised type*/
    @SerializedName("type")
    public String type;

    /*Serialised timestamp*/
    @SerializedName("timestamp")
    public String timestamp;

    /*Serialised geo_tile*/
    @SerializedName("geo_tile")
    public RetrofitSlateGeoTile geoTile;

    /*Serialised media_opportunity*/
    @SerializedName("media_opportunity")
    public RetrofitSlateMediaOpportunity mediaOpportunity;


    /*Serialised demographic_profile*/
    @SerializedName("demographic_profile")
    public RetrofitSlateDemographicProfile demographicProfile;

    /*Serialised action*/
    @SerializedName("action")
    public RetrofitSlateAction action;

    /*Serialised sampling*/
    @SerializedName("sampling")
    public RetrofitSampling sampling;

    /*Serialised end_point*/
    @SerializedName("end_point")
    public RetrofitPublicTransportEndPoint endPoint;

    /**
     * A long, unlike the int durations read from JSON in the nested action, media opportunity and
     * end point objects; nothing in this class derives it from them.
     */
    public transient long duration;

    public transient String slateId;

    public RetrofitSlateAction getAction() {
        return action;
    }

    public RetrofitSlateDemographicProfile getDemographicProfile() {
        return demographicProfile;
    }

    public long getDuration() {
        return duration;
    }

    public RetrofitPublicTransportEndPoint getEndPoint() {
        return endPoint;
    }

    public RetrofitSlateGeoTile getGeoTile() {
        return geoTile;
    }

    public RetrofitSlateMediaOpportunity getMediaOpportunity() {
        return mediaOpportunity;
    }

    public RetrofitSampling getSampling() {
        return sampling;
    }

    public String getSlateId() {
        return slateId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSlateId(String slateId) {
        this.slateId = slateId;
    }

    @NonNull
    @Override
    public String toString() {
        return "RetrofitSlate{" +
                "slateId='" + slateId + '\'' +
                ", duration=" + duration +
                ", type='" + type + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", geoTile=" + geoTile +
                ", mediaOpportunity=" + mediaOpportunity +
                ", demographicProfile=" + demographicProfile +
                ", action=" + action +
                ", sampling=" + sampling +
                ", endPoint=" + endPoint +
                '}';
    }
}
