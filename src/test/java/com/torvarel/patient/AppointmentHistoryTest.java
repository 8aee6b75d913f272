/*
 * Drives the patient's appointment history screen under Robolectric, reusing ConsultationTest's
 * static helpers for navigation, list rows and messages. One test pays, posts a consultation
 * request straight through the REST client, then checks the history row, the details fragment and
 * how its WebView content is revealed. The other test checks the offline snackbar and then the
 * empty state. Both tests begin with openHome, which clears the cached managers and logs the
 * patient in.
 */
package com.torvarel.patient;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torvarel.AppTestBase;
import com.torvarel.R;
import com.torvarel.activity.patient.PatientHomeActivity;
import com.torvarel.api.RestClient;
import com.torvarel.fragments.patient.PatientAppointmentDetailsFragment;
import com.torvarel.fragments.patient.PatientAppointmentHistoryFragment;
import com.torvarel.fragments.patient.PatientHomeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import static com.torvarel.patient.ConsultationTest.count;
import static com.torvarel.patient.ConsultationTest.drawer;
import static com.torvarel.patient.ConsultationTest.openHome;
import static com.torvarel.patient.ConsultationTest.pay;
import static com.torvarel.patient.ConsultationTest.row;
import static com.torvarel.patient.ConsultationTest.snackbar;
import static com.torvarel.patient.ConsultationTest.string;
import static com.torvarel.patient.ConsultationTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P14: the patient's appointment history and one appointment's details. */
public class AppointmentHistoryTest extends AppTestBase {

    /**
     * Opens the history from the drawer and waits for the fragment to be on top with its progress
     * bar gone. The returned root view therefore holds a finished load, whether or not it found
     * rows.
     */
    private static View openHistory(PatientHomeActivity home) {
        drawer(home, R.id.item_appointment_history);
        waitFor(() -> top(home) instanceof PatientAppointmentHistoryFragment
                && top(home).getView().findViewById(R.id.pb_appointment_history).getVisibility() == View.GONE);
        return top(home).getView();
    }

    @Test
    public void historyListsTheRequestAndOpensItsDetails() throws Exception {
        PatientHomeActivity home = openHome();
        pay(home);
        // The request is built and sent through the patient API, skipping the symptom screens.
        // execute() blocks until the reply comes back, so the history fetch below already sees the
        // request.
        JsonObject request = new JsonObject();
        request.addProperty("Symptoms", "Cough");
        request.addProperty("Unixtimestamp", "1700000000");
        request.addProperty("PatientID", "100");
        RestClient.getPatientBaseApiServiceInstance().requestConsultationWithoutAns(request).execute();

        View history = openHistory(home);
        waitFor(() -> count(history, R.id.rv_appointment_history) == 1);
        View card = row(history, R.id.rv_appointment_history, 0);
        // A request with no doctor yet is titled "Awaiting doctor" in its row. The details text
        // starts with the same line and ends with the status, Pending.
        assertEquals("Awaiting doctor", ((TextView) card.findViewById(R.id.tv_name)).getText().toString());
        card.findViewById(R.id.cardView).performClick();
        waitFor(() -> top(home) instanceof PatientAppointmentDetailsFragment);

        View details = top(home).getView();
        String info = ((TextView) details.findViewById(R.id.tv_appointment_info)).getText().toString();
        assertTrue(info, info.startsWith("Awaiting doctor\n") && info.endsWith("\nPending"));
        assertEquals("Cough", ((TextView) details.findViewById(R.id.tv_reason_to_call)).getText().toString());
        WebView page = details.findViewById(R.id.wv_details);
        ShadowWebView shadowPage = shadowOf(page);
        // Robolectric's WebView loads nothing, so the shadow only records the URL. The pattern
        // needs an http URL ending in /appointment/<digits>.html.
        String url = shadowPage.getLastLoadedUrl();
        assertTrue(url, url.matches("http://.*/appointment/\\d+\\.html"));
        assertEquals(View.GONE, details.findViewById(R.id.sv_main).getVisibility());
        // The test fires the page-loaded callback itself, through the client the fragment
        // registered. Before the callback the scroll view stays hidden; after it the content shows
        // and the progress bar is gone.
        shadowPage.getWebViewClient().onPageFinished(page, url);
        assertEquals(View.VISIBLE, details.findViewById(R.id.sv_main).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.pb_main).getVisibility());
    }

    @Test
    public void offlineAndEmptyHistoryAreShown() throws Exception {
        PatientHomeActivity home = openHome();
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live network info is kept so it can be restored after the offline step. With null
        // set, the app sees no active network.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        openHistory(home);
        waitFor(() -> string(R.string.no_internet_connection).equals(snackbar(home)));
        shadowOf(cm).setActiveNetworkInfo(online);
        // Back returns to the home fragment, so the drawer can open the history again, now online.
        home.onBackPressed();
        waitFor(() -> top(home) instanceof PatientHomeFragment);

        View history = openHistory(home);
        // No request is made in this test, so the empty text shows. The list also never gets an
        // adapter, which count reports as -1 rather than 0.
        assertEquals(View.VISIBLE, history.findViewById(R.id.tv_empty_appointment_history).getVisibility());
        assertEquals(-1, count(history, R.id.rv_appointment_history));
    }
}
