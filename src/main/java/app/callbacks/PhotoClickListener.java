/*
 * Click handler that opens the given image URL in a full-size popup anchored to the profile's
 * anchor view, using the popup_photo_full layout.
 */
package app.callbacks;

import android.view.View;

import com.quavetia.gondwana.R;
import com.quavetia.gondwana.activities.PublicProfile;
import com.quavetia.gondwana.preview.PhotoFullPopupWindow;

public class PhotoClickListener implements View.OnClickListener {
    public final PublicProfile profile;
    public final String imageUrl;
    public PhotoClickListener(PublicProfile profile, String url) {
        this.profile = profile;
        this.imageUrl = url;
    }
    @Override
    public void onClick(View view) {
        new PhotoFullPopupWindow(profile.context, R.layout.popup_photo_full,
                profile.anchorView, imageUrl, null);
    }
}
