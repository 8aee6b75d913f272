/*
 * Lists AppointmentRequestD entries as rows with a patient name, a formatted date and time, and a
 * status badge, all inflated from item_notification_appointments. The date comes from each entry's
 * Unix timestamp string rather than from a stored time string. A from tag fixed at construction is
 * returned with every tap. setAppointmentClickListener must be called before the first tap,
 * because the click handler calls the listener directly. The adapter holds the caller's list by
 * reference, so the item count tracks that list.
 */
package com.torvarel.adapter.doctor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvarel.R;
import com.torvarel.model.AppointmentRequestD;
import com.torvarel.utils.Helper;

import java.util.List;

public class DoctorAllAppointmentNotificationAdapter extends RecyclerView.Adapter<DoctorAllAppointmentNotificationAdapter.ViewHolder>
{
	private List<AppointmentRequestD>	appointments;
	private Context	context;
	private AppointmentClickListener	appointmentClickListener;
	/**
	 * Tag passed back unchanged to the click listener; it is not used for binding.
	 */
	private String strFrom;

	public DoctorAllAppointmentNotificationAdapter(Context context, List<AppointmentRequestD> appointments, String from)
	{
		this.appointments = appointments;
		this.context = context;
		this.strFrom = from;
	}

	public void setAppointmentClickListener(AppointmentClickListener appointmentClickListener)
	{
		this.appointmentClickListener = appointmentClickListener;
	}

	@Override
	public DoctorAllAppointmentNotificationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View itemView = LayoutInflater.from(context).inflate(R.layout.item_notification_appointments, parent, false);
		return new DoctorAllAppointmentNotificationAdapter.ViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(DoctorAllAppointmentNotificationAdapter.ViewHolder holder, final int position)
	{
		holder.tvPatientName.setText(appointments.get(position).getPatientName());
		// The timestamp string is parsed as a long, for example "1500000000" becomes 1500000000.
		// It is then formatted by Helper.getFormattedDateFromTimestamp with the pattern "MMM dd
		// yyyy hh:mm" and the flag true.
		holder.tvDateTime.setText(Helper.getFormattedDateFromTimestamp(Long.parseLong(appointments.get(position).getUnixTimestamp()), "MMM dd yyyy hh:mm", true));
		// Status mapping from the parsed getIsRefill value: 2 gives the refill text on
		// blue_status, and 1 gives the consultation text on green_status. Other values set
		// neither.
		if (Integer.parseInt(appointments.get(position).getIsRefill()) == 2){
			holder.tvStatus.setText(R.string.refill);
			holder.tvStatus.setBackground(context.getResources().getDrawable(R.drawable.blue_status));
		} else if (Integer.parseInt(appointments.get(position).getIsRefill()) == 1){
			holder.tvStatus.setText(R.string.consultation);
			holder.tvStatus.setBackground(context.getResources().getDrawable(R.drawable.green_status));
		}
		// The listener receives the entry at the position captured at bind time, together with
		// strFrom.
		holder.llItemOpenAppointment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				appointmentClickListener.onAppointmentClicked(appointments.get(position), strFrom);
			}
		});
	}

	@Override
	public int getItemCount()
	{
		return appointments.size();
	}

	/**
	 * Holds the row's views, which are found once when the layout is inflated;
	 * ll_item_open_appointment is the clickable container.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder
	{
		TextView tvPatientName, tvDateTime, tvStatus;
		LinearLayout llItemOpenAppointment;

		public ViewHolder(View itemView)
		{
			super(itemView);
			llItemOpenAppointment = itemView.findViewById(R.id.ll_item_open_appointment);
			tvPatientName = itemView.findViewById(R.id.tv_patient_name);
			tvDateTime = itemView.findViewById(R.id.tv_date_time);
			tvStatus = itemView.findViewById(R.id.tv_status);
		}
	}

	/**
	 * Implemented by the screen hosting the list so it can react to a tapped appointment.
	 */
	public interface AppointmentClickListener {
		public void onAppointmentClicked(AppointmentRequestD appointmentD, String strFrom);
	}
}
