package com.renvolia.framework.model.okhttp3;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvolia.framework.controller.MainApplication;

/**
 * Settings shared by the framework's feeds: the HTTP basic credentials of the config, language and
 * web-link feeds, kept in the "SharedSettings" store. Unset credentials read as null, and a feed
 * then sends none.
 */
public class SharedSettingsManager {

    private static SharedSettingsManager instance;

    public static synchronized SharedSettingsManager getInstance() {
        if (instance == null) {
            instance = new SharedSettingsManager();
        }
        return instance;
    }

    private SharedPreferences preferences() {
        return MainApplication.getInstance().getSharedPreferences("SharedSettings", Context.MODE_PRIVATE);
    }

    public String getConfigUsername() {
        return preferences().getString("configUsername", null);
    }

    public String getConfigPassword() {
        return preferences().getString("configPassword", null);
    }
}
