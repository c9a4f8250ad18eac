/*
 * Renders a layout offscreen: the view is inflated without a parent, measured, laid out and drawn
 * into a bitmap. The result is a snapshot, so a changed count needs a new call.
 */
package com.quavetia.gondwana.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavetia.gondwana.R;

/**
 * Builds toolbar icons that carry a count badge.
 */
public class ToolbarUtil {

    /**
     * Inflates the badge layout with the icon and count, lays it out at its natural size and
     * draws it into a bitmap drawable (for MenuItem.setIcon).
     */
    public static Drawable convertLayoutToImage(Context context, int count, int drawableId) {
        // With no parent, the root's layout_width and layout_height are not applied, and its size
        // comes from its content.
        View view = LayoutInflater.from(context).inflate(R.layout.toolbar_badge_icon, null);
        ((ImageView) view.findViewById(R.id.badge_icon)).setImageResource(drawableId);
        ((TextView) view.findViewById(R.id.badge_count)).setText(String.valueOf(count));

        // UNSPECIFIED lets the view take whatever size its content asks for; without this measure
        // and the layout that follows, draw would have no size to paint into.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        // createBitmap throws if either measured size is 0, so the layout must have content with a
        // nonzero size.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
