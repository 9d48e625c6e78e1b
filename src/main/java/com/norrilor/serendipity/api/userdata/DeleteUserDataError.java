package com.norrilor.serendipity.api.userdata;

/**
 * Delete user data error types.
 */
public enum DeleteUserDataError {

    /**
     * When initialise has not been called.
     */
    INITIALISE_NOT_CALLED,

    /**
     * When there is a network error.
     */
    NETWORK_ERROR,

    /**
     * When the request is malformed.
     */
    MALFORMED_REQUEST
}
