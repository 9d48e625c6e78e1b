package com.norrilor.serendipity.api.opportunities;

/**
 * The format preferences of a media opportunity: a weight for each of audio, video and text.
 */
public class MediaOpportunityFormatPreference {

    public double audio;
    public double video;
    public double text;

    public MediaOpportunityFormatPreference(double audio, double video, double text) {
        this.audio = audio;
        this.video = video;
        this.text = text;
    }

}
