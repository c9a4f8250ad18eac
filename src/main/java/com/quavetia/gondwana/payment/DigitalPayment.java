/*
 * Runs an Instamojo online payment and shows its outcome in the activity_upi layout. onCreate
 * binds the views and starts the payment at once if the extras carry a non-empty name, email and
 * phone and an amount above 10. Otherwise it sends the extras to AddDetailActivity with payMethod
 * ONLINE and closes, so the user comes back here with the details filled in. startPayment
 * registers an InstamojoPay receiver and starts it with a PaymentResultListener bound to this
 * activity. A result for request code 9 becomes a cancel toast or a SUCCESSFUL status update.
 */
package com.quavetia.gondwana.payment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.instamojo.android.Instamojo;
import com.quavetia.gondwana.R;
import com.quavetia.gondwana.helper.SessionManager;
import com.quavetia.gondwana.models.Transaction;

import app.payment.PaymentResultListener;
import app.payment.ShowToastTask;
import app.payment.TransactionStatusUpdater;

import instamojo.library.InstamojoPay;
import instamojo.library.InstapayListener;

import org.json.JSONException;
import org.json.JSONObject;

public class DigitalPayment extends AppCompatActivity implements InstapayListener {
    public ProgressBar progressBar;
    public ImageView statusIcon;
    public TextView progressTextView;
    public TextView statusView;
    public TextView idView;
    public TextView timeView;
    public TextView nameView;
    public TextView failReasonView;
    public RelativeLayout successLayout;
    public RelativeLayout failureLayout;
    public DatabaseReference databaseRef;
    public FirebaseAuth auth;
    public Context context;
    /**
     * Holds the PaymentResultListener created in startPayment, not this activity.
     */
    public InstapayListener listener;
    /**
     * Read only in onBackPressed; when it is non-null, cancelling also queues a CANCELLED update
     * for it.
     */
    public Transaction transaction;
    public Bundle extras;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upi);
        context = this;
        progressTextView = findViewById(R.id.progress_text);
        progressBar = findViewById(R.id.progress);
        statusIcon = findViewById(R.id.icon_status);
        statusView = findViewById(R.id.status);
        idView = findViewById(R.id.textId);
        timeView = findViewById(R.id.textTime);
        nameView = findViewById(R.id.name);
        failReasonView = findViewById(R.id.fail_reason);
        successLayout = findViewById(R.id.greatLayout);
        failureLayout = findViewById(R.id.failureLayout);
        findViewById(R.id.button_okay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        auth = FirebaseAuth.getInstance();
        databaseRef = FirebaseDatabase.getInstance().getReference();
        Instamojo.getInstance();
        FirebaseUser firebaseUser = null;
        if(SessionManager.getInstance(this).isLoggedIn()
                && auth.getCurrentUser()!= null){
            firebaseUser = auth.getCurrentUser();
            firebaseUser.getUid();
        }
        try{
            extras = getIntent().getExtras();
            String name = extras.getString("name");
            String email = extras.getString("email");
            String phone = extras.getString("phone");
            int amount = extras.getInt("amount");
            // Only a null description is replaced by the fixed donation text; an empty string is
            // passed on unchanged.
            String description = extras.getString("description")!= null?extras.getString("description"):"Donation for Gondwana App";
            // The amount must be above 10, the same limit AddDetailActivity uses. For example, 11
            // starts the payment, while 10 or a missing amount (read as 0) goes to the details
            // screen, which then rejects it.
            if(name!= null && !name.isEmpty() && email!= null && !email.isEmpty() && phone!= null && !phone.isEmpty() && amount>10){
                startPayment(email, phone, String.valueOf(amount), description, name);
            }
            else{
                // Missing payer details: collect them first, then come back to online payment
                try{
                    Intent paymentIntent = new Intent(this,AddDetailActivity.class);
                    paymentIntent.putExtra("name",extras.getString("name"));
                    paymentIntent.putExtra("email",extras.getString("email"));
                    paymentIntent.putExtra("phone",extras.getString("phone"));
                    // The raw extras are copied rather than the local variables, so a null
                    // description is forwarded and AddDetailActivity applies its own default.
                    paymentIntent.putExtra("amount",extras.getInt("amount"));
                    paymentIntent.putExtra("payMethod","ONLINE");
                    paymentIntent.putExtra("description",extras.getString("description"));
                    startActivity(paymentIntent);
                    // Closing here means AddDetailActivity's intent starts a new DigitalPayment
                    // instead of returning to this one.
                    finish();
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Posts the toast through runOnUiThread, so this method can be called from a thread other than
     * the UI thread.
     */
    public static void handlePaymentFailure(DigitalPayment activity, String msg){
        activity.runOnUiThread(new ShowToastTask(activity,msg));
    }

    /**
     * Shows exactly one of the two result layouts, plus the okay button. It changes views
     * directly, so it has to run on the UI thread.
     */
    public static void finishPayment(DigitalPayment activity, boolean isSuccess){
        if(isSuccess){
            activity.successLayout.setVisibility(View.VISIBLE);
            activity.failureLayout.setVisibility(View.GONE);
        }
        else{
            activity.failureLayout.setVisibility(View.VISIBLE);
            activity.successLayout.setVisibility(View.GONE);
        }
        activity.findViewById(R.id.button_okay).setVisibility(View.VISIBLE);
    }

    /**
     * The amount travels as a string in the JSON order, so 500 becomes "500". send_sms and
     * send_email are both set to true.
     */
    public final void startPayment(final String email, final String phone, String amount, String purpose, final String buyerName) {
        InstamojoPay instamojoPay = new InstamojoPay();
        IntentFilter filter = new IntentFilter("ai.devsupport.instamojo");
        // The receiver is registered on the application context rather than the activity, for the
        // action named in the filter.
        getApplicationContext().registerReceiver(instamojoPay, filter);
        JSONObject pay = new JSONObject();
        try {
            pay.put("email", email);
            pay.put("phone", phone);
            pay.put("purpose", purpose);
            pay.put("amount", amount);
            pay.put("name", buyerName);
            pay.put("send_sms", true);
            pay.put("send_email", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // InstamojoPay.start receives this listener, not the activity, so payment results reach
        // PaymentResultListener rather than onSuccess and onFailure below.
        listener = new PaymentResultListener(this);
        instamojoPay.start(this, pay, listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 9 with a non-null data intent is handled. Having neither transactionID
        // nor paymentID counts as cancelled, and having either one counts as success.
        if (requestCode == 9 && data != null) {
            String order_id = data.getStringExtra("orderId");
            String transactionID = data.getStringExtra("transactionID");
            String paymentID = data.getStringExtra("paymentID");
            if(transactionID == null && paymentID == null){
                runOnUiThread(new ShowToastTask(this,"Oops!! Payment was cancelled"));
            }
            else{
                runOnUiThread(new TransactionStatusUpdater(this,PayModel.SUCCESSFUL,null));
            }
        }
    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle("Are you sure?")
                .setMessage("You want to cancel this transaction.")
                .setPositiveButton("Yes, Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // With a transaction, a CANCELLED update is queued on the UI thread and a
                        // second finish is posted for one second later; the screen is also
                        // finished right away below.
                        if(transaction!= null){
                            runOnUiThread(new TransactionStatusUpdater(DigitalPayment.this,
                                    PayModel.CANCELLED,transaction));
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            },1000);
                        }
                        finish();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }



    /**
     * The body is empty. Results from startPayment are delivered to its PaymentResultListener.
     */
    @Override
    public void onSuccess(String response) {

    }

    @Override
    public void onFailure(int code, String reason) {

    }
}
