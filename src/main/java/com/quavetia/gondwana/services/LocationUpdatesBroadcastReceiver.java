/*
 * Receives batched location updates on newer Android versions. It saves the raw location list as
 * text in the default shared preferences, then passes the intent to GeoUtils, which geocodes it
 * and stores the address. Intents with another action or with no location result are ignored.
 */
package com.quavetia.gondwana.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.android.gms.location.LocationResult;

public class LocationUpdatesBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_PROCESS_UPDATES =
            "com.quavetia.gondwana.services.action.PROCESS_UPDATES";
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent != null) {
            final String action = intent.getAction();
            if(ACTION_PROCESS_UPDATES.equals(action)) {
                LocationResult result = LocationResult.extractResult(intent);
                if(result != null) {
                    // The list's toString form of the locations, overwritten on each update.
                    String locationResult = result.getLocations().toString();
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putString("gondwana_location_update_result", locationResult)
                            .apply();
                    GeoUtils.updateLocatePreference(context, intent);
                }
            }
        }
    }
}
