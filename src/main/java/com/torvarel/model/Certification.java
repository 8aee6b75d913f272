/*
 * Holds one certification entry of a doctor profile, read from JSON by Gson and passed between
 * components as a Parcel. DoctordetailsD rebuilds lists of these through CREATOR. Fields are
 * written and read in the same order: a string, an int, a string, then the boolean stored as one
 * byte.
 */
package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Certification implements Parcelable {

    @SerializedName("BoardCertified")
    private String boardCertified;
    /**
     * An int, so it is written with writeInt and read with readInt. Reading it as a string instead
     * would misalign every later value.
     */
    @SerializedName("CertificationId")
    private int certificationId;
    @SerializedName("Description")
    private String description;
    /**
     * The JSON key "isRemove" maps to this field, and its accessors are isRemove and setRemove.
     */
    @SerializedName("isRemove")
    private boolean isRemove;

    protected Certification(Parcel in) {
        boardCertified = in.readString();
        certificationId = in.readInt();
        description = in.readString();
        // Any nonzero byte is true, and writeToParcel only writes 1 or 0.
        isRemove = in.readByte() != 0;
    }

    public static final Creator<Certification> CREATOR = new Creator<Certification>() {
        @Override
        public Certification createFromParcel(Parcel in) {
            return new Certification(in);
        }

        @Override
        public Certification[] newArray(int size) {
            return new Certification[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(boardCertified);
        dest.writeInt(certificationId);
        dest.writeString(description);
        dest.writeByte((byte) (isRemove ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getBoardCertified() {
        return boardCertified;
    }

    public void setBoardCertified(String boardCertified) {
        this.boardCertified = boardCertified;
    }

    public int getCertificationId() {
        return certificationId;
    }

    public void setCertificationId(int certificationId) {
        this.certificationId = certificationId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isRemove() {
        return isRemove;
    }

    public void setRemove(boolean remove) {
        isRemove = remove;
    }
}
