/*
 * Changes the locale used for resource lookups, through a helper that holds one context;
 * getInstance builds a fresh helper on each call, so no state is shared between calls.
 */
package com.quavetia.gondwana.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Switches the language of the app's resources (e.g. "hi" or "en").
 */
public class LocaleHelper {
    public final Context context;

    public LocaleHelper(Context context) {
        this.context = context;
    }

    public static LocaleHelper getInstance(Context context) {
        return new LocaleHelper(context);
    }

    /**
     * Makes lang the default locale and applies it to the resources of the given context.
     */
    public void setLocale(String lang) {
        Locale locale = new Locale(lang);
        // This also changes the process-wide default locale, which date and number formatting
        // without an explicit locale then follow.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // A copy is edited, so the resources' current configuration stays unchanged until the
        // update below applies the new one.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
