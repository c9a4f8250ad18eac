/*
 * Shows a bundled HTML page from the app's assets in a WebView, rebuilt each time the view is
 * created; getInstance just returns a new fragment with no arguments.
 */
package com.quavetia.gondwana.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.quavetia.gondwana.R;
import com.quavetia.gondwana.utils.WebViewClient;

public class AboutFragment extends Fragment {
    public AboutFragment() {
    }

    public static AboutFragment getInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View bindView = inflater.inflate(R.layout.fragment_about, container, false);

        WebView webView = bindView.findViewById(R.id.webview);
        // The client is set before loadUrl so that it already handles this first load.
        webView.setWebViewClient(new WebViewClient());
        String url = "file:///android_asset/about.html";
        webView.loadUrl(url);
        return bindView;
    }


}
