/*
 * Drives the refill button on the patient home through three paths. An unpaid patient is sent to
 * payment and, once paid, a ticked medicine becomes a stored doctor request. Offline, empty-list
 * and nothing-ticked cases show their messages and store nothing. A send is also made whose screen
 * is destroyed before the answer, and one made with the server down. Medicines are written through
 * the app's REST client before the home opens, and outcomes are checked with doctorRequests() as
 * well as on screen, while openRefill and tickTheOneMedicine share the wait for the refill list to
 * load.
 */
package com.torvarel.patient;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.torvarel.AppTestBase;
import com.torvarel.R;
import com.torvarel.activity.patient.PatientHomeActivity;
import com.torvarel.api.RestClient;
import com.torvarel.fragments.patient.PatientHomeFragment;
import com.torvarel.fragments.patient.PatientRequestRefillFragment;
import com.torvarel.fragments.patient.PaymentInformationFragment;
import com.torvarel.model.AppointmentRequestD;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.backend.Billing;

import static android.os.Looper.getMainLooper;
import static com.torvarel.patient.ConsultationTest.alertMessage;
import static com.torvarel.patient.ConsultationTest.alertOk;
import static com.torvarel.patient.ConsultationTest.doctorRequests;
import static com.torvarel.patient.ConsultationTest.openHome;
import static com.torvarel.patient.ConsultationTest.pay;
import static com.torvarel.patient.ConsultationTest.snackbar;
import static com.torvarel.patient.ConsultationTest.string;
import static com.torvarel.patient.ConsultationTest.top;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** P13: request a refill of the patient's medicines, behind the payment gate. */
public class RefillTest extends AppTestBase {

    /** A medicine in the patient's history, added the way the add-medication screen adds it. */
    private static void addMedicine(String name, String strength) throws Exception {
        // Built as a raw JSON body and sent synchronously with execute(), so the row exists before
        // the home screen loads its list; the two-row and one-row counts the tests wait for come
        // from these calls, as the test that adds none sees an empty list.
        JsonObject m = new JsonObject();
        m.addProperty("patientId", "100");
        m.addProperty("medName", name);
        m.addProperty("DosePerDay", "2/day");
        m.addProperty("strength", strength);
        m.addProperty("unit", "mg");
        RestClient.getPatientBaseApiServiceInstance().saveMedicinesToHistory(m).execute();
    }

    private static ListView openRefill(PatientHomeActivity home) {
        home.findViewById(R.id.btn_request_a_refill).performClick();
        // The list is returned only once ll_main is visible: the offline test shows it stays GONE
        // when loading cannot start, so visibility marks a screen that got past that check.
        waitFor(() -> top(home) instanceof PatientRequestRefillFragment
                && top(home).getView().findViewById(R.id.ll_main).getVisibility() == View.VISIBLE);
        return top(home).getView().findViewById(R.id.lv_meds_for_refill);
    }

    @Test
    public void unpaidGoesToPaymentThenPaidRefillIsStored() throws Exception {
        // Ibuprofen is added second, so it is row 1 of the list, which the symptom check below
        // confirms.
        addMedicine("Amoxicillin", "500");
        addMedicine("Ibuprofen", "200");
        PatientHomeActivity home = openHome();
        // Tapped before pay(), so the payment gate must open PaymentInformationFragment with the
        // unpaid toast instead of the refill screen.
        home.findViewById(R.id.btn_request_a_refill).performClick();
        waitFor(() -> top(home) instanceof PaymentInformationFragment);
        assertEquals(string(R.string.your_payment_status_is_unpaid), ShadowToast.getTextOfLatestToast());

        pay(home);
        // Back leads home, where the refill button is tapped again now that the status is paid.
        home.onBackPressed();
        waitFor(() -> top(home) instanceof PatientHomeFragment);
        ListView meds = openRefill(home);
        waitFor(() -> meds.getAdapter() != null && meds.getAdapter().getCount() == 2);
        // Ticks row 1 (Ibuprofen) through the ListView's own item click, so the fragment's click
        // handler runs as for a real tap.
        meds.performItemClick(meds.getAdapter().getView(1, null, meds), 1, 1);
        top(home).getView().findViewById(R.id.btn_send_request).performClick();
        waitFor(() -> "Your refill request has been sent. A doctor will respond soon.".equals(alertMessage()));
        alertOk();
        waitFor(() -> top(home) instanceof PatientHomeFragment);

        // The stored request names the medicine as "Refill: " plus name and strength, so Ibuprofen
        // with 200 gives "Refill: Ibuprofen 200", and its refill flag is the string "2".
        List<AppointmentRequestD> requests = doctorRequests();
        assertEquals(1, requests.size());
        assertEquals("Refill: Ibuprofen 200", requests.get(0).getSymptoms());
        assertEquals("2", requests.get(0).getIsRefill());
    }

    @Test
    public void offlineEmptyListAndNoChoiceAreShown() throws Exception {
        PatientHomeActivity home = openHome();
        pay(home);
        // The current network info is kept so it can be put back; setting null makes the app see
        // no active connection.
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        home.findViewById(R.id.btn_request_a_refill).performClick();
        waitFor(() -> string(R.string.no_internet_connection).equals(snackbar(home)));
        assertEquals(View.GONE, top(home).getView().findViewById(R.id.ll_main).getVisibility());
        // Connectivity comes back before going home so the second visit can load the list.
        shadowOf(cm).setActiveNetworkInfo(online);
        home.onBackPressed();
        waitFor(() -> top(home) instanceof PatientHomeFragment);

        // No medicine was added in this test, so the list loads empty and only a toast says so.
        openRefill(home);
        waitFor(() -> "No medicines to refill".equals(ShadowToast.getTextOfLatestToast()));
        // Sending with nothing ticked is refused with a snackbar, and no request reaches the
        // server.
        top(home).getView().findViewById(R.id.btn_send_request).performClick();
        waitFor(() -> string(R.string.please_select_medicine).equals(snackbar(home)));
        assertEquals(0, doctorRequests().size());
    }

    /** Opens the refill screen and ticks the one medicine. */
    private static void tickTheOneMedicine(PatientHomeActivity home) {
        // Waits for exactly one row, so callers must have added a single medicine beforehand.
        ListView meds = openRefill(home);
        waitFor(() -> meds.getAdapter() != null && meds.getAdapter().getCount() == 1);
        meds.performItemClick(meds.getAdapter().getView(0, null, meds), 0, 0);
    }

    @Test
    public void answerAfterLeavingIsDroppedAndAFailedSendIsShown() throws Exception {
        addMedicine("Ibuprofen", "200");
        // The patient is marked paid directly on the server and the activity is built by hand, so
        // its controller is kept to destroy it later.
        Billing.markPaid(server, "patient@example.com");
        logIn("patient@example.com", "patient123");
        ActivityController<PatientHomeActivity> controller = Robolectric.buildActivity(PatientHomeActivity.class).setup();
        PatientHomeActivity left = controller.get();
        waitFor(() -> left.findViewById(R.id.ll_main).getVisibility() == View.VISIBLE);
        tickTheOneMedicine(left);
        top(left).getView().findViewById(R.id.btn_send_request).performClick();
        // the patient leaves (the screen is destroyed) before the server's answer is handled
        controller.pause().stop().destroy();
        // Polls up to 100 times 50 ms (about 5 s) until the request is stored, since the send
        // completes on another thread while the activity is already destroyed.
        for (int i = 0; i < 100 && doctorRequests().isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The extra 300 ms lets the answer come back; idling the main looper then runs its
        // callback against the destroyed screen, and an exception thrown there fails the test.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, doctorRequests().size());

        // the server cannot be reached: the send fails and the patient is told
        PatientHomeActivity home = openHome();
        tickTheOneMedicine(home);
        // The server goes down only after the list has loaded, so just the send fails.
        serverDown();
        top(home).getView().findViewById(R.id.btn_send_request).performClick();
        waitFor(() -> string(R.string.something_went_wrong).equals(snackbar(home)));
    }
}
