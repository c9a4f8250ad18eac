/*
 * A Runnable posted after a successful sign-in that starts MainActivity and then finishes the auth
 * activity.
 */
package app.auth;

import android.content.Intent;

import com.quavetia.gondwana.AuthActivity;
import com.quavetia.gondwana.MainActivity;

public class HomeNavigator implements Runnable {
    public final AuthActivity activity;

    public HomeNavigator(AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(this.activity.getApplicationContext(), MainActivity.class);
        // CLEAR_TASK combined with NEW_TASK starts MainActivity in a fresh task, so Back cannot
        // return to the auth screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}
