/*
 * Holds the patient details that Gson parses for the doctor's patient profile as seven strings
 * with getters and no setters, and moves them between components as a Parcelable. The only
 * declared constructor is the protected Parcel one, so instances come from Gson or from CREATOR.
 */
package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Patient part of AppointmentDetailsModelD "PatientInfo", shown on the doctor's patient
 * profile. DateOfBirth is "MM/dd/yyyy".
 */
public class PatientInfoD implements Parcelable {

    @SerializedName("City")
    private String city;
    @SerializedName("DateOfBirth")
    private String dateOfBirth;
    @SerializedName("Email")
    private String email;
    @SerializedName("MobileNumber")
    private String mobileNumber;
    @SerializedName("PatientName")
    private String patientName;
    @SerializedName("Sex")
    private String sex;
    @SerializedName("ZipCode")
    private String zipCode;

    /**
     * The reads follow writeToParcel field for field; a Parcel holds no names, so the two orders
     * must stay the same.
     */
    protected PatientInfoD(Parcel in) {
        // The order is city, date of birth, email, mobile, name, sex and zip. Swapping two reads
        // would not fail, because all are strings, but it would put values in the wrong fields.
        city = in.readString();
        dateOfBirth = in.readString();
        email = in.readString();
        mobileNumber = in.readString();
        patientName = in.readString();
        sex = in.readString();
        zipCode = in.readString();
    }

    public static final Creator<PatientInfoD> CREATOR = new Creator<PatientInfoD>() {
        @Override
        public PatientInfoD createFromParcel(Parcel in) {
            return new PatientInfoD(in);
        }

        @Override
        public PatientInfoD[] newArray(int size) {
            return new PatientInfoD[size];
        }
    };

    /**
     * A null string is written as such and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(city);
        dest.writeString(dateOfBirth);
        dest.writeString(email);
        dest.writeString(mobileNumber);
        dest.writeString(patientName);
        dest.writeString(sex);
        dest.writeString(zipCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCity() {
        return city;
    }

    /**
     * Returned exactly as received; a caller that parses it must expect null when the key is
     * absent.
     */
    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getEmail() {
        return email;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getSex() {
        return sex;
    }

    public String getZipCode() {
        return zipCode;
    }
}
