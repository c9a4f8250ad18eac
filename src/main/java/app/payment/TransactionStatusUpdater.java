/*
 * Runnable that writes a payment's final status to transactions/<transactionRefId> under the
 * payment's database reference. It is fire-and-forget: no completion listener is attached, so the
 * outcome of the write is not checked.
 */
package app.payment;

import android.util.Log;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.quavetia.gondwana.models.Transaction;
import com.quavetia.gondwana.payment.DigitalPayment;

import java.util.HashMap;
import java.util.Map;

public class TransactionStatusUpdater implements Runnable {
    public final DigitalPayment payment;
    public final String status;
    public final Transaction transaction;

    public TransactionStatusUpdater(DigitalPayment payment, String status, Transaction transaction) {
        this.payment = payment;
        this.status = status;
        this.transaction = transaction;
    }

    @Override
    public void run() {
        Map<String, Object> values = new HashMap<>();
        values.put("status", status);
        // The "remark" child receives the Firebase server timestamp placeholder, which the server
        // replaces with epoch milliseconds when it applies the write. Any earlier remark is
        // overwritten.
        values.put("remark", ServerValue.TIMESTAMP);
        DatabaseReference transactionRef = payment.databaseRef.child("transactions").child(transaction.getTransactionRefId());
        Log.d("update t status at ", transactionRef.toString() + " with " + values.toString());
        // updateChildren merges only these two keys, so the node's other fields stay as they are.
        transactionRef.updateChildren(values);
    }
}
