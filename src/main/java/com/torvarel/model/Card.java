package com.torvarel.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the payment request. Expiry is "M/yyyy" and subscription is the chosen PaymentType id
 * as text.
 */
public class Card {

    @SerializedName("CardHolderName")
    private String cardHolderName;
    @SerializedName("CardNumber")
    private String cardNumber;
    @SerializedName("Cvv")
    private String cvv;
    @SerializedName("ExpiryDate")
    private String expiryDate;
    @SerializedName("PatientID")
    private String patientID;
    @SerializedName("Subscription")
    private String subscription;
    /**
     * True when the patient skips payment; the form always sends false.
     */
    @SerializedName("isPaymentSkip")
    private boolean isPaymentSkip;

    public Card(String cardNumber, String cardHolderName, String expiryDate, String cvv, boolean isPaymentSkip, String patientID, String subscription) {
        this.cardNumber = cardNumber;
        this.cardHolderName = cardHolderName;
        this.expiryDate = expiryDate;
        this.cvv = cvv;
        this.isPaymentSkip = isPaymentSkip;
        this.patientID = patientID;
        this.subscription = subscription;
    }
}
