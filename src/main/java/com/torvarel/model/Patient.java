/*
 * Carries one patient's profile in three ways: Gson maps it to and from JSON by the annotated
 * keys, Parcel writes it field by field for Bundles, and the setters let forms change it before it
 * is sent. The registration constructor fills only the names, email, mobile number, password and
 * type, and every other string starts null. Gson leaves null fields out of the JSON by default, so
 * a registration body holds only those keys. Languages holds Language objects, which parcel
 * themselves through Language.CREATOR, so a Patient and its languages travel together.
 */
package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Patient part of the login response (LoginDetails "Patient"), the body of the registration
 * request and the profile kept in the stored session. Keys are spelled as in the profile request
 * the app sends (occupation as "Profession", marital status as "Matiralstatus").
 */
public class Patient implements Parcelable {

    @SerializedName("Address1")
    private String address1;
    @SerializedName("Address2")
    private String address2;
    @SerializedName("City")
    private String city;
    @SerializedName("Country")
    private String country;
    @SerializedName("DateOfBirth")
    private String dateOfBirth;
    @SerializedName("DeviceAccessToken")
    private String deviceAccessToken;
    @SerializedName("Email")
    private String email;
    @SerializedName("FirstName")
    private String firstName;
    /**
     * Gson has no no-argument constructor to call here, so for a parsed Patient this initializer
     * does not run, and the list is null when the response has no Languages key. Only objects
     * built by the registration constructor start with an empty list.
     */
    @SerializedName("Languages")
    private List<Language> languages = new ArrayList<>();
    @SerializedName("LastName")
    private String lastName;
    /**
     * Gson matches keys exactly, so changing this spelling would leave maritalStatus unset when
     * parsing and send a different key in the request.
     */
    @SerializedName("Matiralstatus")
    private String maritalStatus;
    @SerializedName("MobileNumber")
    private String mobileNumber;
    /**
     * Gson goes only by the annotation, so renaming the Java field is harmless, but changing the
     * key is not.
     */
    @SerializedName("Profession")
    private String occupation;
    @SerializedName("Password")
    private String password;
    @SerializedName("PatientID")
    private String patientID;
    @SerializedName("Race")
    private String race;
    @SerializedName("Sex")
    private String sex;
    @SerializedName("State")
    private String state;
    /**
     * User type: 1 for a patient, as the logout request sends it.
     */
    @SerializedName("Type")
    private int type;
    @SerializedName("ZipCode")
    private String zipCode;

    /**
     * Registration body: the form has no name fields, so the caller passes "" for both.
     */
    public Patient(String firstName, String lastName, String email, String mobileNumber, String password, int type) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.mobileNumber = mobileNumber;
        this.password = password;
        // Fields that this constructor does not set keep their defaults: null for the strings and
        // an empty languages list.
        this.type = type;
    }

    /**
     * The reads follow writeToParcel field for field; a Parcel holds no names, so the two orders
     * must stay the same.
     */
    protected Patient(Parcel in) {
        address1 = in.readString();
        address2 = in.readString();
        city = in.readString();
        country = in.readString();
        dateOfBirth = in.readString();
        deviceAccessToken = in.readString();
        email = in.readString();
        firstName = in.readString();
        // createTypedArrayList returns null when writeTypedList was given null, so a null
        // languages list comes back as null and an empty one comes back empty.
        languages = in.createTypedArrayList(Language.CREATOR);
        lastName = in.readString();
        maritalStatus = in.readString();
        mobileNumber = in.readString();
        occupation = in.readString();
        password = in.readString();
        patientID = in.readString();
        race = in.readString();
        sex = in.readString();
        state = in.readString();
        // type is the only int in the sequence; reading it with another method or moving it would
        // shift every later read.
        type = in.readInt();
        zipCode = in.readString();
    }

    public static final Creator<Patient> CREATOR = new Creator<Patient>() {
        @Override
        public Patient createFromParcel(Parcel in) {
            return new Patient(in);
        }

        @Override
        public Patient[] newArray(int size) {
            return new Patient[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address1);
        dest.writeString(address2);
        dest.writeString(city);
        dest.writeString(country);
        dest.writeString(dateOfBirth);
        dest.writeString(deviceAccessToken);
        dest.writeString(email);
        dest.writeString(firstName);
        // writeTypedList writes the size and then each Language through its own writeToParcel,
        // which must stay in step with Language's Parcel constructor.
        dest.writeTypedList(languages);
        dest.writeString(lastName);
        dest.writeString(maritalStatus);
        dest.writeString(mobileNumber);
        dest.writeString(occupation);
        dest.writeString(password);
        dest.writeString(patientID);
        dest.writeString(race);
        dest.writeString(sex);
        dest.writeString(state);
        dest.writeInt(type);
        dest.writeString(zipCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Country has a setter but no getter; its value leaves only through JSON or the Parcel.
     */
    public void setCountry(String country) {
        this.country = country;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    /**
     * The token is set here and leaves only through JSON or the Parcel.
     */
    public void setDeviceAccessToken(String deviceAccessToken) {
        this.deviceAccessToken = deviceAccessToken;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Returns the stored list itself, so adding or removing entries through it changes this
     * Patient directly.
     */
    public List<Language> getLanguages() {
        return languages;
    }

    /**
     * Stores the caller's list as it is; a null list parcels and reads back as null.
     */
    public void setLanguages(List<Language> languages) {
        this.languages = languages;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * patientID has no setter, so its value comes only from parsed JSON or from a Parcel.
     */
    public String getPatientID() {
        return patientID;
    }

    public String getRace() {
        return race;
    }

    public void setRace(String race) {
        this.race = race;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
