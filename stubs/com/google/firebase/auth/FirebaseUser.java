// Stand-in for Firebase Authentication: a user account.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

/** An account with its profile, made on first sign-in with a provider's token. */
public class FirebaseUser {
    final String uid;
    final String displayName;
    final String email;
    final Uri photoUrl;
    final boolean emailVerified;
    final FirebaseUserMetadata metadata = new FirebaseUserMetadata(System.currentTimeMillis());
    final Set<String> providers = new HashSet<>();
    /** Address given to verifyBeforeUpdateEmail; the email changes only once it is verified. */
    String pendingEmail;

    FirebaseUser(String uid, String displayName, String email, Uri photoUrl, boolean emailVerified) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
        this.emailVerified = emailVerified;
    }

    public String getUid() { return uid; }
    public String getDisplayName() { return displayName; }
    public String getEmail() { return email; }
    public Uri getPhotoUrl() { return photoUrl; }
    /** No provider here supplies a phone number. */
    public String getPhoneNumber() { return null; }
    public FirebaseUserMetadata getMetadata() { return metadata; }
    public boolean isEmailVerified() { return emailVerified; }

    /** Fails when the account has no email address. */
    public Task<Void> sendEmailVerification() {
        if (email == null) return Tasks.forException(new IllegalStateException("The user has no email address."));
        // Nothing is sent in this stub, while Firebase emails a verification link to the address.
        return Tasks.forResult(null);
    }

    public Task<Void> verifyBeforeUpdateEmail(String newEmail) {
        // The address is stored here without validation and no email is sent, while Firebase mails
        // a verification link to the new address.
        pendingEmail = newEmail;
        return Tasks.forResult(null);
    }

    /** Adds a provider to this account; fails if its token is empty or belongs to another account. */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return FirebaseAuth.getInstance().link(this, credential);
    }
}
