/*
 * Holds three double weights for audio, video and text, which Gson fills through the serialized
 * names, and carries them as a Serializable value inside a MediaOpportunity.
 * getMediaOpportunityFormatPreference copies the three weights into the public API type, and the
 * getters and setters read and write the same public fields.
 */
package com.norrilor.serendipity.internal.lifecycle.opportunities.model;

import androidx.annotation.NonNull;

import com.norrilor.serendipity.api.opportunities.MediaOpportunityFormatPreference;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FormatPreference implements Serializable {

    public static final long serialVersionUID = 7603254047114166942L;

    @SerializedName("audio")
    public double audio;

    @SerializedName("video")
    public double video;

    @SerializedName("text")
    public double text;



    public double getAudio() {
        return audio;
    }

    public MediaOpportunityFormatPreference getMediaOpportunityFormatPreference() {
        // The weights are passed by position in the order audio, video, text, so this order must
        // match the parameter order of the API constructor.
        return new MediaOpportunityFormatPreference(audio,video,text);
    }

    public double getText() {
        return text;
    }

    public double getVideo() {
        return video;
    }


    public void setAudio(double audio) {
        this.audio = audio;
    }

    public void setText(double text) {
        this.text = text;
    }

    public void setVideo(double video) {
        this.video = video;
    }

    @NonNull
    @Override
    public String toString() {
        return "FormatPreference {" +
                "audio=" + audio +
                ", video=" + video +
                ", text=" + text +
                '}';
    }

}
