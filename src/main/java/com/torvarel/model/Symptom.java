package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A symptom from the symptoms list. The answers and the position in the list are set by the
 * app; they are kept when the selection is stored as JSON and when it travels in a Bundle.
 */
public class Symptom implements Parcelable {

    @SerializedName("SymptomID")
    private String symptomID;
    @SerializedName("SymptomName")
    private String symptomName;
    @SerializedName("answers")
    private List<Answer> answers;
    @SerializedName("position")
    private int position;

    /**
     * The reads follow writeToParcel field for field; a Parcel holds no names, so the two orders
     * must stay the same.
     */
    protected Symptom(Parcel in) {
        symptomID = in.readString();
        symptomName = in.readString();
        answers = in.createTypedArrayList(Answer.CREATOR);
        position = in.readInt();
    }

    public static final Creator<Symptom> CREATOR = new Creator<Symptom>() {
        @Override
        public Symptom createFromParcel(Parcel in) {
            return new Symptom(in);
        }

        @Override
        public Symptom[] newArray(int size) {
            return new Symptom[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(symptomID);
        dest.writeString(symptomName);
        dest.writeTypedList(answers);
        dest.writeInt(position);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getSymptomID() {
        return symptomID;
    }

    public String getSymptomName() {
        return symptomName;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<Answer> answers) {
        this.answers = answers;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
