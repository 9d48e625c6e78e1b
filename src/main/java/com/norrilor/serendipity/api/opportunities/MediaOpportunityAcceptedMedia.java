package com.norrilor.serendipity.api.opportunities;

/**
 * The type for accepted media formats.
 */
public enum MediaOpportunityAcceptedMedia {

    /**
     * Audio.
     */
    AUDIO,

    /**
     * Video.
     */
    VIDEO,

    /**
     * Text.
     */
    TEXT
}
