/*
 * Describes a doctor's profile: identity and contact strings, license numbers with their
 * expiration dates as strings, and four lists of nested records for certification, education,
 * speciality and work experience. Gson fills it through the SerializedName keys. The Parcel
 * methods flatten it as plain strings interleaved with typed lists, and each list is rebuilt
 * through its element type's CREATOR. The constructor and writeToParcel must keep the same
 * sequence of fifteen values, since a Parcel is read by position, and instances travel nested
 * inside AppointmentResponseD and DoctorAllRequestModel through writeParcelable.
 */
package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DoctordetailsD implements Parcelable {

    @SerializedName("Address")
    private String address;
    /**
     * The list initializers give an empty list only when the object is built by field
     * initialization. Unparceling overwrites each list.
     */
    @SerializedName("Certification")
    private List<Certification> certification = new ArrayList<>();
    /**
     * The lower-case first letter of dEA, nPINumber and sSN carries into the accessors getdEA,
     * getnPINumber and getsSN, which callers must use as spelled.
     */
    @SerializedName("DEA")
    private String dEA;
    @SerializedName("Education")
    private List<Education> education = new ArrayList<>();
    @SerializedName("Email")
    private String email;
    /**
     * Expiration dates stay strings, and no date parsing or range check happens in this class.
     */
    @SerializedName("ExpirationDateDEA")
    private String expirationDateDEA;
    @SerializedName("ExpirationDateStateLicense")
    private String expirationDateStateLicense;
    @SerializedName("FirstName")
    private String firstName;
    @SerializedName("LastName")
    private String lastName;
    @SerializedName("NPINumber")
    private String nPINumber;
    @SerializedName("ProfileUrl")
    private String profileUrl;
    @SerializedName("SSN")
    private String sSN;
    @SerializedName("Speciality")
    private List<Speciality> speciality = new ArrayList<>();
    @SerializedName("StateLicenseNo")
    private String stateLicenseNo;
    @SerializedName("WorkExperience")
    private List<WorkExperience> workExperience = new ArrayList<>();

    /**
     * Mixes readString with createTypedArrayList in the order they were written. A typed list is a
     * count followed by its elements, so reading a string where a list was written corrupts all
     * later fields. A null list written by writeTypedList comes back as null.
     */
    protected DoctordetailsD(Parcel in) {
        address = in.readString();
        // Element layouts come from each type's own CREATOR: Certification here, then Education,
        // Speciality and WorkExperience below.
        certification = in.createTypedArrayList(Certification.CREATOR);
        dEA = in.readString();
        education = in.createTypedArrayList(Education.CREATOR);
        email = in.readString();
        expirationDateDEA = in.readString();
        expirationDateStateLicense = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        nPINumber = in.readString();
        profileUrl = in.readString();
        sSN = in.readString();
        speciality = in.createTypedArrayList(Speciality.CREATOR);
        stateLicenseNo = in.readString();
        workExperience = in.createTypedArrayList(WorkExperience.CREATOR);
    }

    /**
     * Used by writeParcelable and readParcelable in the response models to rebuild the nested
     * profile. newArray only allocates an empty array of the given size.
     */
    public static final Creator<DoctordetailsD> CREATOR = new Creator<DoctordetailsD>() {
        @Override
        public DoctordetailsD createFromParcel(Parcel in) {
            return new DoctordetailsD(in);
        }

        @Override
        public DoctordetailsD[] newArray(int size) {
            return new DoctordetailsD[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence defines the wire format: address, the certification list, dEA, the
        // education list, eight strings from email through sSN, the speciality list,
        // stateLicenseNo, then the workExperience list.
        dest.writeString(address);
        dest.writeTypedList(certification);
        dest.writeString(dEA);
        dest.writeTypedList(education);
        dest.writeString(email);
        dest.writeString(expirationDateDEA);
        dest.writeString(expirationDateStateLicense);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(nPINumber);
        dest.writeString(profileUrl);
        dest.writeString(sSN);
        dest.writeTypedList(speciality);
        dest.writeString(stateLicenseNo);
        dest.writeTypedList(workExperience);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public List<Certification> getCertification() {
        return certification;
    }

    public void setCertification(List<Certification> certification) {
        this.certification = certification;
    }

    public String getdEA() {
        return dEA;
    }

    public void setdEA(String dEA) {
        this.dEA = dEA;
    }

    public List<Education> getEducation() {
        return education;
    }

    public void setEducation(List<Education> education) {
        this.education = education;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getExpirationDateDEA() {
        return expirationDateDEA;
    }

    public void setExpirationDateDEA(String expirationDateDEA) {
        this.expirationDateDEA = expirationDateDEA;
    }

    public String getExpirationDateStateLicense() {
        return expirationDateStateLicense;
    }

    public void setExpirationDateStateLicense(String expirationDateStateLicense) {
        this.expirationDateStateLicense = expirationDateStateLicense;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getnPINumber() {
        return nPINumber;
    }

    public void setnPINumber(String nPINumber) {
        this.nPINumber = nPINumber;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public String getsSN() {
        return sSN;
    }

    public void setsSN(String sSN) {
        this.sSN = sSN;
    }

    public List<Speciality> getSpeciality() {
        return speciality;
    }

    public void setSpeciality(List<Speciality> speciality) {
        this.speciality = speciality;
    }

    public String getStateLicenseNo() {
        return stateLicenseNo;
    }

    public void setStateLicenseNo(String stateLicenseNo) {
        this.stateLicenseNo = stateLicenseNo;
    }

    public List<WorkExperience> getWorkExperience() {
        return workExperience;
    }

    public void setWorkExperience(List<WorkExperience> workExperience) {
        this.workExperience = workExperience;
    }
}
