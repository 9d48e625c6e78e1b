package com.norrilor.serendipity.api.initialise;

import androidx.annotation.NonNull;

/**
 * The callback for Serendipity SDK initialization. This call back will be triggered to inform #Initialise
 * success or failure.
 */
public interface OnInitialiseListener {

    /**
     * Callback on initialization success.
     */
    void onSuccess();

    /**
     * Callback on initialization error.
     *
     * @param error   The error type.
     * @param message The error message.
     */
    void onError(@NonNull InitialiseError error, @NonNull String message);
}
