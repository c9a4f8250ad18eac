/*
 * Holds one track's file path and title as a plain value object.
 */
package com.quavetia.gondwana.music;

/**
 * One audio track found on the device: its file path (data) and its title.
 * Stored as JSON by Gson in the player's preferences.
 */
public class Audio {
    /**
     * Gson uses the field names as JSON keys, so after a rename, lists stored earlier load with
     * these fields null.
     */
    public String data;
    public String title;

    public Audio(String data, String title) {
        this.data = data;
        this.title = title;
    }

    public String getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }
}
