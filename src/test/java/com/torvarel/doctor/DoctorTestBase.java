package com.torvarel.doctor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torvarel.AppTestBase;
import com.torvarel.R;
import com.torvarel.activity.doctor.DoctorHomeActivity;
import com.torvarel.api.RestClient;
import com.torvarel.model.AppointmentDetailsModelD;
import com.torvarel.model.AppointmentRequestD;

import com.torvarel.fragments.doctor.DoctorNotificationHomeFragment;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.List;

import stub.backend.Billing;

import static org.junit.Assert.assertNotNull;

/**
 * The doctor side as a doctor meets it: requests made by the seeded patient (PatientID 100) through
 * the app's own calls, the seeded doctor (DoctorID 1) logged in, DoctorHomeActivity started and
 * driven through its own screens.
 */
abstract class DoctorTestBase extends AppTestBase {
    ActivityController<DoctorHomeActivity> controller;
    DoctorHomeActivity activity;

    /** The accepted-requests reload flag is static: cleared as on a fresh start. */
    @Before
    public void freshDoctorState() {
        DoctorNotificationHomeFragment.blnState = false;
    }

    /** The patient asks for a consultation (body as PatientSymptomFragment sends it); returns its id. */
    static String request(boolean withAnswers) throws IOException {
        Billing.markPaid(server, "100");
        JsonObject body = new JsonObject();
        body.addProperty("PatientID", "100");
        body.addProperty("DeviceAccessToken", "patient-device");
        if (withAnswers) {
            body.addProperty("patientId", "100");
            body.addProperty("unixTimeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            JsonObject answer = new JsonObject();
            answer.addProperty("questionId", "11");
            answer.addProperty("answer", "2-3 days");
            JsonArray answers = new JsonArray();
            answers.add(answer);
            JsonObject symptom = new JsonObject();
            symptom.addProperty("symptomId", "1");
            symptom.add("answers", answers);
            JsonArray symptoms = new JsonArray();
            symptoms.add(symptom);
            body.add("symptoms", symptoms);
            RestClient.getPatientBaseApiServiceInstance().requestConsultationWithAns(body).execute();
        } else {
            body.addProperty("Symptoms", "Fever,Cough");
            body.addProperty("Unixtimestamp", String.valueOf(System.currentTimeMillis() / 1000));
            RestClient.getPatientBaseApiServiceInstance().requestConsultationWithoutAns(body).execute();
        }
        return newestRequest();
    }

    /** The patient asks for a refill of one medicine (body as PatientRequestRefillFragment sends it). */
    static String requestRefill() throws IOException {
        Billing.markPaid(server, "100");
        JsonObject body = new JsonObject();
        body.addProperty("deviceAccessToken", "patient-device");
        body.addProperty("patientId", "100");
        JsonObject medicine = new JsonObject();
        medicine.addProperty("medicinename", "Metformin");
        medicine.addProperty("strength", "500 mg");
        JsonArray medicines = new JsonArray();
        medicines.add(medicine);
        body.add("medicines", medicines);
        RestClient.getPatientBaseApiServiceInstance().requestRefill(body).execute();
        return newestRequest();
    }

    private static String newestRequest() throws IOException {
        JsonObject doctor = new JsonObject();
        doctor.addProperty("DoctorID", "1");
        return RestClient.getDoctorBaseApiServiceInstance().getDoctorAllRequest(doctor).execute().body()
                .getAppointments().get(0).getAppointmentId();
    }

    /** Another doctor's way of taking a request: the accept call the profile screen sends. */
    static JsonObject accept(String appointmentId) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("DoctorID", "1");
        body.addProperty("PatientId", "100");
        body.addProperty("AppointmentId", appointmentId);
        body.addProperty("TimeSlots", "09:00 AM");
        return RestClient.getDoctorBaseApiServiceInstance().acceptAppointmentRequest(body).execute().body();
    }

    /** Ends an accepted consultation with notes, as the send-to-pharmacy screen's save does. */
    static void complete(String appointmentId, String note) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("DoctorID", "1");
        body.addProperty("PatientID", "100");
        body.addProperty("AppointmentID", appointmentId);
        body.addProperty("Note", note);
        body.addProperty("SelectEmergency", "Rest at home");
        body.addProperty("HistorySymptoms", true);
        body.add("Medicines", new JsonArray());
        RestClient.getDoctorBaseApiServiceInstance().sendMedToPharmacy(body).execute();
    }

    /** The details of an appointment as the profile screen reads them. */
    static AppointmentDetailsModelD details(String appointmentId) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("PatientId", "100");
        body.addProperty("DoctorID", "1");
        body.addProperty("AppointmentId", appointmentId);
        return RestClient.getDoctorBaseApiServiceInstance().getAppointmentDetails(body).execute().body();
    }

    /** The doctor's accepted and past appointments as the home screen's manager fetches them. */
    static List<AppointmentRequestD> appointments() throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("DoctorID", "1");
        return RestClient.getDoctorBaseApiServiceInstance().getAppointment(body).execute().body().getAppointments();
    }

    /** Logs the doctor in and opens the home screen once its appointments are loaded. */
    void startHome() throws IOException {
        logIn("doctor@example.com", "doctor123");
        controller = Robolectric.buildActivity(DoctorHomeActivity.class).setup();
        activity = controller.get();
        waitFor(() -> view(R.id.pb_main).getVisibility() == View.GONE);
    }

    Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    <T extends Fragment> T waitTop(Class<T> type) {
        waitFor(() -> type.isInstance(top()) && top().getView() != null);
        return type.cast(top());
    }

    View view(int id) {
        return top().getView().findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    void click(int id) {
        assertNotNull(view(id));
        view(id).performClick();
        waitFor(() -> true);
    }

    /** Selects a tab of the screen on top and returns that tab's fragment once its view exists. */
    <T extends Fragment> T tab(int index, Class<T> type) {
        ((TabLayout) view(R.id.tab_layout)).getTabAt(index).select();
        Fragment[] found = new Fragment[1];
        waitFor(() -> {
            for (Fragment f : top().getChildFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** Waits for the list to show rows, lays it out (Robolectric draws nothing) and returns row 0. */
    static View firstRow(RecyclerView rv) {
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.getChildAt(0);
    }

    /** Taps the view with this id in row 0 of the list. */
    static void clickRow(RecyclerView rv, int rowViewId) {
        firstRow(rv).findViewById(rowViewId).performClick();
        waitFor(() -> true);
    }

    /** Text of the newest snackbar on screen, or null. */
    String snackbar() {
        return snackbarText(activity);
    }

    /** Presses a button of the newest dialog (android or support AlertDialog). */
    static void dialogButton(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) d).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(which).performClick();
        }
        waitFor(() -> true);
    }

    static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    static final int YES = DialogInterface.BUTTON_POSITIVE;
}
