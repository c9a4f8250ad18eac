/*
 * Shows the promote screen, whose button opens DonateActivity.
 */
package com.quavetia.gondwana.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.quavetia.gondwana.DonateActivity;
import com.quavetia.gondwana.R;

public class PromoteFragment extends Fragment {


	public PromoteFragment() {
		// Required empty public constructor

	}
	/**
	 * Returns a new fragment with no arguments. The empty public constructor above is what Android
	 * uses when it recreates the fragment.
	 */
	public static PromoteFragment getInstance(){
		return new PromoteFragment();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate( R.layout.fragment_promote, container, false );
		View btnPromote = view.findViewById(R.id.button_promote);
		btnPromote.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity( new Intent( getContext(), DonateActivity.class ) );
			}
		} );
		return view;
	}

}
