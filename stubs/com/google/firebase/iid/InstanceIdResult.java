// Stand-in for Firebase Instance ID: the install's registration token.
package com.google.firebase.iid;

/** Result of FirebaseInstanceId.getInstanceId(). */
public class InstanceIdResult {
    final String token;

    InstanceIdResult(String token) { this.token = token; }
    public String getToken() { return token; }
}
