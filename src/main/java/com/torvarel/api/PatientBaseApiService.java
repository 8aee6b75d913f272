/*
 * Declares the patient-side HTTP calls as a Retrofit interface, covering medicine lookup, symptoms
 * and consultations, payment, health history, document upload, pharmacy and physician details,
 * notifications and calls. Most methods post a Gson JsonObject body, and a few post a model object
 * that Retrofit serializes instead. Two send no body at all, and the two upload methods build
 * multipart requests. Each returns a Call that runs only once the caller executes or enqueues it.
 */
package com.torvarel.api;

import com.google.gson.JsonObject;
import com.torvarel.model.AppointmentListResponse;
import com.torvarel.model.Card;
import com.torvarel.model.HabitHistory;
import com.torvarel.model.HealthHistory;
import com.torvarel.model.MedicalHistory;
import com.torvarel.model.MedicineSuggestion;
import com.torvarel.model.MedsForRefillRes;
import com.torvarel.model.NotificationResponse;
import com.torvarel.model.PaymentStatus;
import com.torvarel.model.Pharmacy;
import com.torvarel.model.Physician;
import com.torvarel.model.SymptomResponse;
import com.torvarel.model.SymptomsDetailResponse;
import com.torvarel.model.UnReadCount;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface PatientBaseApiService {
    /**
     * The three medicine lookups below hit different paths but all parse their reply into
     * MedicineSuggestion, so that model has to fit each endpoint's response shape.
     */
    @POST("iDSGetMedicineList")
    Call<MedicineSuggestion> getMedicineSuggestion(@Body JsonObject jsonObject);

    @POST("iDSGetMedicineSelect")
    Call<MedicineSuggestion> getMedicineSelect(@Body JsonObject jsonObject);

    @POST("iDSGetStrengthList")
    Call<MedicineSuggestion> getMedicineStrengthList(@Body JsonObject jsonObject);

    @POST("iGetAllSymptoms")
    Call<SymptomResponse> getAllSymptoms(@Body JsonObject jsonObject);

    @POST("iRequestConsultation")
    Call<JsonObject> requestConsultationWithoutAns(@Body JsonObject jsonObject);

    @POST("iRequestConsultationWithSymptoms")
    Call<JsonObject> requestConsultationWithAns(@Body JsonObject jsonObject);

    /**
     * Sends no body and expects a top-level JSON array, which is parsed into a list of
     * MedicineSuggestion.
     */
    @POST("iGetAllMedicineList")
    Call<ArrayList<MedicineSuggestion>> getAllMedicines();

    /**
     * Takes a Card model rather than a JsonObject; its fields become the body through the
     * converter the Retrofit instance was built with.
     */
    @POST("iRegisterPaymentInfo")
    Call<PaymentStatus> registerPayment(@Body Card card);

    @POST("iGetPaymentStatus")
    Call<PaymentStatus> getPaymentStatus(@Body JsonObject jsonObject);

    @POST("iGetPatientAppointmentHistory")
    Call<AppointmentListResponse> getAppointmentHistory(@Body JsonObject jsonObject);

    @POST("iSetPastMedHistory")
    Call<JsonObject> savePastMedicalHistory(@Body MedicalHistory medicalHistory);

    @POST("iSetHabitHistory")
    Call<JsonObject> saveHabitHistory(@Body HabitHistory habitHistory);

    @POST("iDSGetAllMyHealthHistory")
    Call<HealthHistory> getAllHealthHistory(@Body JsonObject jsonObject);

    @POST("iGetSymptomsDetail")
    Call<SymptomsDetailResponse> getSymptomsDetail(@Body JsonObject jsonObject);

    @POST("iDSRequestRefill")
    Call<JsonObject> requestRefill(@Body JsonObject jsonObject);

    /**
     * Multipart upload in which deviceaccess, patientId and type each travel as a named text part
     * alongside the file part. The caller builds the RequestBody values and the file part.
     */
    @Multipart
    @POST("iDOCUpload")
    Call<JsonObject> uploadDoc(@Part("deviceaccess") RequestBody deviceAccess,
                               @Part("patientId") RequestBody patientId,
                               @Part MultipartBody.Part file,
                               @Part("type") RequestBody type);

    /**
     * Same upload path, but deviceaccess, patientId and type are sent as URL query parameters, so
     * the multipart body holds only the file.
     */
    @Multipart
    @POST("iDOCUpload?")
    Call<JsonObject> uploadDocNew(@Query("deviceaccess") String deviceAccess,
                                  @Query("patientId") String patientId,
                                  @Part MultipartBody.Part file,
                                  @Query("type") String type);

    @POST("iPatientAllNotifications")
    Call<NotificationResponse> getPatientAllNotification(@Body JsonObject jsonObject);

    @POST("iGetLanguages")
    Call<JsonObject> getLanguages();

    @POST("iSetCurrentPharmacy")
    Call<JsonObject> savePharmacy(@Body JsonObject jsonObject);

    /**
     * The reply is a top-level JSON array, read into a List of Pharmacy.
     */
    @POST("iRegisterCurrentPharmacyDetails")
    Call<List<Pharmacy>> searchPharmacy(@Body JsonObject jsonObject);

    @POST("iRegisterPrimaryPhysicianDetails")
    Call<JsonObject> savePrimaryPhysician(@Body Physician physician);

    @POST("iAllergiesAndSurgicalHistory")
    Call<JsonObject> saveAllergiesAndSurgeries(@Body JsonObject jsonObject);

    @POST("iDSRegisterMedicationHistory")
    Call<JsonObject> saveMedicinesToHistory(@Body JsonObject jsonObject);

    @POST("iDSGetMedsForRefill")
    Call<MedsForRefillRes> getMedsForRefill(@Body JsonObject jsonObject);

    /**
     * Both unread-count calls, the read and the reset, parse their reply into UnReadCount.
     */
    @POST("iGetAllPatientUnReadCount")
    Call<UnReadCount> getAllPatientUnReadCount(@Body JsonObject jsonObject);

    @POST("iGetPatientUnReadReset")
    Call<UnReadCount> getPatientUnReadReset(@Body JsonObject jsonObject);

    @POST("iDeletePatientMedicine")
    Call<JsonObject> deleteMedication(@Body JsonObject jsonObject);

    @POST("iPatientAcceptCall")
    Call<JsonObject> patientAcceptCall(@Body JsonObject jsonObject);

    @POST("iPatientRejectCall")
    Call<JsonObject> patientRejectCall(@Body JsonObject jsonObject);
}
