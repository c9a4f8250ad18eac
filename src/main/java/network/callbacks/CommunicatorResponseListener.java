/*
 * Passes a successful Volley string response back to whoever started the request. The receiver is
 * the communicator's fragment if set, otherwise its context, along with the method name.
 */
package network.callbacks;

import com.android.volley.Response;
import com.quavetia.gondwana.connect.APIRequestCallback;
import com.quavetia.gondwana.connect.Communicator;

public class CommunicatorResponseListener implements Response.Listener<String> {
    public final Communicator communicator;

    public CommunicatorResponseListener(Communicator communicator) {
        this.communicator = communicator;
    }

    @Override
    public void onResponse(String response) {
        // The owner must implement APIRequestCallback, or the cast throws.
        if (communicator.fragment != null) {
            ((APIRequestCallback) communicator.fragment)
                    .onSuccess(communicator.methodName, response);
        } else {
            ((APIRequestCallback) communicator.context)
                    .onSuccess(communicator.methodName, response);
        }
    }
}
