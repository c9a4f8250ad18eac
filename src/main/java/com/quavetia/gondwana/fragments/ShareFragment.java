/*
 * Fragment whose only button sends the app's name and share text as a plain-text ACTION_SEND
 * intent. The system chooser, titled with action_share, lets the user pick the app that receives
 * it.
 */
package com.quavetia.gondwana.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.quavetia.gondwana.R;

/**
 * Drawer page that shares the app: its button opens the chooser with the app name and a line of
 * text.
 */
public class ShareFragment extends Fragment {
    public ShareFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_share, container, false);
        rootView.findViewById(R.id.share_button).setOnClickListener(v -> shareApp());
        return rootView;
    }

    public final void shareApp() {
        String appName = getString(R.string.app_name);
        // The subject is the app name, and the text is the app name, a colon and a space, then
        // share_text.
        Intent sendIntent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, appName)
                .putExtra(Intent.EXTRA_TEXT, appName + ": " + getString(R.string.share_text));
        // createChooser shows the picker every time instead of going to a remembered default app.
        startActivity(Intent.createChooser(sendIntent, getString(R.string.action_share)));
    }
}
