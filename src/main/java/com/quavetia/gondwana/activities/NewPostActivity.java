/*
 * Lets a signed-in user compose a post of text, an optional cropped picture, or both, and save it
 * to the Firestore "Feeds" collection. The add-image button opens the crop screen, and its result
 * in onActivityResult sets imageUri and shows a preview. The menu's post action then checks the
 * input and builds the post map. With no picture the map goes straight to addPostToFeed; with one,
 * the picture is shrunk, JPEG-encoded and uploaded to Storage, and the continuation and listener
 * objects carry the map on from there. imageUri is the state every step reads: null means no
 * picture is attached.
 */
package com.quavetia.gondwana.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.quavetia.gondwana.R;
import com.quavetia.gondwana.classes.OnStorageDeleted;
import com.quavetia.gondwana.classes.StorageFileDeleter;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.callbacks.PostFailureListener;
import app.callbacks.PostImageUrlListener;
import app.callbacks.UploadContinuation;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class NewPostActivity extends AppCompatActivity {

    public EditText descriptionInput;
    public String userId;
    public StorageReference storageRef;
    public FirebaseFirestore firestore;
    public ImageView postImage;
    /**
     * Set only by a successful crop and cleared by the remove button; it decides the empty-post
     * check, the upload branch and the storage delete on back press.
     */
    public Uri imageUri = null;
    public ProgressBar progressBar;
    public Bitmap compressedBitmap;
    public ImageButton removeImageButton;

    /**
     * Adds the map as a new document with a Firestore-generated ID. The modal dialog blocks
     * further taps while the write runs. Success closes the activity; failure leaves it open with
     * the entered text so the user can post again. The progress bar is hidden in both cases.
     */
    public final void addPostToFeed(Map<String, Object> data) {

        Log.d("data", data.toString());
        AlertDialog dialog = new AlertDialog.Builder(NewPostActivity.this).setMessage("Please wait...").create();
        dialog.show();
        firestore.collection("Feeds").add(data)
                .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentReference> task) {
                        dialog.dismiss();
                        if (task.isSuccessful()) {
                            Toast.makeText(NewPostActivity.this, "Post was added", Toast.LENGTH_LONG).show();

                            finish();
                        } else {
                            // Display an error message
                            Toast.makeText(NewPostActivity.this, "Failed to create post, please try again", Toast.LENGTH_SHORT).show();
                        }

                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The crop lib handles the cropped picture
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {

                // The post action later reads this URI's path as a local file for compression.
                imageUri = result.getUri();

                Log.d("Image file", imageUri.toString());
                postImage.setImageURI(imageUri);
                postImage.setVisibility(View.VISIBLE);
                removeImageButton.setVisibility(View.VISIBLE);

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {

                // On a crop error the preview and remove button are hidden; a cancelled crop
                // matches neither branch and leaves any earlier picture in place.
                postImage.setVisibility(View.GONE);
                removeImageButton.setVisibility(View.GONE);
                // An error occurred while cropping the image, display a message
                Exception e = result.getError();
                Toast.makeText(getApplicationContext(), String.valueOf(e), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // With a picture attached, a delete is requested for it and either outcome closes the
        // activity; super.onBackPressed below runs without waiting for that result.
        if (imageUri != null) {
            StorageFileDeleter.deleteFile(imageUri.toString() ,new OnStorageDeleted() {
                @Override
                public void onDeleteSuccess() {

                    finish();
                }

                @Override
                public void onDeleteFailed(Exception e) {

                    finish();
                }
            });
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_post);

        storageRef = FirebaseStorage.getInstance().getReference();
        firestore = FirebaseFirestore.getInstance();
        // Needs a signed-in user: if getCurrentUser() returned null this line would throw and the
        // screen would not open.
        userId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        Toolbar toolbar = findViewById(R.id.new_post_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Add New Post");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Initial the views
        postImage = findViewById(R.id.new_post_image);
        descriptionInput = findViewById(R.id.new_post_desc);
        progressBar = findViewById(R.id.new_post_progress);
        removeImageButton = findViewById(R.id.image_remove);
        removeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dropping the URI is what detaches the picture, so a later post takes the
                // text-only branch.
                imageUri.getPath();
                imageUri = null;
                postImage.setVisibility(View.GONE);
                removeImageButton.setVisibility(View.GONE);
            }
        });

        // Handle the add image button click
        findViewById(R.id.add_image).setOnClickListener(new View.OnClickListener() {
            // The crop screen accepts no result smaller than 300 by 200 pixels and reports back
            // through onActivityResult with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            @Override
            public void onClick(View view) {

                // Start picker to get image for cropping and then use the image in cropping activity
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setMinCropResultSize(300, 200)

                        .start(NewPostActivity.this);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.post, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_post) {

            descriptionInput.clearFocus();

            final String description = descriptionInput.getText().toString();
//            Check the data to see whether valid data was entered
            if (TextUtils.isEmpty(description) && imageUri == null) {
                Toast.makeText(NewPostActivity.this, "Please write some text or add a Image", Toast.LENGTH_SHORT).show();

            } else {
                progressBar.setVisibility(View.VISIBLE);

                // "feed_text" is stored even when empty, so an image-only post holds an empty
                // string there; the timestamp is filled in by the server when the write lands, not
                // from the device clock.
                final HashMap<String, Object> data = new HashMap<>();
                data.put("feed_text", description);
                data.put("author", userId);
                data.put("timestamp", FieldValue.serverTimestamp());

                if (imageUri != null) {

                    // A random UUID names the stored file, so posts never overwrite each other's
                    // pictures; the same name is handed to the URL listener below.
                    final String randomName = UUID.randomUUID().toString();
                    File thumbFilePath = new File(imageUri.getPath());


                    try {
                        // Shrinks the cropped file to fit within 200 pixels wide by 300 high
                        // before upload.
                        compressedBitmap = new Compressor(getApplicationContext())
                                .setMaxHeight(300)
                                .setMaxWidth(200)
                                .setQuality(50)
                                .compressToBitmap(thumbFilePath);

                    } catch (IOException e) {
                        e.printStackTrace();
                        // The picture can't be read: nothing is posted.
                        new PostFailureListener(this).onFailure(e);
                        return true;
                    }

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Encoded at the quality asked of the compressor.
                    compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                    final byte[] thumbByte = baos.toByteArray();

                    final StorageReference thumbPath = storageRef.child("post_images").child(randomName + ".jpg");


                    // The encoded bytes are sent with putBytes, so no temporary file is written.
                    UploadTask uploadTask = thumbPath.putBytes(thumbByte);

                    // continueWithTask turns the finished upload into a Task<Uri> through
                    // UploadContinuation, which gets the file reference. The URL listener receives
                    // that result along with the post map and file name. A failed upload is
                    // reported separately to PostFailureListener.
                    Task<Uri> urlTask = uploadTask.continueWithTask(new UploadContinuation(this, thumbPath));

                    urlTask.addOnCompleteListener(new PostImageUrlListener(this, data, randomName));

                    uploadTask.addOnFailureListener(new PostFailureListener(this));

                } else {
                    addPostToFeed(data);
                }
            }
            // Returning true marks the post action handled whether it was rejected, written
            // directly or is still uploading.
            return true;
        } else if (id == android.R.id.home) {

            // The up arrow goes through onBackPressed, so an attached picture gets the same delete
            // request.
            onBackPressed();
            return true;

        }
        return super.onOptionsItemSelected(item);
    }
}
