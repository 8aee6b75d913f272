package com.torvarel.adapter.doctor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvarel.R;

import java.util.List;

/**
 * ListView adapter for the accept dialog: one time slot string per row. The dialog's list is in
 * single-choice mode and each row is a CheckedTextView, so the picked slot shows as checked.
 */
public class TimeSlotListAdapter extends BaseAdapter {

	LayoutInflater inflater;
	Context context;
	List<String> listTimeSlot;

	public TimeSlotListAdapter(Context context, List<String> listTimeSlot) {
		this.context = context;
		this.listTimeSlot = listTimeSlot;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The slots come straight from the appointment details, which have none when the server
	 * sends no "TimeSlots"; the list is then empty.
	 */
	@Override
	public int getCount() {
		return listTimeSlot != null ? listTimeSlot.size() : 0;
	}

	@Override
	public String getItem(int position) {
		return listTimeSlot.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;

		try {
			rowView = inflater.inflate(R.layout.item_time_slot_row, parent, false);
			TextView tvTimeSlot = (TextView) rowView.findViewById(R.id.tv_time_slot);
			tvTimeSlot.setText(listTimeSlot.get(position));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rowView;
	}
}
