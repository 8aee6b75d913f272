/*
 * Holds a health-history record that Gson fills from JSON through the @SerializedName keys and
 * that can be passed between Android components as a Parcelable. The getters and setters read and
 * replace fields directly, with no checks or copying. writeToParcel and the Parcel constructor
 * form a pair: the constructor reads fields back in exactly the order writeToParcel wrote them,
 * and CREATOR calls that constructor when the platform rebuilds the object. The nested
 * MedicalHistory, HabitHistory and MedicineHistory records travel inside the same parcel through
 * their own Parcelable code.
 */
package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HealthHistory implements Parcelable {
    @SerializedName("id")
    private int id;
    @SerializedName("DocumentPath")
    private String documentPath;
    @SerializedName("allergies")
    private String allergies;
    @SerializedName("deviceAccessToken")
    private String deviceAccessToken;
    @SerializedName("docUrls")
    private String[] docUrls;
    @SerializedName("habitHistory")
    private HabitHistory habitHistory;
    @SerializedName("medicalHistory")
    private MedicalHistory medicalHistory;
    /**
     * The JSON key differs from the field name; Gson matches on the annotation value, so the key
     * string, not the field name, must match the incoming JSON.
     */
    @SerializedName("medicineDoseSpotHistory")
    private ArrayList<MedicineHistory> medicineHistory;
    @SerializedName("message")
    private String message;
    @SerializedName("patientId")
    private String patientId;
    @SerializedName("success")
    private boolean success;
    @SerializedName("surgeries")
    private String surgeries;

    /**
     * Reads fields in the same sequence writeToParcel writes them. A parcel carries no field
     * names, so moving one read shifts every later value; for example, swapping the documentPath
     * and allergies reads would put each string into the other's field.
     */
    protected HealthHistory(Parcel in) {
        id = in.readInt();
        documentPath = in.readString();
        allergies = in.readString();
        deviceAccessToken = in.readString();
        docUrls = in.createStringArray();
        // The declared type's class loader lets the parcel find the CREATOR of the class that was
        // written; a null written by writeParcelable comes back as null.
        habitHistory = in.readParcelable(HabitHistory.class.getClassLoader());
        medicalHistory = in.readParcelable(MedicalHistory.class.getClassLoader());
        medicineHistory = in.createTypedArrayList(MedicineHistory.CREATOR);
        message = in.readString();
        patientId = in.readString();
        // One byte per boolean: writeToParcel stores 1 or 0, and any nonzero byte reads back as
        // true.
        success = in.readByte() != 0;
        surgeries = in.readString();
    }

    public static final Creator<HealthHistory> CREATOR = new Creator<HealthHistory>() {
        @Override
        public HealthHistory createFromParcel(Parcel in) {
            return new HealthHistory(in);
        }

        @Override
        public HealthHistory[] newArray(int size) {
            return new HealthHistory[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDocumentPath() {
        return documentPath;
    }

    public void setDocumentPath(String documentPath) {
        this.documentPath = documentPath;
    }

    public String getAllergies() {
        return allergies;
    }

    public void setAllergies(String allergies) {
        this.allergies = allergies;
    }

    public String getDeviceAccessToken() {
        return deviceAccessToken;
    }

    public void setDeviceAccessToken(String deviceAccessToken) {
        this.deviceAccessToken = deviceAccessToken;
    }

    /**
     * Returns the stored array itself, so changes to its elements show up in this object and in
     * the next writeToParcel.
     */
    public String[] getDocUrls() {
        return docUrls;
    }

    public void setDocUrls(String[] docUrls) {
        this.docUrls = docUrls;
    }

    public HabitHistory getHabitHistory() {
        return habitHistory;
    }

    public void setHabitHistory(HabitHistory habitHistory) {
        this.habitHistory = habitHistory;
    }

    public MedicalHistory getMedicalHistory() {
        return medicalHistory;
    }

    public void setMedicalHistory(MedicalHistory medicalHistory) {
        this.medicalHistory = medicalHistory;
    }

    public ArrayList<MedicineHistory> getMedicineHistory() {
        return medicineHistory;
    }

    public void setMedicineHistory(ArrayList<MedicineHistory> medicineHistory) {
        this.medicineHistory = medicineHistory;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getSurgeries() {
        return surgeries;
    }

    public void setSurgeries(String surgeries) {
        this.surgeries = surgeries;
    }

    /**
     * Returning 0 declares that the parcelled content holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument i is passed on to the nested writeParcelable calls so they see the same
     * write context.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(documentPath);
        parcel.writeString(allergies);
        parcel.writeString(deviceAccessToken);
        parcel.writeStringArray(docUrls);
        parcel.writeParcelable(habitHistory, i);
        parcel.writeParcelable(medicalHistory, i);
        parcel.writeTypedList(medicineHistory);
        parcel.writeString(message);
        parcel.writeString(patientId);
        parcel.writeByte((byte) (success ? 1 : 0));
        parcel.writeString(surgeries);
    }
}
