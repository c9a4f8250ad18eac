/*
 * Holds one request with id, name, image and time, built directly or from a map. The map form
 * fills only the id and time.
 */
package com.quavetia.gondwana.models;

import java.util.Map;

public class Requests {
    public String id;
    public String image;
    public String name;
    public String time;

    public static Requests getInstance(Map<String, Object> doc) {
        return new Requests(doc);
    }

    public Requests(String id, String name, String image, String time) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.time = time;
    }

    public String getId() {
        return this.id;
    }

    public String getImage() {
        return this.image;
    }

    public String getName() {
        return this.name;
    }

    public String getTime() {
        return this.time;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Reads "uid" into id and "timestamp" into time, each only when the key is present; name and
     * image are left null for the caller to set.
     */
    public Requests(Map<String, Object> doc) {
        try {
            if (doc.containsKey("uid")) {
            id = doc.get("uid").toString();
        }
        if (doc.containsKey("timestamp")) {
            time = doc.get("timestamp").toString();
        }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
