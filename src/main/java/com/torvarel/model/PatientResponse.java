package com.torvarel.model;

import com.google.gson.annotations.SerializedName;

/**
 * Response of the registration request. A non-null Patient means the account was created.
 */
public class PatientResponse {

    @SerializedName("Patient")
    private Patient patient;
    @SerializedName("message")
    private String message;

    public Patient getPatient() {
        return patient;
    }

    public String getMessage() {
        return message;
    }
}
