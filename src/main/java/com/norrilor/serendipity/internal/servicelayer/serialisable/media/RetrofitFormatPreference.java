/*
 * Holds three numeric weights that Gson reads from the audio, video and text keys of a
 * format_preference object, which sits inside RetrofitMediaOpportunity.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.media;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RetrofitFormatPreference implements Serializable {

    /*Serialisable Unique Id*/
    public static final long serialVersionUID = -4621535597291756545L;

    /*Serialised audio*/
    @SerializedName("audio")
    public double audio;

    /*Serialised video*/
    @SerializedName("video")
    public double video;

    /*Serialised text*/
    @SerializedName("text")
    public double text;

    /**
     * The fields are primitive doubles, so a missing key reads as 0.0. No check ties the three
     * values together, such as requiring a fixed sum.
     */
    public double getAudio() {
        return audio;
    }

    public double getText() {
        return text;
    }

    public double getVideo() {
        return video;
    }

    @NonNull
    @Override
    public String toString() {
        return "RetrofitFormatPreference{" +
                "audio=" + audio +
                ", video=" + video +
                ", text=" + text +
                '}';
    }

}
