/*
 * Carries the symptom-detail payload: a device access token, the list of questions and a symptoms
 * ID. Gson fills the fields from the JSON keys named in the annotations, and Parcelable lets the
 * object travel inside an Intent or Bundle. The Parcel constructor must read the fields in the
 * same order that writeToParcel writes them.
 */
package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SymptomsDetailResponse implements Parcelable {

    @SerializedName("DeviceAccessToken")
    private String deviceAccessToken;

    @SerializedName("Questions")
    private List<Question> questions;

    /**
     * This key starts in lowercase, unlike the other two, and Gson matches keys by exact case.
     */
    @SerializedName("symptomsID")
    private String symptomsID;

    /**
     * The read order here is string, typed list, string. It mirrors writeToParcel, so reordering
     * either method shifts every later field.
     */
    protected SymptomsDetailResponse(Parcel in) {
        deviceAccessToken = in.readString();
        // Question.CREATOR rebuilds each element. A list written as null comes back as null rather
        // than as an empty list.
        questions = in.createTypedArrayList(Question.CREATOR);
        symptomsID = in.readString();
    }

    public static final Creator<SymptomsDetailResponse> CREATOR = new Creator<SymptomsDetailResponse>() {
        @Override
        public SymptomsDetailResponse createFromParcel(Parcel in) {
            return new SymptomsDetailResponse(in);
        }

        @Override
        public SymptomsDetailResponse[] newArray(int size) {
            return new SymptomsDetailResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceAccessToken);
        // writeTypedList writes each Question through its own writeToParcel, which is why the
        // constructor reads the list back with Question.CREATOR.
        dest.writeTypedList(questions);
        dest.writeString(symptomsID);
    }

    public String getDeviceAccessToken() {
        return deviceAccessToken;
    }

    public void setDeviceAccessToken(String deviceAccessToken) {
        this.deviceAccessToken = deviceAccessToken;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }

    public String getSymptomsID() {
        return symptomsID;
    }

    public void setSymptomsID(String symptomsID) {
        this.symptomsID = symptomsID;
    }
}
