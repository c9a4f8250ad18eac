/*
 * Paints only from the public bitmap field, inside onDraw, so whoever assigns the field must
 * invalidate the view to get it redrawn.
 */
package com.quavetia.gondwana.storyview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the current story's picture (set by BitmapTarget), scaled to fit and centred.
 */
public class StoryView extends View {
    public Bitmap bitmap;

    public StoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        // The smaller ratio wins so both sides fit: a 540x540 bitmap in a 1080x1920 view gives
        // min(2, 3.56) = 2, so it is drawn 1080x1080 at left 0 and top (1920-1080)/2 = 420.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        int width = Math.round(bitmap.getWidth() * scale);
        int height = Math.round(bitmap.getHeight() * scale);
        int left = (getWidth() - width) / 2;
        int top = (getHeight() - height) / 2;
        canvas.drawBitmap(bitmap, null, new Rect(left, top, left + width, top + height), null);
    }
}
