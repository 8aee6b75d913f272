package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A doctor's note of AppointmentDetailsModelD "Notes". The keys are the ones the send-to-pharmacy
 * request posts. HistorySymptoms is kept as text and compared with "true".
 */
public class Note implements Parcelable {

    @SerializedName("Date")
    private String date;
    @SerializedName("HistorySymptoms")
    private String historySymptoms;
    @SerializedName("Note")
    private String note;
    @SerializedName("SelectEmergency")
    private String selectEmergency;

    /**
     * The reads follow writeToParcel field for field; a Parcel holds no names, so the two orders
     * must stay the same.
     */
    protected Note(Parcel in) {
        date = in.readString();
        historySymptoms = in.readString();
        note = in.readString();
        selectEmergency = in.readString();
    }

    public static final Creator<Note> CREATOR = new Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel in) {
            return new Note(in);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(historySymptoms);
        dest.writeString(note);
        dest.writeString(selectEmergency);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDate() {
        return date;
    }

    public String getHistorySymptoms() {
        return historySymptoms;
    }

    public String getNote() {
        return note;
    }

    public String getSelectEmergency() {
        return selectEmergency;
    }
}
