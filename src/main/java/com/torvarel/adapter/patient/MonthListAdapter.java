/*
 * ListView adapter that shows one Month per row by its name, read from the list on each call.
 * getView inflates a fresh row every time and ignores convertView. A failure while building a row
 * is printed, and the method then returns whatever rowView holds, which is null if inflation
 * itself failed.
 */
package com.torvarel.adapter.patient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvarel.R;
import com.torvarel.model.Month;

import java.util.ArrayList;

/**
 * ListView adapter that shows each Month name in its own row.
 */
public class MonthListAdapter extends BaseAdapter {

	/**
	 * Static, so a single value is shared by every instance of this adapter.
	 */
	public static int intSelectedMonthId = -1;

	LayoutInflater inflater;
	Context context;
	ArrayList<Month> listMonth;

	public MonthListAdapter(Context context, ArrayList<Month> listMonth) {
		this.context = context;
		this.listMonth = listMonth;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return listMonth.size();
	}

	@Override
	public Object getItem(int position) {
		return listMonth.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;

		try {
			// Inflated anew on each call; recycled rows are not reused.
			rowView = inflater.inflate(R.layout.item_month_row, parent, false);
			TextView tv_month = (TextView) rowView.findViewById(R.id.tv_month);

			Month objMonth = listMonth.get(position);
			tv_month.setText(objMonth.getName());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return rowView;
	}
}
