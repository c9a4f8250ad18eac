/*
 * Base type that attaches an event id to a model object, keeping it out of Firestore field
 * mapping.
 */
package com.quavetia.gondwana.models;

import androidx.annotation.NonNull;

import com.google.firebase.firestore.Exclude;

public class EventsId {
    @Exclude
    public String eventId;

    /**
     * Sets the id and returns this object typed as the caller's subtype, so it can be chained
     * after construction.
     */
    public <T extends EventsId> T withId(@NonNull final String eventId){
        this.eventId=eventId;
        return (T)this;
    }
}
