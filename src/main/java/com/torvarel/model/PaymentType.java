package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One subscription plan of LoginDetails "paymentTypes". The id is sent as the card's
 * subscription, and the name is compared with PaymentDetail's subscription type.
 */
public class PaymentType implements Parcelable {

    @SerializedName("PaymentType")
    private String paymentType;
    @SerializedName("PaymentTypeId")
    private int paymentTypeId;

    /**
     * The reads follow writeToParcel field for field; a Parcel holds no names, so the two orders
     * must stay the same.
     */
    protected PaymentType(Parcel in) {
        paymentType = in.readString();
        paymentTypeId = in.readInt();
    }

    public static final Creator<PaymentType> CREATOR = new Creator<PaymentType>() {
        @Override
        public PaymentType createFromParcel(Parcel in) {
            return new PaymentType(in);
        }

        @Override
        public PaymentType[] newArray(int size) {
            return new PaymentType[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(paymentType);
        dest.writeInt(paymentTypeId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public int getPaymentTypeId() {
        return paymentTypeId;
    }
}
