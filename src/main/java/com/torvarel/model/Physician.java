/*
 * Describes the patient's primary physician. The form builds it with the twelve-argument
 * constructor and Gson posts it as JSON, and Gson also parses it from the login response. It is
 * Parcelable so it can move inside LoginDetails through a Bundle. The fields, the constructor
 * parameters, the Parcel reads and writeToParcel all list the values in one order.
 */
package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Primary physician: the body of the physician save request and LoginDetails "Physician".
 * The constructor takes the keys in ASCII order, the skip flag last.
 */
public class Physician implements Parcelable {

    @SerializedName("Address1")
    private String address1;
    @SerializedName("Address2")
    private String address2;
    @SerializedName("City")
    private String city;
    @SerializedName("Country")
    private String country;
    @SerializedName("DeviceAccessToken")
    private String deviceAccessToken;
    @SerializedName("Fax")
    private String fax;
    @SerializedName("PatientID")
    private String patientID;
    @SerializedName("Phone")
    private String phone;
    @SerializedName("PhysicianName")
    private String physicianName;
    @SerializedName("State")
    private String state;
    @SerializedName("ZipCode")
    private String zipCode;
    /**
     * True when the patient skips this step; the form always sends false.
     */
    @SerializedName("isPhysicianSkip")
    private boolean isPhysicianSkip;

    /**
     * Eleven strings come before the boolean. Because they share one type, a call that swaps two
     * arguments still compiles and sends the values under the wrong keys.
     */
    public Physician(String address1, String address2, String city, String country, String deviceAccessToken, String fax, String patientID, String phone, String physicianName, String state, String zipCode, boolean isPhysicianSkip) {
        this.address1 = address1;
        this.address2 = address2;
        this.city = city;
        this.country = country;
        this.deviceAccessToken = deviceAccessToken;
        this.fax = fax;
        this.patientID = patientID;
        this.phone = phone;
        this.physicianName = physicianName;
        this.state = state;
        this.zipCode = zipCode;
        this.isPhysicianSkip = isPhysicianSkip;
    }

    /**
     * The reads follow writeToParcel field for field; a Parcel holds no names, so the two orders
     * must stay the same.
     */
    protected Physician(Parcel in) {
        address1 = in.readString();
        address2 = in.readString();
        city = in.readString();
        country = in.readString();
        deviceAccessToken = in.readString();
        fax = in.readString();
        // patientID sits between fax and phone in both Parcel methods; each read must stay at the
        // same position as its write.
        patientID = in.readString();
        phone = in.readString();
        physicianName = in.readString();
        state = in.readString();
        zipCode = in.readString();
        // The boolean travels as one byte, and any nonzero byte reads as true; writeToParcel
        // writes only 1 or 0.
        isPhysicianSkip = in.readByte() != 0;
    }

    public static final Creator<Physician> CREATOR = new Creator<Physician>() {
        @Override
        public Physician createFromParcel(Parcel in) {
            return new Physician(in);
        }

        @Override
        public Physician[] newArray(int size) {
            return new Physician[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address1);
        dest.writeString(address2);
        dest.writeString(city);
        dest.writeString(country);
        dest.writeString(deviceAccessToken);
        dest.writeString(fax);
        dest.writeString(patientID);
        dest.writeString(phone);
        dest.writeString(physicianName);
        dest.writeString(state);
        dest.writeString(zipCode);
        dest.writeByte((byte) (isPhysicianSkip ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Getters cover the addresses, city, fax, phone, name, state and zip. The country, token,
     * patient id and skip flag are set only through the constructor, Gson or a Parcel.
     */
    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getCity() {
        return city;
    }

    public String getFax() {
        return fax;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhysicianName() {
        return physicianName;
    }

    public String getState() {
        return state;
    }

    public String getZipCode() {
        return zipCode;
    }
}
