/*
 * Receives the download URL of an uploaded post image and stores it on the activity and in the
 * params map as image_url. It adds an image_thumb URL built from the image name when one can be
 * generated, then hands the map to addPostToFeed. If the URL task failed, it only hides the
 * progress bar.
 */
package app.callbacks;

import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.quavetia.gondwana.activities.NewPostActivity;
import com.quavetia.gondwana.classes.RefUrlGenerator;

import java.util.Map;

public class PostImageUrlListener implements OnCompleteListener<Uri> {
    public final NewPostActivity activity;
    public final Map params;
    public final String imageName;
    public PostImageUrlListener(NewPostActivity activity, Map params, String imageName) {
        this.activity = activity;
        this.params = params;
        this.imageName = imageName;
    }

    @Override
    public void onComplete(@NonNull Task<Uri> task) {
        if (task.isSuccessful()) {
            activity.imageUri = task.getResult();
            String imageUrl = String.valueOf(task.getResult());
            params.put("image_url", imageUrl);
            String thumbUrl = null;
            try {
                // Example: imageName "abc" gives the path /post_images/thumb_abc.jpg; any
                // exception leaves thumbUrl null, so image_thumb is left out of the map.
                thumbUrl = RefUrlGenerator.refUrlGenerator("/post_images/thumb_" + imageName +".jpg").toString();
            } catch (Exception e) {

            }

            if (thumbUrl != null)
                params.put("image_thumb", thumbUrl);
            activity.addPostToFeed(params);
        } else {
            activity.progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
