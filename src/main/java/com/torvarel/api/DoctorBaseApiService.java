/*
 * Declares the doctor-side HTTP calls as a Retrofit interface. Every method posts a Gson
 * JsonObject as the request body to a path resolved against the Retrofit instance's base URL. Each
 * returns an unexecuted Call that the caller must execute or enqueue. Three replies are parsed
 * into appointment and request models, and the rest come back as raw JsonObject for the caller to
 * read.
 */
package com.torvarel.api;

import com.google.gson.JsonObject;
import com.torvarel.model.AppointmentDetailsModelD;
import com.torvarel.model.AppointmentResponseD;
import com.torvarel.model.DoctorAllRequestModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface DoctorBaseApiService {
    @POST("iDoctorUpcomingAppointment")
    Call<AppointmentResponseD> getAppointment(@Body JsonObject object);

    @POST("iDSDoctorSendMedToPharmacy")
    Call<JsonObject> sendMedToPharmacy(@Body JsonObject jsonObject);

    @POST("iGetDoctorUnReadReset")
    Call<JsonObject> resetNotificationCount(@Body JsonObject jsonObject);

    @POST("iDoctorAcceptRequest")
    Call<JsonObject> acceptAppointmentRequest(@Body JsonObject jsonObject);

    @POST("iAppointmentDeclined")
    Call<JsonObject> declineAppointmentRequest(@Body JsonObject jsonObject);

    @POST("iDoctorAllRequest")
    Call<DoctorAllRequestModel> getDoctorAllRequest(@Body JsonObject jsonObject);

    @POST("iDSAppointmentDetails")
    Call<AppointmentDetailsModelD> getAppointmentDetails(@Body JsonObject jsonObject);

    @POST("iDoctorStartCall")
    Call<JsonObject> doctorStartCall(@Body JsonObject jsonObject);

    @POST("iDoctorEndCall")
    Call<JsonObject> doctorEndCall(@Body JsonObject jsonObject);

    @POST("iGetCallStart")
    Call<JsonObject> callStartPermissionRequest(@Body JsonObject jsonObject);
}
