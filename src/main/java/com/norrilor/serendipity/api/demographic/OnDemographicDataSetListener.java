package com.norrilor.serendipity.api.demographic;

import androidx.annotation.NonNull;

/**
 * onSuccess has no payload. Errors arrive as a DemographicDataSetError, including
 * MALFORMED_REQUEST.
 */
public interface OnDemographicDataSetListener {

    /**
     * Called when the demographic data has been set
     */
    void onSuccess();

    /**
     * Called when an error occurs.
     */
    void onError(@NonNull DemographicDataSetError error, @NonNull String description);

}
