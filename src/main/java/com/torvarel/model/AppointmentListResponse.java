package com.torvarel.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response of the patient appointment history request.
 */
public class AppointmentListResponse {

    @SerializedName("Appointments")
    private List<Appointment> appointments;

    public List<Appointment> getAppointments() {
        return appointments;
    }
}
