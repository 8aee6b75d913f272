package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One medicine of AppointmentDetailsModelD "CurrentMedicitions", shown on the doctor's patient
 * profile as name and dosage.
 */
public class CurrentMedicationD implements Parcelable {

    @SerializedName("Dosage")
    private String dosage;
    @SerializedName("MedicineName")
    private String medicineName;

    /**
     * The reads follow writeToParcel field for field; a Parcel holds no names, so the two orders
     * must stay the same.
     */
    protected CurrentMedicationD(Parcel in) {
        dosage = in.readString();
        medicineName = in.readString();
    }

    public static final Creator<CurrentMedicationD> CREATOR = new Creator<CurrentMedicationD>() {
        @Override
        public CurrentMedicationD createFromParcel(Parcel in) {
            return new CurrentMedicationD(in);
        }

        @Override
        public CurrentMedicationD[] newArray(int size) {
            return new CurrentMedicationD[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dosage);
        dest.writeString(medicineName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDosage() {
        return dosage;
    }

    public String getMedicineName() {
        return medicineName;
    }
}
