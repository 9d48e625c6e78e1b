/*
 * Gson-mapped model of one media opportunity: string fields for type, mood, origin and two ISO
 * time stamps, an integer duration, accepted media names, a nested FormatPreference and two
 * untyped lists. getExposedMediaOpportunity converts it into the public API MediaOpportunity. It
 * turns the strings into enum constants, parses the two time strings with TimeUtils and hands the
 * format preference conversion to FormatPreference. The content and ad opportunity lists are
 * stored and printed, but they are not passed on; the API object gets a new empty JSONObject as
 * its last argument.
 */
package com.norrilor.serendipity.internal.lifecycle.opportunities.model;

import sdk.core.engine.base.utils.TimeUtils;

import androidx.annotation.NonNull;

import com.norrilor.serendipity.api.opportunities.MediaOpportunityAcceptedMedia;
import com.norrilor.serendipity.api.opportunities.MediaOpportunityMood;
import com.norrilor.serendipity.api.opportunities.MediaOpportunityOrigin;
import com.norrilor.serendipity.api.opportunities.MediaOpportunityType;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MediaOpportunity implements Serializable {

    public static final long serialVersionUID = -2198606463800110739L;

    @SerializedName("type")
    public String  type;

    @SerializedName("mood")
    public String  mood;

    @SerializedName("origin")
    public String  origin;

    @SerializedName("delivery_by")
    public String  deliveryBy;

    @SerializedName("start_time")
    public String  startTime;

    @SerializedName("duration")
    public int duration;

    /**
     * Raw enum names: unlike type, mood and origin, these are looked up with no case conversion,
     * so each entry must equal a MediaOpportunityAcceptedMedia constant name exactly.
     */
    @SerializedName("accepted_media")
    public List<String> acceptedMedia;

    @SerializedName("format_preference")
    public FormatPreference formatPreference;

    @SerializedName("content_preference")
    public List<Object> contentPreference;

    @SerializedName("ad_opportunities")
    public List<Object>    adOpportunities;



    public List<String> getAcceptedMedia() {
        return acceptedMedia;
    }

    public List<Object> getAdOpportunities() {
        return adOpportunities;
    }

    public List<Object> getContentPreference() {
        return contentPreference;
    }

    public String getDeliveryBy() {
        return deliveryBy;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Throws NullPointerException if acceptedMedia, type, mood, origin or formatPreference is
     * null. Throws IllegalArgumentException if any string, after the case handling below, is not
     * the name of a constant, because that is what Enum.valueOf does for unknown names.
     */
    public com.norrilor.serendipity.api.opportunities.MediaOpportunity getExposedMediaOpportunity() {
        final List<MediaOpportunityAcceptedMedia> exposedAcceptedMedia = new ArrayList<>();
        // The loop keeps the list order, so the API object lists the accepted media in the same
        // order as the JSON array.
        for (String media : acceptedMedia) {
            exposedAcceptedMedia.add(MediaOpportunityAcceptedMedia.valueOf(media));
        }
        return new com.norrilor.serendipity.api.opportunities.MediaOpportunity(
                MediaOpportunityType.valueOf(type.toUpperCase()),
                MediaOpportunityMood.valueOf(mood.toUpperCase()),
                MediaOpportunityOrigin.valueOf(getOrigin().toUpperCase()),
                TimeUtils.parseIso(deliveryBy),
                TimeUtils.parseIso(startTime),
                duration,
                exposedAcceptedMedia,
                formatPreference.getMediaOpportunityFormatPreference(),
                new JSONObject()
        );
    }

    public FormatPreference getFormatPreference() {
        return formatPreference;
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

    public void setAcceptedMedia(List<String> acceptedMedia) {
        this.acceptedMedia = acceptedMedia;
    }

    public void setAdOpportunities(List<Object> adOpportunities) {
        this.adOpportunities = adOpportunities;
    }

    public void setContentPreference(List<Object> contentPreference) {
        this.contentPreference = contentPreference;
    }

    public void setDeliveryBy(String deliveryBy) {
        this.deliveryBy = deliveryBy;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFormatPreference(FormatPreference formatPreference) {
        this.formatPreference = formatPreference;
    }

    public void setMood(String mood) {
        this.mood = mood;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    @NonNull
    @Override
    public String toString() {
        return "MediaOpportunity {" +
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
