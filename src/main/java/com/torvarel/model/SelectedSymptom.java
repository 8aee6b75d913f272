package com.torvarel.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The symptoms the patient has picked, stored as JSON in the preferences. A new object has no
 * list until setSymptoms is called.
 */
public class SelectedSymptom {

    @SerializedName("symptoms")
    private List<Symptom> symptoms;

    public List<Symptom> getSymptoms() {
        return symptoms;
    }

    public void setSymptoms(List<Symptom> symptoms) {
        this.symptoms = symptoms;
    }
}
