package com.norrilor.serendipity.api.connectivity;

/**
 * Acceptable error response values for getting a ConnectivitySchedule
 */
public enum ConnectivityScheduleRetrievedError {

    /**
     * The initialise method has not been called
     */
    INITIALISE_NOT_CALLED,

    /**
     * The user did not give consent to retrieve the connectivity schedule
     */
    USER_DID_NOT_CONSENT

}
