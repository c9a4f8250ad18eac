/*
 * Shows another member's public profile from the Realtime Database and lets the signed-in user
 * send them a contact request or open a chat with them. onCreate reads the target uid from the
 * intent extras and starts two one-shot reads. One reads the caller's contacts entry for that uid
 * and is handled by ContactStatusListener. The other reads the member's "peoples" record, which
 * setData turns into view text, a photo and the toolbar title. The static helpers take the
 * activity as an argument, so code holding just that reference can toggle menu items or show the
 * cancel dialog. Sending a request writes under "requests" and then recreates the activity, so
 * both reads run again.
 */
package com.quavetia.gondwana.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.quavetia.gondwana.R;
import com.quavetia.gondwana.helper.PreferenceManager;
import com.quavetia.gondwana.utils.DateTimeUtils;
import com.squareup.picasso.Picasso;
import org.chat21.android.core.users.models.ChatUser;
import org.chat21.android.ui.ChatUI;

import app.callbacks.CancelRequestClickListener;
import app.callbacks.ContactStatusListener;
import app.callbacks.DismissClickListener;
import app.callbacks.PhotoClickListener;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PublicProfile extends AppCompatActivity {

    public final String tag = PublicProfile.class.getSimpleName();

    public ImageView profileImage;
    // Where the full-size photo popup is anchored: the profile image itself.
    public View anchorView;
    public CollapsingToolbarLayout collapsingToolbar;
    public TextView phoneView, emailView, cityView;
    public TextView joinDateView, nameView;
    public Button requestButton;
    public Context context;
    public String uid;
    public FirebaseUser currentUser;
    public DatabaseReference databaseRef;
    /**
     * Raw map of the member's "peoples" record, kept after it loads.
     */
    public Map<String, Object> profileData;

    /**
     * Null until onCreateOptionsMenu runs; the database reads can finish earlier, which is why the
     * visibility helpers check it.
     */
    public Menu optionsMenu;

    /**
     * Does nothing if the menu is not inflated yet, so an early call has no effect instead of
     * throwing.
     */
    public static void setAddMenuVisible(PublicProfile activity, boolean visible) {

        if (activity.optionsMenu!=null) activity.optionsMenu.findItem(R.id.action_add).setVisible(visible);
    }

    public static void setMessageMenuVisible(PublicProfile activity, boolean visible) {

        if (activity.optionsMenu!=null) activity.optionsMenu.findItem(R.id.action_message).setVisible(visible);
    }

    /**
     * "Yes" hands over to CancelRequestClickListener and "Cancel" to DismissClickListener, both
     * built with this activity.
     */
    public static void showCancelRequestDialog (PublicProfile activity) {

        new AlertDialog.Builder(activity)
                .setTitle("Cancel Request")
                .setMessage("Are you sure, you want to withdraw your request?")

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton("Yes", new CancelRequestClickListener(activity))

                .setNegativeButton("Cancel", new DismissClickListener(activity))
                .show();
    }

    /**
     * Writes the request at requests/<target uid>/<own uid>, so a member holds at most one request
     * from each sender and sending again overwrites it. The sender's name comes from the stored
     * "name" preference, falling back to the account display name. The timestamp is set by the
     * server.
     */
    public final void sendRequest() {

        Log.d(tag, "sending request to > " + uid);
        HashMap<String, Object> currentUserMap = new HashMap<>();
        currentUserMap.put("name", PreferenceManager.getInstance(context).getStringValue("name", currentUser.getDisplayName()));
        currentUserMap.put("uid", currentUser.getUid());
        currentUserMap.put("timestamp", ServerValue.TIMESTAMP);

        Log.d(tag, "Sending request: " + currentUser.getUid() + " -> " + uid);
        databaseRef.child("requests").child(uid).child(currentUser.getUid()).setValue(currentUserMap, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {

                if (databaseError==null) {

                    Toast.makeText(context, "Request send!", Toast.LENGTH_LONG).show();
                    // These button and menu changes show at once, but recreate() below rebuilds
                    // the activity. That reruns onCreate and both database reads, so the final
                    // state comes from what those reads find.
                    PublicProfile.setAddMenuVisible(PublicProfile.this, false);
                    PublicProfile.setMessageMenuVisible(PublicProfile.this, false);
                    requestButton.setText("Cancel Request");
                    requestButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black_24dp, 0, 0, 0);

                    PublicProfile.this.recreate();

                } else {
                    Toast.makeText(context, "Error: Please try again!", Toast.LENGTH_LONG).show();
                    Log.d(tag, databaseError.toString());
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_profile);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;

        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        databaseRef = FirebaseDatabase.getInstance().getReference();

        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        // A transparent expanded title means the name only shows once the toolbar collapses over
        // the photo.
        collapsingToolbar.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));
        collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.white));

        profileImage = collapsingToolbar.findViewById(R.id.image);
        anchorView = profileImage;

        nameView = findViewById(R.id.updateName);
        phoneView =  findViewById(R.id.updatePhone);
        emailView = findViewById(R.id.updateEmail);
        cityView = findViewById(R.id.updateCity);
        joinDateView = findViewById(R.id.join_date);
        requestButton = findViewById(R.id.button_add);

        try {
            Bundle extras = getIntent().getExtras();

            uid = extras.getString("uid");
            if (uid!=null) {
                Log.d(tag, "uid " + uid);

                // A null currentUser throws here and is absorbed by the NullPointerException catch
                // below, leaving the profile empty.
                databaseRef.child("contacts").child(currentUser.getUid()).child(uid).addListenerForSingleValueEvent(new ContactStatusListener(PublicProfile.this, uid));
                databaseRef
                        .child("peoples")
                        .child(uid)
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                // A missing record only shows a toast; the views keep their layout
                                // text.
                                if (dataSnapshot != null && dataSnapshot.exists()) {

                                    Log.d(tag, dataSnapshot.toString());

                                    // An object node is returned as a Map of its child keys to
                                    // values.
                                    profileData = (Map<String, Object>) dataSnapshot.getValue();

                                    setData(profileData);
                                } else {
                                    Toast.makeText(context, "User doesn't exist", Toast.LENGTH_SHORT).show();
                                }

                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                                Toast.makeText(context, "Error: " + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
            }

        } catch (NullPointerException e) {

            // Reached when the intent carries no extras or no user is signed in.
            e.printStackTrace();
        }
    }


    /**
     * Fills every view, using a fallback text when a key is missing. The photo comes from "thumb",
     * then "image", then a fixed default URL. Any exception, such as a non-numeric join_date,
     * skips all the view updates and is only printed.
     */
    private void setData(Map<String, Object> data) {

        try {

            if (data != null && data.size() > 0)
            {
                String thumb, city, name, quote, date;

                if (data.containsKey("name")) {
                    name = data.get("name").toString();
                } else {
                    name = "Name not Set";
                }

                if (data.containsKey("quote")) {
                    quote = data.get("quote").toString();
                } else {
                    quote = "no status";
                }

                if (data.containsKey("city")) {
                    city = data.get("city").toString();
                } else {
                    city = "Not Provided";
                }

                if (data.containsKey("thumb")) {
                    thumb = data.get("thumb").toString();
                } else if (data.containsKey("image")){
                    thumb = data.get("image").toString();
                } else {
                    thumb = "https://firebasestorage.googleapis.com/v0/b/YOUR_BUCKET.appspot.com/o/public%2Fimage%2Fuser.png?alt=media&token=YOUR_TOKEN";
                }

                if (data.containsKey("join_date") && !data.get("join_date").equals("")) {
                    // join_date holds epoch milliseconds and an empty string counts as missing.
                    // The time is formatted with a pattern and passed to
                    // DateTimeUtils.getRelativeTimeSpan with that same pattern, so the text can be
                    // read back.
                    long timestamp = Long.parseLong(data.get("join_date").toString());
                    date = DateFormat.format("dd-MM-yyyy hh:mm a", new Date(timestamp)).toString();
                    date = DateTimeUtils.getRelativeTimeSpan(date, "dd-MM-yyyy hh:mm a");

                } else {
                    date = "Since start";
                }

                nameView.setText(name);
                // Contact details are masked on public profiles
                emailView.setText("********@****");
                phoneView.setText("+91 **********");
                cityView.setText(city);
                joinDateView.setText(date);
                Picasso.get()
                        .load(thumb)
                        .into(profileImage);

                // Setting collapsing toolbar title on start
                collapsingToolbar.setTitle(name);

                // Handle image click
                profileImage.setOnClickListener(new PhotoClickListener(this, thumb));
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.peoples, menu);
        // Kept so the static helpers can reach the items later.
        optionsMenu = menu;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // action_add is the item setAddMenuVisible shows and hides; it sends the request too.
        if (id == R.id.action_request || id == R.id.action_add) {

            // The request item and the add item both lead here.
            sendRequest();

        } else if (id == R.id.action_message) {
            // Opens the conversation with this member, as the friends list does.
            ChatUser chatUser = new ChatUser();
            chatUser.setId(uid);
            // The name is taken from the displayed text, so before setData runs it is whatever the
            // layout shows.
            chatUser.setFullName(nameView.getText().toString());
            ChatUI.getInstance().openConversationMessagesActivity(chatUser);

        } else if (id == android.R.id.home) {

            onBackPressed();
        }

        // Every branch, handled or not, also passes through to super.
        return super.onOptionsItemSelected(item);
    }
}
