/*
 * Handles location updates on older Android versions and does the same work as
 * LocationUpdatesBroadcastReceiver, but on the service's worker thread. It saves the location list
 * as text in the default preferences and hands the intent to GeoUtils for geocoding. IntentService
 * handles one intent at a time and stops itself when its queue is empty.
 */
package com.quavetia.gondwana.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.location.LocationResult;

import java.util.List;

public class LocationUpdatesIntentService extends IntentService {

    public static final String TAG = LocationUpdatesIntentService.class.getSimpleName();

    /**
     * Must equal the action that LocationUpdateHelper sets, which it takes from the receiver's
     * constant holding the same string.
     */
    public static final String ACTION_PROCESS_UPDATES =
            "com.quavetia.gondwana.services.action.PROCESS_UPDATES";

    public LocationUpdatesIntentService() {
        super(TAG);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_PROCESS_UPDATES.equals(action)) {
                final LocationResult result = LocationResult.extractResult(intent);
                if (result != null) {
                    final List<Location> locations = result.getLocations();
                    String locationResult = locations.toString();
                    Context context = getApplicationContext();
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putString("gondwana_location_update_result", locationResult)
                            .apply();
                    GeoUtils.updateLocatePreference(getApplicationContext(), intent);
                    Log.i(TAG, locations.toString());
                }
            }
            // Logged for every non-null intent, including intents already handled above.
            Log.d("update loc", "unknown update geo");
        }
    }

}
