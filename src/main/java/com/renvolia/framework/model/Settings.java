/*
 * Holds settings in a map that load fills from a private SharedPreferences file and that save
 * writes back. Setters and delete change only the map until save is called, and every method is
 * synchronized on the instance.
 */
package com.renvolia.framework.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * A persistent key/value store over a named SharedPreferences file. Values live in memory until
 * save() writes them. Missing keys read as -1, false and null.
 */
public class Settings {

    private final HashMap<String, Object> values = new HashMap<String, Object>();
    private SharedPreferences preferences;

    public synchronized void load(Context context, String storeName) {
        preferences = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
        // Loading replaces everything held in memory, including unsaved changes.
        values.clear();
        values.putAll(preferences.getAll());
    }

    public synchronized void save() {
        // Before load there is no file, so save does nothing.
        if (preferences == null) {
            return;
        }
        // The file is cleared first, so keys removed with delete also disappear from it.
        SharedPreferences.Editor editor = preferences.edit().clear();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else {
                editor.putString(entry.getKey(), (String) value);
            }
        }
        // commit writes to disk synchronously on the calling thread.
        editor.commit();
    }

    public synchronized boolean contains(String key) {
        return values.containsKey(key);
    }

    public synchronized void delete(String key) {
        values.remove(key);
    }

    public synchronized void set(String key, int value) {
        values.put(key, value);
    }

    public synchronized void set(String key, boolean value) {
        values.put(key, value);
    }

    public synchronized void set(String key, String value) {
        values.put(key, value);
    }

    public synchronized int getInt(String key) {
        Object value = values.get(key);
        // A missing key or a non-int value gives -1, so a stored -1 can be told apart only through
        // contains.
        return value instanceof Integer ? (Integer) value : -1;
    }

    public synchronized boolean getBoolean(String key) {
        Object value = values.get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    public synchronized String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }
}
