package com.norrilor.serendipity.api.engageability;

/**
 * Acceptable error response values for getting an Engageability
 */
public enum EngageabilityGetError {

    /**
     * The initialise method has not been called
     */
    INITIALISE_NOT_CALLED,

    /**
     * The user did not give consent to retrieve the Engageability
     */
    USER_DID_NOT_CONSENT

}
