/*
 * Holds the media opportunity part of a slate: only a duration and a list of accepted media
 * strings read by Gson. It is a separate, smaller type from RetrofitMediaOpportunity in the media
 * package.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.slate;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RetrofitSlateMediaOpportunity implements Serializable {

    /*Serialisable Unique Id*/
    public static final long serialVersionUID = -8774278538847311857L;

    /*Serialised duration*/
    @SerializedName("duration")
    public int duration;

    /*Serialised accepted_media*/
    @SerializedName("accepted_media")
    public List<String> acceptedMedia = null;

    /**
     * Returns null, not an empty list, when accepted_media is absent.
     */
    public List<String> getAcceptedMedia() {
        return acceptedMedia;
    }

    public int getDuration() {
        return duration;
    }

    @NonNull
    @Override
    public String toString() {
        return "RetrofitSlateMediaOpportunity{" +
                "duration=" + duration +
                ", acceptedMedia=" + acceptedMedia +
                '}';
    }
}
