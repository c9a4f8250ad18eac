/*
 * Volley string request whose form parameters come from the communicator's params map. The map is
 * logged under the communicator's tag each time Volley asks for it.
 */
package network.callbacks;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.quavetia.gondwana.connect.Communicator;

import java.util.Map;

public class CommunicatorRequest extends StringRequest {
    public final Communicator communicator;

    public CommunicatorRequest(Communicator communicator, int method, String url,
                               Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.communicator = communicator;
    }

    @Override
    public Map<String, String> getParams() {
        Log.d(communicator.logTag, "params: " + communicator.params);
        // Volley builds the request body from this map, URL-encoding each entry.
        return communicator.params;
    }
}
