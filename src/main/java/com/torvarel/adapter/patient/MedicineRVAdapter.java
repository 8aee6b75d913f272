/*
 * Shows a patient's medicines in a RecyclerView, each row with product name, dosage and a remove
 * icon. Tapping the icon reports the row position and the record's patient medicine id to the
 * RemoveItem listener. Removing the entry from the list and notifying the adapter is left to that
 * listener. The ViewHolder looks up several more label and value views that onBindViewHolder does
 * not fill.
 */
package com.torvarel.adapter.patient;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvarel.R;
import com.torvarel.model.MedicineHistory;

import java.util.List;

public class MedicineRVAdapter extends RecyclerView.Adapter<MedicineRVAdapter.ViewHolder> {
    private List<MedicineHistory> medicineHistories;
    private Context context;
    private RemoveItem listener;

    public MedicineRVAdapter(Context context, List<MedicineHistory> medicineHistories){
        this.context = context;
        this.medicineHistories = medicineHistories;
    }

    /**
     * Must be set before any remove icon is tapped, because the click handler calls it without a
     * null check.
     */
    public void setListener(RemoveItem removeItem){
        this.listener = removeItem;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate
                (R.layout.item_medicine_detail_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        MedicineHistory medicineHistory = medicineHistories.get(position);
        // A null entry leaves the row's text and click listener as they were from its last bind.
        if(medicineHistory != null)
        {
            // When either field is null, its TextView keeps whatever text the recycled holder
            // showed before.
            if(medicineHistory.getGenericProductName() != null)
                holder.tvMedicineName.setText(medicineHistory.getGenericProductName());
            if(medicineHistory.getMedicineDosage() != null)
                holder.tvDosage.setText(medicineHistory.getMedicineDosage());

            holder.ivRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is attached only to ivRemove, whose id is iv_remove, so this
                    // test passes for each of its clicks.
                    if(view.getId() == R.id.iv_remove){
                        // position is fixed at bind time but the record is read at click time, so
                        // if the list changed without a rebind, the id sent belongs to whatever
                        // entry now sits at that index.
                        listener.itemRemoved(position,medicineHistories.get(position).getPatientMedicineId());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return medicineHistories.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvMedicineName,tvDosage,lblDosage,tvDirection,lblDirection,tvRefill,lblRefill,tvLiquidForm;
        ImageView ivRemove;

        public ViewHolder(View itemView) {
            super(itemView);
            this.tvMedicineName = (TextView) itemView.findViewById(R.id.tv_medicine_name);
            this.tvDosage = (TextView) itemView.findViewById(R.id.tv_dosage);
            this.lblDosage = (TextView) itemView.findViewById(R.id.lbl_dosage);
            this.tvDirection = (TextView) itemView.findViewById(R.id.tv_direction);
            this.lblDirection = (TextView) itemView.findViewById(R.id.lbl_direction);
            this.tvRefill = (TextView) itemView.findViewById(R.id.tv_refill);
            this.lblRefill = (TextView) itemView.findViewById(R.id.lbl_refill);
            this.tvLiquidForm = (TextView) itemView.findViewById(R.id.tv_liquid_form);
            this.ivRemove = (ImageView) itemView.findViewById(R.id.iv_remove);
        }
    }

    public interface RemoveItem {
        void itemRemoved(int position, String patient_medicine_id);
    }
}
