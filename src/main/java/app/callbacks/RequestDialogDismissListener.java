/*
 * Dialog button handler for the request screen that only closes the dialog, leaving the request
 * list and database as they were.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.quavetia.gondwana.activities.RequestActivity;

public class RequestDialogDismissListener implements DialogInterface.OnClickListener {
    public final RequestActivity activity;

    public RequestDialogDismissListener(RequestActivity requestActivity) {
        this.activity = requestActivity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
