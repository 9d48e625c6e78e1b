package com.norrilor.serendipity.api.opportunities;

/**
 * The type for media opportunity's origin.
 */
public enum MediaOpportunityOrigin {

    /**
     * Scheduled medias.
     */
    SCHEDULE,

    /**
     * Default medias.
     */
    DEFAULT
}
