/*
 * Exercises the patient profile screens reached from the drawer: name and address, email and
 * password, primary physician, pharmacy and payment. Each form is saved, and the result is read
 * back by logging in again. Base-class helpers type into fields, pick list rows, tap and wait. The
 * helpers here choose languages in the picker dialog, collect saved language names, pick a
 * pharmacy found by zip code, and open a home whose activity controller is kept so it can be
 * destroyed during a save. Several tests hold the server's lock around a user action, so that the
 * action happens before the reply arrives.
 */
package com.torvarel.patient;

import android.app.Dialog;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.torvarel.R;
import com.torvarel.activity.patient.PatientHomeActivity;
import com.torvarel.fragments.patient.PatientEmailAndPwdFragment;
import com.torvarel.fragments.patient.PatientNameAndAddressFragment;
import com.torvarel.fragments.patient.PatientPharmacyDetailFragment;
import com.torvarel.fragments.patient.PatientPrimaryPhysicianDetailFragment;
import com.torvarel.fragments.patient.PaymentInformationFragment;
import com.torvarel.managers.app.LoginManager;
import com.torvarel.managers.patient.HealthHistoryManager;
import com.torvarel.managers.patient.PaymentStatusManager;
import com.torvarel.model.Language;
import com.torvarel.model.LoginDetails;
import com.torvarel.model.Pharmacy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** P2–P6: the profile screens opened from the patient drawer, saved against the stand-in. */
public class ProfileFormsTest extends ProfileTest {

    /** Opens the language picker once the list has loaded, ticks the given rows, and taps Done. */
    private void chooseLanguages(int... toggle) {
        // The icon tap is repeated inside the poll because the picker appears only once the
        // language list has loaded; each attempt reopens it until the dialog with its list is
        // showing.
        waitFor(() -> {
            tapIcon(R.id.et_preferred_language);
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.lv_languages) != null;
        });
        ListView list = dialog().findViewById(R.id.lv_languages);
        // Row 0 is the language already saved on the profile, and it starts ticked.
        assertTrue("the saved language starts ticked", list.isItemChecked(0));
        for (int row : toggle) {
            // Each listed row is toggled, so passing 0 unticks the saved language.
            pick(R.id.lv_languages, row);
        }
        dialog().findViewById(R.id.btn_done).performClick();
        // Lets the picker's result reach the field before the caller reads it.
        idle();
    }

    private static List<String> languages(LoginDetails d) {
        List<String> names = new ArrayList<>();
        // The names keep the saved profile's order, and tests compare them as a List, so order
        // matters.
        for (Language l : d.getPatient().getLanguages()) {
            names.add(l.getLanguageName());
        }
        return names;
    }

    @Test
    public void nameAndAddressSavesPickedStateAndKeepsLanguageWhenOneIsAdded() throws Exception {
        openHome();
        drawer(R.id.item_name_and_address, PatientNameAndAddressFragment.class);
        tapIcon(R.id.et_state);
        // The expected text is read from the same state-name array the picker shows, so the test
        // does not depend on which state row 4 holds.
        pick(R.id.lvState, 4);
        String state = home.getResources().getStringArray(R.array.arr_state_name_list)[4];
        assertEquals(state, text(R.id.et_state));
        // Toggling row 1 adds a second language next to the pre-ticked one.
        chooseLanguages(1);
        assertEquals("English, Spanish", text(R.id.et_preferred_language));
        click(R.id.btn_save);
        assertEquals("Profile saved", dialogMessage());
        dialogOk();
        // Waits until the form has closed before the saved profile is read back.
        waitFor(() -> !(current() instanceof PatientNameAndAddressFragment));

        // Logging in again fetches the profile as the server stored it, not the cached copy.
        LoginDetails stored = logIn("patient@example.com", "patient123");
        assertEquals(state, stored.getPatient().getState());
        assertEquals("kept English is not flagged removed", List.of("English", "Spanish"), languages(stored));
    }

    @Test
    public void nameAndAddressFlagsDroppedLanguageAndChecksFields() throws Exception {
        openHome();
        drawer(R.id.item_name_and_address, PatientNameAndAddressFragment.class);
        // An empty first name stops the save with an error on that field.
        type(R.id.et_first_name, "");
        click(R.id.btn_save);
        assertEquals(home.getString(R.string.enter_first_name), error(R.id.til_first_name));

        type(R.id.et_first_name, "Jamie");
        // Unticks the saved row 0 and ticks row 2, which leaves one language.
        chooseLanguages(0, 2);
        assertEquals("French", text(R.id.et_preferred_language));
        click(R.id.btn_save);
        assertEquals("Profile saved", dialogMessage());
        assertEquals(List.of("French"), languages(logIn("patient@example.com", "patient123")));
    }

    @Test
    public void mobileAndPasswordChangeSurvivesALaterMobileOnlySave() throws Exception {
        openHome();
        drawer(R.id.item_email_and_pwd, PatientEmailAndPwdFragment.class);
        assertEquals("patient@example.com", text(R.id.et_email));
        type(R.id.et_mobile_number, "5550199999");
        type(R.id.et_password, "secret77");
        type(R.id.et_confirm_password, "secret77");
        click(R.id.btn_save);
        assertEquals("Mobile number and password updated", dialogMessage());
        dialogOk();

        // Reopening shows the password saved earlier; the second save changes only the mobile
        // number and must leave that password in place.
        drawer(R.id.item_email_and_pwd, PatientEmailAndPwdFragment.class);
        assertEquals("secret77", text(R.id.et_password));
        type(R.id.et_mobile_number, "5550188888");
        click(R.id.btn_save);
        assertEquals("Mobile number and password updated", dialogMessage());

        // A successful log-in with the new password shows it survived the mobile-only save.
        LoginDetails again = logIn("patient@example.com", "secret77");
        assertTrue(again.isSuccess());
        assertEquals("5550188888", again.getPatient().getMobileNumber());
    }

    @Test
    public void mobileAndPasswordFormRejectsShortNumberAndMismatch() throws Exception {
        openHome();
        drawer(R.id.item_email_and_pwd, PatientEmailAndPwdFragment.class);
        // Five digits fail the mobile check with a field error, while a password mismatch is
        // reported in a snackbar instead.
        type(R.id.et_mobile_number, "12345");
        click(R.id.btn_save);
        assertEquals("Please enter valid mobile number", error(R.id.til_mobile_number));
        type(R.id.et_mobile_number, "5550199999");
        type(R.id.et_confirm_password, "other");
        click(R.id.btn_save);
        assertEquals("Password not matched", snackbar());
        // Neither refused save changed the password, so the old one still logs in.
        assertTrue(logIn("patient@example.com", "patient123").isSuccess());
    }

    @Test
    public void primaryPhysicianIsSavedWithPickedState() throws Exception {
        openHome();
        drawer(R.id.item_primary_physician_detail, PatientPrimaryPhysicianDetailFragment.class);
        type(R.id.et_physician_name, "Dr. Ana Ruiz");
        type(R.id.et_mobile_number, "5550123456");
        // A five-digit fax number is refused; the ten-digit one typed below passes.
        type(R.id.et_fax_number, "12345");
        type(R.id.et_address_1, "1 Clinic Road");
        tapIcon(R.id.et_state);
        pick(R.id.lvState, 0);
        type(R.id.et_city, "Springfield");
        type(R.id.et_zip_code, "62701");
        click(R.id.btn_save);
        assertEquals(home.getString(R.string.please_enter_valid_fax_number), error(R.id.til_fax_number));

        type(R.id.et_fax_number, "5550123457");
        click(R.id.btn_save);
        assertEquals("Primary physician saved", dialogMessage());
        LoginDetails stored = logIn("patient@example.com", "patient123");
        assertEquals("Dr. Ana Ruiz", stored.getPhysician().getPhysicianName());
        // The stored state is the text of row 0 in the same array the picker uses.
        assertEquals(home.getResources().getStringArray(R.array.arr_state_name_list)[0], stored.getPhysician().getState());
    }

    @Test
    public void pharmacyFoundByZipIsSaved() throws Exception {
        openHome();
        ListView list = pickFoundPharmacy();
        menu(R.id.item_save);
        assertEquals("Pharmacy saved", dialogMessage());
        // PH3 is the pharmacy in the second row of the zip search made in pickFoundPharmacy.
        assertEquals("PH3", logIn("patient@example.com", "patient123").getPharmacy().getPharmacyID());
    }

    /** Opens the pharmacy screen, which shows the saved pharmacy first, finds those near 92101 and checks the new one. */
    private ListView pickFoundPharmacy() {
        drawer(R.id.item_pharmacy_details, PatientPharmacyDetailFragment.class);
        ListView list = view(R.id.list_view);
        // Before any search the list holds only the saved pharmacy, checked in row 0.
        waitFor(() -> list.getCount() == 1);
        assertTrue("the saved pharmacy is shown first", list.isItemChecked(0));
        type(R.id.et_zip_code, "92101");
        click(R.id.btn_search);
        // The search adds one found pharmacy after the saved one, so the count reaches 2.
        waitFor(() -> list.getCount() == 2);
        // Checks the found pharmacy; both position and id are 1.
        list.performItemClick(null, 1, 1);
        return list;
    }

    @Test
    public void pharmacySearchReportsMissingInputAndNoResult() throws Exception {
        openHome();
        drawer(R.id.item_pharmacy_details, PatientPharmacyDetailFragment.class);
        click(R.id.btn_search);
        // No zip typed gives a field error; a zip with no match gives a snackbar once the search
        // returns; city mode without a state gives an error on the state field.
        assertEquals(home.getString(R.string.error_zip_code), error(R.id.til_zip_code));
        type(R.id.et_zip_code, "00000");
        click(R.id.btn_search);
        waitFor(() -> home.getString(R.string.no_pharmacy_found).equals(snackbar()));
        click(R.id.rb_city);
        click(R.id.btn_search);
        assertEquals(home.getString(R.string.error_state), error(R.id.til_state));
    }

    @Test
    public void paymentCardIsStoredButTheGateStaysClosed() throws Exception {
        openHome();
        drawer(R.id.item_payment_information, PaymentInformationFragment.class);
        ListView plans = view(R.id.lv_subscription);
        // Picks the first plan; its payment type id is what the stored subscription is later
        // compared with.
        plans.performItemClick(null, 0, 0);
        type(R.id.et_card_name, "Jamie Lee");
        type(R.id.et_card_number, "4242424242424242");
        tapIcon(R.id.et_month);
        pick(R.id.lv_month, 2);
        tapIcon(R.id.et_year);
        pick(R.id.lv_year, 3);
        // Row 3 of the year list must fill the field with non-empty text.
        assertFalse("year picked from its icon", text(R.id.et_year).isEmpty());
        type(R.id.et_security_code, "123");
        click(R.id.btn_pay);
        // The confirmation quotes the last four digits of the card number.
        assertTrue(dialogMessage().startsWith("Card ending in 4242 saved"));
        // Storing a card does not make the status paid, so the gate further down still sends the
        // patient to payment.
        waitFor(() -> !"paid".equals(PaymentStatusManager.getInstance(home).getPaymentStatus().getSubscriptionStatus()));
        dialogOk();

        LoginDetails stored = logIn("patient@example.com", "patient123");
        assertEquals(stored.getPaymentTypes().get(0).getPaymentTypeId(), stored.getPaymentDetail().getSubscription());
        assertNotEquals("paid", stored.getPaymentDetail().getSubscriptionStatus());
        // After OK the home comes back; the test waits for its consultation button to exist before
        // clicking it.
        waitFor(() -> current() != null && current().getView() != null && current().getView().findViewById(R.id.btn_request_for_consultation) != null);
        click(R.id.btn_request_for_consultation);
        screen(PaymentInformationFragment.class);
        assertEquals(home.getString(R.string.your_payment_status_is_unpaid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paymentNeedsAPlanAndHolderName() throws Exception {
        openHome();
        drawer(R.id.item_payment_information, PaymentInformationFragment.class);
        // With no plan picked, payment is refused with a snackbar; once a plan is picked, the
        // empty holder name is the next error reported.
        click(R.id.btn_pay);
        assertEquals(home.getString(R.string.please_enter_subscription), snackbar());
        ((ListView) view(R.id.lv_subscription)).performItemClick(null, 0, 0);
        click(R.id.btn_pay);
        assertEquals(home.getString(R.string.please_enter_card_holder_name), error(R.id.til_card_name));
    }

    @Test
    public void pharmacyIsFoundByCityAndPickedState() throws Exception {
        openHome();
        drawer(R.id.item_pharmacy_details, PatientPharmacyDetailFragment.class);
        ListView list = view(R.id.list_view);
        waitFor(() -> list.getCount() == 1);
        click(R.id.rb_city);
        tapIcon(R.id.et_state);
        pick(R.id.lvState, 13);
        // City search also needs a state; row 13 of the picker fills the field with this text.
        assertEquals("Illinois", text(R.id.et_state));
        type(R.id.et_city, "Springfield");
        click(R.id.btn_search);
        waitFor(() -> list.getCount() == 2);
        // The city search puts PH2 after the saved pharmacy in row 0.
        assertEquals("PH2", ((Pharmacy) list.getItemAtPosition(1)).getPharmacyID());
    }

    @Test
    public void pharmacyKeptIsTheOneSentThoughRowsChangeAndNoStatusIsKnown() throws Exception {
        openHome();
        ListView list = pickFoundPharmacy();
        // With the payment status cleared, the save runs while no status is known.
        PaymentStatusManager.getInstance(home).setPaymentStatusNull(); // as when its fetch failed
        synchronized (server) { // the stand-in answers no call while this is held
            menu(R.id.item_save);
            // While the save waits for its reply, tapping row 0 changes the checked row; the
            // pharmacy kept, both locally and on the server, must still be PH3, the one sent.
            list.performItemClick(null, 0, 0);
        }
        assertEquals("Pharmacy saved", dialogMessage());
        // The cached login details must also hold the pharmacy that was sent.
        assertEquals("PH3", LoginManager.getInstance(home).getLoginDetails().getPharmacy().getPharmacyID());
        assertEquals("PH3", logIn("patient@example.com", "patient123").getPharmacy().getPharmacyID());
    }

    @Test
    public void pharmacyJustSavedStaysCheckedWhenTheStatusIsFetchedAgain() throws Exception {
        openHome();
        ListView list = pickFoundPharmacy();
        menu(R.id.item_save);
        assertEquals("Pharmacy saved", dialogMessage());
        PaymentStatusManager.getInstance(home).paymentStatusChanged(); // as the profile and payment screens ask
        // A refetch rebuilds the list; once it holds more than two rows, the checked row must
        // still be the saved PH3.
        waitFor(() -> list.getCount() > 2);
        assertEquals("PH3", ((Pharmacy) list.getItemAtPosition(list.getCheckedItemPosition())).getPharmacyID());
    }

    @Test
    public void pharmacyAnswersArrivingAfterTheScreenIsLeftAreDropped() throws Exception {
        openHome();
        drawer(R.id.item_pharmacy_details, PatientPharmacyDetailFragment.class);
        waitFor(() -> ((ListView) view(R.id.list_view)).getCount() == 1);
        type(R.id.et_zip_code, "00000");
        // A search started as the screen is left must not disturb the next visit, where
        // pickFoundPharmacy expects its usual row counts.
        leave(() -> view(R.id.btn_search).performClick());

        ListView list = pickFoundPharmacy();
        Toolbar toolbar = view(R.id.toolbar);
        // A save started as the screen is left still reaches the server as PH3.
        leave(() -> toolbar.getMenu().performIdentifierAction(R.id.item_save, 0));
        assertEquals("PH3", logIn("patient@example.com", "patient123").getPharmacy().getPharmacyID());
    }

    @Test
    public void nameAndAddressSavesPickedMaritalStatusAndRace() throws Exception {
        openHome();
        drawer(R.id.item_name_and_address, PatientNameAndAddressFragment.class);
        click(R.id.rb_married);
        click(R.id.rb_asian);
        // The expected values are the radio buttons' own labels, so the test follows any change to
        // their text.
        String married = text(R.id.rb_married);
        String asian = text(R.id.rb_asian);
        click(R.id.btn_save);
        assertEquals("Profile saved", dialogMessage());
        LoginDetails stored = logIn("patient@example.com", "patient123");
        assertEquals(married, stored.getPatient().getMaritalStatus());
        assertEquals(asian, stored.getPatient().getRace());
    }

    @Test
    public void profileSavesAnsweredAfterTheScreenClosedDoNotCrash() throws Exception {
        // Each of the three forms is saved and its activity destroyed before the reply arrives;
        // the test passes if no crash follows.
        ActivityController<PatientHomeActivity> app = openHeldHome();
        drawer(R.id.item_primary_physician_detail, PatientPrimaryPhysicianDetailFragment.class);
        type(R.id.et_physician_name, "Dr. Ana Ruiz");
        type(R.id.et_mobile_number, "5550123456");
        type(R.id.et_fax_number, "5550123457");
        type(R.id.et_address_1, "1 Clinic Road");
        // The state is typed, not picked, so the form is valid without opening the picker.
        type(R.id.et_state, "Illinois");
        type(R.id.et_city, "Springfield");
        type(R.id.et_zip_code, "62701");
        saveAndClose(app);
        app = openHeldHome();
        drawer(R.id.item_name_and_address, PatientNameAndAddressFragment.class);
        // These two forms are saved with the values they load with.
        saveAndClose(app);
        app = openHeldHome();
        drawer(R.id.item_email_and_pwd, PatientEmailAndPwdFragment.class);
        saveAndClose(app);
    }

    /** Logs in and opens the home screen as openHome does, keeping its activity's controller. */
    private ActivityController<PatientHomeActivity> openHeldHome() throws Exception {
        logIn("patient@example.com", "patient123");
        ActivityController<PatientHomeActivity> app = Robolectric.buildActivity(PatientHomeActivity.class).setup();
        home = app.get();
        // Waits until both the payment status and health history are fetched, so no load is still
        // pending when the save is held back.
        waitFor(() -> PaymentStatusManager.getInstance(home).getPaymentStatus() != null
                && HealthHistoryManager.getInstance(home).getHealthHistory() != null);
        return app;
    }

    /** Taps Save and the activity is closed (e.g. the phone turned) before the answer, which then arrives. */
    private void saveAndClose(ActivityController<PatientHomeActivity> app) throws Exception {
        synchronized (server) { // the stand-in answers no call while this is held
            view(R.id.btn_save).performClick();
            // The activity is paused, stopped and destroyed while its reply is still held back.
            app.pause().stop().destroy();
        }
        // Runs after the lock is released, so the held reply can now be delivered to the destroyed
        // screen.
        answered();
    }

    @Test
    public void paymentScreenOpensWithoutAPlanListAndOffersCardTypes() throws Exception {
        openHome();
        // a login answer without the plan list
        LoginDetails details = LoginManager.getInstance(home).getLoginDetails();
        // Clearing the plan list and saving the details makes the payment screen open with no
        // plans, as after a login reply without them.
        details.setPaymentTypes(null);
        LoginManager.getInstance(home).saveLoginDetails(details);
        drawer(R.id.item_payment_information, PaymentInformationFragment.class);
        tapIcon(R.id.et_card_type);
        pick(R.id.lv_card_type, 0);
        // Card types are still offered without plans, and the first row fills the card-type field.
        assertEquals("Visa", text(R.id.et_card_type));
    }
}
