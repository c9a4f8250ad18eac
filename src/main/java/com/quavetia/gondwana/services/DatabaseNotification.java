/*
 * Holds one notification record read from a map: text fields, a numeric timestamp and a map of
 * extra string data. The constructor, or getInstance which only forwards to it, turns each entry
 * into a string with toString, so values that are not strings take their string form. The getters
 * and setters then just read and replace the fields.
 */
package com.quavetia.gondwana.services;

import java.util.HashMap;
import java.util.Map;

public class DatabaseNotification {

    public String title, body, image, activity, fragment;
    public Long timestamp;
    public HashMap<String, String> data;

    /**
     * value must be a Map with title, body, image, activity, fragment and timestamp. A missing key
     * throws NullPointerException. A timestamp that is not a whole number throws
     * NumberFormatException.
     */
    public DatabaseNotification(Object value) {
        Map notification = (Map) value;
        this.title = notification.get("title").toString();
        this.body = notification.get("body").toString();
        this.image = notification.get("image").toString();
        this.activity = notification.get("activity").toString();
        this.fragment = notification.get("fragment").toString();
        this.timestamp = Long.parseLong(notification.get("timestamp").toString());
        // Unchecked cast: a missing "data" entry leaves data null, and values that are not strings
        // are only noticed later, when they are read as strings.
        this.data = (HashMap<String, String>) notification.get("data");
    }

    /**
     * Same as calling the constructor, and gives a new object on every call.
     */
    public static DatabaseNotification getInstance(Object value) {
        return new DatabaseNotification(value);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getFragment() {
        return fragment;
    }

    public void setFragment(String fragment) {
        this.fragment = fragment;
    }

    public HashMap<String, String> getData() {
        return data;
    }

    public void setData(HashMap<String, String> data) {
        this.data = data;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
