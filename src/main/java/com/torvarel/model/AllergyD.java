package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AllergyD implements Parcelable
{

    @SerializedName("AllergyDescription")
    private String allergyDescription;
    @SerializedName("IsAllergy")
    private boolean isAllergy;

    protected AllergyD(Parcel in)
    {
        allergyDescription = in.readString();
        isAllergy = in.readByte() != 0;
    }

    public static final Creator<AllergyD> CREATOR = new Creator<AllergyD>() {
        @Override
        public AllergyD createFromParcel(Parcel in)
        {
            return new AllergyD(in);
        }

        @Override
        public AllergyD[] newArray(int size)
        {
            return new AllergyD[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(allergyDescription);
        dest.writeByte((byte) (isAllergy ? 1 : 0));
    }

    public String getAllergyDescription()
    {
        return allergyDescription;
    }

    public void setAllergyDescription(String allergyDescription)
    {
        this.allergyDescription = allergyDescription;
    }

    public boolean isAllergy()
    {
        return isAllergy;
    }

    public void setAllergy(boolean allergy)
    {
        isAllergy = allergy;
    }
}
