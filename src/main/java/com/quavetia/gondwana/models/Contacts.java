/*
 * Holds one contact with id, name, quote and image, filled directly, from a Firestore document
 * change or from a map. The two non-direct sources use different keys for the id and image, so
 * each getInstance overload must match the shape of its input.
 */
package com.quavetia.gondwana.models;

import com.google.firebase.firestore.DocumentChange;

import java.util.Map;

public class Contacts {
    public String id;
    public String name;
    public String quote;
    public String image;

    public Contacts(String id, String name, String quote, String image) {
        this.id = id;
        this.name = name;
        this.quote = quote;
        this.image = image;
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

    public String getQuote() {
        return this.quote;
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

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public static Contacts getInstance(DocumentChange doc) {
        return new Contacts(doc);
    }

    /**
     * The id is the document's own id, not a field, and the image comes from the "image_thumb"
     * field.
     */
    public Contacts(DocumentChange doc) {
        try {
            this.id = doc.getDocument().getId();
            this.name = doc.getDocument().getString("name");
            this.quote = doc.getDocument().getString("quote");
            this.image = doc.getDocument().getString("image_thumb");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static Contacts getInstance(Map<String, Object> doc) {
        return new Contacts(doc);
    }

    /**
     * Here the id comes from the "uid" key and the image from "thumb"; each field is set only when
     * its key is present.
     */
    public Contacts(Map<String, Object> doc) {
        try {
            if (doc.containsKey("uid")) {
            id = doc.get("uid").toString();
        }
        if (doc.containsKey("name")) {
            name = doc.get("name").toString();
        }
        if (doc.containsKey("quote")) {
            quote = doc.get("quote").toString();
        }
        // A key mapped to null throws on toString and the exception is dropped without logging,
        // leaving that field and the later ones null.
        if (doc.containsKey("thumb")) {
            image = doc.get("thumb").toString();
        }
        } catch (NullPointerException e) {
        }
    }
}
