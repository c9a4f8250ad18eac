/*
 * Collects an event's subject, date, place and description plus a cropped picture, and starts
 * uploading the picture to Firebase Storage under event_images with a random UUID file name. The
 * capture button launches the cropper; its result comes back through onActivityResult and sets
 * imageUri, which the add button requires. The add button compresses the cropped file to JPEG
 * bytes, puts them in Storage, and chains UploadContinuation and PostCompleteListener onto the
 * upload, passing them this activity and the same random name. Upload errors go to
 * UploadFailureListener.
 */
package com.quavetia.gondwana.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.quavetia.gondwana.AuthActivity;
import com.quavetia.gondwana.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.callbacks.PostCompleteListener;
import app.callbacks.UploadContinuation;
import app.callbacks.UploadFailureListener;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class CreateEventActivity extends AppCompatActivity {
    public EditText subjectField;
    public EditText dateField;
    public EditText placeField;
    public EditText descField;
    public ImageView eventImage;
    public ProgressBar progressBar;
    public ImageButton captureButton;
    /**
     * Stays null until a crop succeeds; the add button refuses to start without it.
     */
    public Uri imageUri = null;

    public Bitmap compressedBitmap;
    public Button addEventButton;

    public StorageReference storageRef;
    public FirebaseFirestore firestore;
    public FirebaseAuth auth;

    /**
     * Set only when a user is signed in.
     */
    public String userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_event);
        getSupportActionBar().setTitle("Create new event");
        progressBar = findViewById(R.id.add_event_progress);
        eventImage = findViewById(R.id.event_image);
        subjectField = findViewById(R.id.event_subject);
        descField = findViewById(R.id.event_desc);
        dateField = findViewById(R.id.event_date);
        placeField = findViewById(R.id.event_place);
        captureButton = findViewById(R.id.captureButton);
        addEventButton = findViewById(R.id.buttonAddEvent);
        auth = FirebaseAuth.getInstance();
        storageRef = FirebaseStorage.getInstance().getReference();
        firestore = FirebaseFirestore.getInstance();
        if (auth.getCurrentUser() != null) {
            userId = auth.getCurrentUser().getUid();
        } else {
            // Starts AuthActivity when no user is signed in, but this activity is not finished and
            // the rest of setup still runs.
            startActivity(new Intent(this, AuthActivity.class));
        }

        // Crops smaller than 512 by 512 px are not accepted.
        captureButton.setOnClickListener(v -> CropImage.activity().setGuidelines(CropImageView.Guidelines.ON)
                .setMinCropResultSize(512, 512)
                .start(this));

        addEventButton.setOnClickListener(v -> {
            if (imageUri != null) {
                progressBar.setVisibility(View.VISIBLE);
                // One UUID serves as the Storage file name (with ".jpg") and is also handed to
                // PostCompleteListener.
                String randomName = UUID.randomUUID().toString();
                // The cropper returns a file URI, so its path is the cropped file on disk.
                File compressFilePath = new File(imageUri.getPath());
                try {
                    // Limits the decoded bitmap to at most 720 px in height and width.
                    compressedBitmap = new Compressor(getApplicationContext())
                            .setMaxHeight(720)
                            .setMaxWidth(720)
                            .setQuality(50)
                            .compressToBitmap(compressFilePath);
                } catch (IOException e) {
                    e.printStackTrace();
                    // The picture can't be read: nothing is uploaded.
                    new UploadFailureListener(this).onFailure(e);
                    // The click handler stops here, so no Storage work starts for this attempt.
                    return;
                }
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Encodes the bitmap to JPEG bytes for putBytes, at the quality asked above.
                compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                byte[] upload = stream.toByteArray();
                // Path is event_images/<uuid>.jpg under the storage root.
                StorageReference storageReference = storageRef.child("event_images").child(randomName + ".jpg");
                UploadTask uploadTask = storageReference.putBytes(upload);
                // The continuation runs after the upload task and gets the same file reference;
                // its Task<Uri> is what PostCompleteListener receives.
                Task<Uri> uriTask = uploadTask.continueWithTask(new UploadContinuation(this, storageReference));
                uriTask.addOnCompleteListener(new PostCompleteListener(this, randomName));
                // Attached to the upload itself, so upload failures reach this listener directly
                // as well as through the chained task.
                uploadTask.addOnFailureListener(new UploadFailureListener(this));
            } else {
                Toast.makeText(CreateEventActivity.this, "Please add an Image", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only cropper results are handled; other request codes reach only super.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // A new crop replaces any earlier picture, and the add button uploads the latest
                // one.
                imageUri = result.getUri();
                Log.d("Image file", imageUri.toString());
                eventImage.setImageURI(imageUri);
                eventImage.setVisibility(View.VISIBLE);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(getApplicationContext(), String.valueOf(result.getError()), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.close, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_close) {
            this.finish();
            return true;
        }
        // Items other than close fall back to the default handling.
        return super.onOptionsItemSelected(item);
    }

}
