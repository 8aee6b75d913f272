/*
 * Launches SplashActivity from the fresh state the base class sets up and checks which activity it
 * starts next. Tests that need a saved session log in against the backend first; others stop the
 * backend or hold its lock to steer timing. launch and next idle the main looper until an activity
 * start is recorded. The asserts then read that intent or the managers' caches.
 */
package com.torvarel.app;

import android.content.Intent;
import android.os.Bundle;

import com.torvarel.AppTestBase;
import com.torvarel.R;
import com.torvarel.activity.app.SignInSignUpActivity;
import com.torvarel.activity.app.SplashActivity;
import com.torvarel.activity.doctor.DoctorHomeActivity;
import com.torvarel.activity.patient.PatientHomeActivity;
import com.torvarel.managers.doctor.AppointmentsManager;
import com.torvarel.managers.patient.PaymentStatusManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A1: the launcher's SplashActivity routes to sign-in, patient home or doctor home. */
public class LaunchTest extends AppTestBase {

    /**
     * Fully sets up the splash and returns the class name of the activity it opens.
     */
    private static String launch() {
        return next(Robolectric.buildActivity(SplashActivity.class).setup().get()).getComponent().getClassName();
    }

    private static Intent next(SplashActivity splash) {
        ShadowActivity shadow = shadowOf(splash);
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda keep the intent it polled. waitFor fails the test if
        // no start is recorded within ten seconds.
        waitFor(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void launchWithNobodyLoggedInOpensSignIn() {
        // There is no logIn call here, so no session is saved for the splash to find.
        assertEquals(SignInSignUpActivity.class.getName(), launch());
    }

    @Test
    public void launchWithSavedPatientFetchesPaymentStatusAndOpensPatientHome() throws Exception {
        logIn("patient@example.com", "patient123");
        // After the start, the payment status is cached, and "unpaid" is the value the backend
        // returns for this patient.
        assertEquals(PatientHomeActivity.class.getName(), launch());
        assertEquals("unpaid", PaymentStatusManager.getInstance(RuntimeEnvironment.getApplication()).getPaymentStatus().getSubscriptionStatus());
    }

    @Test
    public void launchWithSavedDoctorFetchesAppointmentsAndOpensDoctorHome() throws Exception {
        logIn("doctor@example.com", "doctor123");
        assertEquals(DoctorHomeActivity.class.getName(), launch());
        assertNotNull(AppointmentsManager.getInstance(RuntimeEnvironment.getApplication()).getAppointmentResponse());
    }

    @Test
    public void callNoticeWithCameraAndMicRefusedForGoodStillOpensPatientHome() throws Exception {
        logIn("patient@example.com", "patient123");
        Bundle call = new Bundle();
        // Seven keys set to "1" make the bundle look like a call notice. Only callType is checked
        // on the home intent afterwards.
        for (String key : new String[]{"callType", "DoctorName", "AppointmentID", "TokboxSession", "DoctorID", "TokboxApiKey", "TokboxToken"}) call.putString(key, "1");
        Intent tapped = SplashActivity.startInstanceWithBackStackClearedForNotification(RuntimeEnvironment.getApplication(), call);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tapped).setup().get();
        // The splash asks for the permissions before moving on, so the test waits for that
        // request.
        waitFor(() -> shadowOf(splash).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // "Don't ask again": the system refuses at once and asks for no rationale.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        Intent home = next(splash);
        assertEquals(PatientHomeActivity.class.getName(), home.getComponent().getClassName());
        // The call extras are passed on to patient home.
        assertEquals("1", home.getStringExtra("callType"));
    }

    @Test
    public void patientWhoLeavesWhileTheStatusIsFetchedGetsPatientHomeOnReturn() throws Exception {
        logIn("patient@example.com", "patient123");
        ActivityController<SplashActivity> splash;
        synchronized (server) { // the stand-in answers under its own lock: the status comes after the user left
            splash = Robolectric.buildActivity(SplashActivity.class).setup();
            splash.pause().stop();
        }
        // Waits for the status to be cached while the splash is stopped. The start is then checked
        // only after restart and resume.
        waitFor(() -> PaymentStatusManager.getInstance(RuntimeEnvironment.getApplication()).getPaymentStatus() != null);
        splash.restart().resume();
        assertEquals(PatientHomeActivity.class.getName(), next(splash.get()).getComponent().getClassName());
    }

    @Test
    public void doctorLaunchWithTheServerDownSaysSoAndCloses() throws Exception {
        logIn("doctor@example.com", "doctor123");
        // Logging in first saves a doctor session. Stopping the backend afterwards makes the
        // splash's fetch on the doctor route fail.
        serverDown();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash finishes itself, and the latest toast carries the error text.
        waitFor(splash::isFinishing);
        assertEquals(splash.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
    }
}
