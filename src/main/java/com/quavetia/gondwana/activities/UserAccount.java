/*
 * Shows the signed-in user's profile and lets the user edit it, with a profile picture, push
 * setting, Facebook linking and log out. onCreate sets every shared field (context, Firebase
 * handles, currentUser, uid, peoplesReference) and fills the views from cached PreferenceManager
 * values, so it must run before the other methods. It then calls loadProfile, which reads the
 * user's node under "peoples" in the Realtime Database and replaces those values. Tapping a text
 * field opens a prompt dialog, and updateProfileField writes one key, caches it and reloads.
 * Tapping the picture starts a crop whose result onActivityResult uploads to Firebase Storage
 * through helper listener classes.
 */
package com.quavetia.gondwana.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.StorageTask;
import com.quavetia.gondwana.AuthActivity;
import com.quavetia.gondwana.MainActivity;
import com.quavetia.gondwana.R;
import com.quavetia.gondwana.helper.DatabaseHandler;
import com.quavetia.gondwana.helper.PreferenceManager;
import com.quavetia.gondwana.helper.SessionManager;
import com.quavetia.gondwana.services.FirebaseDatabaseUpdates;
import com.quavetia.gondwana.services.LocationUpdateHelper;
import com.quavetia.gondwana.utils.CircleTransform;
import com.quavetia.gondwana.utils.NetworkCheckingClass;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.callbacks.ContactLookupListener;
import app.callbacks.CancelDialogListener;
import app.callbacks.LinkFailureListener;
import app.callbacks.LinkCredentialListener;
import app.callbacks.ValueEditDialogListener;
import app.callbacks.ProfileImageUrlListener;
import app.callbacks.DownloadUrlContinuation;
import app.callbacks.ProfileUploadFailureListener;
import app.callbacks.UploadProgressListener;
import app.callbacks.SyncErrorListener;
import app.callbacks.UserLookupHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.chat21.android.core.ChatManager;
import org.chat21.android.core.exception.ChatFieldNotFoundException;
import org.chat21.android.core.users.models.ChatUser;
import org.chat21.android.core.users.models.IChatUser;

/**
 * Acts as the single click listener for the five editable text views and the push switch, and
 * onClick tells them apart by view id. The public fields are filled in onCreate, and the static
 * helpers and callback classes reach them through the instance they are given.
 */
public class UserAccount extends AppCompatActivity implements View.OnClickListener {

    public final String TAG = UserAccount.class.getSimpleName();
    public Bitmap avatarBitmap;
    public FirebaseUser currentUser;
    public FirebaseFirestore firestore;
    public ImageView profileImage;
    public TextView nameView, emailView, phoneView, cityView, quoteView;
    public DatabaseReference peoplesReference;
    public FirebaseStorage storage;
    public Context context;
    public Switch pushSwitch;
    public Toolbar toolbar;
    /**
     * uid keys both the read in loadProfile and the write in updateProfileField; it is set at the
     * end of onCreate.
     */
    public String uploadedImageUrl, uid;
    /**
     * Created in onCreate before the LoginButton callback is registered; onActivityResult forwards
     * any request code it does not handle to it.
     */
    public CallbackManager callbackManager;

    /**
     * Does a single read of the current user's node. ContactLookupListener handles the result and
     * SyncErrorListener handles failure. loadProfile calls this when the profile node does not
     * exist.
     */
    public static void syncContacts(UserAccount userAccount) {
        Log.d("sync", "checking contact sync");
        // Reads the id from currentUser rather than the uid field, so currentUser must already be
        // set by onCreate.
        String mUserId = userAccount.currentUser.getUid();

        SyncErrorListener syncErrorListener = new SyncErrorListener(userAccount);

        // A single-value listener fires once and then detaches, so the node is not watched after
        // this read.
        userAccount.peoplesReference.child(mUserId)
                .addListenerForSingleValueEvent(new ContactLookupListener(userAccount, syncErrorListener));
    }

    /**
     * Builds a ChatUser from a people node. uid is required and its absence throws
     * ChatFieldNotFoundException; name falls back to the cached "name" preference, then to
     * "Anonymous"; a missing image falls back to a fixed default picture URL; email is copied as
     * it is, null included.
     */
    public static IChatUser decodeContactSnapshot(Context context, DataSnapshot dataSnapShot) throws ChatFieldNotFoundException {
        Log.v("Auth", "decodeContactSnapShop called");
        // The cast assumes the node holds a map; for an absent node getValue returns null, and the
        // get on the next line then throws NullPointerException.
        Map peopleMap = (Map) dataSnapShot.getValue();
        String uid = (String) peopleMap.get("uid");
        if (uid == null)
            throw new ChatFieldNotFoundException("Required uid field is null for contact id : " + uid);

        PreferenceManager pref = PreferenceManager.getInstance(context);
        String name = (String) peopleMap.get("name");
        String profileUrl = (String) peopleMap.get("image");
        String email = (String) peopleMap.get("email");

        ChatUser contact = new ChatUser();
        contact.setId(uid);
        contact.setEmail(email);

        // Example: a node without "name" while preferences hold a cached name gives that cached
        // name, and with neither it gives "Anonymous".
        if (name == null)
            contact.setFullName(pref.getStringValue("name", "Anonymous"));
        else
            contact.setFullName(name);
        if (profileUrl == null) {
            // Fallback picture used when the node has no "image" key or its value is null.
            contact.setProfilePictureUrl("https://firebasestorage.googleapis.com/v0/b/sample-project.appspot.com/o/public%2Fimage%2Fuser.png?alt=media&token=YOUR_DOWNLOAD_TOKEN");
        } else
            contact.setProfilePictureUrl(profileUrl);
        Log.v("contact", "contact : " + contact);

        return contact;
    }

    /**
     * The aspect ratio is fixed and the requested output is 512 by 512, so the result is square.
     * start(this) makes this activity receive the result in onActivityResult under
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    public final void startImageCrop() {
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.OFF)
                .setActivityTitle("Profile")
                .setCropMenuCropButtonTitle("DONE")
                .setCropShape(CropImageView.CropShape.RECTANGLE)
                .setRequestedSize(512, 512)
                .setFixAspectRatio(true)
                .start(this);
    }

    /**
     * Does nothing when the network check fails. Otherwise it reads the node once and changes a
     * view only for keys that are present and non-null, so absent keys leave the cached values
     * from onCreate on screen. A missing node hands off to syncContacts, and cancellation is
     * ignored. Runs at the end of onCreate and after each successful updateProfileField.
     */
    public final void loadProfile() {
        if (NetworkCheckingClass.isNetworkAvailable(context)) {
            peoplesReference.child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null && dataSnapshot.exists()) {
                        try {
                            Map<String, Object> userMap = (Map) dataSnapshot.getValue();
                            if (userMap.containsKey("name") && userMap.get("name") != null)
                                nameView.setText(userMap.get("name").toString());
                            if (userMap.containsKey("email") && userMap.get("email") != null)
                                emailView.setText(userMap.get("email").toString());
                            if (userMap.containsKey("phone") && userMap.get("phone") != null)
                                phoneView.setText(userMap.get("phone").toString());
                            if (userMap.containsKey("city") && userMap.get("city") != null)
                                cityView.setText(userMap.get("city").toString());
                            if (userMap.containsKey("quote") && userMap.get("quote") != null)
                                quoteView.setText(userMap.get("quote").toString());
                            // The placeholder shows until Picasso has loaded the thumb URL and cut
                            // it to a circle.
                            if (userMap.containsKey("thumb") && userMap.get("thumb") != null)
                                Picasso.get()
                                        .load(userMap.get("thumb").toString())
                                        .placeholder(R.drawable.profile_placeholder)
                                        .transform(new CircleTransform())
                                        .into(profileImage);
                            // push_state may be stored as a boolean or as a string, and toString
                            // then parseBoolean handles both. For example true or "TRUE" checks
                            // the switch and "yes" unchecks it. The string form is what gets
                            // cached.
                            if (userMap.containsKey("push_state") && userMap.get("push_state") != null) {
                                try {
                                    String pushState = userMap.get("push_state").toString();
                                    pushSwitch.setChecked(Boolean.parseBoolean(pushState));
                                    PreferenceManager.getInstance(context).setValue("push_state", pushState);
                                } catch (Exception ignored) {
                                }
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    } else {
                        syncContacts(UserAccount.this);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Returns early when the key or the value is empty. updateChildren writes only the given key
     * plus uid and timestamp, so the node's other fields are kept. Example: ("city", "Lyon")
     * writes city "Lyon", uid and the server's time in milliseconds to peoples/<uid>. Only on
     * success is the same key cached in preferences, a toast shown and the profile re-read; an
     * error is not reported.
     */
    public final void updateProfileField(String updateThis, String to) {
        if (updateThis.isEmpty() || to.isEmpty())
            return;

        HashMap<String, Object> updateMap = new HashMap<>();
        updateMap.put(updateThis, to);
        updateMap.put("uid", uid);
        updateMap.put("timestamp", ServerValue.TIMESTAMP);

        FirebaseDatabase.getInstance()
                .getReference()
                .child("peoples")
                .child(uid)
                .updateChildren(updateMap, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                        if (databaseError == null) {
                            PreferenceManager pref = PreferenceManager.getInstance(context);
                            pref.setValue(updateThis, to);
                            Toast.makeText(context, updateThis + " updated!", Toast.LENGTH_SHORT).show();
                            loadProfile();
                        }
                    }
                });
    }

    /**
     * Three sources route through here: the crop screen, AuthActivity.RC_SIGN_IN for Google
     * sign-in (its result is read but not used), and everything else, which goes to the Facebook
     * CallbackManager. Without that last branch the LoginButton callback registered in onCreate
     * would never fire.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                final Uri resulturi = result.getUri();
                if (resulturi != null) {
                    // The cropped local file is shown at once, before the upload finishes.
                    Picasso.get()
                            .load(resulturi)
                            .transform(new CircleTransform())
                            .into(profileImage);

                    String currentUid = currentUser.getUid();

                    //Upload Image. Create reference with path.
                    final StorageReference imageRef = storage.getReference()
                            .child("/peoples/" + currentUid + "/profile.jpg");

                    // The same dialog is handed to the continuation and to each listener below.
                    final ProgressDialog mProgress = new ProgressDialog(context);
                    mProgress.setTitle("Uploading...");
                    mProgress.show();

                    // putFile starts the upload at once; listeners added afterwards still receive
                    // its events, even if it has already finished.
                    final StorageTask uploadTask = imageRef.putFile(resulturi);

                    // continueWithTask chains a second task that DownloadUrlContinuation builds
                    // from the finished upload and imageRef. ProfileImageUrlListener gets that
                    // second task's outcome together with the uid and the local Uri.
                    uploadTask.continueWithTask(new DownloadUrlContinuation(this, mProgress, imageRef))
                            .addOnCompleteListener(new ProfileImageUrlListener(this, mProgress, currentUid, resulturi));
                    // Failure and progress listeners are attached to the upload task itself, not
                    // to the chained task.
                    uploadTask.addOnFailureListener(new ProfileUploadFailureListener(this, mProgress));
                    uploadTask.addOnProgressListener(new UploadProgressListener(this, mProgress));
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // Covers a failure inside the cropper; a cancelled crop matches neither branch and
                // does nothing.
                Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == AuthActivity.RC_SIGN_IN) {
            Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        } else
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Each clickable view's id picks the key of the field it edits. The push switch is
     * handled without a dialog.
     */
    @Override
    public void onClick(View v) {
        // Both start empty. An id outside the listed ones leaves toUpdate empty, so the dialog
        // opens with the title "Enter  below:".
        String currentValue = "";
        String toUpdate = "";
        int id = v.getId();
        if (id == R.id.updateName) {
            toUpdate = "name";
            currentValue = nameView.getText().toString();
        } else if (id == R.id.updateEmail) {
            toUpdate = "email";
            currentValue = emailView.getText().toString();
        } else if (id == R.id.updatePhone) {
            toUpdate = "phone";
            currentValue = phoneView.getText().toString();
        } else if (id == R.id.updateCity) {
            toUpdate = "city";
            currentValue = cityView.getText().toString();
        } else if (id == R.id.user_quote) {
            toUpdate = "quote";
            currentValue = quoteView.getText().toString();
        } else if (id == R.id.pushSwitch) {
            toUpdate = "push_state";
            currentValue = "OFF";
        }

        // A switch has already toggled when its click listener runs, so isChecked is the new
        // state. It is cached as a boolean here and sent as "true" or "false". After a successful
        // write, updateProfileField caches that string under the same key, the same form that
        // loadProfile caches.
        if (toUpdate.equalsIgnoreCase("push_state")) {
            boolean state = pushSwitch.isChecked();
            Log.d("push state", "change to - " + state);
            PreferenceManager.getInstance(context).setValue("push_state", state);
            updateProfileField("push_state", String.valueOf(state));
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View promptsView = inflater.inflate(R.layout.layout_prompt, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        // set the prompt layout on the dialog builder
        alertDialogBuilder.setView(promptsView);
        TextView titleField = promptsView.findViewById(R.id.title);
        titleField.setText("Enter " + toUpdate + " below:");
        EditText userInput = promptsView.findViewById(R.id.userInput);

        // The placeholders from onCreate, "Not Set" and "Not Provided", contain "Not", so the
        // input starts empty. A real value containing "Not" (case-sensitive) is also shown empty.
        if (currentValue.contains("Not"))
            userInput.setText("");
        else
            userInput.setText(currentValue);

        // With setCancelable(false), back presses and outside taps do not close the dialog; only
        // SAVE or Cancel does.
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("SAVE",
                        new ValueEditDialogListener(UserAccount.this, userInput, toUpdate)
                )
                .setNegativeButton("Cancel",
                        new CancelDialogListener(UserAccount.this)
                );

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_account);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        context = UserAccount.this;

        storage = FirebaseStorage.getInstance();
        firestore = FirebaseFirestore.getInstance();
        currentUser = FirebaseAuth.getInstance().getCurrentUser();

        peoplesReference = FirebaseDatabase.getInstance().getReference("peoples");

        PreferenceManager.getInstance(context).getIntValue("push_count", 0);
        PreferenceManager.getInstance(context).getIntValue("request_count", 0);

        profileImage = findViewById(R.id.userImage);

        quoteView = findViewById(R.id.user_quote);
        nameView = findViewById(R.id.updateName);
        phoneView = findViewById(R.id.updatePhone);
        emailView = findViewById(R.id.updateEmail);
        cityView = findViewById(R.id.updateCity);
        pushSwitch = findViewById(R.id.pushSwitch);

        TextView langSwitchView = findViewById(R.id.langSwitch);
        TextView emailVerifiedStatusView = findViewById(R.id.email_verified_status);
        TextView verifyTextView = findViewById(R.id.text_verify);

        // Facebook Login set up
        LoginButton facebookButton = findViewById(R.id.facebook_connect);
        facebookButton.setLoginText("Connect Facebook");
        facebookButton.setLogoutText("Disconnect Facebook");
        facebookButton.setPermissions("email", "public_profile");

        callbackManager = CallbackManager.Factory.create();
        // Callback registration
        facebookButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG, "Facebook Login success");
                // The Facebook token becomes a Firebase credential that is linked to the user
                // already signed in, not used for a new sign-in. With no current user the login
                // result is dropped.
                AuthCredential credential = FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken());
                if (currentUser != null) {
                    currentUser.linkWithCredential(credential)
                            .addOnCompleteListener(new LinkCredentialListener(UserAccount.this, credential))
                            .addOnFailureListener(new LinkFailureListener(UserAccount.this));
                }
            }

            @Override
            public void onCancel() {
                Toast.makeText(UserAccount.this.getApplicationContext(), "Facebook login cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException e) {
                Toast.makeText(UserAccount.this.getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        });


        PreferenceManager preferenceManager = PreferenceManager.getInstance(context);
        String name = preferenceManager.getStringValue("name", "Not Set");
        String email = preferenceManager.getStringValue("email", "Not Set");
        String phone = preferenceManager.getStringValue("phone", "Not Provided");
        String city = preferenceManager.getStringValue("city", "Not Set");
        // A null URL makes Picasso show only the placeholder.
        String imageUrl = preferenceManager.getStringValue("image", null);
        String quote = preferenceManager.getStringValue("quote", "Proud Member of Gondwana App!");

        quoteView.setText(quote);
        nameView.setText(name);
        emailView.setText(email);
        phoneView.setText(phone);
        cityView.setText(city);
        Picasso.get()
                .load(imageUrl)
                .placeholder(R.drawable.profile_placeholder)
                .transform(new CircleTransform())
                .into(profileImage);

        // With the default "Not Set" the emptiness test passes, so the account's verification flag
        // decides the status. requireNonNull throws if no user is signed in.
        if (!email.isEmpty() && Objects.requireNonNull(currentUser).isEmailVerified()) {
            emailVerifiedStatusView.setText("verified");
            verifyTextView.setVisibility(View.INVISIBLE);
        } else {
            emailVerifiedStatusView.setText("not verified!");
            verifyTextView.setVisibility(View.VISIBLE);
        }

        quoteView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        emailView.setOnClickListener(this);
        phoneView.setOnClickListener(this);
        cityView.setOnClickListener(this);
        pushSwitch.setOnClickListener(this);

        try {
            // Wrapped so that a failing read of the cached value leaves the switch in its layout
            // state.
            boolean set = PreferenceManager.getInstance(context).getBooleanValue("push_state", false);
            pushSwitch.setChecked(set);
        } catch (Exception ignored) {
        }

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startImageCrop();
            }
        });

        verifyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks Firebase to email a verification link to the current user; the toast
                // reports the outcome.
                currentUser.sendEmailVerification()
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    Toast.makeText(context, "Verification code sent on email", Toast.LENGTH_LONG).show();
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        findViewById(R.id.logOut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // auth_method is read before preferences are cleared further down. The Facebook
                // session is ended only when that value is "facebook.com" (the provider id that
                // FacebookAuthListener stores; none stored is not Facebook). The chat manager is
                // disposed before Firebase signs out. Then the update service and the location
                // updates are stopped and MainActivity is started in place of this screen.
                SessionManager session = new SessionManager(context);
                DatabaseHandler db = new DatabaseHandler(context);
                String authMethod = PreferenceManager.getInstance(context)
                        .getStringValue("auth_method", null);

                // Local user rows are deleted only when SessionManager reports a login.
                if (session.isLoggedIn()) {
                    db.deleteUsers();
                    session.setLogin(false);
                }
                if ("facebook.com".equalsIgnoreCase(authMethod))
                    LoginManager.getInstance().logOut();

                ChatManager.getInstance().dispose();

                FirebaseAuth.getInstance().signOut();
                PreferenceManager.getInstance(context).clear();
                stopService(FirebaseDatabaseUpdates.getIntent(context));
                LocationUpdateHelper locationHelper = LocationUpdateHelper.getInstance(getApplicationContext());
                locationHelper.changeStatusAfterGetLastLocation("0", locationHelper.getPendingIntent());
                startActivity(new Intent(context, MainActivity.class));
                finish();
            }
        });

        // Prefers the signed-in user's id and falls back to the cached "uid" only when that id is
        // empty; it must be set before loadProfile on the next line.
        if (!currentUser.getUid().isEmpty())
            uid = currentUser.getUid();
        else
            uid = PreferenceManager.getInstance(context)
                    .getStringValue("uid", null);
        loadProfile();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.account, menu);
        toolbar.getMenu().findItem(R.id.action_home);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow acts like back. action_home starts MainActivity without finishing this
        // screen, so back returns here.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_home:
                startActivity(new Intent(UserAccount.this, MainActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Declares no methods.
     */
    public interface ContactSaveCallback {
    }

    /**
     * Declares no methods of its own; UserRetrieveCallback extends it.
     */
    public interface UserLookupCallback {
    }

    /**
     * Is also a UserLookupHandler whose onLookupError goes to onUserRetrievedError, so the
     * SyncErrorListener handed to ContactLookupListener survives its cast to UserLookupHandler.
     */
    public interface UserRetrieveCallback extends UserLookupCallback, UserLookupHandler {
        void onUserRetrievedError(Exception e);

        @Override
        default void onLookupError(Exception e) {
            onUserRetrievedError(e);
        }
    }
}
