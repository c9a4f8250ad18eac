/*
 * Failure handler for publishing a post: it hides the activity's progress bar and shows a long
 * toast asking to try again, followed by the exception's message.
 */
package app.callbacks;

import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.quavetia.gondwana.activities.NewPostActivity;

public class PostFailureListener implements OnFailureListener {
    public final NewPostActivity activity;
    public PostFailureListener(NewPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        activity.progressBar.setVisibility(View.INVISIBLE);
        // If getMessage returns null, string concatenation makes the text read "Try Again null".
        Toast.makeText(activity, "Try Again " + e.getMessage(), Toast.LENGTH_LONG).show();
    }
}
