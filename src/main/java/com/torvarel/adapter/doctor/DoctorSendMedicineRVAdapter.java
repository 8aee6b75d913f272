/*
 * Shows the chosen medicines as rows from item_send_medicine, each with a name and a remove icon.
 * Tapping the icon reports that row's position to the MedicineClickListener. The adapter never
 * changes the list itself, so any removal and refresh happen in the listener's code. setListener
 * must be called before the first tap, because the handler calls the listener directly.
 */
package com.torvarel.adapter.doctor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvarel.R;
import com.torvarel.model.MedicineD;

import java.util.List;

public class DoctorSendMedicineRVAdapter extends RecyclerView.Adapter<DoctorSendMedicineRVAdapter.ViewHolder>
{
	private Context					context;
	private List<MedicineD> medicines;
	private MedicineClickListener	listener;

	/**
	 * Caches the name text and remove icon for one inflated row.
	 */
	class ViewHolder extends RecyclerView.ViewHolder
	{
		TextView tvMedicineName;
		ImageView ivRemove;

		public ViewHolder(View itemView)
		{
			super(itemView);

			tvMedicineName = itemView.findViewById(R.id.tv_medicine_name);
			ivRemove = itemView.findViewById(R.id.iv_remove);
		}
	}

	public DoctorSendMedicineRVAdapter(Context context, List<MedicineD> medicines)
	{
		this.context = context;
		this.medicines = medicines;
	}

	public void setListener(MedicineClickListener listener) {
		this.listener = listener;
	}

	@Override
	public DoctorSendMedicineRVAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.item_send_medicine, parent, false);
		return new DoctorSendMedicineRVAdapter.ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(DoctorSendMedicineRVAdapter.ViewHolder holder, final int position)
	{
		MedicineD medicine = medicines.get(position);
		if (medicine != null)
		{
			// A null name is shown as an empty string, so a reused row drops the previous
			// medicine's name.
			if (medicine.getName() != null)
				holder.tvMedicineName.setText(medicine.getName());
			else
				holder.tvMedicineName.setText("");

			// The handler passes the position captured at bind time; the listener uses it as an
			// index into the caller's list.
			holder.ivRemove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The handler is attached only to ivRemove, whose id is iv_remove, so taps on
					// that icon pass this check.
					if (view.getId() == R.id.iv_remove) {
						listener.removeMedicine(position);
					}
				}
			});

		}
	}

	@Override
	public int getItemCount()
	{
		return medicines.size();
	}

	/**
	 * Implemented by the screen that owns the medicine list; it receives the index of the row
	 * whose remove icon was tapped.
	 */
	public interface MedicineClickListener {
		void removeMedicine(int position);
	}
}
