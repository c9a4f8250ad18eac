/*
 * Holds a RecyclerView row for an ad, with AD_VIEW_TYPE set to 1 for such rows and an ad unit id
 * constant alongside.
 */
package com.quavetia.gondwana.classes;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class AdViewHolder extends RecyclerView.ViewHolder {
    public static final int AD_VIEW_TYPE = 1;
    public static final String TEST_AD_UNIT_ID = "ca-app-pub-3940256099942544/6300978111";

    /**
     * ViewHolder for an ad view.
     */
    public AdViewHolder(View view) {
        super(view);

    }
}
