/*
 * Describes one pharmacy listing that Gson reads from JSON through capitalized SerializedName
 * keys. It holds contact details, address parts, two pairs of coordinates, local area codes and
 * web page metadata. All 29 fields are Strings, so numeric values such as latitudes and longitudes
 * reach callers as text and must be parsed before use. The class is Parcelable so a listing can
 * pass between Android components; the Parcel constructor and writeToParcel handle the 29 fields
 * in declaration order and must stay in step.
 */
package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Pharmacy implements Parcelable {

    /**
     * Each field name differs from its JSON key only by case or underscores. The annotation, not
     * the field name, decides which key Gson reads, so a field can be renamed without changing
     * what is parsed, while editing the annotation string changes the key.
     */
    @SerializedName("Address")
    private String address;
    /**
     * The Centroid_ and Poly_ coordinates are two separate latitude and longitude pairs kept as
     * text; nothing here checks that they parse as numbers or fall within a range.
     */
    @SerializedName("Centroid_Latitude")
    private String centroid_Latitude;
    @SerializedName("Centroid_Longitude")
    private String centroid_Longitude;
    @SerializedName("City")
    private String city;
    @SerializedName("Country")
    private String country;
    @SerializedName("Description")
    private String description;
    /**
     * The Email, Fax and Phone contact fields are stored without any format check.
     */
    @SerializedName("Email")
    private String email;
    @SerializedName("Fax")
    private String fax;
    /**
     * The Local fields are kept exactly as sent; the class interprets none of them.
     */
    @SerializedName("LocalAreaCode")
    private String localAreaCode;
    @SerializedName("LocalCounty")
    private String localCounty;
    @SerializedName("LocalDST")
    private String localDST;
    @SerializedName("LocalFIPS")
    private String localFIPS;
    @SerializedName("LocalMSA")
    private String localMSA;
    @SerializedName("LocalPMSA")
    private String localPMSA;
    @SerializedName("LocalTZ")
    private String localTZ;
    @SerializedName("Medcare")
    private String medcare;
    /**
     * Because the field is a String, a numeric id in the JSON such as 42 is held as the text "42"
     * and compares by string equality.
     */
    @SerializedName("PharmacyID")
    private String pharmacyID;
    @SerializedName("PharmacyName")
    private String pharmacyName;
    @SerializedName("Phone")
    private String phone;
    @SerializedName("Phone_Ext")
    private String phone_Ext;
    @SerializedName("Poly_Latitude")
    private String poly_Latitude;
    @SerializedName("Poly_Longitude")
    private String poly_Longitude;
    /**
     * PostalCode and ZipCode are both mapped and kept side by side; neither is derived from the
     * other.
     */
    @SerializedName("PostalCode")
    private String postalCode;
    @SerializedName("State")
    private String state;
    @SerializedName("WebMetaDescription")
    private String webMetaDescription;
    @SerializedName("WebMetaKeys")
    private String webMetaKeys;
    @SerializedName("WebMetaTitle")
    private String webMetaTitle;
    @SerializedName("WebUrl")
    private String webUrl;
    @SerializedName("ZipCode")
    private String zipCode;


    /**
     * Only this Parcel-based constructor is declared, so outside code gets instances from Gson or
     * CREATOR. It reads the 29 strings in declaration order, from address to zipCode, and a null
     * written on the other side comes back as null.
     */
    protected Pharmacy(Parcel in) {
        address = in.readString();
        centroid_Latitude = in.readString();
        centroid_Longitude = in.readString();
        city = in.readString();
        country = in.readString();
        description = in.readString();
        email = in.readString();
        fax = in.readString();
        localAreaCode = in.readString();
        localCounty = in.readString();
        localDST = in.readString();
        localFIPS = in.readString();
        localMSA = in.readString();
        localPMSA = in.readString();
        localTZ = in.readString();
        medcare = in.readString();
        pharmacyID = in.readString();
        pharmacyName = in.readString();
        phone = in.readString();
        phone_Ext = in.readString();
        poly_Latitude = in.readString();
        poly_Longitude = in.readString();
        postalCode = in.readString();
        state = in.readString();
        webMetaDescription = in.readString();
        webMetaKeys = in.readString();
        webMetaTitle = in.readString();
        webUrl = in.readString();
        zipCode = in.readString();
    }

    /**
     * Android calls createFromParcel to rebuild a listing, for example one passed in an Intent
     * extra, and calls newArray when it needs a typed array of listings.
     */
    public static final Creator<Pharmacy> CREATOR = new Creator<Pharmacy>() {
        @Override
        public Pharmacy createFromParcel(Parcel in) {
            return new Pharmacy(in);
        }

        @Override
        public Pharmacy[] newArray(int size) {
            return new Pharmacy[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(centroid_Latitude);
        dest.writeString(centroid_Longitude);
        dest.writeString(city);
        dest.writeString(country);
        dest.writeString(description);
        dest.writeString(email);
        dest.writeString(fax);
        dest.writeString(localAreaCode);
        dest.writeString(localCounty);
        dest.writeString(localDST);
        dest.writeString(localFIPS);
        dest.writeString(localMSA);
        dest.writeString(localPMSA);
        dest.writeString(localTZ);
        dest.writeString(medcare);
        dest.writeString(pharmacyID);
        dest.writeString(pharmacyName);
        dest.writeString(phone);
        dest.writeString(phone_Ext);
        dest.writeString(poly_Latitude);
        dest.writeString(poly_Longitude);
        dest.writeString(postalCode);
        dest.writeString(state);
        dest.writeString(webMetaDescription);
        dest.writeString(webMetaKeys);
        dest.writeString(webMetaTitle);
        dest.writeString(webUrl);
        dest.writeString(zipCode);
    }

    @Override
    public int describeContents() {
        // Zero means the flattened listing holds no file descriptors.
        return 0;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Returns the raw text, so a caller that needs a number parses it, for example with
     * Double.parseDouble, which throws on empty or non-numeric text.
     */
    public String getCentroid_Latitude() {
        return centroid_Latitude;
    }

    public void setCentroid_Latitude(String centroid_Latitude) {
        this.centroid_Latitude = centroid_Latitude;
    }

    public String getCentroid_Longitude() {
        return centroid_Longitude;
    }

    public void setCentroid_Longitude(String centroid_Longitude) {
        this.centroid_Longitude = centroid_Longitude;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getLocalAreaCode() {
        return localAreaCode;
    }

    public void setLocalAreaCode(String localAreaCode) {
        this.localAreaCode = localAreaCode;
    }

    public String getLocalCounty() {
        return localCounty;
    }

    public void setLocalCounty(String localCounty) {
        this.localCounty = localCounty;
    }

    public String getLocalDST() {
        return localDST;
    }

    public void setLocalDST(String localDST) {
        this.localDST = localDST;
    }

    public String getLocalFIPS() {
        return localFIPS;
    }

    public void setLocalFIPS(String localFIPS) {
        this.localFIPS = localFIPS;
    }

    public String getLocalMSA() {
        return localMSA;
    }

    public void setLocalMSA(String localMSA) {
        this.localMSA = localMSA;
    }

    public String getLocalPMSA() {
        return localPMSA;
    }

    public void setLocalPMSA(String localPMSA) {
        this.localPMSA = localPMSA;
    }

    public String getLocalTZ() {
        return localTZ;
    }

    public void setLocalTZ(String localTZ) {
        this.localTZ = localTZ;
    }

    public String getMedcare() {
        return medcare;
    }

    public void setMedcare(String medcare) {
        this.medcare = medcare;
    }

    public String getPharmacyID() {
        return pharmacyID;
    }

    public void setPharmacyID(String pharmacyID) {
        this.pharmacyID = pharmacyID;
    }

    public String getPharmacyName() {
        return pharmacyName;
    }

    public void setPharmacyName(String pharmacyName) {
        this.pharmacyName = pharmacyName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * The extension is kept apart from phone, and nothing here joins the two.
     */
    public String getPhone_Ext() {
        return phone_Ext;
    }

    public void setPhone_Ext(String phone_Ext) {
        this.phone_Ext = phone_Ext;
    }

    public String getPoly_Latitude() {
        return poly_Latitude;
    }

    public void setPoly_Latitude(String poly_Latitude) {
        this.poly_Latitude = poly_Latitude;
    }

    public String getPoly_Longitude() {
        return poly_Longitude;
    }

    public void setPoly_Longitude(String poly_Longitude) {
        this.poly_Longitude = poly_Longitude;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getWebMetaDescription() {
        return webMetaDescription;
    }

    public void setWebMetaDescription(String webMetaDescription) {
        this.webMetaDescription = webMetaDescription;
    }

    public String getWebMetaKeys() {
        return webMetaKeys;
    }

    public void setWebMetaKeys(String webMetaKeys) {
        this.webMetaKeys = webMetaKeys;
    }

    public String getWebMetaTitle() {
        return webMetaTitle;
    }

    public void setWebMetaTitle(String webMetaTitle) {
        this.webMetaTitle = webMetaTitle;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    /**
     * This is the last field in both parcel methods, so it is always written and read at the final
     * slot.
     */
    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
