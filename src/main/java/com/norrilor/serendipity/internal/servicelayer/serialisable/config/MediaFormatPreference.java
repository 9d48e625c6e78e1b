/*
 * Holds three double values keyed "video", "audio" and "text", read from JSON by Gson, with
 * getters only. Nothing requires them to stay in a range or sum to a total, and a missing key
 * leaves its value at 0.0.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings({"CanBeFinal", "FieldCanBeLocal"})
public class MediaFormatPreference implements Serializable {

    public static final long serialVersionUID = -4698316719285702154L;

    @SerializedName("video")
    public double video;

    @SerializedName("audio")
    public double audio;

    @SerializedName("text")
    public double text;

    public double getAudio() {
        return audio;
    }

    public double getText() {
        return text;
    }

    public double getVideo() {
        return video;
    }
}
