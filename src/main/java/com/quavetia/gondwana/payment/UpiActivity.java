/*
 * Runs one UPI donation from start to finish. onCreate wires up the views, then createTransaction
 * writes a new node holding the amount and payer details from the intent extras, with status
 * INITIATED. Once the write is done, CreateTransactionListener keeps the node key and has
 * loadTransaction read the node back. launchPayment then opens the UPI chooser for a loaded
 * transaction. onActivityResult turns the UPI app's response into a status, which updateStatus
 * writes to the node and showResult displays; both of these read the transaction field that
 * launchPayment sets.
 */
package com.quavetia.gondwana.payment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.quavetia.gondwana.R;
import com.quavetia.gondwana.models.Transaction;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.payment.CreateTransactionListener;
import app.payment.TransactionDataListener;

/**
 * Pays a donation through a UPI app: records a transaction node under "transactions", reads it
 * back, starts a upi://pay intent for it and records the UPI app's answer in the node and on
 * screen.
 */
public class UpiActivity extends AppCompatActivity {
    /** Request code of the UPI app's screen. */
    public static final int UPI_PAYMENT = 7;

    public TextView statusText;
    public Context context;
    public ProgressBar progressBar;
    public TextView progressTextView;
    public ImageView statusIcon;
    public TextView idView;
    public TextView timeView;
    public TextView nameView;
    public TextView failReasonView;
    public RelativeLayout successLayout;
    public RelativeLayout failureLayout;
    /**
     * Root reference of the database; every path used here starts at its "transactions" child.
     */
    public DatabaseReference databaseRef;
    /**
     * Set by launchPayment and read again when the UPI answer comes back.
     */
    public Transaction transaction;
    /**
     * Read by createTransaction: "amount" as an int, and "name", "email", "phone" and
     * "description" as strings.
     */
    public Bundle extras;

    /**
     * Told when the new transaction node has been written.
     */
    public interface SaveCallback {
    }

    /**
     * Receives a loaded transaction node as a key to value map, or the read's error.
     */
    public interface TransactionCallback {
        void onSuccess(Map<String, Object> values);

        void onFailure(Exception exception);
    }

    /**
     * The SaveCallback of the write that starts a payment; holds the screen it belongs to.
     */
    public static class TransactionInitiator implements SaveCallback {
        public final UpiActivity activity;

        public TransactionInitiator(UpiActivity activity) {
            this.activity = activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upi);
        // Kept for the Toast that launchPayment shows.
        context = this;
        progressTextView = findViewById(R.id.progress_text);
        progressBar = findViewById(R.id.progress);
        statusIcon = findViewById(R.id.icon_status);
        statusText = findViewById(R.id.status);
        idView = findViewById(R.id.textId);
        timeView = findViewById(R.id.textTime);
        nameView = findViewById(R.id.name);
        failReasonView = findViewById(R.id.fail_reason);
        successLayout = findViewById(R.id.greatLayout);
        failureLayout = findViewById(R.id.failureLayout);
        // The done button closes the screen; showResult makes it visible.
        findViewById(R.id.button_okay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        databaseRef = FirebaseDatabase.getInstance().getReference();
        extras = getIntent().getExtras();
        // Runs on every creation of the screen, so each creation writes its own transaction node.
        createTransaction();
    }

    /**
     * Writes a new node under "transactions" with the ten transaction fields. CreateTransactionListener
     * then stores the node's key as transactionRefId and loads the node back.
     */
    public void createTransaction() {
        Map<String, Object> values = new HashMap<>();
        // A missing "amount" reads as 0; an amount of 500 is stored as the text "500".
        values.put(PayModel.AMOUNT, String.valueOf(extras.getInt("amount")));
        values.put(PayModel.STATUS, PayModel.INITIATED);
        values.put(PayModel.PAY_NAME, extras.getString("name"));
        values.put(PayModel.PAY_EMAIL, extras.getString("email"));
        values.put(PayModel.PAY_PHONE, extras.getString("phone"));
        values.put(PayModel.DESCRIPTION, extras.getString("description"));
        // The UPI ids stay empty until the UPI app answers.
        values.put(PayModel.TRA_ID, "");
        values.put(PayModel.TRA_RIF, "");
        // The server replaces this placeholder with its own time in milliseconds when the node is
        // written.
        values.put("timestamp", ServerValue.TIMESTAMP);
        values.put(PayModel.REMARK, "");
        // push creates a child with a new unique key, and the listener hears when the write has
        // finished.
        databaseRef.child("transactions").push()
                .setValue(values, new CreateTransactionListener(this, new TransactionInitiator(this)));
    }

    public static void loadTransaction(UpiActivity activity, String transactionRefId, TransactionCallback callback) {
        // Reads the node once instead of on every later change, and hands TransactionDataListener
        // the callback to report to.
        activity.databaseRef.child("transactions").child(transactionRefId)
                .addListenerForSingleValueEvent(new TransactionDataListener(activity, callback));
    }

    /**
     * Opens a UPI app for the transaction's amount; without one installed only a message is shown.
     */
    public static void launchPayment(UpiActivity activity, Transaction transaction) {
        // Stored first, because onActivityResult needs it to find the node to update.
        activity.transaction = transaction;
        // The link carries the payee address and name from resources, the node key as transaction
        // reference, the description as note, the amount, and INR as currency.
        Uri uri = Uri.parse("upi://pay").buildUpon()
                .appendQueryParameter("pa", activity.getString(R.string.upi_payee_address))
                .appendQueryParameter("pn", activity.getString(R.string.upi_payee_name))
                .appendQueryParameter("tr", transaction.getTransactionRefId())
                .appendQueryParameter("tn", transaction.getDescription())
                .appendQueryParameter("am", transaction.getAmount())
                .appendQueryParameter("cu", "INR")
                .build();
        Intent upiIntent = new Intent(Intent.ACTION_VIEW, uri);
        // resolveActivity returns null when no installed app handles the upi link.
        if (upiIntent.resolveActivity(activity.getPackageManager()) != null) {
            // The chooser lets the user pick among several UPI apps; the chosen app's result
            // returns to onActivityResult with this request code.
            activity.startActivityForResult(Intent.createChooser(upiIntent, "Pay with"), UPI_PAYMENT);
        } else {
            activity.progressBar.setVisibility(View.GONE);
            activity.progressTextView.setVisibility(View.GONE);
            activity.statusText.setText("No UPI app found, please install one to continue");
            activity.statusText.setVisibility(View.VISIBLE);
            Toast.makeText(activity.context, "No UPI app found, please install one to continue", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes are left alone.
        if (requestCode != UPI_PAYMENT) {
            return;
        }
        // The UPI app answers with "response" = "txnId=..&responseCode=..&Status=..&txnRef=..".
        String response = data != null ? data.getStringExtra("response") : null;
        Log.d("upi response", String.valueOf(response));
        Map<String, String> answer = new HashMap<>();
        if (response != null) {
            // Example: "txnId=A&responseCode=B&Status=SUCCESS&txnRef=K" gives the keys txnid,
            // responsecode, status and txnref; lowercasing lets "Status" and "status" both match.
            for (String pair : response.split("&")) {
                // The limit of 2 keeps any later '=' inside the value; a part without '=' is
                // skipped.
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length == 2) {
                    answer.put(keyValue[0].toLowerCase(), keyValue[1]);
                }
            }
        }
        String upiStatus = answer.get("status");
        String status;
        // A result with no data, or no response extra, counts as cancelled.
        if (response == null) {
            status = PayModel.CANCELLED;
        } else if ("success".equalsIgnoreCase(upiStatus)) {
            status = PayModel.SUCCESSFUL;
        } else if ("submitted".equalsIgnoreCase(upiStatus)) {
            status = PayModel.PENDING;
        } else {
            status = PayModel.FAILED;
        }
        // A missing txnId is stored as an empty string.
        String txnId = answer.get("txnid") != null ? answer.get("txnid") : "";
        updateStatus(this, status, txnId);
        showResult(this, status, txnId);
    }

    /**
     * Writes the payment's status, the UPI transaction id and the time of the answer onto the
     * transaction's node.
     */
    public static void updateStatus(UpiActivity activity, String status, String txnId) {
        Map<String, Object> values = new HashMap<>();
        values.put(PayModel.STATUS, status);
        values.put(PayModel.TRA_ID, txnId);
        // REMARK receives the server time of the answer, not text.
        values.put(PayModel.REMARK, ServerValue.TIMESTAMP);
        // updateChildren changes only these three children; the fields written at creation stay as
        // they are.
        activity.databaseRef.child("transactions").child(activity.transaction.getTransactionRefId())
                .updateChildren(values);
    }

    public static void showResult(UpiActivity activity, String status, String txnId) {
        activity.progressBar.setVisibility(View.GONE);
        activity.progressTextView.setVisibility(View.GONE);
        activity.statusText.setText("Transaction " + status);
        activity.statusText.setVisibility(View.VISIBLE);
        activity.statusIcon.setVisibility(View.VISIBLE);
        // Only a successful status fills the success layout; cancelled, pending and failed all use
        // the failure layout, with the status as the reason.
        if (PayModel.SUCCESSFUL.equals(status)) {
            activity.statusIcon.setImageResource(R.drawable.ic_success);
            activity.idView.setText(txnId);
            // Device time when the result is shown, formatted for the default locale.
            activity.timeView.setText(DateFormat.getDateTimeInstance().format(new Date()));
            activity.nameView.setText(activity.transaction.getPayeeName());
            activity.successLayout.setVisibility(View.VISIBLE);
            activity.failureLayout.setVisibility(View.GONE);
        } else {
            activity.statusIcon.setImageResource(R.drawable.status_warning);
            activity.failReasonView.setText("Transaction " + status);
            ((TextView) activity.findViewById(R.id.fail_name)).setText(activity.transaction.getPayeeName());
            activity.failureLayout.setVisibility(View.VISIBLE);
            activity.successLayout.setVisibility(View.GONE);
        }
        activity.findViewById(R.id.button_okay).setVisibility(View.VISIBLE);
    }
}
