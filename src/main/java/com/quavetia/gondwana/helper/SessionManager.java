/*
 * Keeps whether the user is logged in as one boolean, in a private preferences file separate from
 * the app's settings; getInstance shares one instance per application context.
 */
package com.quavetia.gondwana.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the login flag in its own preferences file, so every instance (and a restarted app) sees
 * the same state.
 */
public class SessionManager {
    public static final String PREF_NAME = "gondwana_session";
    public static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    public static SessionManager instance;

    public final Context context;
    public final SharedPreferences preferences;

    public SessionManager(Context context) {
        // Only the application context is kept, so the instance does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.preferences = this.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SessionManager getInstance(Context context) {
        // The check uses the application context, which the constructor also keeps, so every
        // activity of the same app gets the same instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SessionManager(context);
        }
        return instance;
    }

    public void setLogin(boolean isLoggedIn) {
        preferences.edit().putBoolean(KEY_IS_LOGGED_IN, isLoggedIn).apply();
    }

    public boolean isLoggedIn() {
        // A missing key, as on a fresh install, reads as logged out.
        return preferences.getBoolean(KEY_IS_LOGGED_IN, false);
    }
}
