/*
 * Represents one selectable medicine choice as fourteen text fields, which Gson maps from the
 * annotated JSON keys. There is no public constructor, so instances come from JSON deserialization
 * or from CREATOR when a Parcel is read; the setters can change fields afterwards. writeToParcel
 * and the Parcel constructor move the fields in declaration order. MedicineSuggestion rebuilds
 * lists of this type through CREATOR.
 */
package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MedicineSelect implements Parcelable {

	@SerializedName("DispenseUnitDescription")
	private String dispenseUnitDescription;
	@SerializedName("DispenseUnitId")
	private String dispenseUnitId;
	@SerializedName("DoseFormDescription")
	private String doseFormDescription;
	@SerializedName("GenericProductName")
	private String genericProductName;
	@SerializedName("LexiDrugSynId")
	private String lexiDrugSynId;
	/**
	 * These Lexi keys, together with DispenseUnitId, also appear in MedicineD, where they are
	 * Strings as well. Values can therefore be moved between the two types through their getters
	 * and setters without any conversion.
	 */
	@SerializedName("LexiGenProductId")
	private String lexiGenProductId;
	@SerializedName("LexiSynonymTypeId")
	private String lexiSynonymTypeId;
	@SerializedName("MatchedDrugName")
	private String matchedDrugName;
	/**
	 * OTC and RXCUI keep upper-case field names that match their keys, so their accessors are
	 * getOTC, setOTC, getRXCUI and setRXCUI. Both are stored as text and not interpreted here.
	 */
	@SerializedName("OTC")
	private String OTC;
	@SerializedName("RXCUI")
	private String RXCUI;
	@SerializedName("RepresentativeNDC")
	private String representativeNDC;
	@SerializedName("RouteDescription")
	private String routeDescription;
	@SerializedName("Schedule")
	private String schedule;
	@SerializedName("StrengthDescription")
	private String strengthDescription;

	/**
	 * This constructor is protected and reached through CREATOR. It reads in the exact order
	 * writeToParcel writes, so the two lists of fourteen fields must be edited together.
	 */
	protected MedicineSelect(Parcel in) {
		dispenseUnitDescription = in.readString();
		dispenseUnitId = in.readString();
		doseFormDescription = in.readString();
		genericProductName = in.readString();
		lexiDrugSynId = in.readString();
		lexiGenProductId = in.readString();
		lexiSynonymTypeId = in.readString();
		matchedDrugName = in.readString();
		OTC = in.readString();
		RXCUI = in.readString();
		representativeNDC = in.readString();
		routeDescription = in.readString();
		schedule = in.readString();
		strengthDescription = in.readString();
	}

	/**
	 * MedicineSuggestion passes this CREATOR to createTypedArrayList to rebuild its list of
	 * selections element by element.
	 */
	public static final Creator<MedicineSelect> CREATOR = new Creator<MedicineSelect>() {
		@Override
		public MedicineSelect createFromParcel(Parcel in) {
			return new MedicineSelect(in);
		}

		@Override
		public MedicineSelect[] newArray(int size) {
			return new MedicineSelect[size];
		}
	};

	public String getDispenseUnitDescription() {
		return dispenseUnitDescription;
	}

	public void setDispenseUnitDescription(String dispenseUnitDescription) {
		this.dispenseUnitDescription = dispenseUnitDescription;
	}

	public String getDispenseUnitId() {
		return dispenseUnitId;
	}

	public void setDispenseUnitId(String dispenseUnitId) {
		this.dispenseUnitId = dispenseUnitId;
	}

	public String getDoseFormDescription() {
		return doseFormDescription;
	}

	public void setDoseFormDescription(String doseFormDescription) {
		this.doseFormDescription = doseFormDescription;
	}

	public String getGenericProductName() {
		return genericProductName;
	}

	public void setGenericProductName(String genericProductName) {
		this.genericProductName = genericProductName;
	}

	public String getLexiDrugSynId() {
		return lexiDrugSynId;
	}

	public void setLexiDrugSynId(String lexiDrugSynId) {
		this.lexiDrugSynId = lexiDrugSynId;
	}

	public String getLexiGenProductId() {
		return lexiGenProductId;
	}

	public void setLexiGenProductId(String lexiGenProductId) {
		this.lexiGenProductId = lexiGenProductId;
	}

	public String getLexiSynonymTypeId() {
		return lexiSynonymTypeId;
	}

	public void setLexiSynonymTypeId(String lexiSynonymTypeId) {
		this.lexiSynonymTypeId = lexiSynonymTypeId;
	}

	public String getMatchedDrugName() {
		return matchedDrugName;
	}

	public void setMatchedDrugName(String matchedDrugName) {
		this.matchedDrugName = matchedDrugName;
	}

	public String getOTC() {
		return OTC;
	}

	public void setOTC(String OTC) {
		this.OTC = OTC;
	}

	public String getRXCUI() {
		return RXCUI;
	}

	public void setRXCUI(String RXCUI) {
		this.RXCUI = RXCUI;
	}

	public String getRepresentativeNDC() {
		return representativeNDC;
	}

	public void setRepresentativeNDC(String representativeNDC) {
		this.representativeNDC = representativeNDC;
	}

	public String getRouteDescription() {
		return routeDescription;
	}

	public void setRouteDescription(String routeDescription) {
		this.routeDescription = routeDescription;
	}

	public String getSchedule() {
		return schedule;
	}

	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}

	public String getStrengthDescription() {
		return strengthDescription;
	}

	public void setStrengthDescription(String strengthDescription) {
		this.strengthDescription = strengthDescription;
	}

	/**
	 * flags is unused. A null field is written as a null string and comes back as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(dispenseUnitDescription);
		dest.writeString(dispenseUnitId);
		dest.writeString(doseFormDescription);
		dest.writeString(genericProductName);
		dest.writeString(lexiDrugSynId);
		dest.writeString(lexiGenProductId);
		dest.writeString(lexiSynonymTypeId);
		dest.writeString(matchedDrugName);
		dest.writeString(OTC);
		dest.writeString(RXCUI);
		dest.writeString(representativeNDC);
		dest.writeString(routeDescription);
		dest.writeString(schedule);
		dest.writeString(strengthDescription);
	}

	/**
	 * Returning 0 declares that no file descriptors are among the parcelled contents.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
}
