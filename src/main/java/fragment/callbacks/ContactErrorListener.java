/*
 * Volley error callback for the contact form. It hides the fragment's progress bar, shows a long
 * generic toast, and logs the error message under the fragment's tag.
 */
package fragment.callbacks;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavetia.gondwana.fragments.ContactFragment;

public class ContactErrorListener implements Response.ErrorListener {

    public final ContactFragment fragment;

    public ContactErrorListener(ContactFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        fragment.progressBar.setVisibility(View.GONE);
        Toast.makeText(fragment.getContext(), "Request error", Toast.LENGTH_LONG).show();
        // The error detail goes only to the log, not to the user.
        Log.i(fragment.tag, "onErrorResponse: " + error.getMessage());
    }
}
