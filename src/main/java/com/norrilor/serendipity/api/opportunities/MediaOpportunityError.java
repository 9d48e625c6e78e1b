package com.norrilor.serendipity.api.opportunities;

/**
 * Error for requesting media opportunities.
 */
public enum MediaOpportunityError {

    /**
     * When initialise has not been called.
     */
    INITIALISE_NOT_CALLED,

    /**
     * When the user did not consent.
     */
    USER_DID_NOT_CONSENT
}
