/*
 * Robolectric tests that drive DoctorHomeActivity to a patient's profile, either from the first
 * row of the All Requests tab or from the first upcoming consultation, and check what it shows and
 * where its actions lead. Each test first puts data on the server through the patient or doctor
 * API calls: a request from patient 100 via request(), and sometimes history, documents or a
 * profile change. Only then does it open the screen, because the profile reads that data when it
 * loads. The activity, its controller and helpers such as top(), view(), click() and tab() come
 * from DoctorTestBase. The checks are made on views, dialogs, snackbars, started intents and later
 * server reads.
 */
package com.torvarel.doctor;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torvarel.R;
import com.torvarel.api.RestClient;
import com.torvarel.fragments.doctor.DoctorNotificationAcceptedRequestsFragment;
import com.torvarel.fragments.doctor.DoctorNotificationAllRequestsFragment;
import com.torvarel.fragments.doctor.DoctorNotificationHomeFragment;
import com.torvarel.fragments.doctor.DoctorPatientDocumentFragment;
import com.torvarel.fragments.doctor.DoctorPatientHabitHistoryFragment;
import com.torvarel.fragments.doctor.DoctorPatientMedicalHistoryFragment;
import com.torvarel.fragments.doctor.DoctorPatientProfileFragment;
import com.torvarel.fragments.doctor.DoctorSendToPharmacyFragment;
import com.torvarel.fragments.doctor.DoctorSymptomDetailFragment;
import com.torvarel.fragments.doctor.DoctorUpcomingAppointmentConsultationFragment;
import com.torvarel.fragments.doctor.DoctorUpcomingAppointmentsHomeFragment;
import com.torvarel.model.AppointmentRequestD;
import com.torvarel.model.HabitHistory;
import com.torvarel.model.MedicalHistory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.lang.reflect.Field;
import java.util.Base64;
import java.util.Calendar;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D5-D10 and D12: the patient profile a doctor opens from a list, what it leads to and its actions. */
public class DoctorProfileTest extends DoctorTestBase {

    /** Home, bell, "All Requests" tab, first row: the profile with accept / decline, loaded. */
    private DoctorPatientProfileFragment openFromRequests() throws Exception {
        startHome();
        // The bell opens the notification screen; its tab 0 is the All Requests list, where the
        // newest request is row 0.
        activity.findViewById(R.id.img_notification).performClick();
        waitTop(DoctorNotificationHomeFragment.class);
        // tab() selects the tab, then waits until the child fragment of that type has a view, so
        // findViewById does not run on a null view.
        RecyclerView rv = tab(0, DoctorNotificationAllRequestsFragment.class).getView().findViewById(R.id.rv_past_appointments);
        // clickRow measures and lays out the list before tapping, since Robolectric never draws it
        // and the list would have no child views.
        clickRow(rv, R.id.ll_item_open_appointment);
        // Returns only once the profile has shown its main layout, which the tests take as the
        // sign that the appointment details have arrived.
        return loaded();
    }

    /** Home, upcoming, "Consultation" tab, first row: the profile with the call buttons. */
    private DoctorPatientProfileFragment openFromUpcoming() throws Exception {
        startHome();
        // Upcoming tab 0 lists accepted consultations, so the caller must have accepted the
        // request before calling this.
        click(R.id.btn_upcoming_appointments);
        waitTop(DoctorUpcomingAppointmentsHomeFragment.class);
        RecyclerView rv = tab(0, DoctorUpcomingAppointmentConsultationFragment.class).getView().findViewById(R.id.rv_upcoming_appointments);
        clickRow(rv, R.id.ll_item_upcoming_appointment);
        return loaded();
    }

    private DoctorPatientProfileFragment loaded() {
        DoctorPatientProfileFragment profile = waitTop(DoctorPatientProfileFragment.class);
        // A fragment on top is not enough: its fields stay empty until ll_main_layout turns
        // visible.
        waitFor(() -> view(R.id.ll_main_layout).getVisibility() == View.VISIBLE);
        return profile;
    }

    private void up() {
        // Calls the home item handler on the top fragment directly, since Robolectric has no real
        // action bar to tap.
        top().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        waitFor(() -> true);
    }

    /** Accept, the first time slot, OK, and yes to the question. */
    private void acceptWithTheFirstSlot() {
        click(R.id.btn_accept);
        Dialog slots = ShadowDialog.getLatestDialog();
        ListView lv = slots.findViewById(R.id.lv_time_slots);
        // performItemClick needs a row view, so one is built from the adapter for position 0 and
        // passed in with id 0.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        slots.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> true);
        // YES answers the confirmation the accept flow asks after OK, the are_you_sure_accept
        // dialog.
        dialogButton(YES);
    }

    @Test
    public void profileShowsThePatientAndItsCardsAndClearsTheUnreadCount() throws Exception {
        // Allergies and surgery are saved for patient 100 before the request exists, so the
        // profile cards find them when the profile loads; both skip flags are false.
        JsonObject history = new JsonObject();
        history.addProperty("patientId", "100");
        history.addProperty("allergiesDetails", "Penicillin");
        history.addProperty("surgeryDetails", "Appendectomy");
        history.addProperty("isSurgicalSkip", false);
        history.addProperty("isallergiesSkip", false);
        RestClient.getPatientBaseApiServiceInstance().saveAllergiesAndSurgeries(history).execute();
        // request(false) sends the symptoms as the text "Fever,Cough".
        request(false);
        openFromRequests();

        String info = text(R.id.tv_profile_info);
        assertTrue(info, info.startsWith("Jamie Lee\n"));
        // Only the " years" suffix is checked, because the exact age changes with the test date.
        assertTrue(info, info.contains("Female") && info.contains("5550100100") && info.contains("62701") && info.contains(" years"));
        assertEquals(View.VISIBLE, view(R.id.btn_layout).getVisibility());

        click(R.id.cv_symptoms);
        ViewGroup symptoms = (ViewGroup) view(R.id.ll_symptom_name);
        // One child for each name in "Fever,Cough", kept in that order, so child 1 is Cough.
        assertEquals(2, symptoms.getChildCount());
        assertEquals("Cough", ((TextView) symptoms.getChildAt(1).findViewById(R.id.tv_symptom_name)).getText().toString());
        click(R.id.cv_past_surgical_procedure);
        assertEquals("Appendectomy", text(R.id.tv_past_surgical_procedure));
        click(R.id.cv_medication_food);
        assertEquals("Penicillin", text(R.id.tv_medication_food));
        click(R.id.cv_past_consultation_history);
        // No consultation has been completed for this patient, so the card gives a snackbar
        // instead of opening a list.
        assertEquals("Past consultation history not available.", snackbar());
        click(R.id.cv_document);
        // No document was uploaded in this test, hence the not-available snackbar.
        assertEquals(activity.getString(R.string.medical_document_history_not_available), snackbar());

        // Opening a request resets the doctor's unread count on the server.
        waitFor(() -> {
            // The lambda cannot throw IOException, so a failed call becomes an AssertionError and
            // stops the test instead of being polled again.
            try {
                JsonObject doctor = new JsonObject();
                doctor.addProperty("DoctorID", "1");
                return "0".equals(RestClient.getDoctorBaseApiServiceInstance().getAppointment(doctor).execute().body().getUnReadCount());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void symptomDetailShowsThePatientsAnswers() throws Exception {
        // request(true) sends one answer, "2-3 days", for symptom 1 and question 11.
        request(true);
        openFromRequests();
        click(R.id.cv_symptoms);
        ((ViewGroup) view(R.id.ll_symptom_name)).getChildAt(0).findViewById(R.id.ib_symptom_detail).performClick();
        waitTop(DoctorSymptomDetailFragment.class);
        // The detail screen titles itself with the symptom's name.
        assertEquals("Fever", activity.getSupportActionBar().getTitle().toString());
        RecyclerView rv = (RecyclerView) view(R.id.rv_symptom_detail);
        // clickRow is used here for its layout step, so rv.getChildAt(0) below returns a real row.
        clickRow(rv, R.id.tv_question);
        assertEquals("How long have you had the fever?", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_question)).getText().toString());
        assertEquals("2-3 days", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_answer)).getText().toString());
    }

    @Test
    public void medicalAndHabitHistoryShowWhatThePatientSaved() throws Exception {
        Gson gson = new Gson();
        // Gson leaves every field not in the JSON at its default, so only asthma and smoking are
        // set; arthritis and drinking stay unset and should show as no.
        RestClient.getPatientBaseApiServiceInstance().savePastMedicalHistory(
                gson.fromJson("{\"patientId\":\"100\",\"asthma\":true}", MedicalHistory.class)).execute();
        RestClient.getPatientBaseApiServiceInstance().saveHabitHistory(
                gson.fromJson("{\"patientId\":\"100\",\"isSmoke\":true}", HabitHistory.class)).execute();
        request(false);
        openFromRequests();

        click(R.id.cv_medical_history);
        click(R.id.tv_medical_history);
        waitTop(DoctorPatientMedicalHistoryFragment.class);
        assertTrue(((RadioButton) view(R.id.rb_asthma_yes)).isChecked());
        assertTrue(((RadioButton) view(R.id.rb_arthritis_no)).isChecked());
        // After going back, the habit link is tapped without expanding the card again, so the
        // profile must keep the card open.
        up();
        waitTop(DoctorPatientProfileFragment.class);
        click(R.id.tv_habit_history);
        waitTop(DoctorPatientHabitHistoryFragment.class);
        assertTrue(((RadioButton) view(R.id.rb_do_you_smoke_yes)).isChecked());
        assertTrue(((RadioButton) view(R.id.rb_do_you_drink_no)).isChecked());
    }

    @Test
    public void documentShowsThePatientsUpload() throws Exception {
        // These bytes are sent as the image content of the file part.
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        MediaType textType = MediaType.parse("text/plain");
        // uploadDoc takes, in order, the patient's device token, patient id 100, the file part
        // named "file", and the MIME type as text.
        RestClient.getPatientBaseApiServiceInstance().uploadDoc(RequestBody.create(textType, "patient-device"),
                RequestBody.create(textType, "100"),
                MultipartBody.Part.createFormData("file", "scan.png", RequestBody.create(MediaType.parse("image/png"), png)),
                RequestBody.create(textType, "image/png")).execute();
        request(false);
        openFromRequests();

        click(R.id.cv_document);
        waitTop(DoctorPatientDocumentFragment.class);
        // The progress bar going away is the sign that the download has finished; after that the
        // empty text must be hidden and the image set.
        waitFor(() -> view(R.id.pb_iv_doc).getVisibility() == View.GONE);
        assertEquals(View.GONE, view(R.id.tv_empty_iv_doc).getVisibility());
        assertNotNull(((android.widget.ImageView) view(R.id.iv_document)).getDrawable());
    }

    @Test
    public void acceptWithATimeSlotMovesTheRequestToAccepted() throws Exception {
        String id = request(false);
        openFromRequests();

        click(R.id.btn_accept);
        Dialog slots = ShadowDialog.getLatestDialog();
        // OK with no slot chosen must only show a snackbar and leave the slot dialog open, so the
        // same dialog is used again below.
        slots.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> true);
        assertEquals(activity.getString(R.string.select_a_time_slot_first), snackbar());
        ListView lv = slots.findViewById(R.id.lv_time_slots);
        // Slot 2 is chosen; the server must later record it as "10:00 AM".
        lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
        slots.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> true);
        assertEquals(activity.getString(R.string.are_you_sure_accept), dialogMessage());
        dialogButton(YES);
        // The result dialog appears only after the server answers; its YES takes the doctor back
        // to the notifications.
        waitFor(() -> dialogMessage().startsWith("Appointment accepted"));
        dialogButton(YES);

        waitTop(DoctorNotificationHomeFragment.class);
        // Tab 1 holds the accepted requests; the test waits for exactly one row before checking
        // the server list.
        RecyclerView rv = tab(1, DoctorNotificationAcceptedRequestsFragment.class).getView().findViewById(R.id.rv_past_appointments);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        AppointmentRequestD accepted = appointments().get(0);
        assertEquals(id, accepted.getAppointmentId());
        assertEquals("10:00 AM", accepted.getConsultationTime());
    }

    @Test
    public void acceptOfARequestTakenMeanwhileShowsTheServersMessage() throws Exception {
        String id = request(false);
        openFromRequests();
        // The request is taken through the API before the doctor taps accept on the profile, so
        // the server refuses the later accept.
        accept(id);

        acceptWithTheFirstSlot();
        waitFor(() -> "This request is no longer open".equals(dialogMessage()));
        // On a refusal the profile stays on top instead of going back to the notifications.
        assertTrue(top() instanceof DoctorPatientProfileFragment);
    }

    @Test
    public void declineRemovesTheRequest() throws Exception {
        request(false);
        openFromRequests();

        // Decline has a single confirmation and no slot dialog, unlike accept.
        click(R.id.btn_decline);
        assertEquals(activity.getString(R.string.are_you_sure_decline), dialogMessage());
        dialogButton(YES);
        waitFor(() -> "Appointment declined".equals(dialogMessage()));
        dialogButton(YES);
        waitTop(DoctorNotificationHomeFragment.class);
        JsonObject doctor = new JsonObject();
        doctor.addProperty("DoctorID", "1");
        // The server list is checked before the screen, then the empty view of the All Requests
        // tab must appear.
        assertTrue(RestClient.getDoctorBaseApiServiceInstance().getDoctorAllRequest(doctor).execute().body().getAppointments().isEmpty());
        View empty = tab(0, DoctorNotificationAllRequestsFragment.class).getView().findViewById(R.id.tv_empty_past_appointment);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void offlineAcceptAndDeclineSendNothing() throws Exception {
        request(false);
        openFromRequests();
        // A null active network makes the app's connectivity check fail for both actions below.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        click(R.id.btn_decline);
        dialogButton(YES);
        assertEquals(activity.getString(R.string.no_internet_connection), snackbar());
        acceptWithTheFirstSlot();
        assertEquals(activity.getString(R.string.no_internet_connection), snackbar());

        JsonObject doctor = new JsonObject();
        doctor.addProperty("DoctorID", "1");
        // The request is still open on the server, so neither action sent anything.
        assertEquals(1, RestClient.getDoctorBaseApiServiceInstance().getDoctorAllRequest(doctor).execute().body().getAppointments().size());
        assertTrue(top() instanceof DoctorPatientProfileFragment);
    }

    @Test
    public void phoneCallDialsOnceGrantedThenOpensPrescriptionOnlyOnce() throws Exception {
        // Accepting through the API moves the request into the upcoming list, where the profile
        // shows call buttons instead of accept and decline.
        accept(request(false));
        openFromUpcoming();
        assertEquals(View.VISIBLE, view(R.id.btn_call_layout).getVisibility());

        click(R.id.btn_phone_call);
        ShadowActivity shadow = shadowOf(activity);
        // Without the permission, the tap only asks for CALL_PHONE; the only activity started is
        // the permission request, and no call intent follows yet.
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());
        assertNull(shadow.getNextStartedActivity());
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // 0 is PackageManager.PERMISSION_GRANTED, delivered after the grant so the app's own check
        // also passes.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        waitFor(() -> true);
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // The number dialed is the patient's phone shown in the profile info.
        assertEquals("tel:5550100100", dial.getDataString());

        // The dialer takes over, the call goes off hook and ends, the doctor comes back.
        phoneCallEnds();
        // Once the call has ended, the send-to-pharmacy screen opens.
        waitTop(DoctorSendToPharmacyFragment.class);

        // Back on the profile later, it stays there.
        up();
        waitTop(DoctorPatientProfileFragment.class);
        // A second stop and resume after that call must not open the pharmacy screen again.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> true);
        assertTrue(top() instanceof DoctorPatientProfileFragment);
    }

    @Test
    public void cancerLocationTypedInTheMedicalHistoryIsKept() throws Exception {
        RestClient.getPatientBaseApiServiceInstance().savePastMedicalHistory(new Gson().fromJson(
                "{\"patientId\":\"100\",\"cancer\":true,\"cancerTxt\":\"Skin\"}", MedicalHistory.class)).execute();
        request(false);
        openFromRequests();
        click(R.id.cv_medical_history);
        click(R.id.tv_medical_history);
        waitTop(DoctorPatientMedicalHistoryFragment.class);
        ((EditText) view(R.id.et_cancer_location)).setText("Lung");
        up();
        waitTop(DoctorPatientProfileFragment.class);
        click(R.id.tv_medical_history);
        waitTop(DoctorPatientMedicalHistoryFragment.class);
        assertEquals("Lung", text(R.id.et_cancer_location));
    }

    @Test
    public void ageOfAPatientBornOverEightyYearsAgoIsFromTheRightCentury() throws Exception {
        JsonObject profile = new JsonObject();
        profile.addProperty("PatientID", "100");
        // A birthday on the first of the year makes the year difference equal the age on any test
        // date.
        profile.addProperty("DateOfBirth", "01/01/1930");
        RestClient.getLoginApiServiceInstance().updateProfile(profile).execute();
        request(false);
        openFromRequests();
        String age = "Age : " + (Calendar.getInstance().get(Calendar.YEAR) - 1930) + " years";
        assertTrue(text(R.id.tv_profile_info), text(R.id.tv_profile_info).contains(age));
    }

    @Test
    public void afterThePhoneCallAnUnrelatedCallOpensNothingAndTheClosedProfileStopsListening() throws Exception {
        accept(request(false));
        openFromUpcoming();
        // Granting in advance makes the tap dial at once, with no permission round.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(R.id.btn_phone_call);
        TelephonyManager telephony = phoneCallEnds();
        waitTop(DoctorSendToPharmacyFragment.class);
        up();
        waitTop(DoctorPatientProfileFragment.class);

        // Later a patient rings in; the doctor answers and hangs up.
        controller.pause().stop();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        controller.restart().start().resume();
        waitFor(() -> true);
        assertTrue(top() instanceof DoctorPatientProfileFragment);

        up();
        waitTop(DoctorUpcomingAppointmentsHomeFragment.class);
        // Reads the private map of phone-state listeners that Robolectric's shadow keeps; empty
        // means the profile unregistered its listener once it was left.
        Field f = ShadowTelephonyManager.class.getDeclaredField("phoneStateRegistrations");
        f.setAccessible(true);
        assertTrue(((Map<?, ?>) f.get(shadowOf(telephony))).isEmpty());
    }

    /** The dialer takes over, the call goes off hook and ends, and the doctor comes back. */
    private TelephonyManager phoneCallEnds() {
        // The activity is paused and stopped first, as when the dialer comes to the front, then
        // the call goes off hook and back to idle while it is in the background.
        controller.pause().stop();
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        controller.restart().start().resume();
        // The manager is returned so the caller can drive more call states on the same shadow.
        return telephony;
    }
}
