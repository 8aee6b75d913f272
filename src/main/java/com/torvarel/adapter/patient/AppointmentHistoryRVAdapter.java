/*
 * Shows a list of appointments as cards in a RecyclerView, each card with the doctor name and
 * date. The caller passes the list to the constructor and registers a listener with setListener.
 * Tapping a card hands that row's Appointment to the listener. The list is held by reference, so
 * changes to it show up only after the caller notifies the adapter.
 */
package com.torvarel.adapter.patient;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvarel.R;
import com.torvarel.model.Appointment;

import java.util.List;

public class AppointmentHistoryRVAdapter extends RecyclerView.Adapter<AppointmentHistoryRVAdapter.ViewHolder> {
    private Context context;
    private List<Appointment> list;
    private AppointmentClickListener listener;

    public AppointmentHistoryRVAdapter(Context context, List<Appointment> list){
        this.context = context;
        this.list = list;
    }

    /**
     * Must be called before any card is tapped, because the click handler calls the listener
     * without a null check.
     */
    public void setListener(AppointmentClickListener listener){this.listener = listener;}

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.appointment_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.tv_name.setText(list.get(position).getDoctorName());
        holder.tv_date_time.setText(list.get(position).getDate());
        // The tag records the position this card was bound to, and the click handler compares the
        // clicked view's tag against the card's tag before reporting.
        holder.cardView.setTag(position);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view.getTag() == holder.cardView.getTag()){
                    // position is the index captured when this row was bound, so the Appointment
                    // reported is whatever the list holds at that index when the tap happens.
                    listener.appointmentClick(list.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_date_time;
        CardView cardView;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_date_time = (TextView) itemView.findViewById(R.id.tv_date_time);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
        }
    }

    public interface AppointmentClickListener {
        void appointmentClick(Appointment data);
    }
}
