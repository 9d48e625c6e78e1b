package com.norrilor.serendipity.api.opportunities;

/**
 * The type for media opportunity's mood.
 */
public enum MediaOpportunityMood {

    /**
     * Inform.
     */
    INFORM,

    /**
     * Entertain.
     */
    ENTERTAIN
}
