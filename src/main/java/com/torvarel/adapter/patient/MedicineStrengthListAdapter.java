/*
 * Shows the strength of each Medicine in a list, one row per entry. Each getView call inflates a
 * new row and fills it from listMedicine at that position.
 */
package com.torvarel.adapter.patient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvarel.R;
import com.torvarel.model.Medicine;

import java.util.ArrayList;

public class MedicineStrengthListAdapter extends BaseAdapter {
    Context context;
    /**
     * Held by reference, so adding or removing entries takes effect in the list view once
     * notifyDataSetChanged is called.
     */
    ArrayList<Medicine> listMedicine;
    LayoutInflater inflater = null;
    public MedicineStrengthListAdapter(Context context, ArrayList<Medicine> listMedicine){
        this.context = context;
        this.listMedicine = listMedicine;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listMedicine.size();
    }

    @Override
    public Object getItem(int position) {
        return listMedicine.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions and shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;
        try {
            rowView =inflater.inflate(R.layout.item_medicine_strength, parent, false);
            TextView tvStrength = (TextView) rowView.findViewById(R.id.tv_strength);
            Medicine medicine = listMedicine.get(position);
            tvStrength.setText(medicine.getStrength());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowView;
    }
}
