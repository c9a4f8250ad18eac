/*
 * Continues creating an event once the full event image's download URL is known. It compresses the
 * picked image into a small bitmap, uploads its JPEG bytes as a thumbnail and fetches the
 * thumbnail's download URL. It then adds an Events document in Firestore with both URLs, the form
 * fields, the author and a server timestamp. A successful add shows a toast and finishes the
 * activity. The progress bar is hidden when the add completes, when the first task fails, or by
 * UploadFailureListener when compression or the thumbnail chain fails.
 */
package app.callbacks;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.quavetia.gondwana.activities.CreateEventActivity;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PostCompleteListener implements OnCompleteListener<Uri> {
    public final CreateEventActivity activity;
    /**
     * Base name for the thumbnail object; two posts using the same name write to the same storage
     * object.
     */
    public final String imageName;

    public PostCompleteListener(CreateEventActivity activity, String imageName) {
        this.activity = activity;
        this.imageName = imageName;
    }

    @Override
    public void onComplete(@NonNull Task<Uri> task) {
        if (task.isSuccessful()) {
            // The full image URL is captured here, before the thumbnail work, so that the nested
            // callbacks can put it in the event.
            final String downloadEventImageUrl = String.valueOf(task.getResult());

            // imageUri must be set and must have a local file path, because the compressor reads
            // the file directly.
            File actualImageFile = new File(this.activity.imageUri.getPath());
            try {
                // Scales the image to at most 100x100 at quality 1. An IOException ends the post
                // here with the failure message, so no earlier bitmap is uploaded.
                this.activity.compressedBitmap = new Compressor(this.activity.getApplicationContext())
                        .setMaxHeight(100)
                        .setMaxWidth(100)
                        .setQuality(1)
                        .compressToBitmap(actualImageFile);
            } catch (IOException e) {
                e.printStackTrace();
                new UploadFailureListener(activity).onFailure(e);
                return;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 100 only encodes the already reduced bitmap; the size reduction came from
            // the compressor's 100x100 limit and quality 1.
            this.activity.compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] thumbData = baos.toByteArray();

            // uploading thumb bytes
            // The thumbnail is stored at event_images/thumbs/<imageName>.jpg.
            final StorageReference thumbEventImageFilePath = this.activity.storageRef.child("event_images/thumbs")
                    .child(imageName + ".jpg");

            UploadTask uploadImageTask = thumbEventImageFilePath.putBytes(thumbData);

            // The continuation rethrows a failed upload so that the Uri task fails and reaches the
            // failure listener at the end of the chain. On success it chains the request for the
            // thumbnail's download URL.
            uploadImageTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                    if (!task.isSuccessful()) {
                        throw task.getException();
                    }

                    return thumbEventImageFilePath.getDownloadUrl();
                }
            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(@NonNull Task<Uri> task) {
                    // The event is written only after the thumbnail URL is known, so both image
                    // fields are filled together. A failed chain is reported by the failure
                    // listener below.
                    if (!task.isSuccessful()) return;
                    final String downloadThumbUrl = String.valueOf(task.getResult());
                    Map<String, Object> eventData = new HashMap<>();
                    // Form values are read when the thumbnail URL arrives, not when posting
                    // started, so any edits made in between are included.
                    eventData.put("event_name", activity.subjectField.getText().toString());
                    eventData.put("event_desc", activity.descField.getText().toString());
                    eventData.put("event_time", activity.dateField.getText().toString());
                    eventData.put("event_place", activity.placeField.getText().toString());
                    eventData.put("image_url", downloadEventImageUrl);
                    eventData.put("image_thumb", downloadThumbUrl);
                    eventData.put("author", activity.userId);
                    // Firestore fills in serverTimestamp on write, so the stored time does not
                    // come from the device clock.
                    eventData.put("timestamp", FieldValue.serverTimestamp());

                    Log.d("event", eventData.toString());
                    activity.firestore.collection("Events").add(eventData)
                            .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                                @Override
                                public void onComplete(@NonNull Task<DocumentReference> task) {
                                    // A failed add shows no message; the only visible change is
                                    // the progress bar being hidden.
                                    if (task.isSuccessful()) {
                                        Toast.makeText(activity.getApplicationContext(), "New Event added", Toast.LENGTH_LONG).show();
                                        activity.finish();
                                    }
                                    activity.progressBar.setVisibility(View.INVISIBLE);
                                }
                            });
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // The thumbnail upload or its URL failed: hide the progress and tell the user.
                    new UploadFailureListener(activity).onFailure(e);
                }
            });
        } else {
            // A failed main-image URL task only hides the progress bar and shows no toast.
            activity.progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
