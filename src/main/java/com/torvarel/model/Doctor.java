package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Doctor part of the login response (LoginDetails "Doctor"). Doctor requests send getDoctorID()
 * under "DoctorID".
 */
public class Doctor implements Parcelable {

    @SerializedName("DoctorID")
    private String doctorID;

    protected Doctor(Parcel in) {
        doctorID = in.readString();
    }

    public static final Creator<Doctor> CREATOR = new Creator<Doctor>() {
        @Override
        public Doctor createFromParcel(Parcel in) {
            return new Doctor(in);
        }

        @Override
        public Doctor[] newArray(int size) {
            return new Doctor[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(doctorID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDoctorID() {
        return doctorID;
    }
}
