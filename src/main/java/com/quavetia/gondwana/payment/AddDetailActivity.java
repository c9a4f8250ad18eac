/*
 * Collects the payer's name, email and phone before a payment and forwards them to the chosen
 * payment screen. onCreate reads the incoming extras and picks DigitalPayment for payMethod ONLINE
 * or UpiActivity otherwise. It prefills each field from the extras, or else from the signed-in
 * Firebase user, and copies the description and amount onto paymentIntent. The continue button
 * runs the static validators, which show a toast on failure. It starts paymentIntent and closes
 * this screen only when all three fields pass. Back asks for confirmation before closing without
 * paying.
 */
package com.quavetia.gondwana.payment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.quavetia.gondwana.R;
import com.quavetia.gondwana.helper.SessionManager;
import com.quavetia.gondwana.utils.Validator;

import org.chat21.android.utils.StringUtils;

public class AddDetailActivity extends AppCompatActivity {

    public TextView nameView;
    public TextView emailView;
    public TextView phoneView;
    public Intent paymentIntent;
    public String description;
    public final String TAG = AddDetailActivity.class.getSimpleName();

    /**
     * Accepts a name only if it passes Validator.isValidInput and has at least 4 characters. For
     * example, "abcd" passes, while "abc" shows a toast and returns false.
     */
    public static boolean validateName(AddDetailActivity activity, String name) {
        boolean isValid = false;
        if(!Validator.isValidInput(name) || name.length() < 4){
            Toast.makeText(activity.getApplicationContext(),"Please enter a valid name",Toast.LENGTH_SHORT).show();
        }
        else{
            isValid = true;
        }
        return isValid;
    }

    /**
     * Uses the same generic StringUtils.isValid check that the email validator uses; this method
     * adds no check of its own for phone numbers.
     */
    public static boolean validatePhone(AddDetailActivity activity, String phone) {
        boolean isValid = StringUtils.isValid(phone);
        if(!isValid){
            Toast.makeText(activity.getApplicationContext(),"Please phone valid name",Toast.LENGTH_SHORT).show();
        }
        return isValid;
    }

    /**
     * Needs both the generic StringUtils.isValid check and StringUtils.validateEmail. The failure
     * toast text comes from a string resource.
     */
    public static boolean validateEmail(AddDetailActivity activity, String email) {
        boolean isValid;
        if (StringUtils.isValid(email) && StringUtils.validateEmail(email)) {
            isValid = true;
        } else {
            Toast.makeText(activity.getApplicationContext(),activity.getString(R.string.chat_signup_activity_not_valid_email_label),Toast.LENGTH_SHORT).show();
            isValid = false;
        }
        return isValid;
    }

    public Bundle extras;
    @Override
    public void onBackPressed() {
        // Back opens a confirmation dialog instead of closing. Only "Yes, Cancel" finishes the
        // screen, while "No" has a null listener and just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Are you sure?")
                .setMessage("You want to cancel this transaction.")
                .setPositiveButton("Yes, Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_detail);
        nameView = findViewById(R.id.editName);
        emailView = findViewById(R.id.editEmail);
        phoneView = findViewById(R.id.editPhone);
        // Stays null unless the session reports a login and Firebase has a current user. In that
        // case the profile fallbacks below leave fields empty.
        FirebaseUser firebaseUser = null;
        if(SessionManager.getInstance(this).isLoggedIn() && FirebaseAuth.getInstance().getCurrentUser()!= null){
            firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        }
        try{
            // Any exception in this block, including an intent with no extras, goes to the catch
            // below, which only prints it.
            extras = getIntent().getExtras();
            String name = extras.getString("name");
            String email = extras.getString("email");
            String phone = extras.getString("phone");
            String payMethod = extras.getString("payMethod");
            description = extras.getString("description");
            int amount = extras.getInt("amount");
            // Only ONLINE, in any letter case, routes to DigitalPayment. Any other value, null or
            // empty routes to UpiActivity. The payMethod extra is written again as the upper-case
            // constant.
            if(payMethod!= null && !payMethod.isEmpty()){
                if(payMethod.equalsIgnoreCase("ONLINE")){
                    paymentIntent = new Intent(this,DigitalPayment.class);
                    paymentIntent.putExtra("payMethod", "ONLINE");
                }
                else{
                    paymentIntent = new Intent(this,UpiActivity.class);
                    paymentIntent.putExtra("payMethod", "UPI");
                }
            }
            else{
                paymentIntent = new Intent(this,UpiActivity.class);
                paymentIntent.putExtra("payMethod", "UPI");
            }
            // Extras take priority over the Firebase profile. A missing or empty extra falls back
            // to the user's display name, phone or email, and that value may itself be null.
            if(name!= null && !name.isEmpty()){
                nameView.setText(name);
            }
            else{
                if(firebaseUser!= null){
                    nameView.setText(firebaseUser.getDisplayName());
                }
            }
            if(phone!= null && !phone.isEmpty()){
                phoneView.setText(phone);
            }
            else{
                if(firebaseUser!= null){
                    phoneView.setText(firebaseUser.getPhoneNumber());
                }
            }
            if(email!= null && !email.isEmpty()){
                emailView.setText(email);
            }
            else{
                if(firebaseUser!= null){
                    emailView.setText(firebaseUser.getEmail());
                }
            }
            // A null or empty description is replaced by the fixed donation text, so the next
            // screen always receives a description when this line is reached.
            if(description!= null && !description.isEmpty()){
                paymentIntent.putExtra("description", description);
            }
            else{
                paymentIntent.putExtra("description", "Donation for Gondwana App");
            }
            // Bundle.getInt returns 0 for a missing amount, so that case is rejected too; 10 is
            // rejected and 11 is accepted. Calling finish() does not return from onCreate, so the
            // amount is still copied on the next line.
            if(amount <= 10){
                Toast.makeText(this,"Please enter amount more than 10",Toast.LENGTH_LONG).show();
                finish();
            }
            paymentIntent.putExtra("amount",amount);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        // Each field that passes is put on paymentIntent. The payment screen starts, and this
        // screen closes, only when all three validators pass in the combined check.
        findViewById(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameView.getText().toString();
                String email = emailView.getText().toString();
                String phone = phoneView.getText().toString();
                if(validateName(AddDetailActivity.this, name)){
                    paymentIntent.putExtra("name",name);
                }
                if(validatePhone(AddDetailActivity.this, phone)){
                    paymentIntent.putExtra("phone",phone);
                }
                if(validateEmail(AddDetailActivity.this, email)){
                    paymentIntent.putExtra("email",email);
                }
                if(validateName(AddDetailActivity.this, name) && validatePhone(AddDetailActivity.this, phone)
                        && validateEmail(AddDetailActivity.this, email)){
                    Log.d(TAG, paymentIntent.getExtras().toString());
                    startActivity(paymentIntent);
                    finish();
                }
            }
        });
    }
}
