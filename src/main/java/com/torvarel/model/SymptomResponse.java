/*
 * Wraps the "Symptoms" array that Gson parses; the list stays null when the response lacks that
 * key.
 */
package com.torvarel.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response of the all-symptoms request.
 */
public class SymptomResponse {

    @SerializedName("Symptoms")
    private List<Symptom> symptoms;

    public List<Symptom> getSymptoms() {
        return symptoms;
    }
}
