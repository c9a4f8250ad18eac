/*
 * Sign-in screen whose two buttons start Google sign-in and Facebook login. The Google flow
 * returns through onActivityResult with request code RC_SIGN_IN, and the account's ID token is
 * passed to signInWithGoogle. Every other result goes to the Facebook CallbackManager, which calls
 * the registered FacebookCallback and, on success, signInWithFacebook. Both sign-in methods turn
 * the provider token into a Firebase credential; the listeners in app.auth handle completion,
 * cancel and failure.
 */
package com.quavetia.gondwana;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import app.auth.FacebookAuthListener;
import app.auth.FacebookCancelListener;
import app.auth.FacebookFailureListener;
import app.auth.GoogleAuthListener;

/**
 * Sign-in screen: Google sign-in or Facebook login, each turned into a Firebase credential and
 * signed in; the app/auth listeners store the session and go home.
 */
public class AuthActivity extends AppCompatActivity {
    /** Request code of the Google sign-in screen (the same one UserAccount expects). */
    public static final int RC_SIGN_IN = 1;

    public String logTag = AuthActivity.class.getSimpleName();
    /**
     * Set in onCreate; both sign-in methods use it, so they can only run after onCreate.
     */
    public FirebaseAuth firebaseAuth;
    public GoogleSignInClient googleSignInClient;
    public CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        firebaseAuth = FirebaseAuth.getInstance();

        // requestIdToken with the web client id makes the returned Google account carry an ID
        // token, which GoogleAuthProvider needs; without that request getIdToken returns null.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, options);
        findViewById(R.id.google_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result arrives in onActivityResult under RC_SIGN_IN.
                startActivityForResult(googleSignInClient.getSignInIntent(), RC_SIGN_IN);
            }
        });

        // Created before the button is set up, so the callback is registered with the same manager
        // that onActivityResult forwards results to.
        callbackManager = CallbackManager.Factory.create();
        LoginButton loginButton = findViewById(R.id.facebook_login);
        // Asks only for the email and public profile permissions at login.
        loginButton.setPermissions("email", "public_profile");
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The access token string of the finished login becomes the Firebase credential.
                signInWithFacebook(loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                Log.d(logTag, "facebook:onCancel");
                // The same cancel listener that the Firebase sign-in task uses also handles a
                // cancelled Facebook login.
                new FacebookCancelListener(AuthActivity.this).onCanceled();
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(logTag, "facebook:onError " + error.getMessage());
                Toast.makeText(getApplicationContext(), "Error: " + error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Signs in to Firebase with the ID token of the chosen Google account.
     */
    public void signInWithGoogle(String idToken) {
        // The second argument is the access token, which isn't needed when an ID token is given.
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        // Bound to this activity, so the listener is removed if the activity stops before the task
        // finishes.
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new GoogleAuthListener(this));
    }

    /**
     * Signs in to Firebase with the access token of the Facebook login.
     */
    public void signInWithFacebook(String token) {
        AuthCredential credential = FacebookAuthProvider.getCredential(token);
        // Completion, cancel and failure each get their own listener, all scoped to this activity;
        // the credential also goes to the completion listener.
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new FacebookAuthListener(this, credential))
                .addOnCanceledListener(this, new FacebookCancelListener(this))
                .addOnFailureListener(this, new FacebookFailureListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Google's screen is recognised by its request code; every other result is taken to belong
        // to the Facebook login.
        if (requestCode == RC_SIGN_IN) {
            try {
                // getResult(ApiException.class) throws if sign-in failed or was cancelled, so the
                // catch below handles both cases.
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data)
                        .getResult(ApiException.class);
                signInWithGoogle(account.getIdToken());
            } catch (ApiException e) {
                Log.w(logTag, "Google sign in failed: " + e.getStatusCode());
                Toast.makeText(getApplicationContext(), "Google sign in failed.", Toast.LENGTH_SHORT).show();
            }
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
