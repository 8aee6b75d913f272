/*
 * Holds one medicine entry as thirteen text fields. Gson fills them from the JSON keys named in
 * the annotations, or callers fill them through the full constructor or the setters. The object
 * can also pass between Android components as a Parcelable: writeToParcel writes each field as a
 * string, and the Parcel constructor, reached through CREATOR, reads them back in exactly that
 * order. Nothing here checks or converts values, so any field may be null or empty.
 */
package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MedicineD implements Parcelable {

	/**
	 * The JSON key names mix styles, such as "Name" and "prescriptions_route". Each annotation
	 * must match its incoming key exactly, because Gson leaves a field null when its key is
	 * absent.
	 */
	@SerializedName("Name")
	private String name;
	/**
	 * The field is named prescriptionDosePickList but maps to the key
	 * prescriptions_dose_pick_list. Only the annotation decides the JSON match, so renaming the
	 * field does not affect parsing.
	 */
	@SerializedName("prescriptions_dose_pick_list")
	private String prescriptionDosePickList;
	@SerializedName("prescriptions_dose_unit")
	private String prescriptionsDoseUnit;
	@SerializedName("Strength")
	private String strength;
	@SerializedName("prescriptions_route")
	private String prescriptionsRoute;
	@SerializedName("prescriptions_dose_timing")
	private String prescriptionsDoseTiming;
	@SerializedName("prescriptions_dose_other")
	private String prescriptionsDoseOther;
	@SerializedName("prescriptions_duration")
	private String prescriptionsDuration;
	@SerializedName("prescriptions_refill")
	private String prescriptionsRefill;
	/**
	 * The three Lexi ids and DispenseUnitId are kept as strings. No numeric parsing happens here,
	 * so leading zeros or non-digit values pass through unchanged.
	 */
	@SerializedName("LexiGenProductId")
	private String lexiGenProductId;
	@SerializedName("LexiDrugSynId")
	private String lexiDrugSynId;
	@SerializedName("LexiSynonymTypeId")
	private String lexiSynonymTypeId;
	@SerializedName("DispenseUnitId")
	private String dispenseUnitId;

	/**
	 * The argument order matches both the field declaration order and the parcel order. All
	 * thirteen arguments are positional Strings, so swapping two of them still compiles and
	 * silently stores values in the wrong fields.
	 */
	public MedicineD(String name, String prescriptionDosePickList, String prescriptionsDoseUnit, String strength, String prescriptionsRoute, String prescriptionsDoseTiming, String prescriptionsDoseOther, String prescriptionsDuration, String prescriptionsRefill, String lexiGenProductId, String lexiDrugSynId, String lexiSynonymTypeId, String dispenseUnitId) {
		this.name = name;
		this.prescriptionDosePickList = prescriptionDosePickList;
		this.prescriptionsDoseUnit = prescriptionsDoseUnit;
		this.strength = strength;
		this.prescriptionsRoute = prescriptionsRoute;
		this.prescriptionsDoseTiming = prescriptionsDoseTiming;
		this.prescriptionsDoseOther = prescriptionsDoseOther;
		this.prescriptionsDuration = prescriptionsDuration;
		this.prescriptionsRefill = prescriptionsRefill;
		this.lexiGenProductId = lexiGenProductId;
		this.lexiDrugSynId = lexiDrugSynId;
		this.lexiSynonymTypeId = lexiSynonymTypeId;
		this.dispenseUnitId = dispenseUnitId;
	}

	/**
	 * Reads the fields in the same order writeToParcel writes them. A Parcel carries no field
	 * names, so adding, removing or reordering a field here without the same change in
	 * writeToParcel shifts every later value into the wrong field.
	 */
	protected MedicineD(Parcel in) {
		name = in.readString();
		prescriptionDosePickList = in.readString();
		prescriptionsDoseUnit = in.readString();
		strength = in.readString();
		prescriptionsRoute = in.readString();
		prescriptionsDoseTiming = in.readString();
		prescriptionsDoseOther = in.readString();
		prescriptionsDuration = in.readString();
		prescriptionsRefill = in.readString();
		lexiGenProductId = in.readString();
		lexiDrugSynId = in.readString();
		lexiSynonymTypeId = in.readString();
		dispenseUnitId = in.readString();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrescriptionDosePickList() {
		return prescriptionDosePickList;
	}

	public void setPrescriptionDosePickList(String prescriptionDosePickList) {
		this.prescriptionDosePickList = prescriptionDosePickList;
	}

	public String getPrescriptionsDoseUnit() {
		return prescriptionsDoseUnit;
	}

	public void setPrescriptionsDoseUnit(String prescriptionsDoseUnit) {
		this.prescriptionsDoseUnit = prescriptionsDoseUnit;
	}

	public String getStrength() {
		return strength;
	}

	public void setStrength(String strength) {
		this.strength = strength;
	}

	public String getPrescriptionsRoute() {
		return prescriptionsRoute;
	}

	public void setPrescriptionsRoute(String prescriptionsRoute) {
		this.prescriptionsRoute = prescriptionsRoute;
	}

	public String getPrescriptionsDoseTiming() {
		return prescriptionsDoseTiming;
	}

	public void setPrescriptionsDoseTiming(String prescriptionsDoseTiming) {
		this.prescriptionsDoseTiming = prescriptionsDoseTiming;
	}

	public String getPrescriptionsDoseOther() {
		return prescriptionsDoseOther;
	}

	public void setPrescriptionsDoseOther(String prescriptionsDoseOther) {
		this.prescriptionsDoseOther = prescriptionsDoseOther;
	}

	public String getPrescriptionsDuration() {
		return prescriptionsDuration;
	}

	public void setPrescriptionsDuration(String prescriptionsDuration) {
		this.prescriptionsDuration = prescriptionsDuration;
	}

	public String getPrescriptionsRefill() {
		return prescriptionsRefill;
	}

	public void setPrescriptionsRefill(String prescriptionsRefill) {
		this.prescriptionsRefill = prescriptionsRefill;
	}

	public String getLexiGenProductId() {
		return lexiGenProductId;
	}

	public void setLexiGenProductId(String lexiGenProductId) {
		this.lexiGenProductId = lexiGenProductId;
	}

	public String getLexiDrugSynId() {
		return lexiDrugSynId;
	}

	public void setLexiDrugSynId(String lexiDrugSynId) {
		this.lexiDrugSynId = lexiDrugSynId;
	}

	public String getLexiSynonymTypeId() {
		return lexiSynonymTypeId;
	}

	public void setLexiSynonymTypeId(String lexiSynonymTypeId) {
		this.lexiSynonymTypeId = lexiSynonymTypeId;
	}

	public String getDispenseUnitId() {
		return dispenseUnitId;
	}

	public void setDispenseUnitId(String dispenseUnitId) {
		this.dispenseUnitId = dispenseUnitId;
	}

	/**
	 * flags is ignored because every field is a plain String. writeString accepts null and
	 * readString returns it as null, so unset fields survive the round trip as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(prescriptionDosePickList);
		dest.writeString(prescriptionsDoseUnit);
		dest.writeString(strength);
		dest.writeString(prescriptionsRoute);
		dest.writeString(prescriptionsDoseTiming);
		dest.writeString(prescriptionsDoseOther);
		dest.writeString(prescriptionsDuration);
		dest.writeString(prescriptionsRefill);
		dest.writeString(lexiGenProductId);
		dest.writeString(lexiDrugSynId);
		dest.writeString(lexiSynonymTypeId);
		dest.writeString(dispenseUnitId);
	}

	/**
	 * Returning 0 declares that the parcelled contents hold no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android looks up this public static field by name when it rebuilds the object from a Parcel.
	 * createFromParcel delegates to the protected Parcel constructor, and newArray lets typed
	 * arrays of this class be allocated with null slots.
	 */
	public static final Creator<MedicineD> CREATOR = new Creator<MedicineD>() {
		@Override
		public MedicineD createFromParcel(Parcel in) {
			return new MedicineD(in);
		}

		@Override
		public MedicineD[] newArray(int size) {
			return new MedicineD[size];
		}
	};
}
