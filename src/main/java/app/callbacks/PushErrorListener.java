/*
 * A Volley error handler for a broadcast push request. It shows a long "Request error" toast and
 * logs at info level under the activity's tag. Unlike the success path, it leaves the form fields
 * as they are.
 */
package app.callbacks;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavetia.gondwana.activities.BroadcastActivity;

public class PushErrorListener implements Response.ErrorListener {
    public final BroadcastActivity activity;

    public PushErrorListener(BroadcastActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(this.activity.getApplicationContext(), "Request error", Toast.LENGTH_LONG).show();
        Log.i(this.activity.TAG, "onErrorResponse: Didn't work");
    }
}
