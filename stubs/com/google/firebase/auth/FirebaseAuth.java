// Stand-in for Firebase Authentication: accounts made from provider tokens, kept for the process.
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Signs in with a provider credential: the account for the token's subject is made or reused (for
 * a JWT-shaped Google ID token the claims sub, email, name, picture are used). The signed-in user is
 * kept until signOut.
 */
public class FirebaseAuth {
    static final FirebaseAuth INSTANCE = new FirebaseAuth();
    static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /** Accounts by "provider:subject". */
    final Map<String, FirebaseUser> users = new HashMap<>();
    /**
     * This is held only in memory, so it is lost when the process ends, whereas Firebase keeps the
     * signed-in user across app restarts.
     */
    FirebaseUser currentUser;

    public static FirebaseAuth getInstance() { return INSTANCE; }
    public synchronized FirebaseUser getCurrentUser() { return currentUser; }
    public synchronized void signOut() { currentUser = null; }

    /** Succeeds for a non-empty token and signs that token's account in. */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // Any non-empty token is accepted here without a check of its signature or expiry, and the
        // task is already complete when returned; Firebase verifies the token on its servers,
        // completes the task later and reports a malformed token as
        // FirebaseAuthInvalidCredentialsException.
        if (credential.token == null || credential.token.isEmpty()) return Tasks.forException(malformed());
        JSONObject claims = claims(credential.token);
        String subject = claim(claims, "sub");
        String key = credential.provider + ":" + (subject != null ? subject : credential.token);
        FirebaseUser user = users.get(key);
        if (user == null) {
            String picture = claim(claims, "picture");
            user = new FirebaseUser(uid(key), claim(claims, "name"), claim(claims, "email"),
                    picture == null ? null : Uri.parse(picture), claims != null && claims.optBoolean("email_verified"));
            user.providers.add(credential.provider);
            users.put(key, user);
        }
        currentUser = user;
        return Tasks.forResult(new AuthResult());
    }

    synchronized Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        if (credential.token == null || credential.token.isEmpty()) return Tasks.forException(malformed());
        String subject = claim(claims(credential.token), "sub");
        String key = credential.provider + ":" + (subject != null ? subject : credential.token);
        FirebaseUser owner = users.get(key);
        if (owner != null && owner != user) {
            // This stub fails with IllegalStateException, where Firebase reports a credential
            // already in use as FirebaseAuthUserCollisionException.
            return Tasks.forException(new IllegalStateException("This credential is already associated with a different user account."));
        }
        if (owner == null && user.providers.contains(credential.provider)) {
            return Tasks.forException(new IllegalStateException("User has already been linked to the given provider."));
        }
        user.providers.add(credential.provider);
        users.put(key, user);
        return Tasks.forResult(new AuthResult());
    }

    static Exception malformed() {
        return new IllegalArgumentException("The supplied auth credential is malformed or has expired.");
    }

    /** The payload of a JWT (header.payload.signature), or null for other tokens. */
    static JSONObject claims(String token) {
        String[] parts = token.split("\\.");
        if (parts.length != 3) return null;
        try {
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            return new JSONObject(new String(payload, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    static String claim(JSONObject claims, String name) {
        return claims != null && claims.has(name) ? claims.optString(name) : null;
    }

    /** A stable 28-character user id derived from the account key. */
    static String uid(String key) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 28; i++) b.append(UID_CHARS.charAt((hash[i] & 0xff) % UID_CHARS.length()));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
