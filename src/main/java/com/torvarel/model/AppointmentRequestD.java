/*
 * Holds one appointment record as mapped from JSON by Gson through the SerializedName keys, and
 * flattens it into an Android Parcel so it can pass between components. All fifteen values are
 * kept as strings, including the timestamp and the isRefill and isUpcoming flags, so no parsing or
 * validation happens here. The Parcel constructor and writeToParcel must visit the fields in
 * exactly the same order, since a Parcel stores values by position and not by name. CREATOR is how
 * the platform rebuilds an instance, and the class is the element type of the appointment lists in
 * AppointmentResponseD and DoctorAllRequestModel.
 */
package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AppointmentRequestD implements Parcelable {
    /**
     * The JSON keys differ in casing from the field names, for example "patientid" and
     * "PharmacyID", so the SerializedName values and not the field names must match the payload.
     */
    @SerializedName("TokboxApiKey")
    private String tokboxApiKey;
    @SerializedName("TokboxSessionId")
    private String tokboxSessionId;
    @SerializedName("TokboxToken")
    private String tokboxToken;
    /**
     * Kept as a string, so any conversion to a number is left to callers.
     */
    @SerializedName("UnixTimestamp")
    private String unixTimestamp;
    @SerializedName("appointmentId")
    private String appointmentId;
    @SerializedName("consultationDate")
    private String consultationDate;
    @SerializedName("consultationTime")
    private String consultationTime;
    @SerializedName("doctorId")
    private String doctorId;
    @SerializedName("doctorName")
    private String   doctorName;
    /**
     * Held as a string value rather than a boolean, so callers compare text instead of reading a
     * flag.
     */
    @SerializedName("isRefill")
    private String    isRefill;
    @SerializedName("isUpcoming")
    private String    isUpcoming;
    @SerializedName("patientName")
    private String   patientName;
    @SerializedName("patientid")
    private String   patientid;
    @SerializedName("symptoms")
    private String   symptoms;
    @SerializedName("PharmacyID")
    private String   pharmacyID;

    /**
     * Reads fifteen strings in the same sequence writeToParcel wrote them. Inserting, removing or
     * reordering a field on one side only shifts every later value into the wrong field. A null
     * written by writeString comes back as null here.
     */
    protected AppointmentRequestD(Parcel in) {
        tokboxApiKey = in.readString();
        tokboxSessionId = in.readString();
        tokboxToken = in.readString();
        unixTimestamp = in.readString();
        appointmentId = in.readString();
        consultationDate = in.readString();
        consultationTime = in.readString();
        doctorId = in.readString();
        doctorName = in.readString();
        isRefill = in.readString();
        isUpcoming = in.readString();
        patientName = in.readString();
        patientid = in.readString();
        symptoms = in.readString();
        pharmacyID = in.readString();
    }

    /**
     * Used by the platform, and by createTypedArrayList in the response models, to rebuild
     * instances. newArray only allocates an array of nulls of the given size.
     */
    public static final Creator<AppointmentRequestD> CREATOR = new Creator<AppointmentRequestD>() {
        @Override
        public AppointmentRequestD createFromParcel(Parcel in) {
            return new AppointmentRequestD(in);
        }

        @Override
        public AppointmentRequestD[] newArray(int size) {
            return new AppointmentRequestD[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format and must stay identical to the read order in the Parcel
        // constructor.
        dest.writeString(tokboxApiKey);
        dest.writeString(tokboxSessionId);
        dest.writeString(tokboxToken);
        dest.writeString(unixTimestamp);
        dest.writeString(appointmentId);
        dest.writeString(consultationDate);
        dest.writeString(consultationTime);
        dest.writeString(doctorId);
        dest.writeString(doctorName);
        dest.writeString(isRefill);
        dest.writeString(isUpcoming);
        dest.writeString(patientName);
        dest.writeString(patientid);
        dest.writeString(symptoms);
        dest.writeString(pharmacyID);
    }

    /**
     * Zero means the flattened data carries no file descriptors, which holds because every field
     * is a plain string.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getTokboxApiKey() {
        return tokboxApiKey;
    }

    public void setTokboxApiKey(String tokboxApiKey) {
        this.tokboxApiKey = tokboxApiKey;
    }

    public String getTokboxSessionId() {
        return tokboxSessionId;
    }

    public void setTokboxSessionId(String tokboxSessionId) {
        this.tokboxSessionId = tokboxSessionId;
    }

    public String getTokboxToken() {
        return tokboxToken;
    }

    public void setTokboxToken(String tokboxToken) {
        this.tokboxToken = tokboxToken;
    }

    public String getUnixTimestamp() {
        return unixTimestamp;
    }

    public void setUnixTimestamp(String unixTimestamp) {
        this.unixTimestamp = unixTimestamp;
    }

    public String getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }

    public String getConsultationDate() {
        return consultationDate;
    }

    public void setConsultationDate(String consultationDate) {
        this.consultationDate = consultationDate;
    }

    public String getConsultationTime() {
        return consultationTime;
    }

    public void setConsultationTime(String consultationTime) {
        this.consultationTime = consultationTime;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getIsRefill() {
        return isRefill;
    }

    public void setIsRefill(String isRefill) {
        this.isRefill = isRefill;
    }

    public String getIsUpcoming() {
        return isUpcoming;
    }

    public void setIsUpcoming(String isUpcoming) {
        this.isUpcoming = isUpcoming;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPatientid() {
        return patientid;
    }

    public void setPatientid(String patientid) {
        this.patientid = patientid;
    }

    public String getSymptoms() {
        return symptoms;
    }

    public void setSymptoms(String symptoms) {
        this.symptoms = symptoms;
    }

    public String getPharmacyID() {
        return pharmacyID;
    }

    public void setPharmacyID(String pharmacyID) {
        this.pharmacyID = pharmacyID;
    }
}
