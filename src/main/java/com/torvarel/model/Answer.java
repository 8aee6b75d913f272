package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The patient's answer to one symptom question, sent with the consultation request under these
 * keys.
 */
public class Answer implements Parcelable {

    @SerializedName("answer")
    private String answer;
    @SerializedName("questionId")
    private String questionId;

    public Answer(String questionId, String answer) {
        this.questionId = questionId;
        this.answer = answer;
    }

    /**
     * The reads follow writeToParcel field for field; a Parcel holds no names, so the two orders
     * must stay the same.
     */
    protected Answer(Parcel in) {
        answer = in.readString();
        questionId = in.readString();
    }

    public static final Creator<Answer> CREATOR = new Creator<Answer>() {
        @Override
        public Answer createFromParcel(Parcel in) {
            return new Answer(in);
        }

        @Override
        public Answer[] newArray(int size) {
            return new Answer[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(answer);
        dest.writeString(questionId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAnswer() {
        return answer;
    }

    public String getQuestionId() {
        return questionId;
    }
}
