package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A language of the "Languages" list: read from the languages response, kept in Patient and
 * sent back in the profile request with the same keys.
 */
public class Language implements Parcelable {

    /**
     * Id of the patient's link to this language; null for a language not yet linked.
     */
    @SerializedName("AssLangID")
    private String assLangID;
    @SerializedName("LanguageID")
    private String languageID;
    @SerializedName("LanguageName")
    private String languageName;
    @SerializedName("isRemove")
    private boolean isRemove;

    public Language() {
    }

    /**
     * The reads follow writeToParcel field for field; a Parcel holds no names, so the two orders
     * must stay the same.
     */
    protected Language(Parcel in) {
        assLangID = in.readString();
        languageID = in.readString();
        languageName = in.readString();
        isRemove = in.readByte() != 0;
    }

    public static final Creator<Language> CREATOR = new Creator<Language>() {
        @Override
        public Language createFromParcel(Parcel in) {
            return new Language(in);
        }

        @Override
        public Language[] newArray(int size) {
            return new Language[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(assLangID);
        dest.writeString(languageID);
        dest.writeString(languageName);
        dest.writeByte((byte) (isRemove ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAssLangID() {
        return assLangID;
    }

    public void setAssLangID(String assLangID) {
        this.assLangID = assLangID;
    }

    public String getLanguageID() {
        return languageID;
    }

    public void setLanguageID(String languageID) {
        this.languageID = languageID;
    }

    public String getLanguageName() {
        return languageName;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public boolean isRemove() {
        return isRemove;
    }

    public void setRemove(boolean isRemove) {
        this.isRemove = isRemove;
    }
}
