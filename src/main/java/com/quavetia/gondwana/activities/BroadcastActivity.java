/*
 * Composes a push message with a title, a text and an optional image, and sends it as a JSON
 * request through the app-wide request queue, either to one device token or to a shared channel.
 * onCreate shows the stored token, keeps sendToAll in step with the switch, and sets up two image
 * routes: cropping a picked picture, which is also uploaded when a network is available, or typing
 * an address that is previewed as it is typed. Both routes write the shared imageUri field, which
 * the post menu action reads when it builds the JSON, so the route used last wins.
 */
package com.quavetia.gondwana.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.quavetia.gondwana.Gondwana;
import com.quavetia.gondwana.R;
import com.quavetia.gondwana.helper.PreferenceManager;
import com.quavetia.gondwana.utils.NetworkCheckingClass;
import com.quavetia.gondwana.utils.Validator;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.callbacks.ImageUploadListener;
import app.callbacks.PushErrorListener;
import app.callbacks.PushSuccessListener;
import app.callbacks.SendNotificationRequest;

import java.io.File;

import org.chat21.android.core.authentication.task.RefreshFirebaseInstanceIdTask;
import org.chat21.android.storage.StorageHandler;
import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastActivity extends AppCompatActivity {
    public final String TAG = BroadcastActivity.class.getSimpleName();
    public EditText titleEditText;
    public EditText messageEditText;
    public EditText imageUrlEditText;
    public String title;
    public String message;
    /**
     * Set by the address watcher or by a successful crop, and cleared by address text that doesn't
     * pass the checks or by a crop error; the post action adds it only when it is non-null.
     */
    public Uri imageUri;
    public ImageView imageView;
    /**
     * When sendToAll is false, its text is the target token, read back at send time rather than
     * taken from preferences again.
     */
    public TextView deviceIdText;
    public boolean sendToAll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast);

        //Enable back button in toolbar
        getSupportActionBar().setTitle("Send Broadcast");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A null default means no token has been stored under "fcm_token" yet.
        String deviceId = PreferenceManager.getInstance(this).getStringValue("fcm_token", null);
        deviceIdText = findViewById(R.id.device_id);
        if(deviceId != null) {
            deviceIdText.setText(deviceId);
        } else {
            // The refresh task runs on its own; this method neither waits for it nor sets the
            // label from its result.
            new RefreshFirebaseInstanceIdTask().execute();
        }

        Switch deviceSwitch = findViewById(R.id.device_switch);
        // sendToAll starts from the switch state and follows each toggle.
        sendToAll = deviceSwitch.isChecked();
        deviceSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> sendToAll = isChecked);

        titleEditText = findViewById(R.id.edtTitle);
        messageEditText = findViewById(R.id.edtMessage);
        imageView = (ImageView) findViewById(R.id.imageView);
        imageUrlEditText = findViewById(R.id.image_url);
        View addImage = findViewById(R.id.add_image);

        addImage.setOnClickListener(v -> {
            // The cropped result returns through onActivityResult with
            // CROP_IMAGE_ACTIVITY_REQUEST_CODE; crops smaller than 300 by 200 px are not accepted.
            CropImage.activity()
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setMinCropResultSize(300, 200)
                    .start(this);
        });

        imageUrlEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both checks must pass before loading; a partly typed address such as "htt" fails
                // them and takes the placeholder branch instead.
                if (Validator.isValidInput(String.valueOf(s)) && URLUtil.isValidUrl(String.valueOf(s))) {
                    imageUri = Uri.parse(s.toString());
                    Picasso.get()
                            .load(imageUri)
                            .placeholder(R.drawable.image_placeholder)
                            .into(imageView);
                } else if (s.length() > 0) {
                    // Text that is not (yet) a valid URL stays in the field to be typed on; it
                    // shows the placeholder and sends no image.
                    imageUri = null;
                    Picasso.get()
                            .load(R.drawable.image_placeholder)
                            .into(imageView);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only cropper results are handled here; other request codes are passed only to super.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // The cropped file's URI replaces any address typed earlier.
                imageUri = result.getUri();
                Log.d("Image file", imageUri.toString());
                imageView.setImageURI(imageUri);
                imageView.setVisibility(View.VISIBLE);
                // With no network, the image is previewed but not uploaded; imageUri still points
                // at the local cropped file.
                if (NetworkCheckingClass.isNetworkAvailable(getApplicationContext())) {
                    StorageHandler.uploadFile(this, new File(imageUri.getPath()), new ImageUploadListener(this));
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Picasso.get()
                        .load(R.drawable.image_placeholder)
                        .into(imageView);
                imageUri = null;
                Exception error = result.getError();
                Toast.makeText(getApplicationContext(), String.valueOf(error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.post, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_post) {
            messageEditText.clearFocus();
            // Both title and message must pass Validator; otherwise nothing is sent, no message is
            // shown, and the item still counts as handled.
            if (Validator.isValidInput(titleEditText.getText().toString()) &&
                    Validator.isValidInput(messageEditText.getText().toString())) {
                title = titleEditText.getText().toString();
                message = messageEditText.getText().toString();

                JSONObject firebaseMsg = new JSONObject();

                try {
                    firebaseMsg.put("title", title);
                    firebaseMsg.put("message", message);
                    if (imageUri != null) firebaseMsg.put("image", imageUri);
                    // The switch decides the target: the global channel string resource, or the
                    // token shown on screen.
                    if (sendToAll) {
                        firebaseMsg.put("token", getResources().getString(R.string.global_channel));
                    } else {
                        firebaseMsg.put("token", String.valueOf(deviceIdText.getText()));
                    }
                    firebaseMsg.put("category", "broadcast");
                    firebaseMsg.put("activity", "MainActivity");
                    firebaseMsg.put("fragment", "fragment");
                    firebaseMsg.put("kay", "key");
                    firebaseMsg.put("val", "val");
                } catch (JSONException e) {
                    // A JSONException is only logged; the request below is still built and sent
                    // with whatever fields were put before it.
                    Log.e(TAG, "broadcast " + e.getMessage());
                }
                Log.d(TAG, firebaseMsg.toString());
                SendNotificationRequest request = new SendNotificationRequest(this,
                        "https://cloud-functions.example/push-notification/send",
                        firebaseMsg, new PushSuccessListener(this), new PushErrorListener(this));
                // The request runs on the app singleton's queue; the success and error listeners
                // are given this activity.
                Gondwana.getInstance().addToRequestQueue(request);
            }
        } else if (item.getItemId() == android.R.id.home) {
            // The toolbar up arrow behaves like the system Back button.
            onBackPressed();
        } else return super.onOptionsItemSelected(item);
        return true;
    }
}
