/*
 * A dialog button handler that cancels the dialog it belongs to, whichever button was pressed.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.quavetia.gondwana.activities.UserAccount;

public class CancelDialogListener implements DialogInterface.OnClickListener {
    public final UserAccount account;

    public CancelDialogListener(UserAccount account) {
        this.account = account;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
