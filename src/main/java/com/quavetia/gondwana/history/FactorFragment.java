/*
 * Shows one text page by filling the shared history page layout with the factor text from the
 * string resources.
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
 * Tab page of HistoryFragment: a plain scrolling text about the forces that broke Gondwana apart.
 */
public class FactorFragment extends Fragment {
    /**
     * The system needs this public no-argument constructor to recreate the fragment.
     */
    public FactorFragment() {
    }

    public static FactorFragment getInstance() {
        return new FactorFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_history_page, container, false);
        TextView textView = rootView.findViewById(R.id.history_text);
        // Set by resource id, so the text follows the resources' current locale.
        textView.setText(R.string.history_factor);
        return rootView;
    }
}
