/*
 * Tests the patient home's set-up checklist note, its navigation drawer, and the gate that routes
 * the consultation and refill buttons by the patient's profile and payment state. openHome builds
 * the activity and waits until the progress bar has given way to the main layout. note reads the
 * checklist text only while its card is visible, and tap returns the tag of whichever fragment is
 * in the container after a button press. The home and app fields are shared by these helpers, so
 * openHome must run before note or tap.
 */
package com.torvarel.patient;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.torvarel.AppTestBase;
import com.torvarel.R;
import com.torvarel.activity.patient.PatientHomeActivity;
import com.torvarel.api.RestClient;
import com.torvarel.fragments.patient.PatientBaseFragment.FragmentId;
import com.torvarel.model.Patient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.backend.Billing;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P1: the patient home's set-up checklist, drawer, and the payment gate on its two buttons. */
public class PatientHomeTest extends AppTestBase {
    /**
     * Used to read the string resources that toasts are compared against.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openHome and replaced on each call, so the helpers act on the latest activity.
     */
    private PatientHomeActivity home;

    /** Opens the home as after log-in and waits until the payment status has revealed it. */
    private void openHome() {
        home = Robolectric.buildActivity(PatientHomeActivity.class).setup().get();
        waitFor(() -> home.findViewById(R.id.ll_main).getVisibility() == View.VISIBLE
                && home.findViewById(R.id.pb_main).getVisibility() == View.GONE);
    }

    private String note() {
        View card = home.findViewById(R.id.cv_note);
        // Returns null when the note card is hidden, which lets a test assert that the checklist
        // is absent.
        return card.getVisibility() == View.VISIBLE ? ((TextView) home.findViewById(R.id.tv_note)).getText().toString() : null;
    }

    /** Taps a home button and returns the tag of the screen it opened. */
    private String tap(int button) {
        Fragment homeFragment = home.getSupportFragmentManager().findFragmentByTag(FragmentId.PATIENT_HOME_FRAGMENT.name());
        // An earlier tap may have left another screen on top; popping it first brings the home
        // buttons back before this click.
        if (!homeFragment.isResumed()) {
            home.getSupportFragmentManager().popBackStackImmediate();
            // let the popped screen's exit animation end, as the user would
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        home.findViewById(button).performClick();
        shadowOf(getMainLooper()).idle();
        // Fragment tags are FragmentId names, so callers compare them against FragmentId.name().
        return home.getSupportFragmentManager().findFragmentById(R.id.container).getTag();
    }

    @Test
    public void homeShowsTheChecklistOpensTheDrawerAndSendsUnpaidRequestsToPayment() throws Exception {
        logIn("patient@example.com", "patient123");
        openHome();
        // For this unpaid patient, only the payment step is left in the checklist.
        assertEquals("1. Payment Information", note());

        home.findViewById(R.id.btn_nav_drawer).performClick();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The drawer slides on draw passes, which Robolectric does not make: run its scroll steps.
        for (int i = 0; i < 50 && !drawer.isDrawerOpen(Gravity.START); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        assertEquals("patient@example.com", ((TextView) home.findViewById(R.id.tv_patient_email_header)).getText().toString());
        // Back closes the open drawer before the note and buttons are used.
        home.onBackPressed();

        home.findViewById(R.id.btn_close_note).performClick();
        // Two seconds lets the note's close animation finish before its visibility is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, home.findViewById(R.id.cv_note).getVisibility());

        // Unpaid: both buttons lead to payment information, and the consultation tap also shows
        // the unpaid toast.
        assertEquals(FragmentId.PAYMENT_INFORMATION_FRAGMENT.name(), tap(R.id.btn_request_for_consultation));
        assertEquals(app.getString(R.string.your_payment_status_is_unpaid), ShadowToast.getTextOfLatestToast());
        assertEquals(FragmentId.PAYMENT_INFORMATION_FRAGMENT.name(), tap(R.id.btn_request_a_refill));
    }

    @Test
    public void gateSendsANewPatientToNameAndAddressAndLetsAPaidOneThrough() throws Exception {
        // A newly registered patient has empty first and last names, so all three checklist steps
        // show and the gate stops first at name and address.
        Patient fresh = new Patient("", "", "fresh@example.com", "5550000000", "fresh123", 1);
        assertNotNull(RestClient.getLoginApiServiceInstance().emailRegistration(fresh).execute().body().getPatient());
        logIn("fresh@example.com", "fresh123");
        openHome();
        assertEquals("1. Name And Address\n2. Pharmacy Details\n3. Payment Information", note());
        assertEquals(FragmentId.PATIENT_NAME_AND_ADDRESS_FRAGMENT.name(), tap(R.id.btn_request_for_consultation));
        assertEquals("First save the name and address information, before request a consultation.", ShadowToast.getTextOfLatestToast());
        home.finish();

        // The second account needs a fresh app state before it logs in, so nothing from the first
        // patient carries over.
        freshApp();
        Billing.markPaid(server, "patient@example.com");
        logIn("patient@example.com", "patient123");
        openHome();
        // Once paid, the checklist card is hidden and both buttons open their own screens.
        assertEquals(null, note());
        assertEquals(FragmentId.PATIENT_SYMPTOM_FRAGMENT.name(), tap(R.id.btn_request_for_consultation));
        assertEquals(FragmentId.PATIENT_REQUEST_REFILL_FRAGMENT.name(), tap(R.id.btn_request_a_refill));
    }
}
