/*
 * Starts and stops background location updates through the fused location provider and delivers
 * them to a PendingIntent. One shared instance is kept in a static field. The status string passed
 * to changeStatusAfterGetLastLocation chooses between requesting updates, using the GeoUtils
 * intervals, and removing them. The on/off state is saved in preferences under
 * RequestingLocationUpdates, and stopping also clears the notification that AppNotifier posts.
 * getPendingIntent picks a broadcast receiver or an intent service as the target, depending on the
 * Android version.
 */
package com.quavetia.gondwana.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.quavetia.gondwana.helper.PreferenceManager;

public class LocationUpdateHelper {

    public final String tag = LocationUpdateHelper.class.getSimpleName();

    public FusedLocationProviderClient fusedLocationClient;
    /**
     * Set by every constructor call, so a helper created directly replaces the one that
     * getInstance returns.
     */
    public static LocationUpdateHelper instance = null;

    public Context context;

    public LocationUpdateHelper(Context context) {
        this.context = context;

        instance = this;

        LocationServices.getSettingsClient(this.context);

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this.context);

        LocationServices.getSettingsClient(this.context);
    }

    /**
     * Synchronized so that two threads cannot both see null and create two helpers; the context
     * passed on the first call is kept for all later calls.
     */
    public static synchronized LocationUpdateHelper getInstance(Context context) {
        if(instance == null) {
            instance = new LocationUpdateHelper(context);
        }
        return instance;
    }


    /**
     * "1" starts updates and "0" stops them, ignoring case; any other value does nothing. Pass the
     * same PendingIntent in both cases, because removal only cancels updates delivered to a
     * matching intent.
     */
    public void changeStatusAfterGetLastLocation(String status, PendingIntent pendingIntent){

        if (status.equalsIgnoreCase("1")) {
            Toast.makeText(context, "Location Updates Started!", Toast.LENGTH_LONG).show();

            // The request takes its intervals and smallest displacement from GeoUtils.
            LocationRequest locationRequest = LocationRequest.create()
                    .setInterval(GeoUtils.UPDATE_INTERVAL)
                    .setFastestInterval(GeoUtils.FASTEST_UPDATE_INTERVAL)
                    .setMaxWaitTime(GeoUtils.MAX_WAIT_TIME)
                    .setSmallestDisplacement(GeoUtils.SMALLEST_DISPLACEMENT);
            fusedLocationClient.requestLocationUpdates(locationRequest, pendingIntent);
            PreferenceManager.getInstance(context).setValue("RequestingLocationUpdates", true);

        } else if (status.equalsIgnoreCase("0") ) {

            PreferenceManager.getInstance(context).setValue("RequestingLocationUpdates", false);
            fusedLocationClient.removeLocationUpdates(pendingIntent);


            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Same tag and id that AppNotifier posts under.
            notificationManager.cancel("GondwanaAppNotifier",0);

            Toast.makeText(context, "Location Updates Stopped!", Toast.LENGTH_LONG).show();
            getPendingIntent();

        }

    }

    /**
     * Both targets use request code 0 and FLAG_UPDATE_CURRENT, so repeated calls give matching
     * PendingIntents, and a later stop finds the intent that the start used. Above Android 7.0 (N)
     * a broadcast receiver is chosen; at 7.0 or below, the intent service. Uses instance's
     * context, so instance must already be set.
     */
    public PendingIntent getPendingIntent(){

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                Log.d("API greater than Nougat", "Selected Broadcast Receiver");
                Intent intent = new Intent(instance.context, LocationUpdatesBroadcastReceiver.class);
                intent.setAction(LocationUpdatesBroadcastReceiver.ACTION_PROCESS_UPDATES);
                return PendingIntent.getBroadcast(instance.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                Log.d("API below Nougat", "Selected Intent Service");
                Intent intent = new Intent(instance.context, LocationUpdatesIntentService.class);
                // The service compares against its own ACTION_PROCESS_UPDATES, which holds the
                // same string as the receiver's constant.
                intent.setAction(LocationUpdatesBroadcastReceiver.ACTION_PROCESS_UPDATES);
                return PendingIntent.getService(instance.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
    }

}
