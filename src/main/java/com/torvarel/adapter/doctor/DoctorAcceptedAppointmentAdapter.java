/*
 * Shows a list of AppointmentRequestD rows, each with a patient name, a consultation time and a
 * status badge, inflated from item_notification_appointments. The caller passes the list and a
 * from tag at construction. It must call setListener before any row is tapped, because a tap hands
 * the appointment and that tag straight to the listener. The adapter keeps a reference to the
 * caller's list, so both the item count and binding follow whatever that list holds at the time.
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

import java.util.List;

public class DoctorAcceptedAppointmentAdapter extends RecyclerView.Adapter<DoctorAcceptedAppointmentAdapter.ViewHolder>
{
	private Context					context;
	private List<AppointmentRequestD>	appointments;
	private DoctorAcceptedAppointmentAdapter.AppointmentClickListener	listener;
	/**
	 * Tag handed back unchanged with every click; the adapter itself never reads it.
	 */
	private String strFrom;

	public DoctorAcceptedAppointmentAdapter(Context context, List<AppointmentRequestD> appointments, String from)
	{
		this.context = context;
		this.appointments = appointments;
		this.strFrom = from;
	}

	public void setListener(DoctorAcceptedAppointmentAdapter.AppointmentClickListener listener) {
		this.listener = listener;
	}

	@Override
	public DoctorAcceptedAppointmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View itemView = LayoutInflater.from(context).inflate(R.layout.item_notification_appointments, parent, false);
		return new DoctorAcceptedAppointmentAdapter.ViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(DoctorAcceptedAppointmentAdapter.ViewHolder holder, final int position)
	{
		holder.tvPatientName.setText(appointments.get(position).getPatientName());
		holder.tvDateTime.setText(appointments.get(position).getConsultationTime());
		// getIsRefill is parsed as an integer: 2 gives the refill label on the blue drawable, and
		// 1 gives the consultation label on the green one. Any other number sets neither text nor
		// background here.
		if (Integer.parseInt(appointments.get(position).getIsRefill()) == 2){
			holder.tvStatus.setText(R.string.refill);
			holder.tvStatus.setBackground(context.getResources().getDrawable(R.drawable.blue_status));
		} else if (Integer.parseInt(appointments.get(position).getIsRefill()) == 1){
			holder.tvStatus.setText(R.string.consultation);
			holder.tvStatus.setBackground(context.getResources().getDrawable(R.drawable.green_status));
		}
		// The handler captures the bound position, so a tap passes the list entry at that index,
		// along with strFrom.
		holder.llAcceptedAppointment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onAppointmentClicked(appointments.get(position), strFrom);
			}
		});
	}

	@Override
	public int getItemCount()
	{
		return appointments.size();
	}

	/**
	 * Looks up the row's views once per inflated layout; the root LinearLayout with id
	 * ll_item_open_appointment is the tap target.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder
	{
		TextView tvPatientName, tvDateTime, tvStatus;
		LinearLayout llAcceptedAppointment;

		public ViewHolder(View itemView) {
			super(itemView);
			llAcceptedAppointment = itemView.findViewById(R.id.ll_item_open_appointment);
			tvPatientName = itemView.findViewById(R.id.tv_patient_name);
			tvDateTime = itemView.findViewById(R.id.tv_date_time);
			tvStatus = itemView.findViewById(R.id.tv_status);
		}
	}

	/**
	 * Callback for row taps; from is the same string the adapter was constructed with.
	 */
	public interface AppointmentClickListener {
		public void onAppointmentClicked(AppointmentRequestD appointmentD, String from);
	}
}
