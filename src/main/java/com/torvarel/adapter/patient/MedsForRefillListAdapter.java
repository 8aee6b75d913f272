/*
 * Shows medicines due for refill, with name and dosage, in a ListView. getView recycles
 * convertView and keeps the looked-up TextViews in a ViewHolder stored as the view's tag, then
 * binds that row to the current item on every call. A null name or dosage is written as empty
 * text, so a recycled row shows no stale value for it.
 */
package com.torvarel.adapter.patient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvarel.R;
import com.torvarel.model.MedsForRefill;

import java.util.List;

public class MedsForRefillListAdapter extends BaseAdapter {
    Context ctx;
    LayoutInflater lInflater;
    List<MedsForRefill> data;

    public MedsForRefillListAdapter(Context context, List<MedsForRefill> data) {
        ctx = context;
        this.data = data;
        lInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // кол-во элементов
    @Override
    public int getCount() {
        return data.size();
    }

    // элемент по позиции
    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    // id по позиции
    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they are not stable when the list changes.
        return position;
    }

    // пункт списка
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // используем созданные, но не используемые view
        ViewHolder holder;
        if (convertView == null) {
            convertView = lInflater.inflate(R.layout.item_meds_for_refill, parent, false);
            holder = new ViewHolder();
            holder.tvMedicineName = (TextView) convertView.findViewById(R.id.tv_medicine_name);
            holder.tvDosage = (TextView) convertView.findViewById(R.id.tv_dosage);
            convertView.setTag(holder);
        } else {
            // Relies on every convertView passed back being one this adapter inflated, since only
            // those carry a ViewHolder tag.
            holder = (ViewHolder) convertView.getTag();
        }
        // заполняем View в пункте списка данными
        MedsForRefill medsForRefill = data.get(position);
        String strMedicineName = null, strDosage = null;
        // A null item skips both setText calls, so a recycled row keeps the previous item's text.
        if (medsForRefill != null) {
            if ((strMedicineName = medsForRefill.getMedicinename()) != null) {
                holder.tvMedicineName.setText(strMedicineName);
            } else {
                holder.tvMedicineName.setText("");
            }
            if ((strDosage = medsForRefill.getDosage()) != null) {
                holder.tvDosage.setText(strDosage);
            } else {
                holder.tvDosage.setText("");
            }
        }
        return convertView;
    }

    public class ViewHolder {
        TextView tvMedicineName, tvDosage;
    }
}
