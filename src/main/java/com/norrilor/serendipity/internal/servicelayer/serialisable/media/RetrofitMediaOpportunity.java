/*
 * Describes a media opportunity as Gson reads it from JSON: strings for type, mood, origin,
 * delivery_by and start_time, an int duration, a list of accepted media strings, a nested
 * RetrofitFormatPreference and two untyped lists. Only mediaOppId is not taken from the JSON. It
 * is transient, callers set it through setMediaOppId, and toString prints it first.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.media;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RetrofitMediaOpportunity implements Serializable {

    /*Serialisable Unique Id*/
    public static final long serialVersionUID = -701034323530708337L;

    /*Serialised type*/
    @SerializedName("type")
    public String type;

    /*Serialised mood*/
    @SerializedName("mood")
    public String mood;

    /*Serialised origin*/
    @SerializedName("origin")
    public String origin;

    /*Serialised delivery_by*/
    @SerializedName("delivery_by")
    public String deliveryBy;

    /*Serialised start_time*/
    @SerializedName("start_time")
    public String startTime;

    /*Serialised duration*/
    @SerializedName("duration")
    public int duration;

    /*Serialised accepted_media*/
    @SerializedName("accepted_media")
    public List<String> acceptedMedia = null;

    /*Serialised format_preference*/
    @SerializedName("format_preference")
    public RetrofitFormatPreference formatPreference;

    /*Serialised content_preference*/
    @SerializedName("content_preference")
    public List<Object> contentPreference = null;

    /*Serialised ad_opportunities*/
    @SerializedName("ad_opportunities")
    public List<Object> adOpportunities = null;

    /**
     * Transient, so Gson neither reads nor writes it, and Java serialization restores it as null.
     */
    public transient String mediaOppId;

    /**
     * Returns the stored list itself, or null when accepted_media was absent; changes made through
     * the returned list alter this object.
     */
    public List<String> getAcceptedMedia() {
        return acceptedMedia;
    }

    /**
     * Elements are untyped: Gson fills a List<Object> with its generic forms, such as maps for
     * JSON objects, Double for every number and String for text, so callers must cast to match.
     */
    public List<Object> getAdOpportunities() {
        return adOpportunities;
    }

    public List<Object> getContentPreference() {
        return contentPreference;
    }

    public String getDeliveryBy() {
        return deliveryBy;
    }

    /**
     * Primitive int, so a missing duration reads as 0.
     */
    public int getDuration() {
        return duration;
    }

    public RetrofitFormatPreference getFormatPreference() {
        return formatPreference;
    }

    public String getMediaOppId() {
        return mediaOppId;
    }

    public String getMood() {
        return mood;
    }

    public String getOrigin() {
        return origin;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getType() {
        return type;
    }

    public void setMediaOppId(String mediaOppId) {
        this.mediaOppId = mediaOppId;
    }

    @NonNull
    @Override
    public String toString() {
        return "RetrofitMediaOpportunity{" +
                "mediaOppId='" + mediaOppId + '\'' +
                ", type='" + type + '\'' +
                ", mood='" + mood + '\'' +
                ", origin='" + origin + '\'' +
                ", deliveryBy='" + deliveryBy + '\'' +
                ", startTime='" + startTime + '\'' +
                ", duration=" + duration +
                ", acceptedMedia=" + acceptedMedia +
                ", formatPreference=" + formatPreference +
                ", contentPreference=" + contentPreference +
                ", adOpportunities=" + adOpportunities +
                '}';
    }
}
