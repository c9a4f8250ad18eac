/*
 * Callback for a tapped list item, handing over the tapped view and its position.
 */
package com.quavetia.gondwana.listeners;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int pos);
}
