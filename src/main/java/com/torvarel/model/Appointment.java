package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Appointment implements Parcelable
{
    @SerializedName("date")
    private String date;
    @SerializedName("appointmentDeatils")
    private String appointmentDetails;
    @SerializedName("doctorDetails")
    private String doctorDetails;
    @SerializedName("doctorName")
    private String doctorName;
    @SerializedName("reasonToCall")
    private String reasonToCall;
    @SerializedName("status")
    private String status;

    protected Appointment(Parcel in)
    {
        appointmentDetails = in.readString();
        date = in.readString();
        doctorDetails = in.readString();
        doctorName = in.readString();
        reasonToCall = in.readString();
        status = in.readString();
    }

    public static final Creator<Appointment> CREATOR = new Creator<Appointment>() {
        @Override
        public Appointment createFromParcel(Parcel in)
        {
            return new Appointment(in);
        }

        @Override
        public Appointment[] newArray(int size)
        {
            return new Appointment[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeString(appointmentDetails);
        parcel.writeString(date);
        parcel.writeString(doctorDetails);
        parcel.writeString(doctorName);
        parcel.writeString(reasonToCall);
        parcel.writeString(status);
    }

    public String getAppointmentDetails()
    {
        return appointmentDetails;
    }

    public void setAppointmentDetails(String appointmentDetails)
    {
        this.appointmentDetails = appointmentDetails;
    }

    public String getDate()
    {
        return date;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public String getDoctorDetails()
    {
        return doctorDetails;
    }

    public void setDoctorDetails(String doctorDetails)
    {
        this.doctorDetails = doctorDetails;
    }

    public String getDoctorName()
    {
        return doctorName;
    }

    public void setDoctorName(String doctorName)
    {
        this.doctorName = doctorName;
    }

    public String getReasonToCall()
    {
        return reasonToCall;
    }

    public void setReasonToCall(String reasonToCall)
    {
        this.reasonToCall = reasonToCall;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public static Creator<Appointment> getCREATOR()
    {
        return CREATOR;
    }

}
