/*
 * Volley JSON request for the contact form. It sends the given JSON body to the URL and marks it
 * with a JSON content type header.
 */
package fragment.callbacks;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quavetia.gondwana.fragments.ContactFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ContactRequest extends JsonObjectRequest {

    public ContactRequest(ContactFragment fragment, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // With no method given, Volley's JsonObjectRequest sends POST when the body is non-null
        // and GET when it is null.
        super(url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Returning a new map means only this header is added to the request.
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        return headers;
    }
}
