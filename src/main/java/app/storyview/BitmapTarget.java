/*
 * Glide target that stores a loaded bitmap on a StoryView and requests a redraw.
 */
package app.storyview;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.quavetia.gondwana.storyview.StoryView;

public class BitmapTarget extends SimpleTarget<Bitmap> {
    public final StoryView view;

    public BitmapTarget(StoryView view) {
        this.view = view;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        view.bitmap = resource;
        // invalidate() schedules a redraw, which is how the newly assigned bitmap reaches the
        // screen.
        view.invalidate();
    }

}
