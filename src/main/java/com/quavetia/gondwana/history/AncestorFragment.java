/*
 * Shows one text page by inflating the shared history page layout and putting the ancestor text
 * from the string resources into its text view.
 */
package com.quavetia.gondwana.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quavetia.gondwana.R;

/**
 * Tab page of HistoryFragment: a plain scrolling text about the fossils and living lines that the Gondwana lands share.
 */
public class AncestorFragment extends Fragment {
    /**
     * Fragments need a public no-argument constructor so the system can recreate them, for example
     * after a configuration change.
     */
    public AncestorFragment() {
    }

    public static AncestorFragment getInstance() {
        return new AncestorFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_history_page, container, false);
        TextView textView = rootView.findViewById(R.id.history_text);
        // Set by resource id, so the text follows the current locale of the resources.
        textView.setText(R.string.history_ancestor);
        return rootView;
    }
}
