/*
 * Shows the symptoms a patient has selected in a RecyclerView, each with a delete button. A tap on
 * delete passes the Symptom and its bound position to the SelectedSymptomClickListener. Removing
 * it from the list and notifying the adapter is that listener's job, since the list is held by
 * reference.
 */
package com.torvarel.adapter.patient;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torvarel.R;
import com.torvarel.model.Symptom;

import java.util.List;

public class PatientSelectedSymptomRVAdapter extends RecyclerView.Adapter {

    private static final int SELECTED_SYMPTOM_VIEW_TYPE = 0;
    private List<Symptom> symptoms;
    private Context context;
    private SelectedSymptomClickListener listener;

    public PatientSelectedSymptomRVAdapter(Context context, List<Symptom> symptoms){
        this.context = context;
        this.symptoms = symptoms;
    }

    /**
     * May be left unset, in which case delete taps are ignored.
     */
    public void setSelectedSymptomClickListener(SelectedSymptomClickListener clickListener){
        this.listener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_selected_symptom, parent, false);
        vh = new SymptomViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof SymptomViewHolder){
            final Symptom symptom = getItem(position);
            SymptomViewHolder symptomViewHolder = (SymptomViewHolder)holder;
            // A null symptom leaves the row's previous text and click listener; a null name leaves
            // the old text only.
            if(symptom != null){
                if(symptom.getSymptomName() != null){
                    symptomViewHolder.tvSymptom.setText(symptom.getSymptomName());
                }
                // The listener is set again on every bind, so a recycled button reports the
                // symptom now shown in this row.
                symptomViewHolder.iBtnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(listener != null){
                            // position is captured at bind time, so rows after a removed one
                            // report their old positions until they are rebound.
                            listener.onSymptomDelete(symptom,position);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return symptoms.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The only view type, so every row uses item_selected_symptom.
        return SELECTED_SYMPTOM_VIEW_TYPE;
    }

    public Symptom getItem(int position){
        return symptoms.get(position);
    }

    public class SymptomViewHolder extends RecyclerView.ViewHolder {
        private TextView tvSymptom;
        private ImageButton iBtnDelete;

        public SymptomViewHolder(View itemView) {
            super(itemView);
            tvSymptom = (TextView)itemView.findViewById(R.id.tv_symptom);
            iBtnDelete = (ImageButton) itemView.findViewById(R.id.i_btn_delete);
        }
    }

    public interface SelectedSymptomClickListener {
        void onSymptomDelete(Symptom symptom,int position);
    }
}
