/*
 * When the sign-in task is canceled, shows a long toast saying the Facebook login was canceled,
 * using the stored activity's application context.
 */
package app.auth;

import android.widget.Toast;

import com.google.android.gms.tasks.OnCanceledListener;
import com.quavetia.gondwana.AuthActivity;

public class FacebookCancelListener implements OnCanceledListener {
    public final AuthActivity activity;

    public FacebookCancelListener(AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCanceled() {
        Toast.makeText(this.activity.getApplicationContext(), "Facebook login canceled!", Toast.LENGTH_LONG).show();
    }
}
