/*
 * Wraps a server reply made of a list of AppointmentRequestD records plus a success flag, a
 * message, counts, identifiers and one nested DoctordetailsD, all filled by Gson through the
 * SerializedName keys. Parceling writes the list first, then strings, the nested parcelable and a
 * byte for success, and the constructor reads them back in that exact order.
 */
package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AppointmentResponseD implements Parcelable {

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

    protected AppointmentResponseD(Parcel in) {
        // Each list element is rebuilt with AppointmentRequestD.CREATOR, so the element layout is
        // the one defined in that class.
        appointments = in.createTypedArrayList(AppointmentRequestD.CREATOR);
        unReadCount = in.readString();
        deviceAccessToken = in.readString();
        doctorId = in.readString();
        // DoctordetailsD's class loader is passed so the class name stored by writeParcelable can
        // be resolved. A null written there reads back as null.
        doctordetails = in.readParcelable(DoctordetailsD.class.getClassLoader());
        message = in.readString();
        // Any nonzero byte reads as true, matching the 1 or 0 written in writeToParcel.
        success = in.readByte() != 0;
    }

    public static final Creator<AppointmentResponseD> CREATOR = new Creator<AppointmentResponseD>() {
        @Override
        public AppointmentResponseD createFromParcel(Parcel in) {
            return new AppointmentResponseD(in);
        }

        @Override
        public AppointmentResponseD[] newArray(int size) {
            return new AppointmentResponseD[size];
        }
    };

    /**
     * Returns the same CREATOR instance as the static field and adds no behaviour of its own.
     */
    public static Creator<AppointmentResponseD> getCREATOR() {
        return CREATOR;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(appointments);
        dest.writeString(unReadCount);
        dest.writeString(deviceAccessToken);
        dest.writeString(doctorId);
        dest.writeParcelable(doctordetails, flags);
        dest.writeString(message);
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
