// Stand-in for Firebase Authentication: Facebook credentials.
package com.google.firebase.auth;

/** Makes credentials from a Facebook login. */
public class FacebookAuthProvider {
    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", accessToken);
    }
}
