/*
 * Reports a failed Facebook sign-in task by logging the exception and showing a long toast with
 * its message.
 */
package app.auth;

import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.quavetia.gondwana.AuthActivity;

public class FacebookFailureListener implements OnFailureListener {
    public final AuthActivity activity;

    public FacebookFailureListener(AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(@NonNull Exception exception) {
        // The logged "code" is the exception object's hash code, not an error code returned by the
        // sign-in service.
        Log.d("Error", "Code "+exception.hashCode()+" : "+exception.getMessage());
        Toast.makeText(this.activity.getApplicationContext(), "Error: "+exception.getMessage(), Toast.LENGTH_LONG).show();
    }
}
