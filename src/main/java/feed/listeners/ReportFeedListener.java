/*
 * Handles a click on a report dialog's button. It checks the typed text and, if the text passes,
 * hands it with the feed id to the ViewHolder's static reportFeed and dismisses the dialog.
 * Otherwise it shows a toast through the adapter's context.
 */
package feed.listeners;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.quavetia.gondwana.adapters.FeedRecyclerAdapter;
import com.quavetia.gondwana.utils.Validator;

/**
 * Dialog button that reads the typed text and sends it to reportFeed for this feed.
 */
public class ReportFeedListener implements DialogInterface.OnClickListener {
    public final FeedRecyclerAdapter.ViewHolder holder;
    public final EditText textField;
    public final String feedId;

    public ReportFeedListener(FeedRecyclerAdapter.ViewHolder holder, EditText textField, String feedId) {
        this.holder = holder;
        this.textField = textField;
        this.feedId = feedId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The text is read when the button is clicked, not in the constructor, so whatever was
        // typed after the dialog opened is what gets checked.
        String value = textField.getText().toString();
        // Text must pass the validator and be longer than 12 characters, so 13 is the minimum
        // length.
        if (Validator.isValidInput(value) && value.length() > 12) {
            FeedRecyclerAdapter.ViewHolder.reportFeed(holder, feedId, value);
            dialog.dismiss();
        } else {
            // Invalid text is not sent; only a toast is shown.
            Toast.makeText(holder.adapter.context, "Please write valid input", Toast.LENGTH_SHORT).show();
        }
    }
}
