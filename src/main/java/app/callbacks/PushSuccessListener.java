/*
 * A Volley success handler for a broadcast push. It reads the boolean "success" field of the JSON
 * reply to choose between a success toast and a failure toast.
 */
package app.callbacks;

import android.widget.Toast;

import com.android.volley.Response;
import com.quavetia.gondwana.activities.BroadcastActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PushSuccessListener implements Response.Listener<JSONObject> {

    public final BroadcastActivity activity;

    public PushSuccessListener(BroadcastActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            if (response.getBoolean("success")) {
                Toast.makeText(this.activity.getApplicationContext(), "Broadcast send successfully!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this.activity.getApplicationContext(), "Broadcast failed!", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // A missing or non-boolean "success" field lands here and shows no toast, but the form
            // is still cleared below.
            e.printStackTrace();
        }
        // The fields are cleared for every response, including a reply that reports failure.
        this.activity.titleEditText.setText("");
        this.activity.messageEditText.setText("");
        this.activity.imageUrlEditText.setText("");
    }
}
