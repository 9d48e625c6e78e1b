package com.norrilor.serendipity.api.context;

/**
 * Acceptable error response values for getting the CurrentContext
 */
public enum CurrentContextGetError {

    /**
     * The initialise method has not been called
     */
    INITIALISE_NOT_CALLED,

    /**
     * The user did not give consent to retrieve the CurrentContext
     */
    USER_DID_NOT_CONSENT

}
