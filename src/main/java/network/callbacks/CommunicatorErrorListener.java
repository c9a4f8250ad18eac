/*
 * Passes a failed Volley request back to whoever started it. The receiver is the communicator's
 * fragment if one is set, otherwise its context, along with the method name and the error message.
 */
package network.callbacks;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavetia.gondwana.connect.APIRequestCallback;
import com.quavetia.gondwana.connect.Communicator;

public class CommunicatorErrorListener implements Response.ErrorListener {
    public final Communicator communicator;

    public CommunicatorErrorListener(Communicator communicator) {
        this.communicator = communicator;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The chosen owner must implement APIRequestCallback, or the cast throws
        // ClassCastException.
        if (communicator.fragment != null) {
            ((APIRequestCallback) communicator.fragment)
                    .onFailure(communicator.methodName, error.getMessage());
        } else {
            ((APIRequestCallback) communicator.context)
                    .onFailure(communicator.methodName, error.getMessage());
        }
    }
}
