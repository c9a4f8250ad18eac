/*
 * Collects a donation's amount, payment method and donor details from the form. When the donate
 * button is tapped, it starts AddDetailActivity with them as intent extras. Name, email and phone
 * go under plain string keys and the rest under the PayModel key constants. All text is trimmed,
 * and no value is checked here.
 */
package com.quavetia.gondwana;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.quavetia.gondwana.payment.AddDetailActivity;
import com.quavetia.gondwana.payment.PayModel;

/**
 * Donation form: amount, payment method (online or UPI) and the donor's details, handed over to
 * AddDetailActivity, which checks them and opens the chosen payment screen.
 */
public class DonateActivity extends AppCompatActivity {
    public EditText amountView;
    public RadioGroup methodGroup;
    public EditText nameView;
    public EditText emailView;
    public EditText phoneView;
    public EditText descriptionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate);
        amountView = findViewById(R.id.donate_amount);
        methodGroup = findViewById(R.id.donate_method);
        nameView = findViewById(R.id.donate_name);
        emailView = findViewById(R.id.donate_email);
        phoneView = findViewById(R.id.donate_phone);
        descriptionView = findViewById(R.id.donate_description);
        findViewById(R.id.btn_donate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent detailIntent = new Intent(DonateActivity.this, AddDetailActivity.class);
                // Values are trimmed before sending, so a field of only spaces arrives as an empty
                // string.
                detailIntent.putExtra("name", nameView.getText().toString().trim());
                detailIntent.putExtra("email", emailView.getText().toString().trim());
                detailIntent.putExtra("phone", phoneView.getText().toString().trim());
                // An amount that is not a number goes on as 0, which AddDetailActivity refuses.
                int amount;
                try {
                    // Trimming first lets " 500 " parse to 500; a value such as "12.5" or one
                    // beyond the int range falls into the catch.
                    amount = Integer.parseInt(amountView.getText().toString().trim());
                } catch (NumberFormatException e) {
                    amount = 0;
                }
                detailIntent.putExtra(PayModel.AMOUNT, amount);
                detailIntent.putExtra(PayModel.DESCRIPTION, descriptionView.getText().toString().trim());
                // Any choice other than the online button is sent as UPI, including the case where
                // nothing is checked (-1).
                detailIntent.putExtra(PayModel.PAY_METHOD,
                        methodGroup.getCheckedRadioButtonId() == R.id.method_online ? "ONLINE" : "UPI");
                // No result is awaited; the form stays behind AddDetailActivity with its values.
                startActivity(detailIntent);
            }
        });
    }
}
