/*
 * Shows address entries with name, address, phone and email in a layout chosen by the caller. Each
 * row's views are looked up once, given their fonts, and cached in a ViewHolder stored as the
 * row's tag. Recycled rows reuse that holder. The address is rendered as HTML.
 */
package com.torvarel.adapter.patient;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvarel.R;
import com.torvarel.model.AddressModel;
import com.torvarel.view.custom.SingleListCustomCheckBox;
import com.torvarel.view.util.CheckableRelativeLayout;
import com.torvarel.view.util.FontTypefaceUtils;

import java.util.ArrayList;

public class SingleListViewAdapter extends BaseAdapter {

	private LayoutInflater lInflater;
	private Activity ctx;
	private ArrayList<AddressModel> data;
	/**
	 * Kept as a field but reassigned on every getView call before it is used, so it always refers
	 * to the row being bound.
	 */
	private ViewHolder holder = null;
	/**
	 * Layout resource given by the caller. It must contain every view id looked up in getView, or
	 * those lookups return null and the setTypeface calls fail.
	 */
	private int layout;

	public SingleListViewAdapter(Activity context,int layout, ArrayList<AddressModel> data) {
		this.ctx = context;
		this.data = data;
		this.layout = layout;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Inflated without a parent, so layout parameters from the layout's root element are
			// not applied.
			convertView = lInflater.inflate(layout, null);
			holder = new ViewHolder();
			
			holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txtName.setTypeface(FontTypefaceUtils.getRobotoCondensedBold(ctx));
			
			holder.txtAddress = (TextView) convertView.findViewById(R.id.txt_address);
			holder.txtAddress.setTypeface(FontTypefaceUtils.getRobotoCondensedRegular(ctx));
			
			holder.txtPhone = (TextView) convertView.findViewById(R.id.txt_phone);
			holder.txtPhone.setTypeface(FontTypefaceUtils.getRobotoCondensedRegular(ctx));

			holder.singleListCheckBox = (SingleListCustomCheckBox) convertView.findViewById(R.id.singleitemCheckBox);
			holder.checkedBg = (CheckableRelativeLayout)convertView.findViewById(R.id.checked_background);
			holder.checkedBg.setCheckableBackground(android.R.color.transparent);
			holder.checkedBg.setCheckableBackground(R.drawable.wizard_transaction_list_border);
			
			holder.txtEmail = (TextView) convertView.findViewById(R.id.txt_email);
			holder.txtEmail.setTypeface(FontTypefaceUtils.getRobotoCondensedRegular(ctx));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Runs for both new and recycled rows, overwriting every text field with this position's
		// data.
		AddressModel objAddressModel = data.get(position);
		holder.txtName.setText(objAddressModel.getName());
		// The address goes through Html.fromHtml, so markup in it is rendered rather than shown as
		// literal text.
		holder.txtAddress.setText(Html.fromHtml(objAddressModel.getAddress()));
		holder.txtPhone.setText(objAddressModel.getPhone());
		holder.txtEmail.setText(objAddressModel.getEmail());
		return convertView;
	}

	private class ViewHolder {
		TextView txtName;
		TextView txtAddress;
		TextView txtPhone;
		CheckableRelativeLayout checkedBg;
		SingleListCustomCheckBox singleListCheckBox;
		TextView txtEmail;
		
	}
}
