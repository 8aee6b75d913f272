/*
 * Represents one questionnaire item that Gson reads from JSON. Its isDropDown, isRadio and isTxt
 * flags are held as Strings, and it also has three fields, etAns, dropDownAnsPos and radioAns,
 * that no JSON key names. Those three are parcelled along with the six mapped fields, so their
 * values survive when the item is passed between Android components. The Parcel constructor and
 * writeToParcel must keep the same nine-field order.
 */
package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Question implements Parcelable {

    /**
     * The three flags are text rather than booleans, so callers compare string values; the class
     * does not enforce that exactly one of them is set.
     */
    @SerializedName("isDropDown")
    private String isDropDown;
    @SerializedName("isRadio")
    private String isRadio;
    @SerializedName("isTxt")
    private String isTxt;
    /**
     * All choices arrive as one String that the class never splits, so the caller handles any
     * separator format.
     */
    @SerializedName("options")
    private String options;
    @SerializedName("questionID")
    private String questionID;
    @SerializedName("questionTitle")
    private String questionTitle;

    /**
     * Without SerializedName, Gson matches these fields by their own names, so a JSON key etAns
     * would fill this field.
     */
    private String etAns;
    /**
     * Held as a String, so a value such as "2" must be parsed by whoever reads it.
     */
    private String dropDownAnsPos;
    private String radioAns;


    protected Question(Parcel in) {
        isDropDown = in.readString();
        isRadio = in.readString();
        isTxt = in.readString();
        options = in.readString();
        questionID = in.readString();
        questionTitle = in.readString();

        // The three unannotated fields are read after the six mapped ones, matching the order in
        // writeToParcel.
        etAns = in.readString();
        dropDownAnsPos = in.readString();
        radioAns = in.readString();
    }

    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(isDropDown);
        dest.writeString(isRadio);
        dest.writeString(isTxt);
        dest.writeString(options);
        dest.writeString(questionID);
        dest.writeString(questionTitle);

        dest.writeString(etAns);
        dest.writeString(dropDownAnsPos);
        dest.writeString(radioAns);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getIsDropDown() {
        return isDropDown;
    }

    public void setIsDropDown(String isDropDown) {
        this.isDropDown = isDropDown;
    }

    public String getIsRadio() {
        return isRadio;
    }

    public void setIsRadio(String isRadio) {
        this.isRadio = isRadio;
    }

    public String getIsTxt() {
        return isTxt;
    }

    public void setIsTxt(String isTxt) {
        this.isTxt = isTxt;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public String getQuestionID() {
        return questionID;
    }

    public void setQuestionID(String questionID) {
        this.questionID = questionID;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public void setQuestionTitle(String questionTitle) {
        this.questionTitle = questionTitle;
    }

    public String getEtAns() {
        return etAns;
    }

    public void setEtAns(String etAns) {
        this.etAns = etAns;
    }

    public String getDropDownAnsPos() {
        return dropDownAnsPos;
    }

    public void setDropDownAnsPos(String dropDownAnsPos) {
        this.dropDownAnsPos = dropDownAnsPos;
    }

    public String getRadioAns() {
        return radioAns;
    }

    public void setRadioAns(String radioAns) {
        this.radioAns = radioAns;
    }
}
