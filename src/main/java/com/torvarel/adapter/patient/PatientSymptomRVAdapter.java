/*
 * Lists symptoms by name, one row each. Tapping a row stamps the Symptom with its bound position
 * and passes it to the listener, if one is set. Every row uses the same layout and view type.
 */
package com.torvarel.adapter.patient;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvarel.R;
import com.torvarel.model.Symptom;

import java.util.List;

public class PatientSymptomRVAdapter extends RecyclerView.Adapter {

    private static final int SYMPTOM_VIEW_TYPE = 0;

    private Context context;
    private List<Symptom> symptomList;
    private SymptomClickListener listener;

    public interface SymptomClickListener {

        /**
         * Triggered when a symptom is clicked
         *
         * @param symptom
         */
        public void onSymptomClicked(Symptom symptom);
    }

    public PatientSymptomRVAdapter(Context context, List<Symptom> symptomList) {
        this.context = context;
        this.symptomList = symptomList;
    }

    public void setSymptomClickListener(SymptomClickListener clickListener) {
        listener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        // Both branches inflate the same layout, since getItemViewType only ever returns
        // SYMPTOM_VIEW_TYPE.
        if (viewType == SYMPTOM_VIEW_TYPE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_symptom, parent, false);
            vh = new SymptomViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_symptom, parent, false);
            vh = new SymptomViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SymptomViewHolder) {
            final Symptom symptom = getItem(position);
            SymptomViewHolder symptomViewHolder = (SymptomViewHolder) holder;
            symptomViewHolder.tvSymptom.setText(symptom.getSymptomName());

            // A new click listener is set on each bind. It captures the position and item from
            // that bind.
            symptomViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps before setSymptomClickListener is called are ignored.
                    if (listener != null) {
                        // Writes the index onto the shared model object itself, so the receiver
                        // can tell which row was tapped.
                        symptom.setPosition(position);
                        listener.onSymptomClicked(symptom);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return symptomList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return SYMPTOM_VIEW_TYPE;
    }

    public Symptom getItem(int position) {
        return symptomList.get(position);
    }

    public class SymptomViewHolder extends RecyclerView.ViewHolder {

        private TextView tvSymptom;
        private LinearLayout llItemUpcomingAppointment;

        public SymptomViewHolder(final View itemView) {
            super(itemView);

            tvSymptom = (TextView) itemView.findViewById(R.id.tv_symptom);
        }
    }
}
