package com.norrilor.serendipity.api.opportunities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * The class to hold a media opportunities in a given time.
 */
@SuppressWarnings("unused")
public class MediaOpportunity {

    /**
     * The type of the media opportunity.
     */
    public MediaOpportunityType type;

    /**
     * The mood of the media opportunity.
     */
    public MediaOpportunityMood mood;

    /**
     * The origin of the media opportunity.
     */
    public MediaOpportunityOrigin origin;

    /**
     * The date media item should be delivered by.
     */
    public Date deliveryBy;

    /**
     * The date the opportunity start from.
     */
    public Date startTime;

    /**
     * The maximum duration of consumption.
     */
    public int maxDuration;

    /**
     * A list of the accepted media formats.
     */
    public List<MediaOpportunityAcceptedMedia> acceptedMediaList;

    /**
     * The format preferences.
     */
    public MediaOpportunityFormatPreference formatPreference;

    /**
     * The content preferences.
     */
    public JSONObject contentPreference;

    /**
     * The constructor for a @{@link MediaOpportunity}.
     *
     * @param type             The opportunity type.
     * @param mood             The opportunity mood.
     * @param origin           The opportunity origin.
     * @param deliveryBy       The opportunity deliveryBy date.
     * @param startTime        The opportunity start time.
     * @param maxDuration      The opportunity maximum duration.
     * @param acceptedMedia    The opportunity accepted media.
     * @param formatPreference The opportunity format preference.
     * @param contentPreference The opportunity content preference.
     */
    public MediaOpportunity(@NonNull MediaOpportunityType type,
                            @NonNull MediaOpportunityMood mood,
                            @NonNull MediaOpportunityOrigin origin,
                            @Nullable Date deliveryBy,
                            @NonNull Date startTime,
                            int maxDuration,
                            @NonNull List<MediaOpportunityAcceptedMedia> acceptedMedia,
                            @NonNull MediaOpportunityFormatPreference formatPreference,
                            @Nullable JSONObject contentPreference) {
        // Each argument is stored by reference without copying, so the caller's dates, list and
        // JSON object stay shared with this opportunity, and later changes to them show through
        // here.
        this.type = type;
        this.mood = mood;
        this.origin = origin;
        this.deliveryBy = deliveryBy;
        this.startTime = startTime;
        this.maxDuration = maxDuration;
        this.acceptedMediaList = acceptedMedia;
        this.formatPreference = formatPreference;
        this.contentPreference = contentPreference;
    }

    /**
     * Retrieve content preferences.
     *
     * @return The content preferences.
     */
    @Nullable
    public JSONObject getContentPreference() {
        // Null when the opportunity was built without a content preference, so callers must check
        // before reading it.
        return contentPreference;
    }

    /**
     * Retrieve delivery date.
     *
     * @return The delivery date.
     */
    @Nullable
    public Date getDeliveryBy() {
        // Null when the opportunity was built without a deliveryBy date, so callers must check
        // before comparing it.
        return deliveryBy;
    }

    /**
     * Retrieve max duration.
     *
     * @return The max duration.
     */
    public int getMaxDuration() {
        return maxDuration;
    }

    /**
     * Retrieve media opportunity accepted media.
     *
     * @return The accepted media.
     */
    @NonNull
    public List<MediaOpportunityAcceptedMedia> getMediaOpportunityAcceptedMediaList() {
        // Returns the stored list itself, so adding or removing entries changes this opportunity's
        // accepted media.
        return acceptedMediaList;
    }

    /**
     * Retrieve the media opportunity format preference.
     *
     * @return The format preference.
     */
    @NonNull
    public MediaOpportunityFormatPreference getMediaOpportunityFormatPreference() {
        return formatPreference;
    }

    /**
     * Retrieve the media opportunity mood.
     *
     * @return The mood.
     */
    @NonNull
    public MediaOpportunityMood getMediaOpportunityMood() {
        return mood;
    }

    /**
     * Retrieve the media opportunity origin.
     *
     * @return The origin.
     */
    @NonNull
    public MediaOpportunityOrigin getMediaOpportunityOrigin() {
        return origin;
    }

    /**
     * Retrieve the media opportunity type.
     *
     * @return The type.
     */
    @NonNull
    public MediaOpportunityType getMediaOpportunityType() {
        // The @NonNull annotations on these getters are not checked at run time. The fields are
        // public and can be reassigned, including to null.
        return type;
    }

    /**
     * Retrieve the media opportunity start time.
     *
     * @return The opportunity start time.
     */
    @NonNull
    public Date getStartTime() {
        return startTime;
    }
}
