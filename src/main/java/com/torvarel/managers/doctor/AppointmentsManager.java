/*
 * Holds the current doctor's latest appointment list and refreshes it from the server on request.
 * appointmentsChanged starts an asynchronous fetch that sends the device ID and the doctor ID. The
 * callback stores the response body in a static field, then tells every registered listener
 * whether the fetch succeeded. Screens register through addOnDataChangedListener and read the
 * cached result with getAppointmentResponse after a success callback. Logout clears the cache
 * through setAppointmentResponseNull.
 */
package com.torvarel.managers.doctor;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.torvarel.api.RestClient;
import com.torvarel.managers.app.App;
import com.torvarel.managers.app.Configurations;
import com.torvarel.managers.app.LoginManager;
import com.torvarel.model.AppointmentResponseD;
import com.torvarel.model.Doctor;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppointmentsManager {
    private static AppointmentsManager Instance;
    /**
     * Static, so the cached response is shared by every caller. It is null until the first
     * successful fetch and again after a reset.
     */
    private static AppointmentResponseD appointmentResponse;
    public static String TAG = AppointmentsManager.class.getSimpleName();
    /**
     * A plain list that allows duplicates, so a listener added twice is called twice and one
     * remove drops only one copy.
     */
    private List<AppointmentsChangedListener> dataChangedListeners;
    private final Context context;

    public static synchronized AppointmentsManager getInstance(Context context) {
        if (Instance == null) {
            Instance = new AppointmentsManager(context);
        }
        return Instance;
    }

    private AppointmentsManager(Context context) {
        this.dataChangedListeners = new ArrayList<>();
        this.context = context.getApplicationContext();
    }

    public void appointmentsChanged() {
        fetchAppointments();
    }

    public void addOnDataChangedListener(AppointmentsChangedListener listener) {
        dataChangedListeners.add(listener);
    }

    public void removeOnDataChangedListener(AppointmentsChangedListener listener) {
        dataChangedListeners.remove(listener);
    }

    private void notifyAppointmentListeners(boolean blnSuccess) {
        for (AppointmentsChangedListener listener : dataChangedListeners) {
            if (blnSuccess) {
                listener.onAppointmentResponseFetchedSuccess();
            } else {
                listener.onAppointmentResponseFetchedFailed();
            }
        }
    }

    private void fetchAppointments() {
        // Fetches only for a logged-in user whose type equals "Doctor". For anyone else, or a
        // doctor with no ID, no request is sent and no listener is called.
        if (LoginManager.getInstance(context).isUserLoggedIn() && LoginManager.getInstance(context).getLoginDetails().getUserType().equals(LoginManager.DOCTOR)) {
            Doctor currDoctor = LoginManager.getInstance(context).getLoginDetails().getDoctor();
            if (currDoctor != null && currDoctor.getDoctorID() != null) {
                JsonObject jsonObject = new JsonObject();
                // The Android ID from Configurations is sent as the device access token.
                jsonObject.addProperty("DeviceAccessToken", Configurations.getInstance(App.getContext()).getDeviceId());
                jsonObject.addProperty("DoctorID", currDoctor.getDoctorID());
                Call<AppointmentResponseD> call = RestClient.getDoctorBaseApiServiceInstance().getAppointment(jsonObject);
                call.enqueue(new Callback<AppointmentResponseD>() {
                    @Override
                    public void onResponse(Call<AppointmentResponseD> call, Response<AppointmentResponseD> response) {
                        // Listeners hear success only for a successful response with a body. HTTP
                        // errors and network failures reach them as a failure, and the earlier
                        // cached response stays.
                        if (response != null && response.isSuccessful()) {
                            // The body is stored before the null check. A successful response with
                            // no body therefore clears the cached appointments and reports
                            // failure.
                            appointmentResponse = response.body();
                            if (appointmentResponse != null) {
                                notifyAppointmentListeners(true);
                            } else {
                                notifyAppointmentListeners(false);
                                Log.d(TAG, "Appointments not fetched");
                            }
                        } else {
                            Log.d(TAG, "Appointments not fetched");
                            notifyAppointmentListeners(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<AppointmentResponseD> call, Throwable t) {
                        Log.d(TAG, String.valueOf(t.getMessage()));
                        notifyAppointmentListeners(false);
                    }
                });
            }
        }
    }

    /**
     * LoginManager calls this on logout along with the other managers' resets.
     * getAppointmentResponse then returns null until the next successful fetch.
     */
    public void setAppointmentResponseNull() {
        appointmentResponse = null;
    }

    public AppointmentResponseD getAppointmentResponse() {
        return appointmentResponse;
    }

    /**
     * Writes the shared static field, so the new value replaces the cached response for every
     * caller.
     */
    public void setAppointmentResponse(AppointmentResponseD appointmentResponse) {
        this.appointmentResponse = appointmentResponse;
    }

    /**
     * Interface used to notify whether the appointments were fetched.
     */
    public interface AppointmentsChangedListener {

        void onAppointmentResponseFetchedSuccess();

        void onAppointmentResponseFetchedFailed();
    }

}
