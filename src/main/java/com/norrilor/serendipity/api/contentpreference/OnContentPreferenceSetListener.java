package com.norrilor.serendipity.api.contentpreference;

import androidx.annotation.NonNull;

/**
 * onSuccess carries no payload. Errors include MALFORMED_REQUEST for a malformed request.
 */
public interface OnContentPreferenceSetListener {

    /**
     * Called when the content preferences have been set
     */
    void onSuccess();

    /**
     * Called when an error occurs.
     */
    void onError(@NonNull ContentPreferenceSetError error, @NonNull String description);

}
