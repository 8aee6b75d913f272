/*
 * Tests the screen the doctor reaches after a call, DoctorSendToPharmacyFragment, together with
 * the prescription form it opens and the review of a past consultation. afterCall accepts one
 * request, starts the home and opens that screen through the activity's own launcher. Medicines
 * come either from the form, built by picking a suggestion and then each picker, or straight from
 * onMedicineAdd. Saving checks the review box, then the notes, then the advice. A confirmation
 * dialog then appears, and its OK returns to the home with an empty back stack. Stored results are
 * read back through details(id) and appointments(). The last two tests leave the form or close the
 * app while a reply is still pending.
 */
package com.torvarel.doctor;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.torvarel.R;
import com.torvarel.fragments.doctor.DoctorBaseFragment.FragmentId;
import com.torvarel.fragments.doctor.DoctorHomeFragment;
import com.torvarel.fragments.doctor.DoctorPastAppointmentConsultationFragment;
import com.torvarel.fragments.doctor.DoctorPastAppointmentsHomeFragment;
import com.torvarel.fragments.doctor.DoctorPatientProfileFragment;
import com.torvarel.fragments.doctor.DoctorPrescriptionFormFragment;
import com.torvarel.fragments.doctor.DoctorSendToPharmacyFragment;
import com.torvarel.model.AppointmentDetailsModelD;
import com.torvarel.model.Medicine;
import com.torvarel.model.MedicineD;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D13 and D14: reviewing a past consultation, and the prescription screens after a call. */
public class DoctorPrescriptionTest extends DoctorTestBase {

    /**
     * Builds a fixed medicine for onMedicineAdd; only the name changes between calls.
     */
    private static MedicineD medicine(String name) {
        return new MedicineD(name, "1", "Tablet", "5 mg", "Oral", "Once a day", "After food", "7 days", "0",
                "1021", "102", "1", "26");
    }

    /** The screen a finished call opens: DoctorHomeActivity's own launcher, without details or origin. */
    private DoctorSendToPharmacyFragment afterCall(String id) throws Exception {
        accept(id);
        startHome();
        // Each caller requests exactly once before this, so get(0) is the appointment just
        // accepted.
        activity.launchDoctorSendToPharmacyFragment(appointments().get(0), null, null);
        return waitTop(DoctorSendToPharmacyFragment.class);
    }

    /** A tap on the right-hand drawable of a field, where the app opens its picker. */
    private static void tapDrawable(View field) {
        // A lone ACTION_UP at x = 10000, y = 5 lands beyond the right edge of any field of normal
        // width, where the end drawable sits.
        MotionEvent up = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10000, 5, 0);
        field.dispatchTouchEvent(up);
        waitFor(() -> true);
    }

    private static void pickFirst() {
        // Chooses the first entry of the most recent alert dialog, whichever picker opened it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> true);
    }

    private int medicineRows() {
        return ((RecyclerView) view(R.id.rv_medicine)).getAdapter().getItemCount();
    }

    /**
     * After the dialog's OK the home fragment must be on top with nothing left on the back stack.
     */
    private void saveDialogOkLeadsHome(String message) {
        waitFor(() -> message.equals(dialogMessage()));
        dialogButton(YES);
        waitTop(DoctorHomeFragment.class);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void prescriptionFormAddsAMedicineThatIsSentToThePharmacy() throws Exception {
        String id = request(false);
        afterCall(id);
        // With no medicine listed yet, the send button is hidden.
        assertEquals(View.GONE, view(R.id.btn_send_to_pharmacy).getVisibility());

        click(R.id.btn_add_medicine);
        DoctorPrescriptionFormFragment form = waitTop(DoctorPrescriptionFormFragment.class);
        AutoCompleteTextView name = (AutoCompleteTextView) view(R.id.act_medicine_name);
        name.setText("Amo");
        ListAdapter suggestions = name.getAdapter();
        // Typing "Amo" must bring exactly one suggestion, Amoxicillin.
        waitFor(() -> suggestions.getCount() == 1);
        assertEquals("Amoxicillin", ((Medicine) suggestions.getItem(0)).getMedicineName());
        name.setText("Amoxicillin");
        // The suggestion's click listener is invoked directly with the first row's view, since no
        // popup is tapped. A loading dialog then shows until the medicine's details arrive.
        name.getOnItemClickListener().onItemClick(null, suggestions.getView(0, null, (android.view.ViewGroup) name.getParent()), 0, 0);
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());

        tapDrawable(view(R.id.et_strength));
        ListView strengths = ShadowDialog.getLatestDialog().findViewById(R.id.lv_strength_list);
        assertEquals(2, strengths.getAdapter().getCount());
        // Two strengths are offered, and index 1 is picked. That one choice fills the unit
        // ("Capsule"), the strength ("500 mg") and the route ("Oral").
        strengths.performItemClick(null, 1, 1);
        waitFor(() -> "Capsule".equals(text(R.id.et_unit)));
        assertEquals("500 mg", text(R.id.et_strength));
        assertEquals("Oral", text(R.id.tv_dose_route));

        for (int picker : new int[]{R.id.ib_number_of_tablet, R.id.ib_number_of_times_or_day, R.id.ib_direction, R.id.ib_duration}) {
            click(picker);
            pickFirst();
        }
        form.onOptionsItemSelected(new RoboMenuItem(R.id.item_add));
        // With the four pickers set but no refill chosen, Add is refused with a toast.
        assertEquals(activity.getString(R.string.select_refill), ShadowToast.getTextOfLatestToast());
        click(R.id.ib_refill);
        pickFirst();
        // Once a refill is picked, Add returns to the send screen with one medicine row, and the
        // send button shows.
        form.onOptionsItemSelected(new RoboMenuItem(R.id.item_add));
        waitTop(DoctorSendToPharmacyFragment.class);
        assertEquals(1, medicineRows());
        assertEquals(View.VISIBLE, view(R.id.btn_send_to_pharmacy).getVisibility());

        ((CheckBox) view(R.id.cb_review)).setChecked(true);
        ((EditText) view(R.id.et_notes)).setText("Take with food");
        tapDrawable(view(R.id.et_advice_patient));
        pickFirst();
        click(R.id.btn_send_to_pharmacy);
        saveDialogOkLeadsHome("Prescription sent to the pharmacy");

        AppointmentDetailsModelD stored = details(id);
        assertEquals("Take with food", stored.getNotes().get(0).getNote());
        // The stored medicine name begins with the name and then the chosen strength.
        assertTrue(stored.getCurrentMedications().get(0).getMedicineName().startsWith("Amoxicillin 500 mg"));
    }

    @Test
    public void prescriptionFormWantsANameChosenFromTheSuggestions() throws Exception {
        afterCall(request(false));
        click(R.id.btn_add_medicine);
        DoctorPrescriptionFormFragment form = waitTop(DoctorPrescriptionFormFragment.class);
        TextInputLayout til = (TextInputLayout) view(R.id.til_medicine_name);

        form.onOptionsItemSelected(new RoboMenuItem(R.id.item_add));
        // An empty name is refused first.
        assertEquals(activity.getString(R.string.enter_medicine_name), til.getError().toString());
        ((AutoCompleteTextView) view(R.id.act_medicine_name)).setText("Amoxicillin");
        form.onOptionsItemSelected(new RoboMenuItem(R.id.item_add));
        // A typed name that was not picked from the suggestions gets its own error, and the form
        // stays open.
        assertEquals(activity.getString(R.string.select_medicine_from_suggestion), til.getError().toString());
        assertTrue(top() instanceof DoctorPrescriptionFormFragment);
    }

    @Test
    public void removingMedicinesHidesSendWhenNoneIsLeft() throws Exception {
        afterCall(request(false));
        activity.onMedicineAdd(medicine("Amlodipine"));
        activity.onMedicineAdd(medicine("Ibuprofen"));
        waitFor(() -> true);
        RecyclerView rv = (RecyclerView) view(R.id.rv_medicine);
        clickRow(rv, R.id.iv_remove);
        // Removing a row first asks for confirmation, and YES removes it.
        assertEquals(activity.getString(R.string.confirm_delete_medicine_d), dialogMessage());
        dialogButton(YES);
        assertEquals(1, medicineRows());
        assertEquals(View.VISIBLE, view(R.id.btn_send_to_pharmacy).getVisibility());
        clickRow(rv, R.id.iv_remove);
        dialogButton(YES);
        assertEquals(0, medicineRows());
        // Removing the last medicine hides the send button again.
        assertEquals(View.GONE, view(R.id.btn_send_to_pharmacy).getVisibility());
    }

    @Test
    public void saveNotesChecksReviewNotesAndAdviceThenStoresThem() throws Exception {
        String id = request(false);
        afterCall(id);

        click(R.id.btn_save_consultation);
        // The order of checks is review box (snackbar), notes (field error), then advice (field
        // error). Each click below clears one of them.
        assertEquals(activity.getString(R.string.check_history), snackbar());
        ((CheckBox) view(R.id.cb_review)).setChecked(true);
        click(R.id.btn_save_consultation);
        assertEquals(activity.getString(R.string.enter_notes_for_patient), ((TextInputLayout) view(R.id.til_notes)).getError().toString());
        ((EditText) view(R.id.et_notes)).setText("Rest for two days");
        click(R.id.btn_save_consultation);
        assertEquals(activity.getString(R.string.select_advice_patient), ((TextInputLayout) view(R.id.til_advice_patient)).getError().toString());
        tapDrawable(view(R.id.et_advice_patient));
        pickFirst();
        click(R.id.btn_save_consultation);
        saveDialogOkLeadsHome("Consultation saved");

        assertEquals("Rest for two days", details(id).getNotes().get(0).getNote());
        // After saving, isUpcoming reads "2"; compare "1" after a skip below.
        assertEquals("2", appointments().get(0).getIsUpcoming());
    }

    @Test
    public void skipReturnsHomeAndSendsNothing() throws Exception {
        afterCall(request(false));
        // Skip comes from the options menu of the screen on top.
        top().onOptionsItemSelected(new RoboMenuItem(R.id.item_skip));
        waitTop(DoctorHomeFragment.class);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        // Skipping stores nothing, and the appointment keeps its isUpcoming value of "1".
        assertEquals("1", appointments().get(0).getIsUpcoming());
    }

    @Test
    public void reviewOfAPastConsultationShowsItsNotesLockedAndSendsWithoutThem() throws Exception {
        String id = request(false);
        accept(id);
        // The completed consultation's notes are "Drink fluids"; the profile then reached is where
        // the review starts.
        complete(id, "Drink fluids");
        startHome();
        click(R.id.btn_past_consultation);
        waitTop(DoctorPastAppointmentsHomeFragment.class);
        RecyclerView rv = tab(0, DoctorPastAppointmentConsultationFragment.class).getView().findViewById(R.id.rv_past_appointments);
        clickRow(rv, R.id.ll_item_upcoming_appointment);
        waitTop(DoctorPatientProfileFragment.class);
        waitFor(() -> view(R.id.ll_main_layout).getVisibility() == View.VISIBLE);

        click(R.id.btn_review_consultation);
        waitTop(DoctorSendToPharmacyFragment.class);
        assertEquals("Drink fluids", text(R.id.et_notes));
        // On review, the stored notes and advice are filled in and locked, the review box is
        // ticked, and only sending is offered.
        assertFalse(view(R.id.et_notes).isFocusable());
        assertEquals("Rest at home", text(R.id.et_advice_patient));
        assertTrue(((CheckBox) view(R.id.cb_review)).isChecked());
        assertEquals(View.GONE, view(R.id.btn_save_consultation).getVisibility());

        activity.onMedicineAdd(medicine("Amlodipine"));
        waitFor(() -> true);
        click(R.id.btn_send_to_pharmacy);
        saveDialogOkLeadsHome("Prescription sent to the pharmacy");
        // The medicine added during review is the one stored; the existing notes are not sent
        // again.
        assertTrue(details(id).getCurrentMedications().get(0).getMedicineName().startsWith("Amlodipine"));
    }

    /**
     * Satisfies all three save checks, using the first advice offered.
     */
    private void fillNotes() {
        ((CheckBox) view(R.id.cb_review)).setChecked(true);
        ((EditText) view(R.id.et_notes)).setText("Rest");
        tapDrawable(view(R.id.et_advice_patient));
        pickFirst();
    }

    /** Taps the button, and the app is closed before the stand-in answers. */
    private void tapAndClose(int button) throws Exception {
        // The tap and the teardown both happen while the test holds server's lock. answered() runs
        // only once the lock is released, after the activity has been destroyed.
        synchronized (server) {
            view(button).performClick();
            controller.pause().stop().destroy();
        }
        answered();
    }

    @Test
    public void suggestionsFailingAfterTheFormIsLeftAreNoCrash() throws Exception {
        afterCall(request(false));
        answered();
        click(R.id.btn_add_medicine);
        waitTop(DoctorPrescriptionFormFragment.class);
        // The suggestion lookup for "Amo" goes to a server that never answers. The form is left
        // with Back while the lookup is pending, and closing the socket at the end of the block
        // makes it fail after the form is gone.
        try (ServerSocket silent = silentServer()) {
            ((AutoCompleteTextView) view(R.id.act_medicine_name)).setText("Amo");
            activity.onBackPressed();
            waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(FragmentId.DOCTOR_PRESCRIPTION_FORM_FRAGMENT.name()) == null);
        }
        answered();
        assertTrue(top() instanceof DoctorSendToPharmacyFragment);
    }

    @Test
    public void saveOrSendAnsweredAfterTheAppIsClosedIsNoCrash() throws Exception {
        String id = request(false);
        afterCall(id);
        fillNotes();
        tapAndClose(R.id.btn_save_consultation);
        // The save still reaches the backend after the app has closed.
        assertEquals("Rest", details(id).getNotes().get(0).getNote());

        // The home is started again to reach the send screen for the same appointment, this time
        // to send a medicine.
        startHome();
        activity.launchDoctorSendToPharmacyFragment(appointments().get(0), null, null);
        waitTop(DoctorSendToPharmacyFragment.class);
        activity.onMedicineAdd(medicine("Amlodipine"));
        waitFor(() -> true);
        fillNotes();
        tapAndClose(R.id.btn_send_to_pharmacy);
        assertTrue(details(id).getCurrentMedications().get(0).getMedicineName().startsWith("Amlodipine"));
    }
}
