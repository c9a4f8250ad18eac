/*
 * Holds one alert as strings, filled either field by field or from a key-value map. In the map
 * form each field is read only when its key is present and is converted with toString, so missing
 * keys leave that field null. getInstance is just a named shortcut for the map constructor.
 */
package com.quavetia.gondwana.models;

import java.util.Map;

public class Alerts {
    public String activity;
    public String fragment;
    public String message;
    public String key;
    public String value;
    public String dateTime;

    public static Alerts getInstance(Map<String, Object> data) {
        return new Alerts(data);
    }

    public String getActivity() {
        return activity;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getFragment() {
        return fragment;
    }

    public String getKey() {
        return key;
    }

    public String getMessage() {
        return message;
    }

    public String getValue() {
        return value;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setFragment(String fragment) {
        this.fragment = fragment;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Alerts(String activity, String fragment, String message, String key, String value, String dateTime) {
        this.activity = activity;
        this.fragment = fragment;
        this.message = message;
        this.key = key;
        this.value = value;
        this.dateTime = dateTime;
    }

    /**
     * Map keys differ from field names: "key_name" fills key, "key_value" fills value and
     * "timestamp" fills dateTime, whatever type the timestamp object has.
     */
    public Alerts(Map<String, Object> data) {
        try {
            if (data.containsKey("activity")) {
                activity = data.get("activity").toString();
            }
            if (data.containsKey("fragment")) {
                fragment = data.get("fragment").toString();
            }
            if (data.containsKey("message")) {
                message = data.get("message").toString();
            }
            if (data.containsKey("key_name")) {
                key = data.get("key_name").toString();
            }
            if (data.containsKey("key_value")) {
                value = data.get("key_value").toString();
            }
            if (data.containsKey("timestamp")) {
                dateTime = data.get("timestamp").toString();
            }

        } catch (NullPointerException e) {
            // A key that is present but mapped to null throws on toString; that field and every
            // field read after it stay null, while earlier fields keep their values.
            e.printStackTrace();
        }
    }
}
