/*
 * Shows one picture full-screen in a popup that builds and displays itself in its constructor. The
 * layout passed in must contain views with the ids image, loading and close. The picture comes
 * either from a bitmap already in memory or, through Picasso, from a URL, and the popup is then
 * shown over the anchor's window.
 */
package com.quavetia.gondwana.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.quavetia.gondwana.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Full-screen popup that shows one image over the anchor's window. It shows itself on
 * construction: the given bitmap at once, or else the image loaded from imageUrl with a progress
 * bar until it arrives. The close button dismisses it.
 */
public class PhotoFullPopupWindow extends PopupWindow {
    public final Context context;
    public final ImageView imageView;
    public final ProgressBar loading;

    public PhotoFullPopupWindow(Context context, int layout, View anchor, String imageUrl, Bitmap bitmap) {
        // Inflated with no parent, so the popup's size comes from the two MATCH_PARENT values
        // given here.
        super(LayoutInflater.from(context).inflate(layout, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.context = context;
        // Focusable with a background, so the back key dismisses the popup.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.BLACK));

        View view = getContentView();
        imageView = view.findViewById(R.id.image);
        loading = view.findViewById(R.id.loading);
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // A bitmap takes priority; imageUrl is then not used and may be null.
        if (bitmap != null) {
            loading.setVisibility(View.GONE);
            imageView.setImageBitmap(bitmap);
        } else {
            loading.setVisibility(View.VISIBLE);
            // Picasso loads off the main thread and calls back on it; the progress bar hides on
            // both outcomes, so a failed load leaves an empty image rather than a spinner that
            // never stops.
            Picasso.get().load(imageUrl).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    loading.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    loading.setVisibility(View.GONE);
                }
            });
        }

        // CENTER with zero offsets places the full-size popup over the whole window.
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
