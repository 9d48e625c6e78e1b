package com.norrilor.serendipity.api.opportunities;

/**
 * Types of media opportunity.
 */
public enum MediaOpportunityType {

    /**
     * Download media.
     */
    DOWNLOAD,

    /**
     * Streaming media.
     */
    STREAMING
}
