// Stand-in for Firebase Authentication: outcome of a sign-in or link.
package com.google.firebase.auth;

/** A sign-in or link that succeeded (the app reads only the task's success). */
public class AuthResult {
    /**
     * Empty in this stub, unlike Firebase's AuthResult, which also gives the signed-in user
     * through getUser.
     */
    AuthResult() { }
}
