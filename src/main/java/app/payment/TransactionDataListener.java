/*
 * Converts one Firebase read of a transaction node into a plain key-to-value map for a
 * TransactionCallback. A cancelled read is passed on as an exception through onFailure.
 */
package app.payment;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.quavetia.gondwana.payment.UpiActivity;
import com.quavetia.gondwana.payment.UpiActivity.TransactionCallback;

import java.util.HashMap;
import java.util.Map;

public class TransactionDataListener implements ValueEventListener {

    public final UpiActivity activity;
    public final TransactionCallback callback;

    public TransactionDataListener(UpiActivity activity, TransactionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {
        Log.d("load trans", databaseError.getMessage());
        callback.onFailure(databaseError.toException());
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot snapshot) {
        Log.d("load trans", snapshot.toString());
        Map<String, Object> values = new HashMap<>();
        // Only direct children are copied; a nested node arrives as whatever getValue returns for
        // it, such as a Map. A snapshot with no children yields an empty map that is still passed
        // to onSuccess.
        for(DataSnapshot child : snapshot.getChildren()) {
            values.put(child.getKey(), child.getValue());
        }
        callback.onSuccess(values);
    }
}
