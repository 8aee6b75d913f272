/*
 * Turns each PaymentType in the list into one ListView row showing its getPaymentType text. Rows
 * are recycled through convertView, so a row is inflated only when the ListView has none to reuse.
 */
package com.torvarel.adapter.patient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.torvarel.R;
import com.torvarel.model.PaymentType;

import java.util.List;

/**
 * Subscription plans for the single-choice list of the payment screen. Each row is a
 * CheckedTextView, so the ListView shows which plan is checked.
 */
public class PaymentTypeAdapter extends BaseAdapter {

	LayoutInflater inflater;
	Context context;
	List<PaymentType> listPaymentType;

	public PaymentTypeAdapter(Context context, List<PaymentType> listPaymentType) {
		this.context = context;
		this.listPaymentType = listPaymentType;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The list must not be null, since its size is read directly.
		return listPaymentType.size();
	}

	@Override
	public Object getItem(int position) {
		return listPaymentType.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is cast directly, so the root of item_payment_type_row must be a
		// CheckedTextView.
		CheckedTextView rowView = (CheckedTextView) convertView;
		if (rowView == null) {
			rowView = (CheckedTextView) inflater.inflate(R.layout.item_payment_type_row, parent, false);
		}
		PaymentType paymentType = listPaymentType.get(position);
		// Text is set on every call because a recycled row still holds the previous plan; its
		// checked mark is left to the ListView.
		rowView.setText(paymentType.getPaymentType());
		return rowView;
	}
}
