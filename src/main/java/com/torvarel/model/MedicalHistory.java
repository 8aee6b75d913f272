/*
 * Stores a medical-history record: an id, a patientId string, twenty-four yes/no condition flags
 * and two free-text fields, which Gson fills from JSON keys that match the field names.
 * writeToParcel emits id and patientId, then each flag as one byte, placing cancerTxt right after
 * the cancer flag and otherTxt right after the other flag. The Parcel constructor reads them back
 * in that identical order, and CREATOR is how the platform reaches that constructor. The getters
 * and setters are plain field access with no validation.
 */
package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MedicalHistory implements Parcelable {

    /**
     * The record's own id and the patientId string are independent; nothing here keeps patientId
     * in step with the patientId of a HealthHistory that holds this record.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("patientId")
    private String patientId;
    /**
     * Every condition is a primitive boolean, so a key missing from the JSON leaves the flag false
     * rather than unknown.
     */
    @SerializedName("arthritis")
    private boolean arthritis;
    @SerializedName("asthma")
    private boolean asthma;
    @SerializedName("backDisorder")
    private boolean backDisorder;
    @SerializedName("bloodDiseaseAnemia")
    private boolean bloodDiseaseAnemia;
    @SerializedName("cancer")
    private boolean cancer;
    /**
     * cancerTxt is not tied to the cancer flag in this class: either can be set without the other,
     * and both are stored as given.
     */
    @SerializedName("cancerTxt")
    private String cancerTxt;
    @SerializedName("colitis")
    private boolean colitis;
    @SerializedName("depression")
    private boolean depression;
    @SerializedName("diabetes")
    private boolean diabetes;
    @SerializedName("epilepsy")
    private boolean epilepsy;
    @SerializedName("gallbladderDisease")
    private boolean gallbladderDisease;
    @SerializedName("glaucoma")
    private boolean glaucoma;
    @SerializedName("heartDisease")
    private boolean heartDisease;
    @SerializedName("hepatitis")
    private boolean hepatitis;
    @SerializedName("highBloodPressure")
    private boolean highBloodPressure;
    @SerializedName("highBloodPressureChestPain")
    private boolean highBloodPressureChestPain;
    @SerializedName("hivAids")
    private boolean hivAids;
    @SerializedName("kidneyStones")
    private boolean kidneyStones;
    @SerializedName("lungDisease")
    private boolean lungDisease;
    /**
     * other works like cancer: the flag and otherTxt are separate fields, set and parcelled
     * independently.
     */
    @SerializedName("other")
    private boolean other;
    @SerializedName("otherTxt")
    private String otherTxt;
    @SerializedName("recentTickBites")
    private boolean recentTickBites;
    @SerializedName("stroke")
    private boolean stroke;
    @SerializedName("thyroidDisease")
    private boolean thyroidDisease;
    @SerializedName("ulcers")
    private boolean ulcers;
    @SerializedName("venerealDisease")
    private boolean venerealDisease;

    /**
     * Gson can create instances through this no-argument constructor, and callers can use it to
     * build a record by hand; every flag starts false, and patientId and both texts start null.
     */
    public MedicalHistory() {
    }

    /**
     * Reads one int, one string, then bytes and strings in the exact sequence of writeToParcel. If
     * a flag were added to writeToParcel after arthritis but not here, asthma would read the new
     * flag's byte, and every later field would shift by one position.
     */
    protected MedicalHistory(Parcel in) {
        id = in.readInt();
        patientId = in.readString();
        arthritis = in.readByte() != 0;
        asthma = in.readByte() != 0;
        backDisorder = in.readByte() != 0;
        bloodDiseaseAnemia = in.readByte() != 0;
        cancer = in.readByte() != 0;
        // This string sits between the cancer and colitis bytes, matching the write order; a null
        // written there reads back as null.
        cancerTxt = in.readString();
        colitis = in.readByte() != 0;
        depression = in.readByte() != 0;
        diabetes = in.readByte() != 0;
        epilepsy = in.readByte() != 0;
        gallbladderDisease = in.readByte() != 0;
        glaucoma = in.readByte() != 0;
        heartDisease = in.readByte() != 0;
        hepatitis = in.readByte() != 0;
        highBloodPressure = in.readByte() != 0;
        highBloodPressureChestPain = in.readByte() != 0;
        hivAids = in.readByte() != 0;
        kidneyStones = in.readByte() != 0;
        lungDisease = in.readByte() != 0;
        other = in.readByte() != 0;
        // otherTxt likewise sits between the other and recentTickBites bytes.
        otherTxt = in.readString();
        recentTickBites = in.readByte() != 0;
        stroke = in.readByte() != 0;
        thyroidDisease = in.readByte() != 0;
        ulcers = in.readByte() != 0;
        venerealDisease = in.readByte() != 0;
    }

    /**
     * The platform calls createFromParcel when rebuilding a MedicalHistory, for example when
     * HealthHistory reads its nested record with readParcelable.
     */
    public static final Creator<MedicalHistory> CREATOR = new Creator<MedicalHistory>() {
        @Override
        public MedicalHistory createFromParcel(Parcel in) {
            return new MedicalHistory(in);
        }

        @Override
        public MedicalHistory[] newArray(int size) {
            return new MedicalHistory[size];
        }
    };

    /**
     * Writes id, patientId, then the flags and texts in declaration order. The Parcel constructor
     * depends on this exact sequence, so any field added to the class must be written and read at
     * the same position.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(patientId);
        // Each boolean becomes one byte: true gives 1 and false gives 0, and the reader turns any
        // nonzero byte into true. For example, arthritis true and asthma false write 1 then 0.
        parcel.writeByte((byte) (arthritis ? 1 : 0));
        parcel.writeByte((byte) (asthma ? 1 : 0));
        parcel.writeByte((byte) (backDisorder ? 1 : 0));
        parcel.writeByte((byte) (bloodDiseaseAnemia ? 1 : 0));
        parcel.writeByte((byte) (cancer ? 1 : 0));
        parcel.writeString(cancerTxt);
        parcel.writeByte((byte) (colitis ? 1 : 0));
        parcel.writeByte((byte) (depression ? 1 : 0));
        parcel.writeByte((byte) (diabetes ? 1 : 0));
        parcel.writeByte((byte) (epilepsy ? 1 : 0));
        parcel.writeByte((byte) (gallbladderDisease ? 1 : 0));
        parcel.writeByte((byte) (glaucoma ? 1 : 0));
        parcel.writeByte((byte) (heartDisease ? 1 : 0));
        parcel.writeByte((byte) (hepatitis ? 1 : 0));
        parcel.writeByte((byte) (highBloodPressure ? 1 : 0));
        parcel.writeByte((byte) (highBloodPressureChestPain ? 1 : 0));
        parcel.writeByte((byte) (hivAids ? 1 : 0));
        parcel.writeByte((byte) (kidneyStones ? 1 : 0));
        parcel.writeByte((byte) (lungDisease ? 1 : 0));
        parcel.writeByte((byte) (other ? 1 : 0));
        parcel.writeString(otherTxt);
        parcel.writeByte((byte) (recentTickBites ? 1 : 0));
        parcel.writeByte((byte) (stroke ? 1 : 0));
        parcel.writeByte((byte) (thyroidDisease ? 1 : 0));
        parcel.writeByte((byte) (ulcers ? 1 : 0));
        parcel.writeByte((byte) (venerealDisease ? 1 : 0));
    }

    /**
     * Returns 0 because the parcel holds no file descriptors, only numbers, bytes and strings.
     */
    @Override
    public int describeContents() {
        return 0;
    }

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

    public boolean isArthritis() {
        return arthritis;
    }

    public void setArthritis(boolean arthritis) {
        this.arthritis = arthritis;
    }

    public boolean isAsthma() {
        return asthma;
    }

    public void setAsthma(boolean asthma) {
        this.asthma = asthma;
    }

    public boolean isBackDisorder() {
        return backDisorder;
    }

    public void setBackDisorder(boolean backDisorder) {
        this.backDisorder = backDisorder;
    }

    public boolean isBloodDiseaseAnemia() {
        return bloodDiseaseAnemia;
    }

    public void setBloodDiseaseAnemia(boolean bloodDiseaseAnemia) {
        this.bloodDiseaseAnemia = bloodDiseaseAnemia;
    }

    /**
     * Reports only the flag; any description lives separately in cancerTxt and is not consulted
     * here.
     */
    public boolean isCancer() {
        return cancer;
    }

    public void setCancer(boolean cancer) {
        this.cancer = cancer;
    }

    public String getCancerTxt() {
        return cancerTxt;
    }

    public void setCancerTxt(String cancerTxt) {
        this.cancerTxt = cancerTxt;
    }

    public boolean isColitis() {
        return colitis;
    }

    public void setColitis(boolean colitis) {
        this.colitis = colitis;
    }

    public boolean isDepression() {
        return depression;
    }

    public void setDepression(boolean depression) {
        this.depression = depression;
    }

    public boolean isDiabetes() {
        return diabetes;
    }

    public void setDiabetes(boolean diabetes) {
        this.diabetes = diabetes;
    }

    public boolean isEpilepsy() {
        return epilepsy;
    }

    public void setEpilepsy(boolean epilepsy) {
        this.epilepsy = epilepsy;
    }

    public boolean isGallbladderDisease() {
        return gallbladderDisease;
    }

    public void setGallbladderDisease(boolean gallbladderDisease) {
        this.gallbladderDisease = gallbladderDisease;
    }

    public boolean isGlaucoma() {
        return glaucoma;
    }

    public void setGlaucoma(boolean glaucoma) {
        this.glaucoma = glaucoma;
    }

    public boolean isHeartDisease() {
        return heartDisease;
    }

    public void setHeartDisease(boolean heartDisease) {
        this.heartDisease = heartDisease;
    }

    public boolean isHepatitis() {
        return hepatitis;
    }

    public void setHepatitis(boolean hepatitis) {
        this.hepatitis = hepatitis;
    }

    public boolean isHighBloodPressure() {
        return highBloodPressure;
    }

    public void setHighBloodPressure(boolean highBloodPressure) {
        this.highBloodPressure = highBloodPressure;
    }

    /**
     * Independent of isHighBloodPressure: the two flags are stored and parcelled as separate bytes
     * and can differ.
     */
    public boolean isHighBloodPressureChestPain() {
        return highBloodPressureChestPain;
    }

    public void setHighBloodPressureChestPain(boolean highBloodPressureChestPain) {
        this.highBloodPressureChestPain = highBloodPressureChestPain;
    }

    public boolean isHivAids() {
        return hivAids;
    }

    public void setHivAids(boolean hivAids) {
        this.hivAids = hivAids;
    }

    public boolean isKidneyStones() {
        return kidneyStones;
    }

    public void setKidneyStones(boolean kidneyStones) {
        this.kidneyStones = kidneyStones;
    }

    public boolean isLungDisease() {
        return lungDisease;
    }

    public void setLungDisease(boolean lungDisease) {
        this.lungDisease = lungDisease;
    }

    /**
     * Like isCancer, returns only the flag; the free text is read through getOtherTxt.
     */
    public boolean isOther() {
        return other;
    }

    public void setOther(boolean other) {
        this.other = other;
    }

    public String getOtherTxt() {
        return otherTxt;
    }

    public void setOtherTxt(String otherTxt) {
        this.otherTxt = otherTxt;
    }

    public boolean isRecentTickBites() {
        return recentTickBites;
    }

    public void setRecentTickBites(boolean recentTickBites) {
        this.recentTickBites = recentTickBites;
    }

    public boolean isStroke() {
        return stroke;
    }

    public void setStroke(boolean stroke) {
        this.stroke = stroke;
    }

    public boolean isThyroidDisease() {
        return thyroidDisease;
    }

    public void setThyroidDisease(boolean thyroidDisease) {
        this.thyroidDisease = thyroidDisease;
    }

    public boolean isUlcers() {
        return ulcers;
    }

    public void setUlcers(boolean ulcers) {
        this.ulcers = ulcers;
    }

    public boolean isVenerealDisease() {
        return venerealDisease;
    }

    /**
     * Like every setter here, stores the value directly, with no check against the other flags.
     */
    public void setVenerealDisease(boolean venerealDisease) {
        this.venerealDisease = venerealDisease;
    }
}
