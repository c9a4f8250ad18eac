/*
 * Builds signed-in test sessions. googleIdToken makes a token in three dot-separated parts: a
 * header, a payload carrying sub, name and email, and a fixed signature text. signIn passes it to
 * FirebaseAuth, idles the looper so the sign-in completes, then marks the session logged in and
 * stores "uid" and "name". signOut clears the auth user and the login flag but leaves those
 * preferences in place.
 */
package com.quavetia.gondwana.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.quavetia.gondwana.helper.PreferenceManager;
import com.quavetia.gondwana.helper.SessionManager;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/**
 * A signed-in session for tests: a Google ID token (JWT-shaped, as the sign-in service hands it)
 * signed in through the Firebase stand-in, and the app's session flag and "uid" preference set as
 * the sign-in listeners set them. The stand-in's data lives for the whole test JVM: use a subject of
 * the test's own.
 */
public final class Session {
    private Session() {
    }

    public static String googleIdToken(String subject, String name) {
        // Fields are concatenated without escaping, so subject and name must not contain quotes.
        String payload = "{\"sub\":\"" + subject + "\",\"name\":\"" + name + "\",\"email\":\"" + subject + "@example.com\"}";
        // URL-safe, unwrapped and unpadded encoding, the form JWT segments take.
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                + Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), flags) + ".sig";
    }

    public static FirebaseUser signIn(String subject, String name) {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(googleIdToken(subject, name), null));
        // The sign-in result is posted to the main looper; reading the current user before idling
        // would give null.
        shadowOf(Looper.getMainLooper()).idle();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        Context app = RuntimeEnvironment.getApplication();
        SessionManager.getInstance(app).setLogin(true);
        // Stored as the sign-in listeners store them, so screens that read "uid" see this user.
        PreferenceManager.getInstance(app).setValue("uid", user.getUid());
        PreferenceManager.getInstance(app).setValue("name", name);
        return user;
    }

    public static void signOut() {
        FirebaseAuth.getInstance().signOut();
        // Leaves "uid" and "name" in the preferences; only the auth user and the login flag are
        // cleared.
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).setLogin(false);
    }
}
