/*
 * Carries one medicine record as six text fields. Gson fills them from the annotated JSON keys, or
 * callers fill them through the no-argument constructor and the setters. As a Parcelable,
 * writeToParcel and the Parcel constructor move the six strings in one fixed order, and CREATOR is
 * the entry point Android uses to rebuild the object.
 */
package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MedicineHistory implements Parcelable {

	@SerializedName("DispenseUnitDescription")
	private String dispenseUnitDescription;
	@SerializedName("GenericProductName")
	private String genericProductName;
	@SerializedName("MatchedDrugName")
	private String matchedDrugName;
	@SerializedName("MedicineDosage")
	private String medicineDosage;
	/**
	 * PatientMedicineID is kept as a String. The field name spells Id while the key spells ID, and
	 * only the annotation decides the JSON match.
	 */
	@SerializedName("PatientMedicineID")
	private String patientMedicineId;
	@SerializedName("StrengthDescription")
	private String strengthDescription;

	/**
	 * The read order must match writeToParcel field for field; a mismatch shifts values silently.
	 */
	protected MedicineHistory(Parcel in) {
		dispenseUnitDescription = in.readString();
		genericProductName = in.readString();
		matchedDrugName = in.readString();
		medicineDosage = in.readString();
		patientMedicineId = in.readString();
		strengthDescription = in.readString();
	}

	/**
	 * Leaves every field null until the setters run, giving callers and Gson a way to create an
	 * empty instance.
	 */
	public MedicineHistory() {

	}

	public String getDispenseUnitDescription() {
		return dispenseUnitDescription;
	}

	public void setDispenseUnitDescription(String dispenseUnitDescription) {
		this.dispenseUnitDescription = dispenseUnitDescription;
	}

	public String getGenericProductName() {
		return genericProductName;
	}

	public void setGenericProductName(String genericProductName) {
		this.genericProductName = genericProductName;
	}

	public String getMatchedDrugName() {
		return matchedDrugName;
	}

	public void setMatchedDrugName(String matchedDrugName) {
		this.matchedDrugName = matchedDrugName;
	}

	public String getMedicineDosage() {
		return medicineDosage;
	}

	public void setMedicineDosage(String medicineDosage) {
		this.medicineDosage = medicineDosage;
	}

	public String getPatientMedicineId() {
		return patientMedicineId;
	}

	public void setPatientMedicineId(String patientMedicineId) {
		this.patientMedicineId = patientMedicineId;
	}

	public String getStrengthDescription() {
		return strengthDescription;
	}

	public void setStrengthDescription(String strengthDescription) {
		this.strengthDescription = strengthDescription;
	}

	/**
	 * Each writeString here pairs with a readString at the same position in the Parcel
	 * constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(dispenseUnitDescription);
		dest.writeString(genericProductName);
		dest.writeString(matchedDrugName);
		dest.writeString(medicineDosage);
		dest.writeString(patientMedicineId);
		dest.writeString(strengthDescription);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<MedicineHistory> CREATOR = new Creator<MedicineHistory>() {
		@Override
		public MedicineHistory createFromParcel(Parcel in) {
			return new MedicineHistory(in);
		}

		@Override
		public MedicineHistory[] newArray(int size) {
			return new MedicineHistory[size];
		}
	};
}
