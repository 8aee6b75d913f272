package com.torvarel.managers.patient;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.torvarel.api.RestClient;
import com.torvarel.managers.app.App;
import com.torvarel.managers.app.Configurations;
import com.torvarel.managers.app.LoginManager;
import com.torvarel.model.Patient;
import com.torvarel.model.PaymentStatus;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentStatusManager {

    public static String TAG = PaymentStatusManager.class.getSimpleName();
    private static PaymentStatusManager Instance;
    private static PaymentStatus paymentStatus;
    private final List<PaymentStatusChangedListener> dataChangedListeners = new ArrayList<>();
    private final Context context;


    private PaymentStatusManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PaymentStatusManager getInstance(Context context) {
        if (Instance == null) Instance = new PaymentStatusManager(context.getApplicationContext());
        return Instance;
    }

    public void paymentStatusChanged() {
        fetchPaymentStatus();
    }

    public void addOnDataChangedListener(PaymentStatusChangedListener listener) {
        dataChangedListeners.add(listener);
    }

    public void removeOnDataChangedListener(PaymentStatusChangedListener listener) {
        dataChangedListeners.remove(listener);
    }

    private void notifyPaymentStatusListeners(boolean blnSuccess) {
        for (PaymentStatusChangedListener listener: dataChangedListeners) {
            if (blnSuccess) {
                listener.onPaymentStatusFetchedSuccess();
            } else {
                listener.onPaymentStatusFetchedFailed();
            }
        }
    }

    /*
    Payment Status Api Call
     */
    private void fetchPaymentStatus() {
        if (LoginManager.getInstance(context).isUserLoggedIn() && LoginManager.getInstance(context).getLoginDetails().getUserType().equals("Patient")) {
            Patient currPatient = LoginManager.getInstance(context).getLoginDetails().getPatient();
            if (currPatient != null && currPatient.getPatientID() != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("deviceAccessToken", Configurations.getInstance(App.getContext()).getDeviceId());
                jsonObject.addProperty("patientId", currPatient.getPatientID());
                Call<PaymentStatus> call = RestClient.getPatientBaseApiServiceInstance().getPaymentStatus(jsonObject);
                call.enqueue(new Callback<PaymentStatus>() {
                    @Override
                    public void onResponse(Call<PaymentStatus> call, Response<PaymentStatus> response) {
                        if (response != null && response.isSuccessful()) {
                            paymentStatus = response.body();
                            notifyPaymentStatusListeners(true);
                        } else {
                            notifyPaymentStatusListeners(false);
                            Log.d(TAG, "Payment status not fetched");
                        }
                    }

                    @Override
                    public void onFailure(Call<PaymentStatus> call, Throwable t) {
                        Log.d(TAG, t.getMessage().toString());
                        notifyPaymentStatusListeners(false);
                    }
                });
            } else {
                notifyPaymentStatusListeners(false);
            }
        } else {
            notifyPaymentStatusListeners(false);
        }
    }


    public PaymentStatus getPaymentStatus() {
        return paymentStatus;
    }

     /*
    Setting the object null
     */
    public void setPaymentStatusNull()
    {
        paymentStatus = null;
    }

    public interface PaymentStatusChangedListener {
        void onPaymentStatusFetchedSuccess();
        void onPaymentStatusFetchedFailed();
    }
}
