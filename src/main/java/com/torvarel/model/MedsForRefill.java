/*
 * Holds one medicine offered for refill as five strings that Gson fills from lowercase and
 * camel-case keys, and carries it between components as a Parcelable. The class has only getters,
 * so an instance comes from Gson or from CREATOR reading a Parcel.
 */
package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One medicine of MedsForRefillRes "medicines". The refill request sends these same keys back.
 */
public class MedsForRefill implements Parcelable {

    @SerializedName("dosage")
    private String dosage;
    @SerializedName("medicinename")
    private String medicinename;
    @SerializedName("patientMedicineId")
    private String patientMedicineId;
    @SerializedName("strength")
    private String strength;
    @SerializedName("unit")
    private String unit;

    /**
     * The reads follow writeToParcel field for field; a Parcel holds no names, so the two orders
     * must stay the same.
     */
    protected MedsForRefill(Parcel in) {
        // Each readString returns null where writeToParcel wrote a null, so keys missing from the
        // response stay null after a trip through a Bundle.
        dosage = in.readString();
        medicinename = in.readString();
        patientMedicineId = in.readString();
        strength = in.readString();
        unit = in.readString();
    }

    /**
     * Parcel and Bundle use this to rebuild single instances and arrays of them.
     */
    public static final Creator<MedsForRefill> CREATOR = new Creator<MedsForRefill>() {
        @Override
        public MedsForRefill createFromParcel(Parcel in) {
            return new MedsForRefill(in);
        }

        @Override
        public MedsForRefill[] newArray(int size) {
            return new MedsForRefill[size];
        }
    };

    /**
     * The five strings go out in a fixed order, so a new field has to be added at the same
     * position here and in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dosage);
        dest.writeString(medicinename);
        dest.writeString(patientMedicineId);
        dest.writeString(strength);
        dest.writeString(unit);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDosage() {
        return dosage;
    }

    public String getMedicinename() {
        return medicinename;
    }

    public String getPatientMedicineId() {
        return patientMedicineId;
    }

    public String getStrength() {
        return strength;
    }

    public String getUnit() {
        return unit;
    }
}
