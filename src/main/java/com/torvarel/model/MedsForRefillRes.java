/*
 * Wraps a response made of a message, a patient id, a device access token, a success value and a
 * list of MedsForRefill, all taken from the annotated JSON keys. The Parcel constructor and
 * writeToParcel handle the list through MedsForRefill.CREATOR and writeTypedList. The four strings
 * around the list keep the same positions on both sides.
 */
package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MedsForRefillRes implements Parcelable {

    @SerializedName("deviceAccessToken")
    private String deviceAccessToken;
    /**
     * The JSON key "medicines" maps to medsForRefills. The field name can change freely, but the
     * key cannot.
     */
    @SerializedName("medicines")
    private List<MedsForRefill> medsForRefills;
    @SerializedName("message")
    private String message;
    @SerializedName("patientId")
    private String patientId;
    /**
     * success is stored as text exactly as received; this class never turns it into a boolean.
     */
    @SerializedName("success")
    private String success;

    /**
     * The list sits second in the parcel, between the token and the message. writeToParcel must
     * keep it there, or every later string is misread.
     */
    protected MedsForRefillRes(Parcel in) {
        deviceAccessToken = in.readString();
        medsForRefills = in.createTypedArrayList(MedsForRefill.CREATOR);
        message = in.readString();
        patientId = in.readString();
        success = in.readString();
    }

    public static final Creator<MedsForRefillRes> CREATOR = new Creator<MedsForRefillRes>() {
        @Override
        public MedsForRefillRes createFromParcel(Parcel in) {
            return new MedsForRefillRes(in);
        }

        @Override
        public MedsForRefillRes[] newArray(int size) {
            return new MedsForRefillRes[size];
        }
    };

    public String getDeviceAccessToken() {
        return deviceAccessToken;
    }

    public void setDeviceAccessToken(String deviceAccessToken) {
        this.deviceAccessToken = deviceAccessToken;
    }

    public List<MedsForRefill> getMedsForRefills() {
        return medsForRefills;
    }

    public void setMedsForRefills(List<MedsForRefill> medsForRefills) {
        this.medsForRefills = medsForRefills;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The parameter i is the flags value and is unused. A null list is written so that
     * createTypedArrayList returns null for it.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(deviceAccessToken);
        parcel.writeTypedList(medsForRefills);
        parcel.writeString(message);
        parcel.writeString(patientId);
        parcel.writeString(success);
    }
}
