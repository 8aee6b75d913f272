/*
 * Feeds medicine-name suggestions to an auto-complete view by prefix matching. The constructor
 * keeps the given list, which ArrayAdapter also displays, along with a shallow copy of it as the
 * full source. The filter builds its matches from the full copy off the UI thread, then replaces
 * the displayed list with them on the UI thread. When a suggestion is picked, its medicine name is
 * what goes into the text field.
 */
package com.torvarel.adapter.patient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.torvarel.R;
import com.torvarel.model.Medicine;

import java.util.ArrayList;

public class MedicineSuggestionArrayAdapter extends ArrayAdapter<Medicine> {
    private ArrayList<Medicine> items;
    /**
     * This is the full list that every filter pass searches. Replacing it through setItemsAll
     * changes what later passes match against, but not what is shown now.
     */
    private ArrayList<Medicine> itemsAll;
    private ArrayList<Medicine> suggestions;
    private int viewResourceId;

    public ArrayList<Medicine> getItemsAll() {
        return itemsAll;
    }

    public void setItemsAll(ArrayList<Medicine> itemsAll) {
        this.itemsAll = itemsAll;
    }

    public MedicineSuggestionArrayAdapter(Context context, int viewResourceId,ArrayList<Medicine> items) {
        super(context, viewResourceId, items);
        // This is the same list object the superclass shows, so clear and add in publishResults
        // rewrite it, and getView then reads the filtered entries.
        this.items = items;
        this.itemsAll = (ArrayList<Medicine>) items.clone();
        this.suggestions = new ArrayList<>();
        this.viewResourceId = viewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(viewResourceId, null);
        }
        Medicine medicine = items.get(position);
        if (medicine != null) {
            TextView tvMedicineName = (TextView) v.findViewById(R.id.tv_medicine_name);
            if (tvMedicineName != null) {
                tvMedicineName.setText(medicine.getMedicineName());
            }
        }
        return v;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            return ((Medicine) resultValue).getMedicineName();
        }
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults;
            // A null constraint yields empty results with count 0, which publishResults ignores.
            if(constraint != null) {
                suggestions = new ArrayList<>();
                for (Medicine medicine : itemsAll) {
                    // The test is a case-insensitive prefix match: "par" matches "Paracetamol" but
                    // not "Co-paracetamol". A null medicine name throws here.
                    if(medicine.getMedicineName().toLowerCase().startsWith(constraint.toString().toLowerCase())){
                        suggestions.add(medicine);
                    }
                }
                filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
            }
            else{
                filterResults = new FilterResults();
            }
            return filterResults;
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<Medicine> filteredList = (ArrayList<Medicine>) results.values;
            // With no matches the displayed list is left as it was, so the previous suggestions
            // stay visible.
            if(results != null && results.count > 0) {
                clear();
                for (Medicine c : filteredList) {
                    add(c);
                }
                notifyDataSetChanged();
            }
        }
    };
}
