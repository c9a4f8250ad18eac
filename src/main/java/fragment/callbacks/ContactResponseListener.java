/*
 * Volley callback for the contact form's JSON reply. If the reply's success flag is true, it
 * clears the name, email, phone and message fields, hides the progress bar, and confirms with a
 * toast. A false flag shows a retry toast and leaves the inputs as typed.
 */
package fragment.callbacks;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.quavetia.gondwana.fragments.ContactFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactResponseListener implements Response.Listener<JSONObject> {

    public final ContactFragment fragment;

    public ContactResponseListener(ContactFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            // getBoolean throws when success is missing or not a boolean.
            if (response.getBoolean("success")) {
                fragment.nameInput.setText("");
                fragment.emailInput.setText("");
                fragment.phoneInput.setText("");
                fragment.msgInput.setText("");

                fragment.progressBar.setVisibility(View.GONE);
                Toast.makeText(fragment.getContext(), "message sent successfully!",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(fragment.getContext(), "Failed! Please try again",
                        Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // In that case no toast is shown, and only the stack trace is printed.
            e.printStackTrace();
        }
    }
}
