/*
 * Binds Alerts to notification_list_item rows and passes taps on. The inner ViewHolder is
 * non-static, so its click handler can read the adapter's clickListener. That listener can be set
 * at any time with setClickListener, and taps are ignored until it is. Each row shows the message
 * and a time that is relative when the stored value parses as a number.
 */
package com.quavetia.gondwana.adapters;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavetia.gondwana.R;
import com.quavetia.gondwana.models.Alerts;

import java.util.List;

/**
 * Rows of the notifications screen: each alert's message and its time. A tapped row is passed to
 * the click listener with its adapter position.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    public Context context;
    public List<Alerts> alerts;
    public ItemClickListener clickListener;

    public NotificationAdapter(Context context, List<Alerts> alerts) {
        this.context = context;
        this.alerts = alerts;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return alerts != null ? alerts.size() : 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Alerts alert = alerts.get(position);
        holder.messageView.setText(alert.getMessage());
        // The alert's timestamp is the write time in epoch milliseconds; any other text is shown
        // as it is.
        String dateTime = alert.getDateTime();
        try {
            // A numeric value, such as one from an hour ago, becomes relative text such as "1 hour
            // ago"; a null value also throws NumberFormatException in parseLong and ends up as
            // empty text.
            holder.timeView.setText(DateUtils.getRelativeTimeSpanString(Long.parseLong(dateTime)));
        } catch (NumberFormatException e) {
            holder.timeView.setText(dateTime);
        }
    }

    /**
     * Told which row was tapped.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView messageView;
        public TextView timeView;

        public ViewHolder(View v) {
            super(v);
            messageView = v.findViewById(R.id.notification_message);
            timeView = v.findViewById(R.id.notification_time);
            // The whole row is clickable, not just its text views.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                // The position is read at tap time; it can be NO_POSITION (-1) while the row is
                // being removed.
                clickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
