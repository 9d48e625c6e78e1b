package com.norrilor.serendipity.api.demographic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * onSuccess may pass null, so check it before reading ages or gender.
 */
public interface OnDemographicDataGetListener {

    /**
     * Called when all is well and the DemographicData was retrieved
     */
    void onSuccess(@Nullable DemographicData demographicData);

    /**
     * Called when an error occurs.
     */
    void onError(@NonNull DemographicDataGetError error, @NonNull String description);

}
