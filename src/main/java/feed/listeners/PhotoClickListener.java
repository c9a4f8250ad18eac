/*
 * Shows a feed post's image full screen when clicked. It builds a PhotoFullPopupWindow from the
 * adapter's context, the full-photo popup layout, the holder's feed image view and the image URL.
 */
package feed.listeners;

import android.view.View;

import com.quavetia.gondwana.R;
import com.quavetia.gondwana.adapters.FeedRecyclerAdapter;
import com.quavetia.gondwana.preview.PhotoFullPopupWindow;

public class PhotoClickListener implements View.OnClickListener {
    public final FeedRecyclerAdapter.ViewHolder holder;
    public final String imageUrl;

    public PhotoClickListener(FeedRecyclerAdapter.ViewHolder holder, String imageUrl) {
        this.holder = holder;
        this.imageUrl = imageUrl;
    }

    @Override
    public void onClick(View v) {
        // full screen image
        new PhotoFullPopupWindow(holder.adapter.context,
                R.layout.popup_photo_full, holder.feedImage, imageUrl,
                null);
    }
}
