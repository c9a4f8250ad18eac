// Stand-in for Firebase Authentication: outcome of a sign-in or link.
package com.google.firebase.auth;

/** The user a sign-in or link was made for. */
public class AuthResult {
    final FirebaseUser user;

    AuthResult(FirebaseUser user) { this.user = user; }
    public FirebaseUser getUser() { return user; }
}
