package app.storyview;

import android.graphics.Bitmap;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.quavetia.gondwana.storyview.StoryView;

/**
 * Glide target that hands a loaded image to the StoryView and invalidates it so it redraws.
 */
public class BitmapTarget extends SimpleTarget {
    public final StoryView view;

    public BitmapTarget(StoryView view) {
        this.view = view;
    }

    @Override
    public void onResourceReady(Object resource, Transition transition) {
        // The request must load a Bitmap, or this cast throws.
        view.bitmap = (Bitmap) resource;
        view.invalidate();
    }

}
