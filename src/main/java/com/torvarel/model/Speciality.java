package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entry of DoctordetailsD "Speciality". The app reads none of its fields; it only has to
 * travel inside DoctordetailsD.
 */
public class Speciality implements Parcelable {

    protected Speciality(Parcel in) {
    }

    public static final Creator<Speciality> CREATOR = new Creator<Speciality>() {
        @Override
        public Speciality createFromParcel(Parcel in) {
            return new Speciality(in);
        }

        @Override
        public Speciality[] newArray(int size) {
            return new Speciality[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
