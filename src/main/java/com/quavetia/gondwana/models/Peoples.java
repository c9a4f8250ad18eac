/*
 * Holds one person's profile as strings, built from a Firestore document change or a map. Both
 * paths fill only the fields whose keys are present, but fall back to "Anonymous" for a missing
 * name and "Not Set" for a missing city. The two paths differ in where the id comes from and in
 * whether joinDate is filled.
 */
package com.quavetia.gondwana.models;

import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.Date;
import java.util.Map;

public class Peoples {
    public String city;
    public String id;
    public String image;
    /**
     * Set only by the document-change constructor, as the creation time of this object in
     * milliseconds; the map constructor leaves it null.
     */
    public String joinDate;
    public String name;
    public String quote;
    public String thumb;

    public static Peoples getInstance(DocumentChange document) {
        return new Peoples(document);
    }

    public String getCity() {
        return this.city;
    }

    public String getId() {
        return this.id;
    }

    public String getImage() {
        return this.image;
    }

    public String getJoinDate() {
        return this.joinDate;
    }

    public String getName() {
        return this.name;
    }

    public String getQuote() {
        return this.quote;
    }

    public String getThumb() {
        return this.thumb;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setJoinDate(String joinDate) {
        this.joinDate = joinDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    /**
     * The id is the document's own id, not a field. Each optional field is read only if the
     * document contains it.
     */
    public Peoples(DocumentChange document) {
        try {
            DocumentSnapshot snapshot = document.getDocument();
            this.id = snapshot.getId();
            if (snapshot.contains("name")) {
                this.name = snapshot.getString("name");
            } else {
                this.name = "Anonymous";
            }
            if (snapshot.contains("image")) {
                this.image = snapshot.getString("image");
            }
            if (snapshot.contains("thumb")) {
                this.thumb = snapshot.getString("thumb");
            }
            if (snapshot.contains("quote")) {
                this.quote = snapshot.getString("quote");
            }
            // Uses the current time rather than any document field, e.g. an object built at epoch
            // millisecond 1000 stores "1000", so it changes each time the object is rebuilt.
            this.joinDate = String.valueOf(new Date().getTime());
            if (snapshot.contains("city")) {
                this.city = snapshot.getString("city");
            } else {
                this.city = "Not Set";
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static Peoples getInstance(Map<String, Object> document) {
        return new Peoples(document);
    }

    /**
     * The id comes from the "uid" key. A key mapped to null throws on toString, so that field and
     * the later ones stay null, and the "Not Set" city fallback is then skipped as well.
     */
    public Peoples(Map<String, Object> document) {
        try {
            if (document.containsKey("uid"))
                this.id = document.get("uid").toString();
            if (document.containsKey("name")) {
                this.name = document.get("name").toString();
            } else {
                this.name = "Anonymous";
            }
            if (document.containsKey("image")) {
                this.image = document.get("image").toString();
            }
            if (document.containsKey("thumb")) {
                this.thumb = document.get("thumb").toString();
            }
            if (document.containsKey("quote")) {
                this.quote = document.get("quote").toString();
            }
            if (document.containsKey("city")) {
                this.city = document.get("city").toString();
            } else
                this.city = "Not Set";
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
