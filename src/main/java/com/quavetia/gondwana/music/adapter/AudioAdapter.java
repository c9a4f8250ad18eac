/*
 * Shows a list of Audio titles, one row each, with a play or pause icon. onCreateViewHolder
 * inflates a row, and the view holder caches the row's title and icon views. onBindViewHolder
 * fills those views and sets a row click handler. The handler records the tapped position, redraws
 * every row so only that row shows pause, and then tells the optional listener which view and
 * position were tapped.
 */
package com.quavetia.gondwana.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavetia.gondwana.R;
import com.quavetia.gondwana.music.Audio;
import com.quavetia.gondwana.music.listeners.onItemClickListener;

import java.util.Collections;
import java.util.List;

public class AudioAdapter  extends  RecyclerView.Adapter<AudioAdapter.AudioItemViewHolder>{

    /**
     * Rows are read from this list by position. The constructor replaces the empty default with
     * the list it is given.
     */
    public List<Audio> audios = Collections.emptyList();
    /**
     * May stay null, so the row click checks it before calling.
     */
    public onItemClickListener listener;
    /** The row last tapped, the only one that shows the pause icon. */
    public int playingPosition = RecyclerView.NO_POSITION;

    public AudioAdapter( List<Audio> audios,Context context){
        this.audios = audios;
    }



    @Override
    public int getItemCount() {
        return audios.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(@NonNull final AudioItemViewHolder holder, final int position) {
        String title = audios.get(position).getTitle();
        holder.titleView.setText(title);
        // Every bind sets the icon again, so a recycled holder never keeps the pause icon of the
        // row it showed before.
        holder.playPauseView.setImageResource(position == playingPosition ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving the position and then redrawing all rows moves the icon. For example,
                // tapping row 3 after row 1 rebinds row 1 with play and row 3 with pause.
                playingPosition = position;
                notifyDataSetChanged();
                holder.playPauseView.setImageResource(android.R.drawable.ic_media_pause);
                notifyDataSetChanged();
                if (listener != null) listener.onClick(v, position);
            }
        });
    }

    @NonNull
    @Override
    public AudioAdapter.AudioItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot set to false because RecyclerView attaches the
        // view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_item_layout, parent, false);
        return new AudioItemViewHolder(view);
    }

    public static class AudioItemViewHolder extends  RecyclerView.ViewHolder{
        public TextView titleView;
        public ImageView playPauseView;
        public AudioItemViewHolder(View audioView) {
            super(audioView);
            titleView = audioView.findViewById(R.id.title);
            playPauseView = audioView.findViewById(R.id.play_pause);
        }
    }

}
