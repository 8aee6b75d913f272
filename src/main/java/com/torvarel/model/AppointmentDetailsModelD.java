package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AppointmentDetailsModelD implements Parcelable
{

    @SerializedName("AllergyD")
    private AllergyD allergy;
    @SerializedName("CurrentMedicitions")
    private List<CurrentMedicationD> currentMedications = new ArrayList<>();
    @SerializedName("DocumentName")
    private String documentName;
    @SerializedName("DocumentPath")
    private String documentPath;
    @SerializedName("HabitHistory")
    private HabitHistory habitHistory;
    @SerializedName("MedicalHistory")
    private MedicalHistory medicalHistory;
    @SerializedName("Notes")
    private List<Note> notes = new ArrayList<>();
    @SerializedName("PatientInfo")
    private PatientInfoD patientInfo;
    @SerializedName("PharmacyID")
    private String pharmacyID;
    @SerializedName("RefillMedicineDetails")
    private List<String> refillMedicineDetails = new ArrayList<>();
    @SerializedName("Surgery")
    private SurgeryD surgery;
    @SerializedName("SymptomUrl")
    private String symptomUrl;
    @SerializedName("Symptoms")
    private List<SymptomD> symptoms = new ArrayList<>();
    @SerializedName("TimeSlots")
    private List<String> timeSlots = new ArrayList<>();
    @SerializedName("UnixTimeStamp")
    private String unixTimeStamp;
    @SerializedName("message")
    private String message;
    @SerializedName("success")
    private boolean success;

    protected AppointmentDetailsModelD(Parcel in)
    {
        allergy = in.readParcelable(AllergyD.class.getClassLoader());
        currentMedications = in.createTypedArrayList(CurrentMedicationD.CREATOR);
        documentName = in.readString();
        documentPath = in.readString();
        habitHistory = in.readParcelable(HabitHistory.class.getClassLoader());
        medicalHistory = in.readParcelable(MedicalHistory.class.getClassLoader());
        notes = in.createTypedArrayList(Note.CREATOR);
        patientInfo = in.readParcelable(PatientInfoD.class.getClassLoader());
        pharmacyID = in.readString();
        refillMedicineDetails = in.createStringArrayList();
        surgery = in.readParcelable(SurgeryD.class.getClassLoader());
        symptomUrl = in.readString();
        symptoms = in.createTypedArrayList(SymptomD.CREATOR);
        timeSlots = in.createStringArrayList();
        unixTimeStamp = in.readString();
        message = in.readString();
        success = in.readByte() != 0;
    }

    public static final Creator<AppointmentDetailsModelD> CREATOR = new Creator<AppointmentDetailsModelD>() {
        @Override
        public AppointmentDetailsModelD createFromParcel(Parcel in)
        {
            return new AppointmentDetailsModelD(in);
        }

        @Override
        public AppointmentDetailsModelD[] newArray(int size)
        {
            return new AppointmentDetailsModelD[size];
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
        dest.writeParcelable(allergy, flags);
        dest.writeTypedList(currentMedications);
        dest.writeString(documentName);
        dest.writeString(documentPath);
        dest.writeParcelable(habitHistory, flags);
        dest.writeParcelable(medicalHistory, flags);
        dest.writeTypedList(notes);
        dest.writeParcelable(patientInfo, flags);
        dest.writeString(pharmacyID);
        dest.writeStringList(refillMedicineDetails);
        dest.writeParcelable(surgery, flags);
        dest.writeString(symptomUrl);
        dest.writeTypedList(symptoms);
        dest.writeStringList(timeSlots);
        dest.writeString(unixTimeStamp);
        dest.writeString(message);
        dest.writeByte((byte) (success ? 1 : 0));
    }

    public AllergyD getAllergy()
    {
        return allergy;
    }

    public void setAllergy(AllergyD allergy)
    {
        this.allergy = allergy;
    }

    public List<CurrentMedicationD> getCurrentMedications()
    {
        return currentMedications;
    }

    public void setCurrentMedications(List<CurrentMedicationD> currentMedications)
    {
        this.currentMedications = currentMedications;
    }

    public String getDocumentName()
    {
        return documentName;
    }

    public void setDocumentName(String documentName)
    {
        this.documentName = documentName;
    }

    public String getDocumentPath()
    {
        return documentPath;
    }

    public void setDocumentPath(String documentPath)
    {
        this.documentPath = documentPath;
    }

    public HabitHistory getHabitHistory()
    {
        return habitHistory;
    }

    public void setHabitHistory(HabitHistory habitHistory)
    {
        this.habitHistory = habitHistory;
    }

    public MedicalHistory getMedicalHistory()
    {
        return medicalHistory;
    }

    public void setMedicalHistory(MedicalHistory medicalHistory)
    {
        this.medicalHistory = medicalHistory;
    }

    public List<Note> getNotes()
    {
        return notes;
    }

    public void setNotes(List<Note> notes)
    {
        this.notes = notes;
    }

    public PatientInfoD getPatientInfo()
    {
        return patientInfo;
    }

    public void setPatientInfo(PatientInfoD patientInfo)
    {
        this.patientInfo = patientInfo;
    }

    public String getPharmacyID()
    {
        return pharmacyID;
    }

    public void setPharmacyID(String pharmacyID)
    {
        this.pharmacyID = pharmacyID;
    }

    public List<String> getRefillMedicineDetails()
    {
        return refillMedicineDetails;
    }

    public void setRefillMedicineDetails(List<String> refillMedicineDetails)
    {
        this.refillMedicineDetails = refillMedicineDetails;
    }

    public SurgeryD getSurgery()
    {
        return surgery;
    }

    public void setSurgery(SurgeryD surgery)
    {
        this.surgery = surgery;
    }

    public String getSymptomUrl()
    {
        return symptomUrl;
    }

    public void setSymptomUrl(String symptomUrl)
    {
        this.symptomUrl = symptomUrl;
    }

    public List<SymptomD> getSymptoms()
    {
        return symptoms;
    }

    public void setSymptoms(List<SymptomD> symptoms)
    {
        this.symptoms = symptoms;
    }

    public List<String> getTimeSlots()
    {
        return timeSlots;
    }

    public void setTimeSlots(List<String> timeSlots)
    {
        this.timeSlots = timeSlots;
    }

    public String getUnixTimeStamp()
    {
        return unixTimeStamp;
    }

    public void setUnixTimeStamp(String unixTimeStamp)
    {
        this.unixTimeStamp = unixTimeStamp;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public boolean isSuccess()
    {
        return success;
    }

    public void setSuccess(boolean success)
    {
        this.success = success;
    }
}
