package com.quavetia.gondwana.music;

import java.io.Serializable;

/**
 * One audio track found on the device: its file path (data) and its title, album and artist.
 * Stored as JSON by Gson in the player's preferences.
 */
public class Audio implements Serializable {
    public String data;
    public String title;
    public String album;
    public String artist;

    public Audio(String data, String title, String album, String artist) {
        this.data = data;
        this.title = title;
        this.album = album;
        this.artist = artist;
    }

    public String getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }
}
