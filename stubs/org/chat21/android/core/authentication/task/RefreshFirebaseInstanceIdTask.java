// Stand-in for the chat SDK (org.chat21.android): renews the push token through the Firebase
// Instance ID stand-in, which hands the new token to the app's messaging service.
package org.chat21.android.core.authentication.task;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

/**
 * Deletes the instance id in the background and asks for a new token.
 */
public class RefreshFirebaseInstanceIdTask extends AsyncTask<Object, Void, Void> {
    public static final String TAG = RefreshFirebaseInstanceIdTask.class.getSimpleName();

    @Override
    protected Void doInBackground(Object... params) {
        try {
            FirebaseInstanceId.getInstance().deleteInstanceId();
            FirebaseInstanceId.getInstance().getInstanceId();
        } catch (IOException e) {
            Log.e(TAG, "refreshing the instance id failed", e);
        }
        return null;
    }
}
