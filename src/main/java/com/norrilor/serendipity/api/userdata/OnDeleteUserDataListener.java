package com.norrilor.serendipity.api.userdata;

import androidx.annotation.NonNull;

/**
 * The callback for user data delete request result.
 */
public interface OnDeleteUserDataListener {

    /**
     * Callback on user data delete request success.
     */
    void onSuccess();

    /**
     * Callback on user data delete request error.
     *
     * @param error   The error type.
     * @param message The error message.
     */
    void onError(@NonNull DeleteUserDataError error, @NonNull String message);
}
