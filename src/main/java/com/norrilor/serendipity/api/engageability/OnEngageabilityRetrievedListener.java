package com.norrilor.serendipity.api.engageability;

import androidx.annotation.NonNull;

/**
 * onSuccess gets a non-null Engageability. Its level may still be DEFAULT_ENGAGEABILITY.
 */
public interface OnEngageabilityRetrievedListener {

    /**
     * Called when all is well and the engageability was retrieved
     */
    void onSuccess(@NonNull Engageability engageability);

    /**
     * Called when an error occurs.
     */
    void onError(@NonNull EngageabilityGetError error, @NonNull String description);

}
