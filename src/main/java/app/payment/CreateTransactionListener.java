/*
 * Reacts to the end of a Firebase write that creates a transaction node. On success it copies the
 * node's own key into that node's "transactionRefId" child. It then reads the transaction back by
 * that key and hands the result to a TransactionRefCallback. On failure it shows an error in the
 * initiating activity's status text and in a toast. The stored callback must be a
 * TransactionInitiator, because both branches cast it.
 */
package app.payment;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.quavetia.gondwana.payment.UpiActivity;
import com.quavetia.gondwana.payment.UpiActivity.SaveCallback;
import com.quavetia.gondwana.payment.UpiActivity.TransactionInitiator;

import java.util.HashMap;
import java.util.Map;

public class CreateTransactionListener implements DatabaseReference.CompletionListener {
    public final UpiActivity activity;
    public final SaveCallback callback;

    public CreateTransactionListener(UpiActivity activity, SaveCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
        if(databaseError == null) {
            // The generated key of the written node doubles as the transaction's reference id.
            String transactionRefId = databaseReference.getKey();
            Map<String, Object> values = new HashMap<>();
            values.put("transactionRefId", transactionRefId);
            Log.d("updating ref at", databaseReference.toString() + " with " + transactionRefId);
            // The update's completion is not awaited, so the load below is started immediately
            // after it.
            databaseReference.updateChildren(values);

            // Throws ClassCastException if the callback passed to the constructor is any other
            // SaveCallback; the UI used afterwards is initiator.activity, not this.activity.
            TransactionInitiator initiator = (TransactionInitiator) callback;
            UpiActivity.loadTransaction(initiator.activity, transactionRefId, new TransactionRefCallback(initiator));
        } else{
            TransactionInitiator initiator = (TransactionInitiator) callback;
            // The error becomes a Throwable only so its stack trace can be printed after the
            // user-facing message is shown.
            Throwable throwable = databaseError.toException();
            initiator.activity.statusText.setText("Failed to initiate transaction");
            initiator.activity.statusText.setVisibility(View.VISIBLE);
            Toast.makeText(initiator.activity.context, "Failed to initiate transaction", Toast.LENGTH_SHORT).show();
            throwable.printStackTrace();
        }
    }
}
