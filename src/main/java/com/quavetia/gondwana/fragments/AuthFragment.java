/*
 * Shows a banner ad and a sign-in link on the home tabs when no user is logged in; tapping the
 * link starts AuthActivity. The banner is created in onCreateView, then paused, resumed and
 * destroyed along with the fragment's own lifecycle.
 */
package com.quavetia.gondwana.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.RequestConfiguration;
import com.quavetia.gondwana.AuthActivity;
import com.quavetia.gondwana.R;

import java.util.Arrays;

public class AuthFragment extends Fragment {
    /**
     * Stays null until onCreateView runs, which is why each lifecycle override checks it first.
     */
    public AdView adView;
    public AuthFragment() {
    }

    public static AuthFragment getInstance() {
        return new AuthFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View bindView = inflater.inflate(R.layout.fragment_auth, container, false);

        adView = bindView.findViewById(R.id.auth_ad);
        String testDeviceId = "3B69CD6B22682A8047AA8EC56FA21702";

        // The built configuration is not applied anywhere
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().
                        setTestDeviceIds(Arrays.asList(testDeviceId)).build();

        AdRequest bannerAdRequest = new AdRequest.Builder().build();

        adView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
            }

            // The toast text carries the raw code, so errorCode 3 shows as "Ad failed to load
            // ErrCode:3".
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                Toast.makeText(getContext(), "Ad failed to load ErrCode:"+errorCode, Toast.LENGTH_LONG).show();
            }
            @Override
            public void onAdClosed() {
            }
        });
        // Loading starts only after the listener is set, so a failure from this request still
        // reaches the toast.
        adView.loadAd(bannerAdRequest);


        bindView.findViewById(R.id.linkSignIn).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getContext(), AuthActivity.class));
                    }
                });

        return bindView;
    }

    @Override
    public void onDestroy() {
        // Releases the banner before the fragment itself is torn down.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pauses the ad before the superclass pause, the mirror of onResume, which resumes it only
        // after super.onResume.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
