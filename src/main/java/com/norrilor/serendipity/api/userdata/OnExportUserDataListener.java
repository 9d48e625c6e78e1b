package com.norrilor.serendipity.api.userdata;

import androidx.annotation.NonNull;

/**
 * The callback for user data export result.
 */
public interface OnExportUserDataListener {

    /**
     * Callback on user data export success.
     */
    void onSuccess(@NonNull String data);

    /**
     * Callback on user data export error.
     *
     * @param error   The error type.
     * @param message The error message.
     */
    void onError(@NonNull ExportUserDataError error, @NonNull String message);
}
