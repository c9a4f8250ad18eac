/*
 * Stores app settings as strings in one private preferences file and converts them on read.
 * getInstance hands out one shared instance per application context. Every write goes through
 * apply, so it returns before the value reaches disk, yet later reads in the same process already
 * see it. The login flag lives in a separate file, so clear leaves it untouched.
 */
package com.quavetia.gondwana.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preferences (one private SharedPreferences file). Every value is kept as text, so
 * a key written with setValue(String, String) can also be read back with getBooleanValue or
 * getIntValue, and the other way round.
 */
public class PreferenceManager {
    public static final String PREF_NAME = "gondwana_prefs";
    public static PreferenceManager instance;

    public final Context context;
    public final SharedPreferences preferences;

    public PreferenceManager(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One instance per application context; any context may be passed.
     */
    public static synchronized PreferenceManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // The stored context is compared by identity; a different application context replaces the
        // instance.
        if (instance == null || instance.context != app) {
            instance = new PreferenceManager(app);
        }
        return instance;
    }

    /**
     * A null value removes the key, so later reads give their default.
     */
    public void setValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void setValue(String key, boolean value) {
        // Stored as the text "true" or "false", which getBooleanValue parses back.
        preferences.edit().putString(key, String.valueOf(value)).apply();
    }

    public String getStringValue(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public int getIntValue(String key, int defaultValue) {
        String value = preferences.getString(key, null);
        // For example, a stored "42" gives 42, while a stored "abc" makes Integer.parseInt throw
        // NumberFormatException.
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    /**
     * Only "true" (any case) reads as true.
     */
    public boolean getBooleanValue(String key, boolean defaultValue) {
        String value = preferences.getString(key, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    /**
     * Removes every stored value (used on logout).
     */
    public void clear() {
        preferences.edit().clear().apply();
    }
}
