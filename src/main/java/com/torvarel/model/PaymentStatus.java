/*
 * Carries a server response that Gson reads from JSON through the SerializedName keys. It combines
 * a success flag and message with profile-section statuses, a patient id, a device token and
 * subscription details. Every value except success is kept as a String, including
 * completePercentage and subscription, so callers parse them where they need numbers. Parcelable
 * support lets the response pass between Android components, which requires the Parcel constructor
 * and writeToParcel to list the fields in the same order.
 */
package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PaymentStatus implements Parcelable {


    @SerializedName("basicProfileStatus")
    private String basicProfileStatus;
    /**
     * A percentage kept as text; the class does no parsing or range check, so whatever string the
     * server sends is stored as is.
     */
    @SerializedName("complete_percentage")
    private String completePercentage;
    @SerializedName("deviceAccessToken")
    private String deviceAccessToken;
    @SerializedName("message")
    private String message;
    @SerializedName("myhealthStatus")
    private String myhealthStatus;
    @SerializedName("patientId")
    private String patientId;
    @SerializedName("pharmacyStatus")
    private String pharmacyStatus;
    @SerializedName("physicianStatus")
    private String physicianStatus;
    @SerializedName("stripe_customer_id")
    private String stripeCustomerId;
    /**
     * Unlike PaymentDetail, where the same key maps to an int, this field is a String.
     */
    @SerializedName("subscription")
    private String subscription;
    @SerializedName("subscription_expires_on")
    private String subscriptionExpiresOn;
    @SerializedName("subscription_status")
    private String subscriptionStatus;
    @SerializedName("subscription_type")
    private String subscriptionType;
    /**
     * A primitive, so it stays false whenever the JSON omits the key.
     */
    @SerializedName("success")
    private boolean success;


    /**
     * No public constructor is declared, so outside code gets instances from Gson or from CREATOR.
     * Fields are read in declaration order, thirteen strings and then one byte for success;
     * readString returns null where a null was written.
     */
    protected PaymentStatus(Parcel in) {
        basicProfileStatus = in.readString();
        completePercentage = in.readString();
        deviceAccessToken = in.readString();
        message = in.readString();
        myhealthStatus = in.readString();
        patientId = in.readString();
        pharmacyStatus = in.readString();
        physicianStatus = in.readString();
        stripeCustomerId = in.readString();
        subscription = in.readString();
        subscriptionExpiresOn = in.readString();
        subscriptionStatus = in.readString();
        subscriptionType = in.readString();
        // The flag travels as a byte, so any nonzero value reads back as true.
        success = in.readByte() != 0;
    }

    public static final Creator<PaymentStatus> CREATOR = new Creator<PaymentStatus>() {
        @Override
        public PaymentStatus createFromParcel(Parcel in) {
            return new PaymentStatus(in);
        }

        @Override
        public PaymentStatus[] newArray(int size) {
            return new PaymentStatus[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(basicProfileStatus);
        dest.writeString(completePercentage);
        dest.writeString(deviceAccessToken);
        dest.writeString(message);
        dest.writeString(myhealthStatus);
        dest.writeString(patientId);
        dest.writeString(pharmacyStatus);
        dest.writeString(physicianStatus);
        dest.writeString(stripeCustomerId);
        dest.writeString(subscription);
        dest.writeString(subscriptionExpiresOn);
        dest.writeString(subscriptionStatus);
        dest.writeString(subscriptionType);
        // Writes 1 for true and 0 for false, which matches the nonzero test on read.
        dest.writeByte((byte) (success ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Zero means there are no file descriptors in the flattened data.
        return 0;
    }

    public String getBasicProfileStatus() {
        return basicProfileStatus;
    }

    public void setBasicProfileStatus(String basicProfileStatus) {
        this.basicProfileStatus = basicProfileStatus;
    }

    public String getCompletePercentage() {
        return completePercentage;
    }

    public void setCompletePercentage(String completePercentage) {
        this.completePercentage = completePercentage;
    }

    /**
     * Returns the token held in this object; the same value is also written into any parcel made
     * from this object.
     */
    public String getDeviceAccessToken() {
        return deviceAccessToken;
    }

    public void setDeviceAccessToken(String deviceAccessToken) {
        this.deviceAccessToken = deviceAccessToken;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMyhealthStatus() {
        return myhealthStatus;
    }

    public void setMyhealthStatus(String myhealthStatus) {
        this.myhealthStatus = myhealthStatus;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getPharmacyStatus() {
        return pharmacyStatus;
    }

    public void setPharmacyStatus(String pharmacyStatus) {
        this.pharmacyStatus = pharmacyStatus;
    }

    public String getPhysicianStatus() {
        return physicianStatus;
    }

    public void setPhysicianStatus(String physicianStatus) {
        this.physicianStatus = physicianStatus;
    }

    public String getStripeCustomerId() {
        return stripeCustomerId;
    }

    public void setStripeCustomerId(String stripeCustomerId) {
        this.stripeCustomerId = stripeCustomerId;
    }

    public String getSubscription() {
        return subscription;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }

    public String getSubscriptionExpiresOn() {
        return subscriptionExpiresOn;
    }

    public void setSubscriptionExpiresOn(String subscriptionExpiresOn) {
        this.subscriptionExpiresOn = subscriptionExpiresOn;
    }

    public String getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public void setSubscriptionStatus(String subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    public String getSubscriptionType() {
        return subscriptionType;
    }

    public void setSubscriptionType(String subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
