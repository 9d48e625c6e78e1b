package com.norrilor.serendipity.api.consumption;

import androidx.annotation.NonNull;

/**
 * onSuccess carries no payload. Failures arrive with a ConsumptionEventNotifyError and a
 * description.
 */
public interface OnConsumptionEventNotifyListener {

    /**
     * Called when the consumption event has been notified
     */
    void onSuccess();

    /**
     * Called when an error occurs.
     */
    void onError(@NonNull ConsumptionEventNotifyError error, @NonNull String description);

}
