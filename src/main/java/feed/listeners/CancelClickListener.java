/*
 * Dialog button handler that cancels the dialog whose button was clicked, for any button.
 */
package feed.listeners;

import android.content.DialogInterface;

import com.quavetia.gondwana.adapters.FeedRecyclerAdapter;

public class CancelClickListener implements DialogInterface.OnClickListener {
    public CancelClickListener(FeedRecyclerAdapter.ViewHolder holder) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // cancel() also runs the dialog's cancel listener, if one is set.
        dialog.cancel();
    }
}
