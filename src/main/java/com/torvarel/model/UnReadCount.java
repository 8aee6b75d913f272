package com.torvarel.model;

import com.google.gson.annotations.SerializedName;

/**
 * Unread notification count of the patient. NewCount is text holding a number; "0" hides the
 * badge.
 */
public class UnReadCount {

    @SerializedName("NewCount")
    private String newCount;
    @SerializedName("success")
    private boolean success;

    public String getNewCount() {
        return newCount;
    }

    public boolean isSuccess() {
        return success;
    }
}
