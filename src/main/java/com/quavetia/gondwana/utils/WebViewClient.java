/*
 * It has the same simple name as the platform class it extends, so imports decide which one is
 * used.
 */
package com.quavetia.gondwana.utils;

import android.webkit.WebView;

/**
 * Keeps every link that is followed inside the WebView instead of handing it to a browser.
 */
public class WebViewClient extends android.webkit.WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every URL, whatever its scheme, is loaded here; returning true tells the WebView this
        // load is handled.
        view.loadUrl(url);
        return true;
    }
}
