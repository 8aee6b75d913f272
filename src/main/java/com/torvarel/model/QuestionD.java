package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One answered question of SymptomD "Questions", shown in the doctor's symptom detail.
 */
public class QuestionD implements Parcelable {

    @SerializedName("Answer")
    private String answer;
    @SerializedName("QuestionTitle")
    private String questionTitle;

    /**
     * The reads follow writeToParcel field for field; a Parcel holds no names, so the two orders
     * must stay the same.
     */
    protected QuestionD(Parcel in) {
        answer = in.readString();
        questionTitle = in.readString();
    }

    public static final Creator<QuestionD> CREATOR = new Creator<QuestionD>() {
        @Override
        public QuestionD createFromParcel(Parcel in) {
            return new QuestionD(in);
        }

        @Override
        public QuestionD[] newArray(int size) {
            return new QuestionD[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(answer);
        dest.writeString(questionTitle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAnswer() {
        return answer;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }
}
