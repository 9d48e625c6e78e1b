package com.norrilor.serendipity.api.context;

import androidx.annotation.NonNull;

/**
 * onSuccess always receives a non-null CurrentContext.
 */
public interface OnCurrentContextRetrievedListener {

    /**
     * Called when all is well and the current context was retrieved
     */
    void onSuccess(@NonNull CurrentContext currentContext);

    /**
     * Called when an error occurs.
     */
    void onError(@NonNull CurrentContextGetError error, @NonNull String description);

}
