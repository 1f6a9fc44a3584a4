/*
 * Thin wrapper over one private SharedPreferences file named settings, with typed get and put
 * calls by key. Each write opens its own editor and uses apply, so readers see the change at once
 * while it is saved to disk in the background. A get on a missing key returns the default passed
 * in.
 */
package com.zalvitro.audioedit.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and login data, all in one preferences file.
 */
public class SharedPreferencesSettings {

    public static final String PREFS_NAME = "settings";

    public SharedPreferences preferences;

    public SharedPreferencesSettings(Context context) {
        // Instances built from any Context of the app share this same file.
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * After removal, the getters return their default value for this key.
     */
    public void remove2(String key) {
        preferences.edit().remove(key).apply();
    }
}
