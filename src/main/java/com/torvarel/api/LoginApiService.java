/*
 * Declares the sign-in, registration, logout, password and profile calls as a Retrofit interface.
 * Each method posts its argument as the request body and returns a Call that runs only once it is
 * executed or enqueued.
 */
package com.torvarel.api;

import com.google.gson.JsonObject;
import com.torvarel.model.LoginDetails;
import com.torvarel.model.Patient;
import com.torvarel.model.PatientResponse;
import com.torvarel.model.ProfileResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LoginApiService {
    @POST("iLogin")
    Call<LoginDetails> emailLogin(@Body JsonObject jsonObject);

    @POST("iRegisterPrimary")
    Call<PatientResponse> emailRegistration(@Body Patient patient);

    @POST("iLogout")
    Call<JsonObject> logout(@Body JsonObject jsonObject);

    @POST("iForgotPasswordPatient")
    Call<JsonObject> forgetPassword(@Body JsonObject jsonObject);

    @POST("iDSRegisterDetailInfo")
    Call<ProfileResponse> updateProfile(@Body JsonObject jsonObject);

    /**
     * Posts to the same path as emailRegistration, but sends a raw JsonObject and parses the reply
     * as LoginDetails instead of PatientResponse.
     */
    @POST("iRegisterPrimary")
    Call<LoginDetails> updateMobileAndPassword(@Body JsonObject jsonObject);
}
