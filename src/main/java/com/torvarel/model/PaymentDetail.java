/*
 * Holds one subscription and billing record that Gson fills from JSON through the SerializedName
 * keys, and carries it between Android components as a Parcelable. The Parcel constructor reads
 * the five fields in the same order writeToParcel writes them. Plain getters and setters give
 * access to each field.
 */
package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PaymentDetail implements Parcelable {

    @SerializedName("stripe_customer_id")
    private String stripeCustomerId;
    /**
     * Held as an int and written with writeInt, unlike the text fields around it.
     */
    @SerializedName("subscription")
    private int subscription;
    @SerializedName("subscription_expires_on")
    private String subscriptionExpiresOn;
    @SerializedName("subscription_status")
    private String subscriptionStatus;
    @SerializedName("subscription_type")
    private String subscriptionType;


    /**
     * Leaves every field null or zero, so code can build a record and then fill it through the
     * setters.
     */
    public PaymentDetail() {

    }

    /**
     * Reads in the exact order writeToParcel writes: customer id, the subscription int, expiry,
     * status, then type. Adding or moving a field means changing both methods together, or every
     * later value is read from the wrong slot.
     */
    protected PaymentDetail(Parcel in) {
        stripeCustomerId = in.readString();
        subscription = in.readInt();
        subscriptionExpiresOn = in.readString();
        subscriptionStatus = in.readString();
        subscriptionType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stripeCustomerId);
        dest.writeInt(subscription);
        dest.writeString(subscriptionExpiresOn);
        dest.writeString(subscriptionStatus);
        dest.writeString(subscriptionType);
    }

    @Override
    public int describeContents() {
        // Zero means the flattened form holds no file descriptors.
        return 0;
    }

    public static final Creator<PaymentDetail> CREATOR = new Creator<PaymentDetail>() {
        @Override
        public PaymentDetail createFromParcel(Parcel in) {
            return new PaymentDetail(in);
        }

        @Override
        public PaymentDetail[] newArray(int size) {
            return new PaymentDetail[size];
        }
    };

    public String getStripeCustomerId() {
        return stripeCustomerId;
    }

    public void setStripeCustomerId(String stripeCustomerId) {
        this.stripeCustomerId = stripeCustomerId;
    }

    public int getSubscription() {
        return subscription;
    }

    public void setSubscription(int subscription) {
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
}
