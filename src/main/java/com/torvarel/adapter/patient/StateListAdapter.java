package com.torvarel.adapter.patient;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvarel.R;
import com.torvarel.model.State;

import java.util.ArrayList;

/**
 * ListView adapter that shows each State name in its own row. The row of the last chosen state
 * (intSelectedStateId) is shown in bold.
 */
public class StateListAdapter extends BaseAdapter {

	/**
	 * Static, so one value is shared by every instance and the next dialog sees the last choice.
	 */
	public static int intSelectedStateId = -1;

	LayoutInflater inflater;
	Context context;
	ArrayList<State> listState;

	public StateListAdapter(Context context, ArrayList<State> listState) {
		this.context = context;
		this.listState = listState;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return listState.size();
	}

	@Override
	public Object getItem(int position) {
		return listState.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;

		try {
			rowView = inflater.inflate(R.layout.item_state_row, parent, false);
			TextView tv_state = (TextView) rowView.findViewById(R.id.tv_state);

			State objState = listState.get(position);
			tv_state.setText(objState.getStateName());
			tv_state.setTypeface(null, objState.getStateId() == intSelectedStateId ? Typeface.BOLD : Typeface.NORMAL);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return rowView;
	}
}
