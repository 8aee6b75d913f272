/*
 * Entry screen that waits, then routes to the patient home, the doctor home or sign-in according
 * to the stored login's user type. For a logged-in patient it fetches the unread-notification
 * count if it is missing, and it fetches the payment status. For a doctor it fetches the
 * appointments. A listener on each fetch starts SplashTask with no delay, while cached data or no
 * login starts it after two seconds. A notification bundle that carries callType is passed
 * through, and for patients it triggers a camera and microphone permission flow before home opens.
 */
package com.torvarel.activity.app;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.firebase.iid.FirebaseInstanceId;
import com.torvarel.R;
import com.torvarel.activity.doctor.DoctorHomeActivity;
import com.torvarel.activity.patient.PatientHomeActivity;
import com.torvarel.managers.app.LoginManager;
import com.torvarel.managers.doctor.AppointmentsManager;
import com.torvarel.managers.patient.NotificationUnReadCountManager;
import com.torvarel.managers.patient.PaymentStatusManager;
import com.torvarel.utils.ConnectionDetector;
import com.torvarel.utils.Constants;
import com.torvarel.utils.Helper;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity {

    public static String TAG = SplashActivity.class.getSimpleName();
    private Helper helper;
    private LinearLayout llMain;
    /**
     * Extras of the launching intent, passed on to the patient home; null when the activity was
     * started without extras.
     */
    private Bundle bundle;
    private NotificationUnReadCountManager notificationUnReadCountManager;
    private PaymentStatusManager paymentStatusManager;
    private AppointmentsManager appointmentsManager;
    /**
     * Milliseconds SplashTask sleeps before routing: 2000 when no fetch has to be awaited, 0 once
     * a fetch listener has fired.
     */
    private long lngSleepTime = 2000;
    /**
     * Set by SplashTask.onPreExecute; once true, onRestart reattaches listeners but no longer
     * starts a fetch.
     */
    private boolean blnSplashStarted;

    /**
     * Builds but does not start an intent that reopens the splash as the root of a fresh task.
     * Only a bundle containing callType has its call fields copied, each read with getString, so a
     * key that is absent becomes a null extra. A null bundle, or one without callType, yields an
     * intent with no extras.
     */
    public static Intent startInstanceWithBackStackClearedForNotification(Context context, Bundle bundle) {
        Intent intent = new Intent(context, SplashActivity.class);
        if (bundle != null && bundle.containsKey("callType")) {
            intent.putExtra("callType", bundle.getString("callType"));
            intent.putExtra("DoctorName", bundle.getString("DoctorName"));
            intent.putExtra("AppointmentID", bundle.getString("AppointmentID"));
            intent.putExtra("TokboxSession", bundle.getString("TokboxSession"));
            intent.putExtra("DoctorID", bundle.getString("DoctorID"));
            intent.putExtra("TokboxApiKey", bundle.getString("TokboxApiKey"));
            intent.putExtra("TokboxToken", bundle.getString("TokboxToken"));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        helper = new Helper(this);

        // The dialog does not halt onCreate: the login checks and splash task below still run
        // while it shows, and pressing OK finishes the activity.
        if (!ConnectionDetector.isConnectedToNet(this)) {
            new AlertDialog.Builder(this).setMessage(getString(R.string.no_internet_connection)).setTitle(getString(R.string.message)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    SplashActivity.this.finish();
                }
            }).create().show();
        }

        llMain = (LinearLayout) findViewById(R.id.ll_main);
        bundle = getIntent().getExtras();

        // The token returned here is discarded.
        FirebaseInstanceId.getInstance().getToken();

        // Short-circuit && means getLoginDetails is only called once a user is known to be logged
        // in.
        if (LoginManager.getInstance(this).isUserLoggedIn() && LoginManager.getInstance(this).getLoginDetails().getUserType().equals("Patient")) {
            notificationUnReadCountManager = NotificationUnReadCountManager.getInstance(this);
            // The unread count is fetched only when missing, and no listener here waits for it, so
            // routing does not depend on this fetch.
            if (notificationUnReadCountManager.getUnReadCount() == null) {
                notificationUnReadCountManager.notificationUnReadChanged();
            }

            paymentStatusManager = PaymentStatusManager.getInstance(this);
            // The listener is registered before any fetch is started, so the fetch's result
            // reaches it.
            paymentStatusManager.addOnDataChangedListener(paymentStatusChangedListener);
            // No cached status: fetch it and let the listener start the splash with zero delay.
            // Cached status: start the splash now with the two-second wait.
            if (paymentStatusManager.getPaymentStatus() == null) {
                paymentStatusManager.paymentStatusChanged();
            } else {
                lngSleepTime = 2000;
                new SplashTask().execute();
            }
        } else if (LoginManager.getInstance(this).isUserLoggedIn() && LoginManager.getInstance(this).getLoginDetails().getUserType().equals("Doctor")) {
            appointmentsManager = AppointmentsManager.getInstance(this);
            appointmentsManager.addOnDataChangedListener(appointmentsChangedListener);

            // Same pattern as the payment status: fetch and wait for the listener, or route after
            // two seconds from the cached response.
            if (appointmentsManager.getAppointmentResponse() == null) {
                appointmentsManager.appointmentsChanged();
            } else {
                lngSleepTime = 2000;
                new SplashTask().execute();
            }
        } else {
            // Logged out, or logged in as neither Patient nor Doctor: no data is needed, and
            // SplashTask routes to sign-in after the wait.
            lngSleepTime = 2000;
            new SplashTask().execute();

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detaching stops a fetch that finishes while the screen is stopped from starting
        // SplashTask; onRestart reattaches.
        if (paymentStatusManager != null) {
            paymentStatusManager.removeOnDataChangedListener(paymentStatusChangedListener);
        }
        if (appointmentsManager != null) {
            appointmentsManager.removeOnDataChangedListener(appointmentsChangedListener);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The listeners come back on return. A fetch that ended while stopped went unheard, so
        // unless the splash task has started, the fetch is made again.
        if (paymentStatusManager != null) {
            paymentStatusManager.addOnDataChangedListener(paymentStatusChangedListener);
            if (!blnSplashStarted) {
                paymentStatusManager.paymentStatusChanged();
            }
        }
        if (appointmentsManager != null) {
            appointmentsManager.addOnDataChangedListener(appointmentsChangedListener);
            if (!blnSplashStarted) {
                appointmentsManager.appointmentsChanged();
            }
        }
    }

    /**
     * On M and above, missing permissions with no rationale pending are requested together under
     * code 12. If one needs a rationale, a snackbar asks for that one alone. The patient home
     * opens only once both camera and microphone are granted, or once one is refused for good,
     * or always below M.
     */
    private void requestMultiplePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String strCameraPermission = android.Manifest.permission.CAMERA;
            String strRecordAudioPermission = android.Manifest.permission.RECORD_AUDIO;
            int hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int hasMicrophonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
            List<String> permissions = new ArrayList<String>();
            boolean blnShouldRequest = true;

            // A permission joins the batch only when it is missing and no rationale is pending,
            // which covers a first request as well as a refusal marked don't ask again.
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                permissions.add(strCameraPermission);
            }
            if (hasMicrophonePermission != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                permissions.add(strRecordAudioPermission);
            }
            // Example: camera never asked and microphone already granted gives a one-item request
            // for the camera alone.
            if (!permissions.isEmpty()) {
                String[] params = permissions.toArray(new String[permissions.size()]);
                ActivityCompat.requestPermissions(this, params, Constants.REQUEST_CODE_CAMERA_AND_MIC_PERMISSION);
            } else if (hasCameraPermission != PackageManager.PERMISSION_GRANTED && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                Snackbar.make(llMain, "For calling, Please enable camera permission.", Snackbar.LENGTH_INDEFINITE).setAction("Ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The answer comes back through onRequestPermissionsResult under the same
                        // code, which runs this check again for the next missing permission.
                        ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.CAMERA}, Constants.REQUEST_CODE_CAMERA_AND_MIC_PERMISSION);
                    }
                }).show();
            } else if (hasMicrophonePermission != PackageManager.PERMISSION_GRANTED && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO) && blnShouldRequest) {
                Snackbar.make(llMain, "For  calling, Please enable microphone permission.", Snackbar.LENGTH_INDEFINITE).setAction("Ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, Constants.REQUEST_CODE_CAMERA_AND_MIC_PERMISSION);
                    }
                }).show();

            } else {
                // An empty batch and neither rationale case means both permissions are granted.
                PatientHomeActivity.startInstanceWithBackStackCleared(SplashActivity.this, bundle);
            }
        } else {
            // Below M, permissions are granted at install time, so no runtime request is made.
            PatientHomeActivity.startInstanceWithBackStackCleared(SplashActivity.this, bundle);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case Constants.REQUEST_CODE_CAMERA_AND_MIC_PERMISSION: {
                // A permission refused with "don't ask again" shows no rationale and would be
                // refused again at once, so the patient home opens without it.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        PatientHomeActivity.startInstanceWithBackStackCleared(SplashActivity.this, bundle);
                        return;
                    }
                }
                // Every result is either granted or may still be asked again, so the check runs
                // again to request what is missing or to open home. An empty grantResults, as when
                // the request is interrupted, skips the loop and also lands here.
                requestMultiplePermissions();
                break;
            }
            default:
                // Request codes other than the camera-and-microphone one are left to the
                // superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /*INTERFACE IMPLEMENTATION OF PAYMENT STATUS DATA CHANGED LISTENER*/
    private PaymentStatusManager.PaymentStatusChangedListener paymentStatusChangedListener = new PaymentStatusManager.PaymentStatusChangedListener() {
        @Override
        public void onPaymentStatusFetchedSuccess() {
            // Zero delay, since the fetch has already completed and nothing more needs to be
            // awaited before routing.
            lngSleepTime = 0;
            new SplashTask().execute();
        }

        @Override
        public void onPaymentStatusFetchedFailed() {
            // A failed fetch ends the splash with a toast and opens neither a home screen nor
            // sign-in.
            helper.showToast(getString(R.string.something_went_wrong));
            SplashActivity.this.finish();
        }
    };

    /*INTERFACE IMPLEMENTATION OF APPOINTMENTS DATA CHANGED LISTENER*/
    private AppointmentsManager.AppointmentsChangedListener appointmentsChangedListener = new AppointmentsManager.AppointmentsChangedListener() {
        @Override
        public void onAppointmentResponseFetchedSuccess() {
            // As with the payment status, a finished fetch routes without the two-second wait.
            lngSleepTime = 0;
            new SplashTask().execute();
        }

        @Override
        public void onAppointmentResponseFetchedFailed() {
            // A failed appointments fetch closes the splash without routing anywhere.
            helper.showToast(getString(R.string.something_went_wrong));
            SplashActivity.this.finish();
        }
    };

    /**
     * Sleeps lngSleepTime off the main thread, then routes on the main thread in onPostExecute.
     * The delay is read only when doInBackground runs, so it uses the value set just before
     * execute.
     */
    public class SplashTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the sleep, so onRestart sees the flag from the moment
            // the task is queued.
            blnSplashStarted = true;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // If the sleep is interrupted, the stack trace is printed and routing goes ahead
                // early.
                Thread.sleep(lngSleepTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The login is read again here, so routing follows the login state at the end of
                // the wait rather than the state seen in onCreate.
                if (LoginManager.getInstance(SplashActivity.this).isUserLoggedIn() && LoginManager.getInstance(SplashActivity.this).getLoginDetails().getUserType().equals("Patient")) {
                    // A bundle with callType goes through the permission flow, which opens the
                    // patient home itself; otherwise home opens at once with the bundle, or with
                    // null when there are no extras.
                    if (bundle != null && bundle.containsKey("callType")) {
                        SplashActivity.this.requestMultiplePermissions();
                    } else if (bundle != null) {
                        PatientHomeActivity.startInstanceWithBackStackCleared(SplashActivity.this, bundle);
                    } else {
                        PatientHomeActivity.startInstanceWithBackStackCleared(SplashActivity.this, null);
                    }
                } else if (LoginManager.getInstance(SplashActivity.this).isUserLoggedIn() && LoginManager.getInstance(SplashActivity.this).getLoginDetails().getUserType().equals("Doctor")) {
                    // The doctor home is given no bundle, so notification extras go no further for
                    // doctors.
                    DoctorHomeActivity.startInstanceWithBackStackCleared(SplashActivity.this);
                } else {
                    // Also taken by a logged-in user whose type is neither Patient nor Doctor.
                    SignInSignUpActivity.startInstanceWithBackStackCleared(SplashActivity.this);
                }
            } catch (Exception ex) {
                // An exception is only printed, and the splash stays on screen with no navigation.
                ex.printStackTrace();
            }
        }
    }
}
