package com.torvarel.app;

import android.content.Intent;

import com.torvarel.AppTestBase;
import com.torvarel.activity.app.SignInSignUpActivity;
import com.torvarel.activity.app.SplashActivity;
import com.torvarel.activity.doctor.DoctorHomeActivity;
import com.torvarel.activity.patient.PatientHomeActivity;
import com.torvarel.managers.doctor.AppointmentsManager;
import com.torvarel.managers.patient.PaymentStatusManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A1: the launcher's SplashActivity routes to sign-in, patient home or doctor home. */
public class LaunchTest extends AppTestBase {

    private static String launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    @Test
    public void launchWithNobodyLoggedInOpensSignIn() {
        assertEquals(SignInSignUpActivity.class.getName(), launch());
    }

    @Test
    public void launchWithSavedPatientFetchesPaymentStatusAndOpensPatientHome() throws Exception {
        logIn("patient@example.com", "patient123");
        assertEquals(PatientHomeActivity.class.getName(), launch());
        assertEquals("unpaid", PaymentStatusManager.getInstance(RuntimeEnvironment.getApplication()).getPaymentStatus().getSubscriptionStatus());
    }

    @Test
    public void launchWithSavedDoctorFetchesAppointmentsAndOpensDoctorHome() throws Exception {
        logIn("doctor@example.com", "doctor123");
        assertEquals(DoctorHomeActivity.class.getName(), launch());
        assertNotNull(AppointmentsManager.getInstance(RuntimeEnvironment.getApplication()).getAppointmentResponse());
    }
}
