/*
 * Shows year values in a list, inflating a new row for every position without reusing convertView.
 * The public static selection id is shared by all instances of the class.
 */
package com.torvarel.adapter.patient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvarel.R;
import com.torvarel.model.Year;

import java.util.ArrayList;

public class YearListAdapter extends BaseAdapter {
	
	/**
	 * Class-wide selection marker that starts at -1. This class never reads or changes it.
	 */
	public static int intSelectedYearId = -1;

	LayoutInflater inflater;
	Context context;
	ArrayList<Year> listYear;

	public YearListAdapter(Context context, ArrayList<Year> listYear) {
		this.context = context;
		this.listYear = listYear;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {		
		return listYear.size();
	}

	@Override
	public Object getItem(int position) {
		return listYear.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		
		// Any exception is printed and not rethrown. If inflation fails, null is returned; a
		// failure after inflation returns the row without its text.
		try {
			rowView = inflater.inflate(R.layout.item_year_row, parent, false);
			TextView tv_year = (TextView) rowView.findViewById(R.id.tv_year);
			
			Year objYear = listYear.get(position);
			tv_year.setText(objYear.getYear());
						
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return rowView;
	}	
}
