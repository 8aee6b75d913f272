/*
 * Models one symptom from JSON, with body-part fields, descriptive text and a nested list of
 * QuestionD items, and carries it between Android components as a Parcelable. The question list is
 * flattened with writeTypedList and rebuilt with createTypedArrayList through QuestionD.CREATOR,
 * so QuestionD must itself be Parcelable. The other five strings follow in a fixed order that both
 * parcel methods share.
 */
package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SymptomD implements Parcelable {

    @SerializedName("Questions")
    private List<QuestionD> questions = new ArrayList<>();
    @SerializedName("SymptomBodyPart")
    private String symptomBodyPart;
    @SerializedName("SymptomId")
    private String symptomId;
    @SerializedName("SymptomInformation")
    private String symptomInformation;
    @SerializedName("SymptomName")
    private String symptomName;
    @SerializedName("SymptomSubBodyPart")
    private String symptomSubBodyPart;

    protected SymptomD(Parcel in) {
        // Read first because writeToParcel writes the list first; reading a string before it would
        // take the list data as text.
        questions = in.createTypedArrayList(QuestionD.CREATOR);
        symptomBodyPart = in.readString();
        symptomId = in.readString();
        symptomInformation = in.readString();
        symptomName = in.readString();
        symptomSubBodyPart = in.readString();
    }

    public List<QuestionD> getQuestions() {
        return questions;
    }

    /**
     * Stores the given list itself, not a copy, so later changes the caller makes to that list
     * show up here.
     */
    public void setQuestions(List<QuestionD> questions) {
        this.questions = questions;
    }

    public String getSymptomBodyPart() {
        return symptomBodyPart;
    }

    public void setSymptomBodyPart(String symptomBodyPart) {
        this.symptomBodyPart = symptomBodyPart;
    }

    public String getSymptomId() {
        return symptomId;
    }

    public void setSymptomId(String symptomId) {
        this.symptomId = symptomId;
    }

    public String getSymptomInformation() {
        return symptomInformation;
    }

    public void setSymptomInformation(String symptomInformation) {
        this.symptomInformation = symptomInformation;
    }

    public String getSymptomName() {
        return symptomName;
    }

    public void setSymptomName(String symptomName) {
        this.symptomName = symptomName;
    }

    public String getSymptomSubBodyPart() {
        return symptomSubBodyPart;
    }

    public void setSymptomSubBodyPart(String symptomSubBodyPart) {
        this.symptomSubBodyPart = symptomSubBodyPart;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A null list is written as a marker that createTypedArrayList turns back into null;
        // otherwise each element is written through its own writeToParcel.
        parcel.writeTypedList(questions);
        parcel.writeString(symptomBodyPart);
        parcel.writeString(symptomId);
        parcel.writeString(symptomInformation);
        parcel.writeString(symptomName);
        parcel.writeString(symptomSubBodyPart);
    }

    public static final Creator<SymptomD> CREATOR = new Creator<SymptomD>() {
        @Override
        public SymptomD createFromParcel(Parcel in) {
            return new SymptomD(in);
        }

        @Override
        public SymptomD[] newArray(int size) {
            return new SymptomD[size];
        }
    };
}
