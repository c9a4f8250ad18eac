/*
 * Builds a Transaction from a loaded key-to-value map and starts the payment flow with it through
 * UpiActivity.launchPayment. All ten fields are read inside one try block, so a single missing or
 * null key stops the build. The catch then shows a "parse" error on the initiator's activity
 * instead of launching. A failed load shows its own, separate message.
 */
package app.payment;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.quavetia.gondwana.models.Transaction;
import com.quavetia.gondwana.payment.UpiActivity;
import com.quavetia.gondwana.payment.UpiActivity.TransactionCallback;
import com.quavetia.gondwana.payment.UpiActivity.TransactionInitiator;

import java.util.Map;

public class TransactionRefCallback implements TransactionCallback {
    public final TransactionInitiator source;

    public TransactionRefCallback(TransactionInitiator source) {
        this.source = source;
    }

    public void onSuccess(Map<String, Object> values) {
        Log.d("OnSuccess Ref", values.toString());

        Transaction transaction = new Transaction();
        try {
            // Each value is turned into text with toString, so a stored number such as 100 becomes
            // the string "100". A missing key returns null here and the resulting
            // NullPointerException lands in the catch below.
            transaction.setAmount(values.get("amount").toString());
            transaction.setStatus(values.get("status").toString());
            transaction.setPayeeName(values.get("payeeName").toString());
            transaction.setPayeeEmail(values.get("payeeEmail").toString());
            transaction.setPayeePhone(values.get("payeePhone").toString());
            transaction.setDescription(values.get("description").toString());
            transaction.setTransactionId(values.get("transactionId").toString());
            transaction.setTransactionRefId(values.get("transactionRefId").toString());
            transaction.setTimestamp(values.get("timestamp").toString());
            transaction.setRemark(values.get("remark").toString());

            // This call is inside the try, so an exception thrown while launching also produces
            // the "parse" message.
            UpiActivity.launchPayment(source.activity, transaction);

        } catch (Exception e) {
            source.activity.statusText.setText("Failed to parse transaction data");
            source.activity.statusText.setVisibility(View.VISIBLE);
            Toast.makeText(source.activity.context, "Failed to parse transaction data", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Reached when the read itself fails, for example when Firebase cancels it, rather than when a
     * field is missing.
     */
    public void onFailure(Exception exception) {
        source.activity.statusText.setText("Failed to load transaction data");
        source.activity.statusText.setVisibility(View.VISIBLE);
        Toast.makeText(source.activity.context, "Failed to load transaction data", Toast.LENGTH_SHORT).show();
        exception.printStackTrace();
    }

}
