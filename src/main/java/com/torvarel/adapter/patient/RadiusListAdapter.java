/*
 * Shows radius values in a list, inflating a new row for every position without reusing
 * convertView. The public static selection id is shared by all instances of the class.
 */
package com.torvarel.adapter.patient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvarel.R;
import com.torvarel.model.Radius;

import java.util.ArrayList;

public class RadiusListAdapter extends BaseAdapter {
	
	/**
	 * Class-wide selection marker that starts at -1. This class never reads or changes it.
	 */
	public static int intSelectedRadiusId = -1;

	LayoutInflater inflater;
	Context context;
	ArrayList<Radius> listRadius;

	public RadiusListAdapter(Context context, ArrayList<Radius> listRadius) {
		this.context = context;
		this.listRadius = listRadius;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {		
		return listRadius.size();
	}

	@Override
	public Object getItem(int position) {
		return listRadius.get(position);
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
			rowView = inflater.inflate(R.layout.item_radius_row, parent, false);
			TextView tv_radius = (TextView) rowView.findViewById(R.id.tv_radius);
			
			Radius objRadius = listRadius.get(position);
			tv_radius.setText(objRadius.getRadius());
						
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return rowView;
	}	
}
