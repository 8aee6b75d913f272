/*
 * Lists Language names in a ListView and marks as checked those named in a comma-separated string
 * given at construction. The adapter holds the ListView itself so that getView can set check state
 * while it builds each row. Rows are inflated fresh on every getView call, and the check state
 * lives in the ListView rather than in the row views.
 */
package com.torvarel.adapter.patient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torvarel.R;
import com.torvarel.model.Language;

import java.util.ArrayList;
import java.util.Arrays;

public class LanguageListAdapter extends BaseAdapter {
    Context context;
    ArrayList<Language> languages;
    LayoutInflater inflater = null;
    String strLanguages;
    /**
     * Must be the ListView this adapter is attached to, because the positions passed to
     * setItemChecked are this adapter's positions.
     */
    ListView lvLanguages;
    public LanguageListAdapter(Context context, ArrayList<Language> languages, String strLanguages, ListView lvLanguages){
        this.context = context;
        this.languages = languages;
        this.strLanguages = strLanguages;
        this.lvLanguages = lvLanguages;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public Object getItem(int position) {
        return languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;
        try {
            rowView =inflater.inflate(R.layout.item_language, parent, false);
            TextView tvLanguageName = (TextView) rowView.findViewById(R.id.tv_language_name);
            Language language = languages.get(position);
            tvLanguageName.setText(language.getLanguageName());
            // strLanguages is split on "," and each name is matched whole after trimming, so
            // "Tamil" counts in "English, Tamil" but "Malay" not in "Malayalam". A null
            // strLanguages checks no row. Rows are only ever checked here, never unchecked.
            if(strLanguages != null && Arrays.asList(strLanguages.split("\\s*,\\s*")).contains(language.getLanguageName())){
                lvLanguages.setItemChecked(position,true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowView;
    }
}
