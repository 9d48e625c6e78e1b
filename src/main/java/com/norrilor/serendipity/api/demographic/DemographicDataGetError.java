package com.norrilor.serendipity.api.demographic;

/**
 * Values for a DemographicDataGetError
 */
public enum DemographicDataGetError {

    /**
     * The initialise method has not been called
     */
    INITIALISE_NOT_CALLED,

    /**
     * The user did not give consent for this request to take place
     */
    USER_DID_NOT_CONSENT,

    /**
     * The request was malformed
     */
    MALFORMED_REQUEST

}
