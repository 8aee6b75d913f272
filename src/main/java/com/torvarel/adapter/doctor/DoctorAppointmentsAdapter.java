/*
 * Binds each AppointmentRequestD to an item_upcoming_appointment row that shows the patient name,
 * the symptoms, and the consultation date and time joined by a space. Each row's tap is handed to
 * the listener together with the strFrom tag given at construction, so setListener must run before
 * any tap. getItem exposes the backing list entry, so callers can read an appointment by adapter
 * position. The list is held by reference, and its size is the item count.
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

public class DoctorAppointmentsAdapter extends RecyclerView.Adapter<DoctorAppointmentsAdapter.ViewHolder>
{
	private Context						context;
	private List<AppointmentRequestD>	appointments;

	private DoctorAppointmentsAdapter.AppointmentClickListener	listener;

	private String strFrom;

	public DoctorAppointmentsAdapter(Context context, List<AppointmentRequestD> appointments, String strFrom)
	{
		this.context = context;
		this.appointments = appointments;
		this.strFrom = strFrom;
	}

	public void setListener(DoctorAppointmentsAdapter.AppointmentClickListener listener) {
		this.listener = listener;
	}

	@Override
	public DoctorAppointmentsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View itemView = LayoutInflater.from(context).inflate(R.layout.item_upcoming_appointment, parent, false);
		return new DoctorAppointmentsAdapter.ViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(DoctorAppointmentsAdapter.ViewHolder holder, final int position)
	{
		// A null list entry is tolerated: that row is left unbound and gets no click handler.
		final AppointmentRequestD appointmentRequestD = appointments.get(position);
		if (appointmentRequestD != null)
		{
			// A null name or null symptoms skip setText, so the view keeps whatever text it
			// already had.
			if (appointmentRequestD.getPatientName() != null)
			{
				holder.tvName.setText(appointmentRequestD.getPatientName());
			}
			if (appointmentRequestD.getSymptoms() != null)
			{
				holder.tvSymptom.setText(appointmentRequestD.getSymptoms());
			}
			// Joins the date, then a space, then the time. For example, date "12/05" with time
			// "10:30" gives "12/05 10:30". A time alone gives " 10:30", and neither gives "".
			String strDateTime = "";
			if (appointmentRequestD.getConsultationDate() != null)
			{
				strDateTime = appointmentRequestD.getConsultationDate();
			}
			if (appointmentRequestD.getConsultationTime() != null)
			{
				strDateTime += " " + appointmentRequestD.getConsultationTime();
			}
			if (strDateTime != null)
			{
				holder.tvDateTime.setText(strDateTime);
			}

			// The handler captures the appointment object itself, not its index, so a tap reports
			// the entry that was bound.
			holder.llItemUpcomingAppointment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onAppointmentClicked(appointmentRequestD, strFrom);
				}
			});

		}
	}

	@Override
	public int getItemCount()
	{
		return appointments.size();
	}

	/**
	 * Returns the same list entry; a position outside 0 to size minus 1 throws
	 * IndexOutOfBoundsException from List.get.
	 */
	public AppointmentRequestD getItem(int position){
		return appointments.get(position);
	}

	/**
	 * Callback for row taps; strFrom is the tag passed to the adapter's constructor.
	 */
	public interface AppointmentClickListener{
		void onAppointmentClicked(AppointmentRequestD appointmentRequestD, String strFrom);
	}

	/**
	 * Finds the row's views once per inflated item_upcoming_appointment layout.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder
	{
		TextView tvName, tvSymptom, tvDateTime;
		LinearLayout llItemUpcomingAppointment;

		public ViewHolder(View itemView)
		{
			super(itemView);

			llItemUpcomingAppointment = itemView.findViewById(R.id.ll_item_upcoming_appointment);
			tvName = itemView.findViewById(R.id.tv_name);
			tvSymptom = itemView.findViewById(R.id.tv_symptom);
			tvDateTime = itemView.findViewById(R.id.tv_date_time);

		}
	}
}
