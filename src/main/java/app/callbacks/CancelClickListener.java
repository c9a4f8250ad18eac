/*
 * Dialog button handler that closes the dialog it belongs to, without changing the profile or any
 * stored data.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.quavetia.gondwana.activities.PublicProfile;

public class CancelClickListener implements DialogInterface.OnClickListener {
    public final PublicProfile profile;
    public CancelClickListener(PublicProfile profile) {
        this.profile = profile;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
