/*
 * Holds one feed post built from a Firestore document change or from explicit values. Identity
 * rests on feedId, the document id, which drives equals and hashCode so lists of feeds can find a
 * post that arrives again. It also inherits the separate BlogPostId field and withId helper.
 */
package com.quavetia.gondwana.models;

import com.google.firebase.firestore.DocumentChange;

import java.util.Date;

public class Feeds extends BlogPostId{
    public String author;
    public String feedId;
    public String feedImage;
    public String feedText;
    public String feedThumb;
    public Date timestamp;

    public static Feeds getInstance(DocumentChange doc) {
        return new Feeds(doc);
    }

    public String getAuthor() {
        return author;
    }

    public String getFeedId() {
        return feedId;
    }

    public String getFeedImage() {
        return feedImage;
    }

    public String getFeedText() {
        return feedText;
    }

    public String getFeedThumb() {
        return feedThumb;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public void setFeedImage(String feedImage) {
        this.feedImage = feedImage;
    }

    public void setFeedText(String feedText) {
        this.feedText = feedText;
    }

    public void setFeedThumb(String feedThumb) {
        this.feedThumb = feedThumb;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Builds a post without a feedId, so it is equal only to itself and hashes to zero.
     */
    public Feeds(String author, String feedImage, String feedText, String feedThumb, Date timestamp) {
        this.author = author;
        this.feedImage = feedImage;
        this.feedText = feedText;
        this.feedThumb = feedThumb;
        this.timestamp = timestamp;
    }

    /**
     * feedId is the document's own id. The rest are read by field name, with "image_url",
     * "image_thumb" and "feed_text" mapping to feedImage, feedThumb and feedText, and the
     * timestamp read as a date.
     */
    public Feeds(DocumentChange doc) {
        try {
            this.feedId = doc.getDocument().getId();
            this.author = doc.getDocument().getString("author");
            this.feedImage = doc.getDocument().getString("image_url");
            this.feedThumb = doc.getDocument().getString("image_thumb");
            this.feedText = doc.getDocument().getString("feed_text");
            this.timestamp = doc.getDocument().getDate("timestamp");
        }catch(NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Two feeds are equal when they carry the same non-null feedId (the document id), so a
     * re-delivered document is found by List.contains.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Feeds)) return false;
        return feedId != null && feedId.equals(((Feeds) o).feedId);
    }

    @Override
    public int hashCode() {
        // A null id hashes to zero, which keeps equal objects with equal hashes since id-less
        // feeds are equal only to themselves.
        return feedId != null ? feedId.hashCode() : 0;
    }
}
