/*
 * Records a patient's habit answers as an id, a patient id and four yes-or-no flags, mapped from
 * JSON by Gson and flattened into a Parcel. writeToParcel emits an int, a string and then one byte
 * per flag, and the Parcel constructor reads them back in that same order, so the four flag bytes
 * must stay aligned with their fields.
 */
package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class HabitHistory implements Parcelable {

    @SerializedName("id")
    private int id;
    @SerializedName("patientId")
    private String patientId;
    @SerializedName("exerciseRegularly")
    private boolean exerciseRegularly;
    @SerializedName("isDrink")
    private boolean isDrink;
    @SerializedName("isSmoke")
    private boolean isSmoke;
    @SerializedName("isTakeDrugs")
    private boolean isTakeDrugs;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public boolean isExerciseRegularly() {
        return exerciseRegularly;
    }

    public void setExerciseRegularly(boolean exerciseRegularly) {
        this.exerciseRegularly = exerciseRegularly;
    }

    public boolean isDrink() {
        return isDrink;
    }

    public void setDrink(boolean drink) {
        isDrink = drink;
    }

    public boolean isSmoke() {
        return isSmoke;
    }

    public void setSmoke(boolean smoke) {
        isSmoke = smoke;
    }

    public boolean isTakeDrugs() {
        return isTakeDrugs;
    }

    public void setTakeDrugs(boolean takeDrugs) {
        isTakeDrugs = takeDrugs;
    }

    /**
     * Returns the static CREATOR and creates nothing itself.
     */
    public static Creator<HabitHistory> getCREATOR() {
        return CREATOR;
    }

    /**
     * Declared after the accessors but still set when the class initializes, so getCREATOR never
     * sees it unset.
     */
    public static final Creator<HabitHistory> CREATOR = new Creator<HabitHistory>() {
        @Override
        public HabitHistory createFromParcel(Parcel in) {
            return new HabitHistory(in);
        }

        @Override
        public HabitHistory[] newArray(int size) {
            return new HabitHistory[size];
        }
    };

    protected HabitHistory(Parcel in) {
        id = in.readInt();
        patientId = in.readString();
        // Each flag is true for any nonzero byte, and writeToParcel writes exactly 1 or 0.
        exerciseRegularly = in.readByte() != 0;
        isDrink = in.readByte() != 0;
        isSmoke = in.readByte() != 0;
        isTakeDrugs = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order int, string, exerciseRegularly, isDrink, isSmoke, isTakeDrugs must match the
        // constructor. Swapping two flags here would silently swap their values on the reading
        // side.
        dest.writeInt(id);
        dest.writeString(patientId);
        dest.writeByte((byte) (exerciseRegularly ? 1 : 0));
        dest.writeByte((byte) (isDrink ? 1 : 0));
        dest.writeByte((byte) (isSmoke ? 1 : 0));
        dest.writeByte((byte) (isTakeDrugs ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
