package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entry of LoginDetails "OpenAppointments". The app reads none of its fields; it only has to
 * travel inside LoginDetails.
 */
public class OpenAppointments implements Parcelable {

    protected OpenAppointments(Parcel in) {
    }

    public static final Creator<OpenAppointments> CREATOR = new Creator<OpenAppointments>() {
        @Override
        public OpenAppointments createFromParcel(Parcel in) {
            return new OpenAppointments(in);
        }

        @Override
        public OpenAppointments[] newArray(int size) {
            return new OpenAppointments[size];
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
