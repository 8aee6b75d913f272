package com.torvarel.managers.patient;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.torvarel.api.RestClient;
import com.torvarel.managers.app.App;
import com.torvarel.managers.app.Configurations;
import com.torvarel.managers.app.LoginManager;
import com.torvarel.model.Patient;
import com.torvarel.model.UnReadCount;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationUnReadCountManager {
    public static String TAG = NotificationUnReadCountManager.class.getSimpleName();
    private static NotificationUnReadCountManager Instance;
    private static UnReadCount unReadCount;
    private final List<NotificationUnReadCountChangedListener> dataChangedListeners = new ArrayList<>();
    private final Context context;

    private NotificationUnReadCountManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized NotificationUnReadCountManager getInstance(Context context) {
        if (Instance == null)
            Instance = new NotificationUnReadCountManager(context.getApplicationContext());
        return Instance;
    }

    public void notificationUnReadChanged() {
        fetchNotificationUnReadCount();
    }

    public void addOnDataChangedListener(NotificationUnReadCountChangedListener listener) {
        dataChangedListeners.add(listener);
    }

    public void removeOnDataChangedListener(NotificationUnReadCountChangedListener listener) {
        dataChangedListeners.remove(listener);
    }

    private void notifyNotificationCountListeners(boolean blnSuccess) {
        for (NotificationUnReadCountChangedListener listener: dataChangedListeners) {
            if (blnSuccess) {
                listener.onNotificationCountSuccess();
            } else {
                listener.onNotificationCountFailed();
            }
        }
    }

    /*
    Getting Notification UnReadCount Api call
     */
    private void fetchNotificationUnReadCount() {
        if (LoginManager.getInstance(context).isUserLoggedIn() && LoginManager.getInstance(context).getLoginDetails().getUserType().equals("Patient")) {
            Patient currPatient = LoginManager.getInstance(context).getLoginDetails().getPatient();
            if (currPatient != null && currPatient.getPatientID() != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("DeviceAccessToken", Configurations.getInstance(App.getContext()).getDeviceId());
                jsonObject.addProperty("PatientID", currPatient.getPatientID());
                Call<UnReadCount> call = RestClient.getPatientBaseApiServiceInstance().getAllPatientUnReadCount(jsonObject);
                call.enqueue(new Callback<UnReadCount>() {
                    @Override
                    public void onResponse(Call<UnReadCount> call, Response<UnReadCount> response) {
                        if (response != null && response.isSuccessful()) {
                            unReadCount = response.body();
                            if (unReadCount != null) {
                                notifyNotificationCountListeners(true);
                            } else {
                                notifyNotificationCountListeners(false);
                            }
                        } else {
                            notifyNotificationCountListeners(false);
                            Log.d(TAG, "Patient notification un read count not fetched");
                        }
                    }

                    @Override
                    public void onFailure(Call<UnReadCount> call, Throwable t) {
                        Log.d(TAG, String.valueOf(t.getMessage()));
                        notifyNotificationCountListeners(false);
                    }
           });
            }
        }
    }


    public UnReadCount getUnReadCount() {
        return unReadCount;
    }

    public static void setUnReadCount(UnReadCount UnreadCount) {
        unReadCount = UnreadCount;
    }
     /*
  Setting the object null
    */
    public void setUnReadCountNull()
    {
        unReadCount = null;
    }
    public interface NotificationUnReadCountChangedListener {
        void onNotificationCountSuccess();
        void onNotificationCountFailed();
    }
}
