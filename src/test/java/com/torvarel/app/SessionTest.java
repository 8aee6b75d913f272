/*
 * Drives log out from the patient and doctor drawers, session expiry through the login alarm and
 * LogoutService, and the saved login across a simulated restart. Each flow logs in, opens a home
 * screen and waits for the caches that screen fills. It then checks that logout leaves the user
 * logged out with those caches null and that the sign-in screen is started. restart drops only the
 * LoginManager and Preferences instances, so they reload from storage while the other managers
 * keep theirs.
 */
package com.torvarel.app;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.torvarel.AppTestBase;
import com.torvarel.R;
import com.torvarel.activity.app.SignInSignUpActivity;
import com.torvarel.activity.doctor.DoctorHomeActivity;
import com.torvarel.activity.patient.PatientHomeActivity;
import com.torvarel.fragments.app.LoginFragment;
import com.torvarel.fragments.app.SignInSignUpBaseFragment.FragmentId;
import com.torvarel.managers.app.LoginManager;
import com.torvarel.managers.app.Preferences;
import com.torvarel.managers.doctor.AppointmentsManager;
import com.torvarel.managers.patient.HealthHistoryManager;
import com.torvarel.managers.patient.NotificationUnReadCountManager;
import com.torvarel.managers.patient.PaymentStatusManager;
import com.torvarel.service.app.LogoutService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A6 log out from the patient and doctor drawers, A7 session expiry, and the saved login they rest on. */
public class SessionTest extends AppTestBase {
    /**
     * Application context under which every manager instance is fetched.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Drops the in-memory singletons, as a new process would, so they reload from storage. */
    private static void restart() throws Exception {
        // The other managers keep their instances, so a cache that is null after logout was
        // cleared by logoutUser, not by the restart.
        for (Class<?> c : new Class<?>[]{LoginManager.class, Preferences.class}) {
            Field f = c.getDeclaredField("Instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private static String startedFrom(AppCompatActivity a) {
        Intent[] next = new Intent[1];
        // The one-slot array keeps the intent the condition polled. The call fails after waitFor's
        // ten seconds if nothing is started.
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    /** Picks the drawer's log-out item and answers Yes; returns the confirmation text. */
    private static String logOutFromDrawer(AppCompatActivity a) {
        NavigationView nav = a.findViewById(R.id.navigation_view);
        // Acts as a tap on the log-out menu item, and idling the looper lets the confirmation
        // dialog appear.
        nav.getMenu().performIdentifierAction(R.id.item_logout, 0);
        shadowOf(getMainLooper()).idle();
        // The confirmation is a support-library AlertDialog. Its message is read before Yes is
        // pressed, since the click dismisses it.
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        String text = ((TextView) confirm.findViewById(android.R.id.message)).getText().toString();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return text;
    }

    @Test
    public void patientLogsOutFromTheDrawer() throws Exception {
        logIn("patient@example.com", "patient123");
        PatientHomeActivity home = Robolectric.buildActivity(PatientHomeActivity.class).setup().get();
        // Waiting until both caches are filled means the nulls checked after logout were cleared
        // by it, not merely not loaded yet.
        waitFor(() -> PaymentStatusManager.getInstance(app).getPaymentStatus() != null
                && HealthHistoryManager.getInstance(app).getHealthHistory() != null);
        // The patient text is checked as a literal, while the doctor's is checked against its
        // string resource.
        assertEquals("Are you sure want to logout from app?", logOutFromDrawer(home));
        assertEquals(SignInSignUpActivity.class.getName(), startedFrom(home));
        assertFalse(LoginManager.getInstance(app).isUserLoggedIn());
        assertNull(PaymentStatusManager.getInstance(app).getPaymentStatus());
        assertNull(HealthHistoryManager.getInstance(app).getHealthHistory());
    }

    @Test
    public void doctorLogsOutFromTheDrawer() throws Exception {
        logIn("doctor@example.com", "doctor123");
        DoctorHomeActivity home = Robolectric.buildActivity(DoctorHomeActivity.class).setup().get();
        waitFor(() -> AppointmentsManager.getInstance(app).getAppointmentResponse() != null);
        assertEquals(app.getString(R.string.doctor_logout_confirm), logOutFromDrawer(home));
        assertEquals(SignInSignUpActivity.class.getName(), startedFrom(home));
        assertFalse(LoginManager.getInstance(app).isUserLoggedIn());
        assertNull(AppointmentsManager.getInstance(app).getAppointmentResponse());
    }

    @Test
    public void loginAlarmExpiresTheSessionAndHomeSaysSo() throws Exception {
        SignInSignUpActivity signIn = Robolectric.buildActivity(SignInSignUpActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        LoginFragment login = null;
        // Finds the sign-in home fragment by its enum name used as tag, then the LoginFragment
        // among its child fragments, so the real form is filled in.
        Fragment tabs = signIn.getSupportFragmentManager().findFragmentByTag(FragmentId.SIGN_IN_SIGN_UP_HOME_FRAGMENT.name());
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (f instanceof LoginFragment) login = (LoginFragment) f;
        }
        ((EditText) login.getView().findViewById(R.id.et_email)).setText("patient@example.com");
        ((EditText) login.getView().findViewById(R.id.et_password)).setText("patient123");
        // Taken just before the click, so the alarm set during sign-in falls between before plus
        // eight hours and now plus eight hours.
        long before = System.currentTimeMillis();
        login.getView().findViewById(R.id.btn_sign_in).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(signIn).getNextStartedActivity()) != null);
        PatientHomeActivity home = Robolectric.buildActivity(PatientHomeActivity.class, next[0]).setup().get();
        waitFor(() -> PaymentStatusManager.getInstance(app).getPaymentStatus() != null);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // 8 × 3600 × 1000 = 28,800,000 ms.
        long eightHours = 8 * 3600 * 1000L;
        assertTrue(alarm.getTriggerAtMs() >= before + eightHours && alarm.getTriggerAtMs() <= System.currentTimeMillis() + eightHours);
        // Firing the alarm sends its pending intent, which is expected to start LogoutService.
        alarms.fireAlarm(alarm);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LogoutService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run the service by itself; handleIntent runs onHandleIntent on this
        // thread.
        Robolectric.buildIntentService(LogoutService.class, service).create().handleIntent();
        // LocalBroadcastManager hands the logout broadcast over on the main looper, so idling
        // delivers it to the home screen before the checks.
        shadowOf(getMainLooper()).idle();

        assertFalse(LoginManager.getInstance(app).isUserLoggedIn());
        assertNull(PaymentStatusManager.getInstance(app).getPaymentStatus());
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(expired.isShowing());
        // The expiry dialog shows the session_expire text, and its OK button leads back to
        // sign-in.
        assertEquals(app.getString(R.string.session_expire), shadowOf(expired).getMessage().toString());
        expired.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(SignInSignUpActivity.class.getName(), startedFrom(home));
    }

    @Test
    public void savedLoginSurvivesARestartUntilLogoutClearsItAndTheCaches() throws Exception {
        logIn("patient@example.com", "patient123");
        // Fetches the unread count, so a cache is filled for logout to clear later.
        NotificationUnReadCountManager.getInstance(app).notificationUnReadChanged();
        waitFor(() -> NotificationUnReadCountManager.getInstance(app).getUnReadCount() != null);

        // New instances read the session back from storage.
        restart();
        LoginManager restored = LoginManager.getInstance(app);
        assertTrue(restored.isUserLoggedIn());
        assertEquals("Patient", restored.getLoginDetails().getUserType());
        // User type and patient ID come from the backend's login answer for this account.
        assertEquals("100", restored.getLoginDetails().getPatient().getPatientID());

        restored.logoutUser(app);
        // Logout clears the unread cache on the instance that survived the restart.
        assertNull(NotificationUnReadCountManager.getInstance(app).getUnReadCount());
        restart();
        // A second restart shows that logout also removed the saved login from storage.
        assertFalse(LoginManager.getInstance(app).isUserLoggedIn());
    }
}
