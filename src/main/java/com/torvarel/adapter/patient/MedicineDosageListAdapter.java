/*
 * Shows a fixed array of dosage strings, one per row, and the string itself serves as the item.
 * Each getView call inflates a new row.
 */
package com.torvarel.adapter.patient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvarel.R;

public class MedicineDosageListAdapter extends BaseAdapter {
    Context context;
    /**
     * Held by reference; getCount returns its length, so a null array throws as soon as the list
     * asks for its size.
     */
    String[] listDosage;
    LayoutInflater inflater = null;
    public MedicineDosageListAdapter(Context context, String[] listDosage){
        this.context = context;
        this.listDosage = listDosage;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listDosage.length;
    }

    @Override
    public Object getItem(int position) {
        return listDosage[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the array index.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;
        try {
            rowView =inflater.inflate(R.layout.item_medicine_dosage, parent, false);
            TextView tvMedicineDosage = (TextView) rowView.findViewById(R.id.tv_medicine_dosage);
            String strDosage = listDosage[position];
            tvMedicineDosage.setText(strDosage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowView;
    }
}
