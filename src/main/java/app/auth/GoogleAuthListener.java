/*
 * Handles the completion of a Google credential sign-in with Firebase. A successful task stores
 * the current user's uid and the fixed auth method "google_auth" in preferences, marks the session
 * as logged in, shows a success toast and posts a HomeNavigator to open the main screen after one
 * second. A failed task logs the exception message, prints its stack trace and shows an
 * "Authentication failed." toast.
 */
package app.auth;

import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.quavetia.gondwana.AuthActivity;
import com.quavetia.gondwana.helper.PreferenceManager;
import com.quavetia.gondwana.helper.SessionManager;

public class GoogleAuthListener implements OnCompleteListener<AuthResult> {
    public final AuthActivity activity;

    public GoogleAuthListener(AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(@NonNull Task<AuthResult> task) {
        Log.d(this.activity.logTag, "signInWithCredential:onComplete:" + task.isSuccessful());

        if (task.isSuccessful()) {
            // Sign in success, update UI with the signed-in user's information
            Log.d(this.activity.logTag, "GoogleAuth:success");
            Log.d(this.activity.logTag, task.getResult().toString());

            // Relies on a current Firebase user after a successful task; a null user would throw
            // here before the session is marked as logged in.
            PreferenceManager.getInstance(this.activity.getApplicationContext()).setValue("uid", this.activity.firebaseAuth.getCurrentUser().getUid());
            SessionManager.getInstance(this.activity.getApplicationContext()).setLogin(true);
            PreferenceManager.getInstance(this.activity.getApplicationContext()).setValue("auth_method", "google_auth");
            Toast.makeText(this.activity.getApplicationContext(),"Login successful", Toast.LENGTH_SHORT).show();
            // Uses the same 1000 ms delayed hand-off as the Facebook flow, running on the current
            // thread's looper.
            new Handler().postDelayed(new HomeNavigator(this.activity), 1000);

        } else {
            // If sign in fails, display a message to the user.

            Log.w(this.activity.logTag, "signInWithCredential" + task.getException().getMessage());
            task.getException().printStackTrace();
            Toast.makeText(this.activity.getApplicationContext(), "Authentication failed.", Toast.LENGTH_SHORT).show();
        }
    }
}
