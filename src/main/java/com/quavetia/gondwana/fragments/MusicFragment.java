/*
 * Fragment for the music page; its view has one button that starts the AudioPlayer activity, with
 * the hosting activity as the intent's context.
 */
package com.quavetia.gondwana.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.quavetia.gondwana.R;
import com.quavetia.gondwana.music.AudioPlayer;

/**
 * Music tab of the home screen: a page whose button opens the audio player.
 */
public class MusicFragment extends Fragment {
    /**
     * The empty public constructor that the system uses when it recreates the fragment.
     */
    public MusicFragment() {
    }

    /**
     * Builds a new fragment on each call, with no arguments attached.
     */
    public static MusicFragment getInstance() {
        return new MusicFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_music, container, false);
        rootView.findViewById(R.id.open_player).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AudioPlayer.class));
            }
        });
        return rootView;
    }
}
