/*
 * A shared failure handler for event posting that hides the progress bar and shows a long "Try
 * Again" toast with the exception message. PostCompleteListener also calls it directly when
 * compression fails.
 */
package app.callbacks;

import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.quavetia.gondwana.activities.CreateEventActivity;

public class UploadFailureListener implements OnFailureListener {
    public final CreateEventActivity activity;

    public UploadFailureListener(CreateEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        activity.progressBar.setVisibility(View.INVISIBLE);
        Toast.makeText(activity, "Try Again " + e.getMessage(), Toast.LENGTH_LONG).show();
    }
}
