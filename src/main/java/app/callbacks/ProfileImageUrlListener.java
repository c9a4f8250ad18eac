/*
 * Reacts to the task that yields the uploaded profile image's download URL. On success it closes
 * the progress dialog and records the URL on the account, in preferences and through
 * updateProfileField. It also merges the URL with a server timestamp into Peoples/<userId>. At the
 * same time it shrinks the local file named by imageUri into account.avatarBitmap, uploads it as
 * thumb.jpg and forwards that file's own download URL as the thumb field. The nested callbacks
 * share state through the account's fields (uploadedImageUrl, avatarBitmap, firestore, storage,
 * context). If the local file can't be read, the work is handed to ProfileUploadFailureListener.
 */
package app.callbacks;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.quavetia.gondwana.R;
import com.quavetia.gondwana.activities.UserAccount;
import com.quavetia.gondwana.helper.PreferenceManager;
import com.quavetia.gondwana.utils.CircleTransform;
import com.squareup.picasso.Picasso;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Handles the download URL of the uploaded profile image. It saves the URL, merges it into the
 * user's "Peoples" document, then builds and uploads a small thumbnail from the same local file.
 */
public class ProfileImageUrlListener implements OnCompleteListener<Uri> {
    /**
     * The account whose context, profileImage view, preferences and Firebase instances every step
     * below goes through; the results are also written back into its fields.
     */
    public final UserAccount account;
    /**
     * Dismissed as soon as the URL arrives; it is also passed to ProfileUploadFailureListener,
     * which dismisses it again if the thumbnail can't be built.
     */
    public final ProgressDialog dialog;
    public final String userId;
    /**
     * The local image that was uploaded; its path is reopened as a File to build the thumbnail, so
     * getPath must name a readable file.
     */
    public final Uri imageUri;
    public ProfileImageUrlListener(UserAccount account, ProgressDialog dialog, String userId, Uri imageUri) {
        this.account = account;
        this.dialog = dialog;
        this.userId = userId;
        this.imageUri = imageUri;
    }

    @Override
    public void onComplete(@NonNull Task<Uri> task) {
        // A failed URL task is ignored here: no field is written and the dialog is left as it is.
        if (task.isSuccessful()) {
            // Closed before any follow-up write starts, so neither the Firestore merge nor the
            // thumbnail upload is shown as progress.
            dialog.dismiss();
            // Get the image download url
            account.uploadedImageUrl = String.valueOf(task.getResult());
            // Update an entry with that user in collection Peoples
            Map<String, Object> imageMap = new HashMap<>();
            // The URL is kept in account.uploadedImageUrl so the nested listener can read it after
            // this method returns.
            imageMap.put("image", account.uploadedImageUrl);
            // Firestore fills this timestamp in on the server, not from the device clock.
            imageMap.put("timestamp", FieldValue.serverTimestamp());
            // Stored under the key "image" right away, before the Firestore write has a result.
            PreferenceManager.getInstance(account.context).setValue("image", account.uploadedImageUrl);
            // The readers (stories, chat contacts) take peoples/<uid>/image.
            account.updateProfileField("image", account.uploadedImageUrl);
            // Merge keeps the user document's other fields; only image and timestamp are
            // overwritten.
            account.firestore.collection("Peoples").document(userId).set(imageMap, SetOptions.merge()).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        // The same value was stored before the write started; it is stored again
                        // once the write succeeds.
                        PreferenceManager.getInstance(account.context).setValue("image", account.uploadedImageUrl);
                        Log.d("image", "Profile pic updated!");
                        // Loads the remote image cropped to a circle, showing the placeholder
                        // until it arrives.
                        Picasso.get().load(account.uploadedImageUrl).transform(new CircleTransform()).placeholder(R.drawable.profile_placeholder).into(account.profileImage);
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // A failed merge is only logged; preferences and updateProfileField already
                    // hold the new URL by then.
                    e.printStackTrace();
                }
            });
            // The thumbnail work runs alongside the Firestore write, not after it. requireNonNull
            // throws if the Uri has no path.
            File imageFile = new File(Objects.requireNonNull(imageUri.getPath()));
            try {
                // Scales the image down to at most 100 by 100 pixels.
                account.avatarBitmap = new Compressor(account.getApplicationContext())
                        .setMaxHeight(100)
                        .setMaxWidth(100)
                        .setQuality(1)
                        .compressToBitmap(imageFile);
            } catch (IOException e) {
                e.printStackTrace();
                // No thumbnail without a readable file: say so, and upload no earlier bitmap.
                new ProfileUploadFailureListener(account, dialog).onFailure(e);
                return;
            }
            // The bitmap is already bounded by the 100-pixel limits above, so the byte size is set
            // there; JPEG quality 100 here only encodes it.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Encodes the small bitmap as JPEG in memory so it can be sent with putBytes.
            account.avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] thumbByte = byteArrayOutputStream.toByteArray();
            // The path is /peoples/<userId>/thumb.jpg, so each upload replaces the previous
            // thumbnail for that user.
            final StorageReference thumbFilePath = account.storage.getReference("/peoples/" + userId + "/").child("thumb.jpg");
            // putBytes starts the upload at once; the continuation below only attaches to its
            // result.
            UploadTask uploadTask = thumbFilePath.putBytes(thumbByte);
            // Turns the upload into a download-URL task. A failed upload rethrows its own
            // exception, so the URL step is skipped.
            uploadTask.continueWithTask(new Continuation() {
                @Override
                public Object then(@NonNull Task task) throws Exception {
                    if (!task.isSuccessful()) {
                        throw task.getException();
                    }
                    // Returning the URL task makes the chained task finish with the thumbnail's
                    // Uri, which the listener below receives.
                    return thumbFilePath.getDownloadUrl();
                }
            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(@NonNull Task<Uri> task) {
                    // A failed upload or a failed URL lookup arrives here as unsuccessful, and
                    // then no thumb field is written.
                    if (task.isSuccessful()) {
                        Uri downloadUrl = task.getResult();
                        String downloadString = String.valueOf(downloadUrl);
                        // Only the thumbnail URL is forwarded, as field "thumb".
                        account.updateProfileField("thumb", downloadString);
                        Log.d("thumb", "thumb updated");
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {

                }
            });
        }
    }
}
