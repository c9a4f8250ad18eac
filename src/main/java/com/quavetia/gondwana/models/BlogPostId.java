/*
 * Base type that attaches a post id to a model object without mapping it as a Firestore field.
 */
package com.quavetia.gondwana.models;

import androidx.annotation.NonNull;

import com.google.firebase.firestore.Exclude;

public class BlogPostId {

    @Exclude
    public String BlogPostId;

    /**
     * Stores the id and returns this object cast to the caller's subtype, so a call can be chained
     * onto a new object.
     */
    public <T extends BlogPostId> T withId(@NonNull final String postId){
        this.BlogPostId=postId;
        return (T)this;
    }
}
