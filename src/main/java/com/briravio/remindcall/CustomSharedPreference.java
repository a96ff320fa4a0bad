/*
 * Reads and writes the app's settings as strings, booleans and ints in the context's default
 * shared preferences. Each getter returns the given default when the key is absent. Each store
 * opens its own editor for a single key and applies it, so the new value is readable at once while
 * the disk write runs in the background.
 */
package com.briravio.remindcall;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, stored in the default shared preferences; each store is written at once.
 */
public class CustomSharedPreference {

    private final SharedPreferences mPreferences;

    public CustomSharedPreference(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getStringFromPreference(String key, String defaultValue) {
        // A key stored earlier as another type makes the typed getters throw ClassCastException
        // rather than return the default.
        return mPreferences.getString(key, defaultValue);
    }

    public boolean getBooleanFromPreference(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    public int getIntFromPreference(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    public void storeStringPreference(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public void storeBooleanPreference(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void storeIntegerPreference(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }
}
