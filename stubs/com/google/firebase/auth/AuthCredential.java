// Stand-in for Firebase Authentication: a sign-in provider's token.
package com.google.firebase.auth;

/** A provider id ("google.com", "facebook.com") with the token that provider issued. */
public class AuthCredential {
    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    public String getProvider() { return provider; }
}
