package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entry of DoctordetailsD "WorkExperience". The app reads none of its fields; it only has
 * to travel inside DoctordetailsD.
 */
public class WorkExperience implements Parcelable {

    protected WorkExperience(Parcel in) {
    }

    public static final Creator<WorkExperience> CREATOR = new Creator<WorkExperience>() {
        @Override
        public WorkExperience createFromParcel(Parcel in) {
            return new WorkExperience(in);
        }

        @Override
        public WorkExperience[] newArray(int size) {
            return new WorkExperience[size];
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
