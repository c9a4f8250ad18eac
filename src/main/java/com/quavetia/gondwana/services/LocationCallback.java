/*
 * Callback pair that reports the success or failure of a location step as a key and a message.
 */
package com.quavetia.gondwana.services;

public interface LocationCallback {
    void onLocationSuccess(String key, String message);
    void onLocationFailure(String key, String message);
}
