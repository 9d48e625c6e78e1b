package com.norrilor.serendipity.api.initialise;

/**
 * Initialize error.
 */
public enum InitialiseError {

    /**
     * When user did not consent.
     */
    USER_DID_NOT_CONSENT,

    /**
     * When there is no internet.
     */
    NO_INTERNET,

    /**
     * When the registration is failed.
     */
    REGISTER_FAILED,

    /**
     * When there is an invalid version.
     */
    INVALID_VERSION,

    /**
     * When google play services needs an update to function.
     */
    GOOGLE_PLAY_SERVICES_UPDATE,

    /**
     * When the api limit has reached.
     */
    API_LIMIT_REACHED,

    /**
     * When the request is malformed.
     */
    MALFORMED_REQUEST
}
