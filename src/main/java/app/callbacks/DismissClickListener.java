/*
 * Dialog button handler that only closes the dialog it is attached to; nothing is written and the
 * profile isn't touched.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.quavetia.gondwana.activities.PublicProfile;

public class DismissClickListener implements DialogInterface.OnClickListener {
    public final PublicProfile profile;

    public DismissClickListener(PublicProfile publicProfile) {
        this.profile = publicProfile;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
