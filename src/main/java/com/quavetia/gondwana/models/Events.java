/*
 * Holds one event as strings, built from a Firestore document's id and data map. Every field is
 * read with toString, so the timestamp is kept as the text form of whatever object the document
 * holds. It extends EventsId, which adds a withId helper.
 */
package com.quavetia.gondwana.models;

import com.google.firebase.firestore.DocumentChange;

import java.util.Map;

public class Events extends EventsId {
    public String addedBy;
    public String eventDesc;
    /**
     * This field hides the inherited EventsId.eventId: withId writes the inherited one, while the
     * constructor and getEventId use this one.
     */
    public String eventId;
    public String eventName;
    public String eventPlace;
    public String eventTime;
    public String imageThumb;
    public String imageUrl;
    public String timestamp;

    /**
     * Passes the document id separately from its data, since the id is not one of the data fields.
     */
    public static Events getInstance(DocumentChange doc) {
        return new Events(doc.getDocument().getId(),doc.getDocument().getData());
    }

    public String getAddedBy() {
        return addedBy;
    }

    public String getEventDesc() {
        return eventDesc;
    }

    public String getEventId() {
        return eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventPlace() {
        return eventPlace;
    }

    public String getEventTime() {
        return eventTime;
    }

    public String getImageThumb() {
        return imageThumb;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setAddedBy(String addedBy) {
        this.addedBy = addedBy;
    }

    public void setEventDesc(String eventDesc) {
        this.eventDesc = eventDesc;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setEventPlace(String eventPlace) {
        this.eventPlace = eventPlace;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public void setImageThumb(String imageThumb) {
        this.imageThumb = imageThumb;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The id is stored before anything can fail. The keys are then read in order with no presence
     * check, so the first missing or null key throws, leaving it and all later fields null; e.g. a
     * map without "event_desc" keeps eventId, imageUrl and eventName only. The "author" key fills
     * addedBy.
     */
    public Events(String eventId, Map<String, Object> doc) {
        try {
            this.eventId = eventId;
            this.imageUrl = doc.get("image_url").toString();
            this.eventName = doc.get("event_name").toString();
            this.eventDesc = doc.get("event_desc").toString();
            this.imageThumb = doc.get("image_thumb").toString();
            this.eventTime = doc.get("event_time").toString();
            this.eventPlace = doc.get("event_place").toString();
            this.addedBy = doc.get("author").toString();
            this.timestamp= doc.get("timestamp").toString();
        }catch(NullPointerException e){
            e.printStackTrace();
        }
    }
}
