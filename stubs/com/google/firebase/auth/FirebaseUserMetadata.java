// Stand-in for Firebase Authentication: account dates.
package com.google.firebase.auth;

/** When the account was made. */
public class FirebaseUserMetadata {
    final long creationTimestamp;

    FirebaseUserMetadata(long creationTimestamp) { this.creationTimestamp = creationTimestamp; }
    /** Epoch milliseconds. */
    public long getCreationTimestamp() { return creationTimestamp; }
}
