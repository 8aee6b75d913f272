/*
 * Fills pharmacy rows for a ListView. Row views are inflated only when no recycled view is given,
 * and their child views are cached in a ViewHolder stored as the view's tag. Every call then binds
 * the pharmacy at the given position.
 */
package com.torvarel.adapter.patient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvarel.R;
import com.torvarel.model.Pharmacy;

import java.util.List;

public class PharmacyListAdapter extends BaseAdapter {
	
	Context ctx;
	LayoutInflater lInflater;
	List<Pharmacy> data;
	
	public PharmacyListAdapter(Context context, List<Pharmacy> data) {
		this.ctx = context;
		this.data = data;
		lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {		
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so ids change if the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// On a fresh row the child views are looked up once and saved in the tag. Recycled rows
		// read them back from the tag instead.
		if (convertView == null) {
			convertView = lInflater.inflate(R.layout.pharmacy_details_item, parent, false);
			
			holder = new ViewHolder();			
			
			holder.tvPharmacyName = (TextView) convertView.findViewById(R.id.tv_pharmacy_name);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tvCityState = (TextView) convertView.findViewById(R.id.tv_city_state);
			holder.tvOtherDetails = (TextView) convertView.findViewById(R.id.tv_other_details);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();			
		}
		
		holder.tvPharmacyName.setText(data.get(position).getPharmacyName());
		holder.tvAddress.setText(data.get(position).getAddress());
		// The city is trimmed before the comma is added. For example, " Springfield " and "IL"
		// give "Springfield, IL". The city must not be null, because trim is called on it.
		holder.tvCityState.setText(data.get(position).getCity().trim() + ", " + data.get(position).getState());
		// Builds two lines from the zip code, phone and fax. String concatenation turns any null
		// value into the text "null".
		holder.tvOtherDetails.setText("Zip Code : " + data.get(position).getZipCode() + "\nPh : " + data.get(position).getPhone() +
								   ", Fax : " + data.get(position).getFax());
		
		return convertView;
	}
	
	public class ViewHolder {
		TextView tvPharmacyName;
		TextView tvAddress;
		TextView tvCityState;
		TextView tvOtherDetails;
	}
}
