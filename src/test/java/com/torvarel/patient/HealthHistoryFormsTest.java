/*
 * Runs the patient's health-history forms under Robolectric through ProfileTest's helpers, which
 * hold the started activity in home and act on the current fragment's views. Most tests open a
 * form from the drawer, fill it and save it. They then wait until HealthHistoryManager's cached
 * HealthHistory, read through history(), shows the saved values, so each check covers the save and
 * the refetch. Other tests cover validation messages, offline saves, a document upload through a
 * simulated picker result, and replies that arrive after the screen was left. For those,
 * listeners() reads the manager's private listener list by reflection.
 */
package com.torvarel.patient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.torvarel.R;
import com.torvarel.api.RestClient;
import com.torvarel.fragments.patient.PatientAddMedicationFragment;
import com.torvarel.fragments.patient.PatientAllergiesSurgicalHistoryFragment;
import com.torvarel.fragments.patient.PatientMedicalDocumentHistoryFragment;
import com.torvarel.fragments.patient.PatientMedicalHistoryFragment;
import com.torvarel.fragments.patient.PatientMedicationsFragment;
import com.torvarel.fragments.patient.PatientPersonalHabitsFragment;
import com.torvarel.managers.patient.HealthHistoryManager;
import com.torvarel.model.HealthHistory;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P7–P11: the health-history screens opened from the patient drawer, saved against the stand-in. */
public class HealthHistoryFormsTest extends ProfileTest {

    /**
     * Reads the manager's cached copy, not the server, so asserts on it pass only once a refetch
     * has stored the new values.
     */
    private HealthHistory history() {
        return HealthHistoryManager.getInstance(home).getHealthHistory();
    }

    @Test
    public void medicationIsAddedFromSuggestionsAndDeleted() throws Exception {
        openHome();
        drawer(R.id.item_add_medication, PatientMedicationsFragment.class);
        RecyclerView meds = view(R.id.rv_medicine_history);
        waitFor(() -> meds.getAdapter() != null);
        // The list may already hold medications, so the new one is expected at index before, after
        // all of them.
        int before = meds.getAdapter().getItemCount();
        click(R.id.btn_add_medication);
        screen(PatientAddMedicationFragment.class);

        AutoCompleteTextView name = view(R.id.act_medicine_name);
        // Typing a prefix fills the autocomplete adapter with matching medicines, and the first
        // suggestion is expected to be Amoxicillin.
        name.setText("Amo");
        waitFor(() -> name.getAdapter().getCount() > 0);
        // A tap on a suggestion: the field takes the row's name, then the item listener runs.
        View row = name.getAdapter().getView(0, null, (android.view.ViewGroup) name.getParent());
        String picked = ((android.widget.TextView) row.findViewById(R.id.tv_medicine_name)).getText().toString();
        assertEquals("Amoxicillin", picked);
        // Sets the text the way a tap would, then calls the item listener with a null parent and
        // id 0. Only the row view and position 0 are supplied.
        name.setText(picked);
        name.getOnItemClickListener().onItemClick(null, row, 0, 0);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the strengths have arrived
        click(R.id.iv_strength);
        // Strength row 1 is 500 mg, and choosing it fills the unit field with Capsule.
        pick(R.id.lv_strength_list, 1);
        assertEquals("500 mg", text(R.id.et_strength));
        waitFor(() -> text(R.id.et_unit).equals("Capsule"));
        click(R.id.iv_dosage_per_day);
        pick(R.id.lv_medicine_dosage, 1);
        // menu invokes the toolbar action. A successful add shows a toast and leads back to the
        // list.
        menu(R.id.item_add);
        waitFor(() -> "Medication added".equals(ShadowToast.getTextOfLatestToast()));

        screen(PatientMedicationsFragment.class);
        RecyclerView shown = view(R.id.rv_medicine_history);
        waitFor(() -> shown.getAdapter() != null && shown.getAdapter().getItemCount() == before + 1);
        // idle() runs pending work so the new row is laid out before its holder is read. Without
        // it the holder would be null.
        idle();
        View added = shown.findViewHolderForAdapterPosition(before).itemView;
        assertTrue(((android.widget.TextView) added.findViewById(R.id.tv_medicine_name)).getText().toString().contains("Amoxicillin"));

        // Deleting asks for confirmation. After OK a second dialog reports the deletion, and the
        // cached history returns to the starting size once it is refetched.
        added.findViewById(R.id.iv_remove).performClick();
        assertEquals(home.getString(R.string.confirm_delete_medicine), dialogMessage());
        dialogOk();
        assertEquals("Medication deleted", dialogMessage());
        waitFor(() -> history().getMedicineHistory().size() == before);
    }

    @Test
    public void addMedicationChecksNameAndStrength() throws Exception {
        openHome();
        drawer(R.id.item_add_medication, PatientMedicationsFragment.class);
        click(R.id.btn_add_medication);
        screen(PatientAddMedicationFragment.class);
        // A strength lookup with an empty name is refused with a snackbar, and saving puts the
        // name error on the field's layout. With an unknown name, the lookup reports no strengths
        // and saving flags the empty strength.
        click(R.id.iv_strength);
        assertEquals(home.getString(R.string.enter_medicine_name), snackbar());
        menu(R.id.item_add);
        assertEquals(home.getString(R.string.enter_medicine_name), error(R.id.til_medicine_name));
        type(R.id.act_medicine_name, "Zzzzz");
        click(R.id.iv_strength);
        assertEquals(home.getString(R.string.strength_not_available), snackbar());
        menu(R.id.item_add);
        assertEquals(home.getString(R.string.enter_strength), error(R.id.til_strength));
    }

    @Test
    public void pastMedicalHistoryIsSaved() throws Exception {
        openHome();
        drawer(R.id.item_past_medical_history, PatientMedicalHistoryFragment.class);
        waitFor(() -> view(R.id.sv_main).getVisibility() == View.VISIBLE);
        click(R.id.rb_heart_disease_yes);
        // A yes on cancer makes the location required. The first save is stopped with an error on
        // its layout; the second, with text, goes through.
        click(R.id.rb_cancer_location_yes);
        menu(R.id.item_save);
        assertEquals(home.getString(R.string.enter_cancer_location), error(R.id.til_cancer_location));
        type(R.id.et_cancer_location, "Skin");
        menu(R.id.item_save);
        assertEquals("Medical history saved", dialogMessage());
        dialogOk();
        // Both values must come back in the cached history, which needs a refetch after the save.
        waitFor(() -> history().getMedicalHistory().isHeartDisease()
                && "Skin".equals(history().getMedicalHistory().getCancerTxt()));
    }

    @Test
    public void personalHabitsAreSaved() throws Exception {
        openHome();
        drawer(R.id.item_personal_habits, PatientPersonalHabitsFragment.class);
        waitFor(() -> view(R.id.sv_main).getVisibility() == View.VISIBLE);
        click(R.id.rb_do_you_smoke_yes);
        click(R.id.rb_exercise_regularly_yes);
        menu(R.id.item_save);
        assertEquals("Personal habits saved", dialogMessage());
        dialogOk();
        waitFor(() -> history().getHabitHistory().isSmoke() && history().getHabitHistory().isExerciseRegularly());
    }

    @Test
    public void habitsAreNotSentWithoutNetwork() throws Exception {
        openHome();
        drawer(R.id.item_personal_habits, PatientPersonalHabitsFragment.class);
        waitFor(() -> view(R.id.sv_main).getVisibility() == View.VISIBLE);
        click(R.id.rb_do_you_drink_yes);
        ConnectivityManager net = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, the save only shows a snackbar. The network is not restored before the refetch
        // below.
        shadowOf(net).setActiveNetworkInfo(null);
        menu(R.id.item_save);
        assertEquals(home.getString(R.string.no_internet_connection), snackbar());
        // A one-element array lets the anonymous listener set a flag that the lambda below can
        // read. The listener is added before the refetch starts, so its callback cannot be missed.
        boolean[] fetched = {false};
        HealthHistoryManager.getInstance(home).addOnDataChangedListener(new HealthHistoryManager.HealthHistoryChangedListener() {
            @Override
            public void onHealthHistoryFetched() {
                fetched[0] = true;
            }

            // A failed fetch leaves the flag false, so the wait does not end on failure.
            @Override
            public void onHealthHistoryFailed() {
            }
        });
        HealthHistoryManager.getInstance(home).healthHistoryChanged();
        waitFor(() -> fetched[0]);
        // Drink was the only answer set, and the refetched history still has it false.
        assertFalse("nothing reached the server", history().getHabitHistory().isDrink());
    }

    @Test
    public void allergiesSavedAreShownWhenTheScreenIsOpenedAgain() throws Exception {
        openHome();
        drawer(R.id.item_past_surgical_history, PatientAllergiesSurgicalHistoryFragment.class);
        // An empty form is refused with a snackbar; at least one of the fields must be filled.
        menu(R.id.item_save);
        assertEquals(home.getString(R.string.one_field_is_must), snackbar());
        type(R.id.et_allergies, "Penicillin");
        type(R.id.et_surgery, "Appendectomy");
        menu(R.id.item_save);
        assertEquals("Allergies and surgical history saved", dialogMessage());
        dialogOk();
        // OK on the saved dialog leaves the form. The form is opened again only after the cache
        // holds the new allergies, so it fills from the refreshed copy.
        waitFor(() -> !(current() instanceof PatientAllergiesSurgicalHistoryFragment));

        // the save asks the manager to refresh the cached history, which the reopened form shows
        waitFor(() -> "Penicillin".equals(HealthHistoryManager.getInstance(home).getHealthHistory().getAllergies()));
        drawer(R.id.item_past_surgical_history, PatientAllergiesSurgicalHistoryFragment.class);
        assertEquals("Penicillin", text(R.id.et_allergies));
        assertEquals("Appendectomy", text(R.id.et_surgery));
    }

    @Test
    public void medicalDocumentIsUploadedAndListed() throws Exception {
        openHome();
        drawer(R.id.item_medical_history_document, PatientMedicalDocumentHistoryFragment.class);
        assertEquals(View.VISIBLE, view(R.id.tv_no_documents).getVisibility());
        click(R.id.btn_upload_document);
        // The upload button starts an activity for result. The test takes that intent and answers
        // it itself with a file URI, as a picker would.
        ShadowActivity.IntentForResult chooser = shadowOf(home).getNextStartedActivityForResult();
        // A four-byte file named scan.png is written to the cache dir, so the URI points at a real
        // file.
        File scan = new File(home.getCacheDir(), "scan.png");
        Files.write(scan.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(scan)));

        waitFor(() -> "Document uploaded".equals(ShadowToast.getTextOfLatestToast()));
        ListView docs = view(R.id.lv_documents);
        // The uploaded document appears as the only list entry, named after the file, and the
        // no-documents text goes away.
        waitFor(() -> docs.getCount() == 1);
        assertTrue(docs.getItemAtPosition(0).toString().endsWith("scan.png"));
        assertEquals(View.GONE, view(R.id.tv_no_documents).getVisibility());
    }

    @Test
    public void medicationRepliesAfterTheScreenIsLeftAreDropped() throws Exception {
        // One medication is saved directly through the API before the activity starts, so the list
        // opens with exactly one row.
        JsonObject med = new JsonObject();
        med.addProperty("patientId", logIn("patient@example.com", "patient123").getPatient().getPatientID());
        med.addProperty("medName", "Ibuprofen");
        med.addProperty("strength", "200 mg");
        med.addProperty("DosePerDay", "1/day");
        RestClient.getPatientBaseApiServiceInstance().saveMedicinesToHistory(med).execute();
        // startHome with null starts the activity. The listener count taken right after is the
        // baseline that the closed lists must return to.
        startHome(null);
        int listeners = listeners();

        // Back leaves the list before the delete is answered
        drawer(R.id.item_add_medication, PatientMedicationsFragment.class);
        RecyclerView meds = view(R.id.rv_medicine_history);
        waitFor(() -> meds.getAdapter() != null && meds.getAdapter().getItemCount() == 1);
        idle();
        View row = meds.findViewHolderForAdapterPosition(0).itemView;
        // The delete, its confirmation and Back all run while this thread holds server's monitor.
        // Any server code synchronized on the same object waits until the block ends, and
        // answered() follows once the lock is released.
        synchronized (server) {
            row.findViewById(R.id.iv_remove).performClick();
            dialogOk();
            home.onBackPressed();
            idle();
        }
        answered();

        // Back leaves the form before the save is answered
        drawer(R.id.item_add_medication, PatientMedicationsFragment.class);
        click(R.id.btn_add_medication);
        screen(PatientAddMedicationFragment.class);
        type(R.id.act_medicine_name, "Aspirin");
        type(R.id.et_strength, "100 mg");
        type(R.id.et_dosage_per_day, "1/day");
        synchronized (server) {
            // The same pattern for a save: the add action and Back both happen inside the lock.
            menu(R.id.item_add);
            home.onBackPressed();
            idle();
        }
        answered();
        screen(PatientMedicationsFragment.class);
        // Leaving the list as well means every screen this test opened is gone before the count is
        // compared.
        home.onBackPressed();
        idle();
        // the closed lists no longer listen for history changes
        assertEquals(listeners, listeners());
    }

    /**
     * Reads the private dataChangedListeners list of the manager singleton by reflection. Renaming
     * that field or changing its type breaks this helper with NoSuchFieldException or
     * ClassCastException.
     */
    private int listeners() throws Exception {
        Field f = HealthHistoryManager.class.getDeclaredField("dataChangedListeners");
        f.setAccessible(true);
        return ((List<?>) f.get(HealthHistoryManager.getInstance(home))).size();
    }

    @Test
    public void firstMedicalHistoryIsSaved() throws Exception {
        openHome();
        history().setMedicalHistory(null); // as for a patient who has answered nothing yet
        drawer(R.id.item_past_medical_history, PatientMedicalHistoryFragment.class);
        waitFor(() -> view(R.id.sv_main).getVisibility() == View.VISIBLE);
        click(R.id.rb_asthma_yes);
        menu(R.id.item_save);
        assertEquals("Medical history saved", dialogMessage());
        dialogOk();
        // The save must work from a null medical history, and the refetched history must exist and
        // carry asthma.
        waitFor(() -> history().getMedicalHistory() != null && history().getMedicalHistory().isAsthma());
    }

    @Test
    public void personalHabitsShowOnceTheHistoryArrives() throws Exception {
        openHome();
        // With the cache cleared, the form has to wait for the history itself. Once the progress
        // bar is gone, the form shows and the empty view stays hidden.
        HealthHistoryManager.getInstance(home).setHealthHistoryNull();
        drawer(R.id.item_personal_habits, PatientPersonalHabitsFragment.class);
        waitFor(() -> view(R.id.pb_main).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, view(R.id.sv_main).getVisibility());
        assertEquals(View.GONE, view(R.id.tv_empty_view).getVisibility());
    }

    @Test
    public void healthHistorySavesAnsweredAfterTheScreenIsLeftAreDropped() throws Exception {
        openHome();
        drawer(R.id.item_past_medical_history, PatientMedicalHistoryFragment.class);
        waitFor(() -> view(R.id.sv_main).getVisibility() == View.VISIBLE);
        click(R.id.rb_stroke_yes);
        // Each form is saved and left before its reply arrives, one after another.
        saveAndLeave();

        drawer(R.id.item_personal_habits, PatientPersonalHabitsFragment.class);
        waitFor(() -> view(R.id.sv_main).getVisibility() == View.VISIBLE);
        click(R.id.rb_do_you_smoke_yes);
        saveAndLeave();

        drawer(R.id.item_past_surgical_history, PatientAllergiesSurgicalHistoryFragment.class);
        type(R.id.et_allergies, "Latex");
        saveAndLeave();

        // A fresh refetch must then show all three saves. This proves the replies reached the
        // server even though no screen was open to take them.
        HealthHistoryManager.getInstance(home).healthHistoryChanged();
        waitFor(() -> "Latex".equals(history().getAllergies()) && history().getHabitHistory().isSmoke()
                && history().getMedicalHistory().isStroke());
    }

    /** Taps Save and leaves the screen while the stand-in holds the answer back, then lets it arrive. */
    private void saveAndLeave() throws Exception {
        // The toolbar belongs to the current fragment. The save item is waited for because the
        // menu may be inflated after the view.
        Toolbar toolbar = current().getView().findViewById(R.id.toolbar);
        waitFor(() -> toolbar.getMenu().findItem(R.id.item_save) != null);
        // performIdentifierAction fires the same handler a tap on the Save item would, and leave
        // runs it as the action whose reply is held back.
        leave(() -> toolbar.getMenu().performIdentifierAction(R.id.item_save, 0));
    }
}
