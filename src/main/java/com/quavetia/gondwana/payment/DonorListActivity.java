/*
 * Shows the donor list layout and does nothing else.
 */
package com.quavetia.gondwana.payment;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quavetia.gondwana.R;

public class DonorListActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donor_list);
    }
}
