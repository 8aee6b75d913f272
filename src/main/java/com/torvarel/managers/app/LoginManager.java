package com.torvarel.managers.app;

import android.content.Context;

import com.google.gson.Gson;
import com.torvarel.managers.doctor.AppointmentsManager;
import com.torvarel.managers.patient.HealthHistoryManager;
import com.torvarel.managers.patient.NotificationUnReadCountManager;
import com.torvarel.managers.patient.PaymentStatusManager;
import com.torvarel.model.LoginDetails;
import com.torvarel.model.SelectedSymptom;

/**
 * Singleton that keeps the login details and selected symptom in memory and also stores them as
 * JSON in Preferences.
 */
public class LoginManager {
    public  static final String PATIENT = "Patient";
    public  static final String DOCTOR = "Doctor";
    private Preferences preferences;
    private LoginDetails loginDetails;
    private SelectedSymptom selectedSymptom;

    private static LoginManager Instance;
    public static synchronized LoginManager getInstance(Context context) {
        if (Instance == null) {
            Instance = new LoginManager(context.getApplicationContext());
        }
        return Instance;
    }


    private PaymentStatusManager paymentStatusManager;
    private NotificationUnReadCountManager notificationUnReadCountManager;
    private HealthHistoryManager healthHistoryManager;
    private AppointmentsManager appointmentsManager;

    private LoginManager(Context context){
        preferences = Preferences.getInstance(context);
        // A missing key means nobody is logged in: loginDetails stays null and isUserLoggedIn
        // returns false.
        String strLoginDetails = preferences.getString(Preferences.Key.KEY_LOGIN_DETAILS, null);
        loginDetails = strLoginDetails == null ? null : new Gson().fromJson(strLoginDetails, LoginDetails.class);
        String strSymptom = preferences.getString(Preferences.Key.KEY_SELECTED_SYMPTOM, null);
        selectedSymptom = strSymptom != null ? new Gson().fromJson(strSymptom, SelectedSymptom.class
        ) : null;
    }

    public boolean isUserLoggedIn() {
        return loginDetails != null;
    }

    public LoginDetails getLoginDetails(){
        return loginDetails;
    }
    /**
     * Sets the in-memory copy first, then persists it, so the same user is restored when the
     * process starts again.
     */
    public void saveLoginDetails(LoginDetails loginDetails) {
        this.loginDetails = loginDetails;
        preferences.putString(Preferences.Key.KEY_LOGIN_DETAILS, new Gson().toJson(loginDetails));
    }


   public SelectedSymptom getSelectedSymptom(){
       // Reads storage on every call rather than returning the field, so a removeSelectedSymptom
       // call shows up here as null.
       String strSymptom = preferences.getString(Preferences.Key.KEY_SELECTED_SYMPTOM, null);
       selectedSymptom = strSymptom != null ? new Gson().fromJson(strSymptom, SelectedSymptom.class
       ) : null;
        return selectedSymptom;
    }
    public void saveSelectedSymptom(SelectedSymptom selectedSymptom) {
        this.selectedSymptom = selectedSymptom;
        preferences.putString(Preferences.Key.KEY_SELECTED_SYMPTOM, new Gson().toJson(selectedSymptom));
    }
    public void removeSelectedSymptom(){

        // Only the stored copy is removed and the field keeps its value. getSelectedSymptom
        // rereads storage, so it still returns null afterwards.
        preferences.remove(Preferences.Key.KEY_SELECTED_SYMPTOM);
    }




    /*
    * Saving push token
    * */
    public void saveGcmToken(String strToken) {
        preferences.putString(Preferences.Key.KEY_GCM_TOKEN, strToken);
    }

    /*
   * Fetching push token
   * */
    public String getGcmToken() {
        // Empty string when no token has been saved.
        String strToken = preferences.getString(Preferences.Key.KEY_GCM_TOKEN, "");
        return strToken;
    }



    /**
     * Stores email id of the logged user.
     *
     * @param strUserEmailId Email id of the logged user.
     */
    public void saveUserEmailId(String strUserEmailId) {
        preferences.putString(Preferences.Key.KEY_USER_EMAIL_ID, strUserEmailId);
    }

    /**
     * Gets email id of the logged in user.
     * Empty if no user logged in.
     *
     * @return the email id of the logged in user.
     */
    public String getUserEmailId() {
        String strUserMailId = preferences.getString(Preferences.Key.KEY_USER_EMAIL_ID, "");
        return strUserMailId;
    }

    /**
     * Stores email id of the device
     *
     * @param strDeviceEmailId Email id of the device
     */
    public void saveDeviceEmailId(String strDeviceEmailId) {
        preferences.putString(Preferences.Key.KEY_DEVICE_EMAIL_ID, strDeviceEmailId);
    }

    /**
     * Returns email id of the device
     *
     * @return email id of the device
     */
    public String getDeviceEmailId() {
        String strDeviceMailId = preferences.getString(Preferences.Key.KEY_DEVICE_EMAIL_ID, "");
        return strDeviceMailId;
    }

    /**
     * Stores phone number of the device
     *
     * @param strDevicePhoneNumber Phone number of the device
     */
    public void saveDevicePhoneNumber(String strDevicePhoneNumber) {
        preferences.putString(Preferences.Key.KEY_DEVICE_PHONE_NUMBER, strDevicePhoneNumber);
    }

    /**
     * Returns phone number of the device
     *
     * @return phone number of the device
     */
    public String getDevicePhoneNumber() {
        String strDevicePhoneNumber = preferences.getString(Preferences.Key.KEY_DEVICE_PHONE_NUMBER, "");
        return strDevicePhoneNumber;
    }

    /**
     * Stores app launch count of the device
     *
     * @param intAppLaunchCount app launch count of the device
     */
    public void saveAppLaunchCount(int intAppLaunchCount) {
        preferences.putInt(Preferences.Key.KEY_APP_LAUNCH_COUNT, intAppLaunchCount);
    }

    /**
     * Returns app launch count of the device
     *
     * @return app launch count of the device
     */
    public int getAppLaunchCount() {
        // Returns 0 until a count has been saved.
        int intApplaunchCount = preferences.getInt(Preferences.Key.KEY_APP_LAUNCH_COUNT, 0);
        return intApplaunchCount;
    }

    /**
     * Does nothing when nobody is logged in. This clears the login and symptom, then the data
     * cached by other managers, so the next user starts empty. The push token, email ids, phone
     * number and launch count are kept.
     */
    public void logoutUser(Context ctx){
        if(loginDetails != null) {
            loginDetails = null;
            preferences.remove(Preferences.Key.KEY_LOGIN_DETAILS);
            preferences.remove(Preferences.Key.KEY_SELECTED_SYMPTOM);
            // The other managers are fetched here with ctx rather than in the constructor, so
            // these fields are set only after a first logout.
            paymentStatusManager = PaymentStatusManager.getInstance(ctx);
            paymentStatusManager.setPaymentStatusNull();
            healthHistoryManager = HealthHistoryManager.getInstance(ctx);
            healthHistoryManager.setHealthHistoryNull();
            notificationUnReadCountManager = NotificationUnReadCountManager.getInstance(ctx);
            notificationUnReadCountManager.setUnReadCountNull();
            appointmentsManager = AppointmentsManager.getInstance(ctx);
            appointmentsManager.setAppointmentResponseNull();
        }

    }
}
