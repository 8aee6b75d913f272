/*
 * Exercises the consultation flow end to end: the payment gate, the symptom list and each
 * symptom's questions, sending the request, and what the doctor's API then returns. The
 * package-private static helpers at the top are shared with the other patient tests. openHome must
 * run first in each test, because it clears manager caches, logs in and starts the activity that
 * the other helpers read through its fragment container. Views are found by id inside the top
 * fragment, and each asynchronous step is followed by a waitFor on the state it should produce.
 */
package com.torvarel.patient;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torvarel.AppTestBase;
import com.torvarel.R;
import com.torvarel.activity.patient.PatientHomeActivity;
import com.torvarel.api.RestClient;
import com.torvarel.fragments.patient.PatientHomeFragment;
import com.torvarel.fragments.patient.PatientSymptomFragment;
import com.torvarel.fragments.patient.PatientSymptomQuestionsFragment;
import com.torvarel.fragments.patient.PaymentInformationFragment;
import com.torvarel.managers.app.Configurations;
import com.torvarel.managers.app.LoginManager;
import com.torvarel.managers.patient.HealthHistoryManager;
import com.torvarel.managers.patient.NotificationUnReadCountManager;
import com.torvarel.managers.patient.PaymentStatusManager;
import com.torvarel.model.AppointmentRequestD;
import com.torvarel.model.QuestionD;
import com.torvarel.model.SelectedSymptom;
import com.torvarel.model.SymptomD;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import stub.backend.Billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P12: symptoms, their questions and the consultation request, behind the payment gate. */
public class ConsultationTest extends AppTestBase {

    // ---- shared by the patient test classes of this folder

    /** The seeded patient logged in, PatientHomeActivity started as after a restart, its status loaded. */
    static PatientHomeActivity openHome() throws IOException {
        Context ctx = RuntimeEnvironment.getApplication();
        // the managers keep their caches in static fields, which outlive the previous test
        PaymentStatusManager.getInstance(ctx).setPaymentStatusNull();
        NotificationUnReadCountManager.getInstance(ctx).setUnReadCountNull();
        HealthHistoryManager.getInstance(ctx).setHealthHistoryNull();
        // All three resets come before the login and the activity build, so nothing the new
        // activity finds in those managers was left by an earlier test.
        logIn("patient@example.com", "patient123");
        // setup() takes the activity through create, start and resume and makes it visible, as a
        // fresh launch would. The wait then lasts until ll_main is present and VISIBLE.
        PatientHomeActivity home = Robolectric.buildActivity(PatientHomeActivity.class).setup().get();
        waitFor(() -> home.findViewById(R.id.ll_main) != null && home.findViewById(R.id.ll_main).getVisibility() == View.VISIBLE);
        return home;
    }

    /**
     * Returns the fragment currently in R.id.container, or null while none is attached. Tests
     * compare it with instanceof to learn which screen is showing.
     */
    static Fragment top(PatientHomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Selects a drawer item by calling the activity's listener directly with the menu item found
     * by id, without opening the drawer. The id must exist in the navigation menu, or a null item
     * is passed.
     */
    static void drawer(PatientHomeActivity home, int itemId) {
        NavigationView nav = home.findViewById(R.id.navigation_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(itemId));
    }

    /**
     * Delegates to the base class's snackbarText for the given activity.
     */
    static String snackbar(PatientHomeActivity home) {
        return snackbarText(home);
    }

    /**
     * Returns the latest alert's message, or null when no alert was shown or it has been
     * dismissed. A wait that compares a constant with equals therefore passes only while the
     * dialog is open.
     */
    static String alertMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /**
     * Presses the positive button of the latest alert. A dialog must have been shown before this
     * call, because a null latest dialog would throw.
     */
    static void alertOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * A RecyclerView binds holders only for positions that are laid out. The helper therefore
     * scrolls first and waits until the holder for that adapter position exists before returning
     * its item view.
     */
    static View row(View parent, int recyclerId, int position) {
        RecyclerView rv = parent.findViewById(recyclerId);
        rv.scrollToPosition(position);
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * -1 stands for no adapter set at all, which keeps it apart from an adapter with zero items.
     */
    static int count(View parent, int recyclerId) {
        RecyclerView.Adapter a = ((RecyclerView) parent.findViewById(recyclerId)).getAdapter();
        return a == null ? -1 : a.getItemCount();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The seeded doctor's open requests, read the way the doctor's request tab reads them. */
    static List<AppointmentRequestD> doctorRequests() throws IOException {
        // Builds the body the doctor's tab sends: the device id from Configurations and the doctor
        // ID from a doctor login. execute() runs the call synchronously, and body() is the parsed
        // reply.
        JsonObject q = new JsonObject();
        q.addProperty("DeviceAccessToken", Configurations.getInstance(RuntimeEnvironment.getApplication()).getDeviceId());
        q.addProperty("DoctorID", logIn("doctor@example.com", "doctor123").getDoctor().getDoctorID());
        return RestClient.getDoctorBaseApiServiceInstance().getDoctorAllRequest(q).execute().body().getAppointments();
    }

    /** Paid through the stand-in, then the app's own status refetch (as the payment screen does). */
    static void pay(PatientHomeActivity home) {
        // The backend marks the account paid first, then the manager is told to refetch. The wait
        // needs the cached subscription status to read "paid", so later steps do not meet the
        // payment gate.
        Billing.markPaid(server, "patient@example.com");
        PaymentStatusManager.getInstance(home).paymentStatusChanged();
        waitFor(() -> "paid".equals(PaymentStatusManager.getInstance(home).getPaymentStatus().getSubscriptionStatus()));
    }

    // ---- P12

    private PatientSymptomFragment openSymptoms(PatientHomeActivity home) {
        // Waits for both the symptom fragment and at least one symptom row, since the list fills
        // after the fragment appears.
        home.findViewById(R.id.btn_request_for_consultation).performClick();
        waitFor(() -> top(home) instanceof PatientSymptomFragment && count(top(home).getView(), R.id.rv_all_symptom) > 0);
        return (PatientSymptomFragment) top(home);
    }

    /** Taps a symptom, answers its three questions (spinner, radio, text), adds it. */
    private void pickFever(PatientHomeActivity home, View symptoms) {
        // Row 0 is the symptom the later asserts know as Fever, and its questions fragment has
        // exactly three rows.
        row(symptoms, R.id.rv_all_symptom, 0).performClick();
        waitFor(() -> top(home) instanceof PatientSymptomQuestionsFragment && count(top(home).getView(), R.id.rv_symptom_questions) == 3);
        PatientSymptomQuestionsFragment questions = (PatientSymptomQuestionsFragment) top(home);
        View q = questions.getView();
        ((Spinner) row(q, R.id.rv_symptom_questions, 0).findViewById(R.id.spin_ans)).setSelection(2);
        // The test expects spinner position 2 to reach the doctor as "2-3 days". The condition of
        // this wait holds at once.
        waitFor(() -> true);
        ViewGroup radios = row(q, R.id.rv_symptom_questions, 1).findViewById(R.id.fl_rb);
        // The first radio child is chosen; the doctor's side later sees this answer as "Yes".
        radios.getChildAt(0).performClick();
        ((EditText) row(q, R.id.rv_symptom_questions, 2).findViewById(R.id.et_ans)).setText("Since yesterday");
        // Triggers the add action the way the toolbar item would, through the fragment's own menu
        // handler.
        questions.onOptionsItemSelected(new RoboMenuItem(R.id.item_add));
        // Either no fragment or the symptom fragment is accepted while the navigation back
        // settles. The next wait then needs exactly one selected symptom.
        waitFor(() -> top(home) == null || top(home) instanceof PatientSymptomFragment);
        waitFor(() -> count(top(home).getView(), R.id.rv_selected_symptoms) == 1);
    }

    @Test
    public void unpaidGoesToPaymentThenPaidRequestWithAnswersReachesDoctor() throws Exception {
        PatientHomeActivity home = openHome();
        // Before payment, the request button leads to the payment screen with an unpaid toast
        // instead of to the symptoms.
        home.findViewById(R.id.btn_request_for_consultation).performClick();
        waitFor(() -> top(home) instanceof PaymentInformationFragment);
        assertEquals(string(R.string.your_payment_status_is_unpaid), ShadowToast.getTextOfLatestToast());

        pay(home);
        home.onBackPressed();
        waitFor(() -> top(home) instanceof PatientHomeFragment);
        View symptoms = openSymptoms(home).getView();
        // Four symptoms start on the list. Picking one moves it to the selected list and leaves 3.
        assertEquals(4, count(symptoms, R.id.rv_all_symptom));
        pickFever(home, symptoms);
        assertEquals("Fever", ((TextView) row(symptoms, R.id.rv_selected_symptoms, 0).findViewById(R.id.tv_symptom)).getText().toString());
        assertEquals(3, count(symptoms, R.id.rv_all_symptom));

        // Send is followed by the confirmation alert. Pressing OK returns home and clears the
        // stored selection, which the null from LoginManager shows.
        symptoms.findViewById(R.id.btn_send_request).performClick();
        waitFor(() -> "Your consultation request has been sent. A doctor will respond soon.".equals(alertMessage()));
        alertOk();
        waitFor(() -> top(home) instanceof PatientHomeFragment);
        assertEquals(null, LoginManager.getInstance(home).getSelectedSymptom());

        List<AppointmentRequestD> requests = doctorRequests();
        assertEquals(1, requests.size());
        assertEquals("Fever", requests.get(0).getSymptoms());
        // The appointment id from the doctor's list fetches the full details, and their first
        // symptom carries the answers sent.
        JsonObject q = new JsonObject();
        q.addProperty("AppointmentId", requests.get(0).getAppointmentId());
        SymptomD sent = RestClient.getDoctorBaseApiServiceInstance().getAppointmentDetails(q).execute().body().getSymptoms().get(0);
        List<String> answers = new ArrayList<>();
        for (QuestionD a : sent.getQuestions()) {
            answers.add(a.getAnswer());
        }
        assertEquals(3, answers.size());
        // Order is not checked, only that the spinner, radio and text answers all arrived.
        assertTrue(answers.toString(), answers.containsAll(java.util.Arrays.asList("2-3 days", "Yes", "Since yesterday")));
    }

    @Test
    public void storedSelectionWithoutAnswersIsSentByName() throws Exception {
        PatientHomeActivity home = openHome();
        pay(home);
        // a selection kept from an earlier session, its symptoms carrying no answers
        LoginManager.getInstance(home).saveSelectedSymptom(new Gson().fromJson(
                "{\"symptoms\":[{\"SymptomID\":\"2\",\"SymptomName\":\"Cough\"},{\"SymptomID\":\"3\",\"SymptomName\":\"Headache\"}]}",
                SelectedSymptom.class));
        // With two of the four symptoms already stored, opening the screen shows them as selected
        // and leaves 2 on the full list.
        View symptoms = openSymptoms(home).getView();
        waitFor(() -> count(symptoms, R.id.rv_selected_symptoms) == 2);
        assertEquals(2, count(symptoms, R.id.rv_all_symptom));
        assertEquals(View.VISIBLE, symptoms.findViewById(R.id.cv_selected_symptom).getVisibility());

        symptoms.findViewById(R.id.btn_send_request).performClick();
        waitFor(() -> "Your consultation request has been sent. A doctor will respond soon.".equals(alertMessage()));
        alertOk();
        waitFor(() -> top(home) instanceof PatientHomeFragment);
        // Symptoms with no answers are still sent, as their names joined by a comma in the order
        // they were stored.
        assertEquals("Cough,Headache", doctorRequests().get(0).getSymptoms());
        assertEquals(null, LoginManager.getInstance(home).getSelectedSymptom());
    }

    @Test
    public void deletingASelectedSymptomAfterTheListShrankPutsItBack() throws Exception {
        PatientHomeActivity home = openHome();
        pay(home);
        View symptoms = openSymptoms(home).getView();
        // pick the last symptom, then the new last one: the first was tapped at a position the list no longer has
        for (int pick = 3; pick >= 2; pick--) {
            // pick 3 is the last row of four. After it is moved, pick 2 is the last row of the
            // remaining three.
            row(symptoms, R.id.rv_all_symptom, pick).performClick();
            waitFor(() -> top(home) instanceof PatientSymptomQuestionsFragment && count(top(home).getView(), R.id.rv_symptom_questions) > 0);
            PatientSymptomQuestionsFragment questions = (PatientSymptomQuestionsFragment) top(home);
            // The two symptoms have different questions: the first is answered with its second
            // radio, the second with the text field in its second row.
            if (pick == 3) {
                ((ViewGroup) row(questions.getView(), R.id.rv_symptom_questions, 0).findViewById(R.id.fl_rb)).getChildAt(1).performClick();
            } else {
                ((EditText) row(questions.getView(), R.id.rv_symptom_questions, 1).findViewById(R.id.et_ans)).setText("Left side");
            }
            questions.onOptionsItemSelected(new RoboMenuItem(R.id.item_add));
            // The selected count after each pass is 4 - 3 = 1, then 4 - 2 = 2.
            int selected = 4 - pick;
            waitFor(() -> top(home) instanceof PatientSymptomFragment && count(symptoms, R.id.rv_selected_symptoms) == selected);
        }
        assertEquals(2, count(symptoms, R.id.rv_all_symptom));

        row(symptoms, R.id.rv_selected_symptoms, 0).findViewById(R.id.i_btn_delete).performClick(); // Sore throat, tapped at 3
        // The deleted symptom was tapped at position 3, but the full list now has only two rows.
        // The test therefore expects it back at index 2, the end of the list, with one symptom
        // left both on screen and in the stored selection.
        waitFor(() -> count(symptoms, R.id.rv_all_symptom) == 3);
        assertEquals("Sore throat", ((TextView) row(symptoms, R.id.rv_all_symptom, 2).findViewById(R.id.tv_symptom)).getText().toString());
        assertEquals(1, count(symptoms, R.id.rv_selected_symptoms));
        assertEquals(1, LoginManager.getInstance(home).getSelectedSymptom().getSymptoms().size());
    }

    @Test
    public void refusalsAndFailuresAreShown() throws Exception {
        PatientHomeActivity home = openHome();
        pay(home);
        View symptoms = openSymptoms(home).getView();

        // nothing selected
        symptoms.findViewById(R.id.btn_send_request).performClick();
        waitFor(() -> string(R.string.please_select_any_symptom).equals(snackbar(home)));

        // no answer given
        row(symptoms, R.id.rv_all_symptom, 0).performClick();
        waitFor(() -> top(home) instanceof PatientSymptomQuestionsFragment && count(top(home).getView(), R.id.rv_symptom_questions) == 3);
        // Adding with no answer is refused with an alert. After OK, Back leaves the questions
        // without adding anything, and pickFever then adds the symptom properly.
        top(home).onOptionsItemSelected(new RoboMenuItem(R.id.item_add));
        waitFor(() -> string(R.string.please_answer_at_least_one_question).equals(alertMessage()));
        alertOk();
        home.onBackPressed();
        waitFor(() -> top(home) instanceof PatientSymptomFragment);
        pickFever(home, symptoms);

        // offline
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live network info is kept so the connection can be restored after the offline send.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        symptoms.findViewById(R.id.btn_send_request).performClick();
        waitFor(() -> string(R.string.no_internet_connection).equals(snackbar(home)));
        shadowOf(cm).setActiveNetworkInfo(online);

        // the server refuses: the subscription ran out after the screen opened
        server.reset();
        // The refusal comes back as an alert with the server's text. The app stays on the symptom
        // screen with the one selected symptom still stored, unlike after a successful send.
        symptoms.findViewById(R.id.btn_send_request).performClick();
        waitFor(() -> "Please complete your subscription payment first".equals(alertMessage()));
        assertTrue(top(home) instanceof PatientSymptomFragment);
        assertEquals(1, LoginManager.getInstance(home).getSelectedSymptom().getSymptoms().size());
    }
}
