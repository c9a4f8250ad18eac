/*
 * Collects a name, an email, an optional phone and a message, checks them, and posts them as one
 * JSON body through the app-wide request queue. On each submit tap the checks run in order, email
 * first and then name and message, and the request is built only when both pass. The request and
 * its response and error listeners are each given this fragment along with the URL and body.
 */
package com.quavetia.gondwana.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quavetia.gondwana.Gondwana;
import com.quavetia.gondwana.R;

import fragment.callbacks.ContactErrorListener;
import fragment.callbacks.ContactRequest;
import fragment.callbacks.ContactResponseListener;

import org.chat21.android.utils.StringUtils;
import org.json.JSONObject;

public class ContactFragment extends Fragment {
    public final String tag = ContactFragment.class.getSimpleName();
    public EditText nameInput;
    public EditText emailInput;
    public EditText phoneInput;
    public EditText msgInput;
    /**
     * Shown when a request is about to be queued, and hidden here only if building it throws.
     */
    public ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contact, container, false);

        nameInput = rootView.findViewById(R.id.editName);
        emailInput = rootView.findViewById(R.id.editEmail);
        phoneInput = rootView.findViewById(R.id.editPhone);
        msgInput = rootView.findViewById(R.id.edtMessage);
        progressBar = rootView.findViewById(R.id.progressBar);

        rootView.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String enteredEmail = emailInput.getText().toString();
                    // An email that fails either StringUtils check gets the email toast and stops
                    // here, before the name and message are looked at.
                    if (!StringUtils.isValid(enteredEmail) ||
                            (StringUtils.isValid(enteredEmail) && !StringUtils.validateEmail(enteredEmail))) {
                        Toast.makeText(getContext(), getString(R.string.chat_signup_activity_not_valid_email_label), Toast.LENGTH_SHORT).show();

                    } else if (nameInput.getText().toString().isEmpty() ||
                            msgInput.getText().toString().isEmpty()) {
                        // Phone is not checked, so it may be sent empty.
                        Toast.makeText(getContext(), "Name, Email and Message must" +
                                " not be empty", Toast.LENGTH_LONG).show();

                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        // JSON keys: name, phone, sender holds the email, desc is a fixed label,
                        // and message is the text.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("name", nameInput.getText().toString());
                        jsonObject.put("phone", phoneInput.getText());
                        jsonObject.put("sender", emailInput.getText());
                        jsonObject.put("desc", "Message from App");
                        jsonObject.put("message", msgInput.getText().toString());

                        String url = "https://functions.example/admin-mail/send";
                        ContactRequest customRequest = new ContactRequest(ContactFragment.this, url, jsonObject,
                                new ContactResponseListener(ContactFragment.this), new ContactErrorListener(ContactFragment.this));
                        Gondwana.getInstance().addToRequestQueue(customRequest);
                    }
                } catch (final Exception e) {
                    // JSONObject.put throws the checked JSONException, which lands here; the
                    // spinner is hidden so it does not stay on after a failed submit.
                    progressBar.setVisibility(View.GONE);
                    Log.e("SendMail", e.getMessage(), e);
                }
            }
        });

        return rootView;
    }

}
