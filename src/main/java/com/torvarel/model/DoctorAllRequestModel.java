/*
 * Holds the same data as AppointmentResponseD, with the same JSON keys and the same parcel layout:
 * the appointment list, three strings, a nested DoctordetailsD, the message and a success byte.
 * Gson fills it from the SerializedName keys. The Parcel constructor reads fields back in the
 * exact order writeToParcel emits them, since a Parcel has no field names.
 */
package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DoctorAllRequestModel implements Parcelable {

    @SerializedName("Appointments")
    private List<AppointmentRequestD> appointments = new ArrayList<>();
    @SerializedName("UnReadCount")
    private String unReadCount;
    @SerializedName("deviceAccessToken")
    private String deviceAccessToken;
    @SerializedName("doctorId")
    private String doctorId;
    @SerializedName("doctordetails")
    private DoctordetailsD doctordetails;
    @SerializedName("message")
    private String message;
    @SerializedName("success")
    private boolean success;

    protected DoctorAllRequestModel(Parcel in) {
        // Reads the element count and then each AppointmentRequestD through its CREATOR, mirroring
        // writeTypedList in writeToParcel.
        appointments = in.createTypedArrayList(AppointmentRequestD.CREATOR);
        unReadCount = in.readString();
        deviceAccessToken = in.readString();
        doctorId = in.readString();
        // The stored class name is resolved with DoctordetailsD's class loader, and a null nested
        // object comes back as null.
        doctordetails = in.readParcelable(DoctordetailsD.class.getClassLoader());
        message = in.readString();
        success = in.readByte() != 0;
    }

    public static final Creator<DoctorAllRequestModel> CREATOR = new Creator<DoctorAllRequestModel>() {
        @Override
        public DoctorAllRequestModel createFromParcel(Parcel in) {
            return new DoctorAllRequestModel(in);
        }

        @Override
        public DoctorAllRequestModel[] newArray(int size) {
            return new DoctorAllRequestModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this order requires the same change in the Parcel constructor, or every later
        // field is read from the wrong position.
        dest.writeTypedList(appointments);
        dest.writeString(unReadCount);
        dest.writeString(deviceAccessToken);
        dest.writeString(doctorId);
        dest.writeParcelable(doctordetails, flags);
        dest.writeString(message);
        // Stores the boolean as 1 or 0 because it goes into the Parcel as a single byte.
        dest.writeByte((byte) (success ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<AppointmentRequestD> getAppointments() {
        return appointments;
    }

    public void setAppointments(List<AppointmentRequestD> appointments) {
        this.appointments = appointments;
    }

    public String getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(String unReadCount) {
        this.unReadCount = unReadCount;
    }

    public String getDeviceAccessToken() {
        return deviceAccessToken;
    }

    public void setDeviceAccessToken(String deviceAccessToken) {
        this.deviceAccessToken = deviceAccessToken;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public DoctordetailsD getDoctordetails() {
        return doctordetails;
    }

    public void setDoctordetails(DoctordetailsD doctordetails) {
        this.doctordetails = doctordetails;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
