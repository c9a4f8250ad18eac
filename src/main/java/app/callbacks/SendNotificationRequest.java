/*
 * A Volley JSON request that sends a broadcast notification; the caller supplies the URL, body,
 * listener and error listener.
 */
package app.callbacks;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quavetia.gondwana.activities.BroadcastActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SendNotificationRequest extends JsonObjectRequest {

    public final BroadcastActivity activity;

    public SendNotificationRequest(BroadcastActivity activity, String url, JSONObject jsonObject, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // This Volley constructor chooses the HTTP method from the body: POST when jsonObject is
        // non-null, otherwise GET.
        super(url, jsonObject, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Only Content-Type is put in the returned map, so this request adds no other custom
        // header.
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        return headers;
    }
}
