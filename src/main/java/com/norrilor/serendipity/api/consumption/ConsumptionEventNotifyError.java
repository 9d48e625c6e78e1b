package com.norrilor.serendipity.api.consumption;

/**
 * Acceptable error response values for notifying a consumption event
 */
public enum ConsumptionEventNotifyError {

    /**
     * The initialise method has not been called
     */
    INITIALISE_NOT_CALLED,

    /**
     * The user did not give consent for this request to take place
     */
    USER_DID_NOT_CONSENT

}
