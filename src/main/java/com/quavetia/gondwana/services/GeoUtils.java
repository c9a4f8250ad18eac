/*
 * Turns location results into readable address data and keeps that data both in static fields and
 * in the app's preferences. updateLocatePreference reverse-geocodes the first location in a
 * location-update intent and stores the address text, city, state, area and postal code. The read
 * methods later take these values back from preferences or from the static fields. The interval
 * constants configure the location request built in LocationUpdateHelper.
 */
package com.quavetia.gondwana.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.location.LocationResult;
import com.quavetia.gondwana.helper.PreferenceManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeoUtils {

    /**
     * In milliseconds: 5000 ms is the requested interval, 2500 ms the fastest and 10000 ms the
     * longest batch wait; the smallest displacement is in meters.
     */
    public static final long UPDATE_INTERVAL = 5000;
    public static final long FASTEST_UPDATE_INTERVAL = UPDATE_INTERVAL / 2;
    public static final long MAX_WAIT_TIME = UPDATE_INTERVAL * 2;
    public static final float SMALLEST_DISPLACEMENT = 1.0F;

    /**
     * Holds the last geocoder answer and is reset to null at the start of each update.
     */
    public static List<Address> addresses;

    public static String fullAddress = "";
    public static String cityName = "";
    public static String stateName = "";
    public static float accuracy;

    /**
     * Preferences are read only when the field is null; the field starts as "" and is later set
     * from the geocoder, so the value usually comes from the static field.
     */
    public static String getCityName(Context context) {
        if(cityName == null) {
            cityName = PreferenceManager.getInstance(context).getStringValue("city_name", "");
        }
        return cityName;
    }

    public static String getStateName(Context context) {
        if(stateName == null) {
            stateName = PreferenceManager.getInstance(context).getStringValue("state_name", "");
        }
        return stateName;
    }

    /**
     * Reads both names from preferences on each call. City "Pune" with state "Maharashtra" gives
     * "Pune, Maharashtra", and both empty gives "". With only a state stored, the result is ",
     * Maharashtra", because the separator is added whenever the state is not empty.
     */
    public static String getLocalAddress(Context context) {
        String cityName = PreferenceManager.getInstance(context).
                getStringValue("city_name", "");
        String stateName = PreferenceManager.getInstance(context).
                getStringValue("state_name", "");
        String locality = "";

        if(cityName.length() > 0) {
            locality = cityName;
        }

        if(stateName.length() > 0) {
            locality = locality + ", " + stateName;
        }

        return locality;
    }

    /**
     * Shows the saved locationTextInApp in the view; when nothing was saved, the view keeps its
     * current text. Any exception is printed and swallowed.
     */
    public static void setCurrentAddress(Context context, final TextView currentLocation){

        try {
            String locationTextInApp = PreferenceManager.getInstance(context).getStringValue("locationTextInApp",null);
            if(locationTextInApp != null) {
                currentLocation.setText(locationTextInApp);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @SuppressLint("MissingPermission")
    public static void updateLocatePreference(Context context, Intent intent){

        LocationResult result = LocationResult.extractResult(intent);

        if(result != null){

            // Only the first location of the batch is geocoded.
            Location location = result.getLocations().get(0);

            Geocoder geocoder = new Geocoder(context, Locale.getDefault());

            Address address = null;
            String strAddress = "";
            addresses = null;


            try {
                // Asks for at most one address. An IOException, such as no network or no geocoding
                // service, or coordinates out of range, is logged and leaves addresses null or
                // empty, which the next branch treats as no address.
                addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && addresses.size() != 0) {
                    address = addresses.get(0);
                }
            } catch (IOException e) {
                Log.e("GeoUtilsClass", "error", e);
            } catch (IllegalArgumentException e) {
                Log.e("GeoUtilsClass", "Latitude = " + location.getLatitude() + ", Longitude = " + location.getLongitude(), e);
            }

            // When no address is found, only the address text keys are overwritten with "NO
            // ADDRESS FOUND"; the city, state, area and pin entries keep their earlier values.
            if (addresses == null || addresses.size() == 0) {
                Log.i("GeoUtilsClass", "Error");
                strAddress = "NO ADDRESS FOUND";
            } else {
                // Address lines are joined with no separator: "12 Main Rd" and "Indore" give "12
                // Main RdIndore".
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    strAddress += address.getAddressLine(i);
                }

                cityName = address.getLocality();
                stateName = address.getAdminArea();

                PreferenceManager.getInstance(context).setValue("local_area", address.getAddressLine(0));
                PreferenceManager.getInstance(context).setValue("city_name", cityName);
                PreferenceManager.getInstance(context).setValue("state_name", stateName);
                PreferenceManager.getInstance(context).setValue("pin_code", address.getPostalCode());
            }

            // addressFragments and locationTextInApp get the same text; setCurrentAddress later
            // reads locationTextInApp.
            fullAddress = strAddress;
            PreferenceManager.getInstance(context).setValue("addressFragments", strAddress);

            PreferenceManager.getInstance(context).setValue("locationTextInApp", fullAddress);

        }
    }
}
