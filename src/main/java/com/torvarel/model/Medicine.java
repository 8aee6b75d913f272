package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Entry of MedicineSuggestion "Medicines" (name only) and "MedicineStrengths" (name and
 * strength). The keys are the ones the medicine requests post.
 */
public class Medicine implements Parcelable {

    @SerializedName("MedicineName")
    private String medicineName;
    @SerializedName("Strength")
    private String strength;

    /**
     * The reads follow writeToParcel field for field; a Parcel holds no names, so the two orders
     * must stay the same.
     */
    protected Medicine(Parcel in) {
        medicineName = in.readString();
        strength = in.readString();
    }

    public static final Creator<Medicine> CREATOR = new Creator<Medicine>() {
        @Override
        public Medicine createFromParcel(Parcel in) {
            return new Medicine(in);
        }

        @Override
        public Medicine[] newArray(int size) {
            return new Medicine[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(medicineName);
        dest.writeString(strength);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMedicineName() {
        return medicineName;
    }

    public String getStrength() {
        return strength;
    }
}
