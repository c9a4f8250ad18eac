/*
 * Handles the end of a post update: on success it confirms with a toast and finishes the activity,
 * otherwise it shows the task's error message and leaves the activity open.
 */
package app.callbacks;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.quavetia.gondwana.activities.UpdatePostActivity;

public class PostUpdateCompletionListener implements OnCompleteListener<Void> {

    public final UpdatePostActivity activity;

    public PostUpdateCompletionListener(UpdatePostActivity updatePostActivity) {
        this.activity = updatePostActivity;
    }

    @Override
    public void onComplete(@NonNull Task<Void> task) {
        if(task.isSuccessful()) {
            Toast.makeText(activity.getApplicationContext(), "Post updated!", Toast.LENGTH_SHORT).show();
            activity.finish();
        } else {
            Toast.makeText(activity.getApplicationContext(), "Error: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
