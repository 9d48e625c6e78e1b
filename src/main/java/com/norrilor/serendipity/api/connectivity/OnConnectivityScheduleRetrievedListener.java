package com.norrilor.serendipity.api.connectivity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * onSuccess may receive a null schedule, so check it before reading the segment arrays.
 */
public interface OnConnectivityScheduleRetrievedListener {

    /**
     * Called when all is well and the ConnectivitySchedule was retrieved
     */
    void onSuccess(@Nullable ConnectivitySchedule connectivitySchedule);

    /**
     * Called when an error occurs.
     */
    void onError(@NonNull ConnectivityScheduleRetrievedError error, @NonNull String description);

}
