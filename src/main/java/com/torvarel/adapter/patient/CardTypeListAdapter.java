/*
 * Adapts a list of CardType objects to an AdapterView, with one row per entry showing its name.
 * Each call to getView inflates a fresh row instead of reusing convertView.
 */
package com.torvarel.adapter.patient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvarel.R;
import com.torvarel.model.CardType;

import java.util.ArrayList;

public class CardTypeListAdapter extends BaseAdapter {
    LayoutInflater inflater = null;
    Context context;
    ArrayList<CardType> listCardType;
    /**
     * Because it is static, one value is shared by every instance and outlives any single adapter;
     * it starts at -1, and this class never reads or changes it.
     */
    public static int intSelectedCardId = -1;

    public CardTypeListAdapter(Context context, ArrayList<CardType> listCardType) {
        this.context = context;
        this.listCardType = listCardType;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listCardType.size();
    }

    @Override
    public Object getItem(int position) {
        return listCardType.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the index, so ids shift whenever entries are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;
        try{
            rowView = inflater.inflate(R.layout.item_card_type_row, parent, false);
            TextView tvCardType = (TextView) rowView.findViewById(R.id.tv_card_name);
            CardType objCardType = listCardType.get(position);

            tvCardType.setText(objCardType.getName());
        }catch (Exception e){
            e.printStackTrace();
        }
        return rowView;
    }
}
