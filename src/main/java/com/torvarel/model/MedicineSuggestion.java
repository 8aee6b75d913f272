/*
 * Groups three lists received under one JSON object: one list of MedicineSelect and two lists of
 * Medicine. Each list is written with writeTypedList and rebuilt with createTypedArrayList using
 * the element type's CREATOR, in the same order on both sides.
 */
package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MedicineSuggestion implements Parcelable {

	@SerializedName("MedicineSelect")
	private List<MedicineSelect> medicineSelect;
	@SerializedName("MedicineStrengths")
	private List<Medicine> medicineStrengths;
	@SerializedName("Medicines")
	private List<Medicine> medicines;

	/**
	 * The read order must stay select, strengths, medicines to match writeToParcel. A null list
	 * written by writeTypedList comes back null rather than empty.
	 */
	protected MedicineSuggestion(Parcel in) {
		medicineSelect = in.createTypedArrayList(MedicineSelect.CREATOR);
		medicineStrengths = in.createTypedArrayList(Medicine.CREATOR);
		medicines = in.createTypedArrayList(Medicine.CREATOR);
	}

	public static final Creator<MedicineSuggestion> CREATOR = new Creator<MedicineSuggestion>() {
		@Override
		public MedicineSuggestion createFromParcel(Parcel in) {
			return new MedicineSuggestion(in);
		}

		@Override
		public MedicineSuggestion[] newArray(int size) {
			return new MedicineSuggestion[size];
		}
	};

	public List<MedicineSelect> getMedicineSelect() {
		return medicineSelect;
	}

	public void setMedicineSelect(List<MedicineSelect> medicineSelect) {
		this.medicineSelect = medicineSelect;
	}

	public List<Medicine> getMedicineStrengths() {
		return medicineStrengths;
	}

	public void setMedicineStrengths(List<Medicine> medicineStrengths) {
		this.medicineStrengths = medicineStrengths;
	}

	public List<Medicine> getMedicines() {
		return medicines;
	}

	public void setMedicines(List<Medicine> medicines) {
		this.medicines = medicines;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each element is written through its own writeToParcel, so the element classes' field
		// order governs the nested layout.
		dest.writeTypedList(medicineSelect);
		dest.writeTypedList(medicineStrengths);
		dest.writeTypedList(medicines);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
