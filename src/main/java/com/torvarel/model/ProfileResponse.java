/*
 * Gson fills both fields from the profile update reply; success stays false when the key is
 * missing.
 */
package com.torvarel.model;

import com.google.gson.annotations.SerializedName;

/**
 * Response of the profile update request.
 */
public class ProfileResponse {

    @SerializedName("message")
    private String message;
    @SerializedName("success")
    private boolean success;

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }
}
