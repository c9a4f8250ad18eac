/*
 * Handles the result of a Facebook credential sign-in with Firebase. On success it stores the
 * Firebase uid in preferences. When a Facebook profile is available it also stores the profile's
 * name and a 150x150 picture URI. It then records the credential's provider as the auth method,
 * marks the session as logged in and posts a HomeNavigator to run one second later. On failure it
 * only shows a short toast.
 */
package app.auth;

import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.facebook.Profile;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.quavetia.gondwana.AuthActivity;
import com.quavetia.gondwana.helper.PreferenceManager;
import com.quavetia.gondwana.helper.SessionManager;

public class FacebookAuthListener implements OnCompleteListener<AuthResult> {
    public final AuthActivity activity;
    /**
     * Kept so that the provider name can be saved as the auth method after sign-in.
     */
    public final AuthCredential credential;

    public FacebookAuthListener(AuthActivity activity, AuthCredential credential) {
        this.activity = activity;
        this.credential = credential;
    }

    @Override
    public void onComplete(@NonNull Task<AuthResult> task) {
        if (task.isSuccessful()) {
            Log.d(this.activity.logTag, "FacebookAuth:success");

            // Assumes a current Firebase user exists once the task has succeeded, and the uid is
            // written before any other key.
            PreferenceManager.getInstance(this.activity.getApplicationContext()).setValue("uid", this.activity.firebaseAuth.getCurrentUser().getUid());
            Profile profile = Profile.getCurrentProfile();

            // Without a Facebook profile, the stored name and image keys keep whatever values they
            // had before.
            if(profile != null){
                try {
                    String name = profile.getName();
                    String imageUri = profile.getProfilePictureUri(150,150).toString();
                    PreferenceManager.getInstance(this.activity.getApplicationContext()).setValue("name", name);
                    PreferenceManager.getInstance(this.activity.getApplicationContext()).setValue("image", imageUri);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }

            PreferenceManager.getInstance(this.activity.getApplicationContext()).setValue("auth_method", credential.getProvider());
            SessionManager.getInstance(this.activity.getApplicationContext()).setLogin(true);

            // Navigation runs 1000 ms later on the calling thread's looper, after every preference
            // and session write above.
            new Handler().postDelayed(new HomeNavigator(this.activity), 1000);

        } else {
            // If sign in fails, display a message to the user.

            Toast.makeText(this.activity.getApplicationContext(), "Facebook login Failed.", Toast.LENGTH_SHORT).show();
        }
    }
}
