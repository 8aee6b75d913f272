/*
 * Bundles records for several kinds of user, the open appointments, payment details and types, a
 * user-type string, and a success flag with a message. Gson decodes it from JSON keys that are
 * mostly capitalized. It is Parcelable, so the whole bundle, nested records included, can be
 * passed between Android components. writeToParcel and the Parcel constructor must keep one shared
 * field order, and CREATOR routes rebuilding through that constructor.
 */
package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LoginDetails implements Parcelable {
    @SerializedName("Doctor")
    private Doctor doctor;
    /**
     * Keys in this class mix capitalized names such as Id with lower-case ones such as message;
     * Gson matches them case-sensitively, so each must match the incoming JSON exactly.
     */
    @SerializedName("Id")
    private int id;
    @SerializedName("OpenAppointments")
    private List<OpenAppointments> openAppointments;
    @SerializedName("Patient")
    private Patient patient;
    /**
     * The JSON key is PaymentDetails, while the field and its accessors are singular.
     */
    @SerializedName("PaymentDetails")
    private PaymentDetail paymentDetail;
    @SerializedName("Pharmacy")
    private Pharmacy pharmacy;
    @SerializedName("Physician")
    private Physician physician;
    @SerializedName("UserType")
    private String userType;
    @SerializedName("message")
    private String message;
    @SerializedName("paymentDescription")
    private String paymentDescription;
    @SerializedName("paymentTypes")
    private List<PaymentType> paymentTypes;
    @SerializedName("success")
    private boolean success;

    /**
     * Mirrors writeToParcel step for step: doctor, then id, the appointment list, patient,
     * paymentDetail, pharmacy, physician, the three strings, the payment-type list and finally the
     * success byte. Lists are rebuilt through each element type's CREATOR, and a list written as
     * null reads back as null.
     */
    public LoginDetails(Parcel in) {
        doctor = in.readParcelable(Doctor.class.getClassLoader());
        id = in.readInt();
        openAppointments = in.createTypedArrayList(OpenAppointments.CREATOR);
        patient = in.readParcelable(Patient.class.getClassLoader());
        paymentDetail = in.readParcelable(PaymentDetail.class.getClassLoader());
        pharmacy = in.readParcelable(Pharmacy.class.getClassLoader());
        physician = in.readParcelable(Physician.class.getClassLoader());
        userType = in.readString();
        message = in.readString();
        paymentDescription = in.readString();
        paymentTypes = in.createTypedArrayList(PaymentType.CREATOR);
        success = in.readByte() != 0;
    }

    /**
     * Lets callers build an instance by hand and fill it through setters; until then, references
     * are null, id is 0 and success is false.
     */
    public LoginDetails() {
    }

    public static final Creator<LoginDetails> CREATOR = new Creator<LoginDetails>() {
        @Override
        public LoginDetails createFromParcel(Parcel in) {
            return new LoginDetails(in);
        }

        @Override
        public LoginDetails[] newArray(int size) {
            return new LoginDetails[size];
        }
    };

    /**
     * Writes in the order the Parcel constructor reads. A new field must be inserted at the same
     * position in both methods, or every value after it is read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(doctor, flags);
        dest.writeInt(id);
        dest.writeTypedList(openAppointments);
        dest.writeParcelable(patient, flags);
        dest.writeParcelable(paymentDetail, flags);
        dest.writeParcelable(pharmacy, flags);
        dest.writeParcelable(physician, flags);
        dest.writeString(userType);
        dest.writeString(message);
        dest.writeString(paymentDescription);
        dest.writeTypedList(paymentTypes);
        // Stored as 1 or 0; the constructor treats any nonzero byte as true.
        dest.writeByte((byte) (success ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Doctor getDoctor() {
        return doctor;
    }

    public void setDoctor(Doctor doctor) {
        this.doctor = doctor;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the stored list itself, so adding to it changes what the next writeToParcel sends.
     */
    public List<OpenAppointments> getOpenAppointments() {
        return openAppointments;
    }

    public void setOpenAppointments(List<OpenAppointments> openAppointments) {
        this.openAppointments = openAppointments;
    }

    public Patient getPatient() {
        return patient;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }

    public PaymentDetail getPaymentDetail() {
        return paymentDetail;
    }

    public void setPaymentDetail(PaymentDetail paymentDetail) {
        this.paymentDetail = paymentDetail;
    }

    public Pharmacy getPharmacy() {
        return pharmacy;
    }

    public void setPharmacy(Pharmacy pharmacy) {
        this.pharmacy = pharmacy;
    }

    public Physician getPhysician() {
        return physician;
    }

    public void setPhysician(Physician physician) {
        this.physician = physician;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPaymentDescription() {
        return paymentDescription;
    }

    public void setPaymentDescription(String paymentDescription) {
        this.paymentDescription = paymentDescription;
    }

    public List<PaymentType> getPaymentTypes() {
        return paymentTypes;
    }

    public void setPaymentTypes(List<PaymentType> paymentTypes) {
        this.paymentTypes = paymentTypes;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
