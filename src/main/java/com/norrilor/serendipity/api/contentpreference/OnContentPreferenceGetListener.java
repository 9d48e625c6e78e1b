package com.norrilor.serendipity.api.contentpreference;

import androidx.annotation.NonNull;

import org.json.JSONArray;

/**
 * onSuccess always gets a non-null JSONArray, unlike the nullable demographic and schedule
 * results.
 */
public interface OnContentPreferenceGetListener {

    /**
     * Called when all is well and the content preferences were retrieved
     */
    void onSuccess(@NonNull JSONArray contentPreferences);

    /**
     * Called when an error occurs.
     */
    void onError(@NonNull ContentPreferenceGetError error, @NonNull String description);

}
