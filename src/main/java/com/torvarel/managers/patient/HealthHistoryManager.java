package com.torvarel.managers.patient;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.torvarel.api.RestClient;
import com.torvarel.managers.app.App;
import com.torvarel.managers.app.Configurations;
import com.torvarel.managers.app.LoginManager;
import com.torvarel.model.HealthHistory;
import com.torvarel.model.Patient;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HealthHistoryManager {

    public static String TAG = HealthHistoryManager.class.getSimpleName();
    private static HealthHistoryManager Instance;
    private static HealthHistory healthHistory;
    private final List<HealthHistoryChangedListener> dataChangedListeners = new ArrayList<>();
    private final Context context;


    private HealthHistoryManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized HealthHistoryManager getInstance(Context context) {
        if (Instance == null) Instance = new HealthHistoryManager(context.getApplicationContext());
        return Instance;
    }

    public void healthHistoryChanged() {
        fetchHealthHistory();
    }

    public void addOnDataChangedListener(HealthHistoryChangedListener listener) {
        dataChangedListeners.add(listener);
    }

    public void removeOnDataChangedListener(HealthHistoryChangedListener listener) {
        dataChangedListeners.remove(listener);
    }

    private void notifyHealthHistoryListeners(boolean blnSuccess) {
        for (HealthHistoryChangedListener listener: dataChangedListeners) {
            if (blnSuccess) {
                listener.onHealthHistoryFetched();
            } else {
                listener.onHealthHistoryFailed();
            }
        }
    }

    /*
    HealthHistory Api Call
     */
    private void fetchHealthHistory() {
        if (LoginManager.getInstance(context).isUserLoggedIn() && LoginManager.getInstance(context).getLoginDetails().getUserType().equals("Patient")) {
            Patient currPatient = LoginManager.getInstance(context).getLoginDetails().getPatient();
            if (currPatient != null && currPatient.getPatientID() != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("deviceAccessToken", Configurations.getInstance(App.getContext()).getDeviceId());
                jsonObject.addProperty("patientId", currPatient.getPatientID());
                Call<HealthHistory> healthHistoryCall = RestClient.getPatientBaseApiServiceInstance().getAllHealthHistory(jsonObject);
                    healthHistoryCall.enqueue(new Callback<HealthHistory>() {
                    @Override
                    public void onResponse(Call<HealthHistory> call, Response<HealthHistory> response) {
                        if (response != null && response.isSuccessful()) {
                            healthHistory = response.body();
                            notifyHealthHistoryListeners(true);
                        } else {
                            notifyHealthHistoryListeners(false);
                            Log.d(TAG, "Health History not fetched");
                        }
                    }

                    @Override
                    public void onFailure(Call<HealthHistory> call, Throwable t) {
                        Log.d(TAG, "onFailure: " + t.getMessage());
                        notifyHealthHistoryListeners(false);
                    }
                });
            }
        }
    }


    /*
    Setting the object null
     */
    public void setHealthHistoryNull()
    {
        healthHistory = null;
    }

    public HealthHistory getHealthHistory() {
        return healthHistory;
    }


    public interface HealthHistoryChangedListener {
        void onHealthHistoryFetched();
        void onHealthHistoryFailed();
    }
}
