/*
 * Holds one comment: author uid, text and time, built either directly or from a Firestore document
 * change.
 */
package com.quavetia.gondwana.models;

import com.google.firebase.firestore.DocumentChange;

import java.util.Date;

public class Comments {
    public String uid;
    public String message;
    public Date timestamp;

    public static Comments getInstance(DocumentChange doc) {
        return new Comments(doc);
    }

    public String getMessage() {
        return message;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getUid() {
        return uid;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Comments(String message, String uid, Date timestamp) {
        this.message = message;
        this.uid = uid;
        this.timestamp = timestamp;
    }

    /**
     * The text comes from the document's "comment" field. Any failure while reading, such as a
     * missing field making toString throw, sets timestamp to the current time, and fields not yet
     * reached stay null.
     */
    public Comments(DocumentChange doc) {
        try {
            this.message = doc.getDocument().get("comment").toString();
            this.uid = doc.getDocument().get("uid").toString();
            this.timestamp = doc.getDocument().getDate("timestamp");
        } catch (Exception e) {
            e.printStackTrace();
            this.timestamp = new Date();
        }

    }
}
