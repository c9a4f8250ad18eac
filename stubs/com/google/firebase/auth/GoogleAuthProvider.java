// Stand-in for Firebase Authentication: Google credentials.
package com.google.firebase.auth;

/** Makes credentials from a Google sign-in. */
public class GoogleAuthProvider {
    /** The ID token is used when given, otherwise the access token. */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com", idToken != null && !idToken.isEmpty() ? idToken : accessToken);
    }
}
