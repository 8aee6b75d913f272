package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entry of DoctordetailsD "Education". The app reads none of its fields; it only has to
 * travel inside DoctordetailsD.
 */
public class Education implements Parcelable {

    protected Education(Parcel in) {
    }

    public static final Creator<Education> CREATOR = new Creator<Education>() {
        @Override
        public Education createFromParcel(Parcel in) {
            return new Education(in);
        }

        @Override
        public Education[] newArray(int size) {
            return new Education[size];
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
