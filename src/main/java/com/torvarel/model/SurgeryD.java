/*
 * Holds a surgery flag and description from the IsSurgery and SurgeryDescription JSON keys. It
 * parcels them as one byte followed by one string and reads them back in that same order.
 */
package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SurgeryD implements Parcelable {

    @SerializedName("IsSurgery")
    private boolean isSurgery;
    @SerializedName("SurgeryDescription")
    private String surgeryDescription;


    protected SurgeryD(Parcel in) {
        // Any nonzero byte reads back as true, and writeToParcel writes only 1 or 0.
        isSurgery = in.readByte() != 0;
        surgeryDescription = in.readString();
    }

    public boolean isSurgery() {
        return isSurgery;
    }

    public void setSurgery(boolean surgery) {
        isSurgery = surgery;
    }

    public String getSurgeryDescription() {
        return surgeryDescription;
    }

    public void setSurgeryDescription(String surgeryDescription) {
        this.surgeryDescription = surgeryDescription;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Must stay first so that the constructor's readByte takes this byte before it reads the
        // string.
        parcel.writeByte((byte) (isSurgery ? 1 : 0));
        parcel.writeString(surgeryDescription);
    }

    public static final Creator<SurgeryD> CREATOR = new Creator<SurgeryD>() {
        @Override
        public SurgeryD createFromParcel(Parcel in) {
            return new SurgeryD(in);
        }

        @Override
        public SurgeryD[] newArray(int size) {
            return new SurgeryD[size];
        }
    };
}
