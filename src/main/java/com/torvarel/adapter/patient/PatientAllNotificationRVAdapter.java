/*
 * Lists a patient's notifications in a RecyclerView, each row with the message and a formatted
 * time. There is only one view type, and both branches in onCreateViewHolder inflate the same
 * layout and holder. A click listener can be stored through setAllNotificationClickListener.
 * onBindViewHolder reads each row through getItem.
 */
package com.torvarel.adapter.patient;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvarel.R;
import com.torvarel.model.Notification;
import com.torvarel.utils.Helper;

import java.util.List;

public class PatientAllNotificationRVAdapter extends RecyclerView.Adapter {

    /**
     * getItemViewType returns this for every position, so onCreateViewHolder always takes its
     * first branch.
     */
    private static final int NOTIFICATION_ALL_VIEW_TYPE = 0;
    private List<Notification> notifications;
    private Context context;
    private AllNotificationClickListener listener;

    public PatientAllNotificationRVAdapter(Context context, List<Notification> notifications){
        this.context = context;
        this.notifications = notifications;
    }

    public void setAllNotificationClickListener(AllNotificationClickListener clickListener){
        this.listener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if(viewType == NOTIFICATION_ALL_VIEW_TYPE){
            final View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_all_notification, parent, false);
            vh = new AllNotificationViewHolder(v);
        }else{
            final View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_all_notification, parent, false);
            vh = new AllNotificationViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof AllNotificationViewHolder){
            Notification notification = getItem(position);
            AllNotificationViewHolder allNotificationViewHolder = (AllNotificationViewHolder)holder;
            if(notification != null){
                // A null message or time leaves the recycled holder's previous text in place.
                if(notification.getNotificationMessage() != null){
                    allNotificationViewHolder.tvNotificationMsg.setText(notification.getNotificationMessage());
                }
                if(notification.getNotificationTime() != null){
                    // The time string must parse as a long, or Long.parseLong throws
                    // NumberFormatException and the bind fails. The pattern uses 12-hour hh with
                    // no AM/PM marker, so 2 in the afternoon and 2 at night both show as 02.
                    allNotificationViewHolder.tvNotificationTime.setText(Helper.getFormattedDateFromTimestamp(Long.parseLong(notification.getNotificationTime()),
                            "MMM dd yyyy hh:mm", true));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public int getItemViewType(int position) {
        return NOTIFICATION_ALL_VIEW_TYPE;
    }

    /**
     * Throws IndexOutOfBoundsException for any position outside 0 to size minus 1.
     */
    public Notification getItem(int position){
        return notifications.get(position);
    }

    public class AllNotificationViewHolder extends RecyclerView.ViewHolder {
        private TextView tvNotificationMsg;
        private TextView tvNotificationTime;
        public AllNotificationViewHolder(View itemView) {
            super(itemView);
            tvNotificationMsg = (TextView)itemView.findViewById(R.id.tv_notification_msg);
            tvNotificationTime = (TextView)itemView.findViewById(R.id.tv_notification_time);
        }
    }

    public interface AllNotificationClickListener {
        void onNotificationClicked(Notification notification);
    }
}
