/*
 * Callback for a tapped list row, given its view and its position.
 */
package com.quavetia.gondwana.music.listeners;

import android.view.View;

public interface onItemClickListener {
    public void onClick(View v,int position);
}
