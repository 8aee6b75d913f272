/*
 * Registers a new patient through the login API, logs in, and opens the home with the
 * REGISTRATION_FRAGMENT extra, as registration does, which starts the set-up wizard instead of the
 * home screen. Each step is then walked in order with the ProfileTest helpers: screen() waits for
 * the expected fragment and menu() taps its toolbar item. The test ends by checking that allergies
 * typed on one step reached the health history and that no wizard step is left on the back stack.
 */
package com.torvarel.patient;

import android.content.Intent;

import com.torvarel.R;
import com.torvarel.activity.patient.PatientHomeActivity;
import com.torvarel.api.RestClient;
import com.torvarel.fragments.patient.PatientAllergiesSurgicalHistoryFragment;
import com.torvarel.fragments.patient.PatientEmailAndPwdFragment;
import com.torvarel.fragments.patient.PatientHomeFragment;
import com.torvarel.fragments.patient.PatientMedicalDocumentHistoryFragment;
import com.torvarel.fragments.patient.PatientMedicalHistoryFragment;
import com.torvarel.fragments.patient.PatientMedicationsFragment;
import com.torvarel.fragments.patient.PatientNameAndAddressFragment;
import com.torvarel.fragments.patient.PatientPersonalHabitsFragment;
import com.torvarel.fragments.patient.PatientPharmacyDetailFragment;
import com.torvarel.fragments.patient.PatientPrimaryPhysicianDetailFragment;
import com.torvarel.fragments.patient.PaymentInformationFragment;
import com.torvarel.managers.patient.HealthHistoryManager;
import com.torvarel.model.Patient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The set-up wizard after sign-up: each step's Next or Skip leads to the next screen, payment Skip to home. */
public class WizardTest extends ProfileTest {

    @Test
    public void newPatientWalksTheWizardToHome() throws Exception {
        // The mobile number given at sign-up is what the email-and-password step must show
        // prefilled.
        Patient signUp = new Patient("", "", "new@example.com", "5550177777", "newpass1", 1);
        assertTrue(RestClient.getLoginApiServiceInstance().emailRegistration(signUp).execute().isSuccessful());
        logIn("new@example.com", "newpass1");
        // as RegistrationFragment opens the home after the automatic log-in
        startHome(new Intent(RuntimeEnvironment.getApplication(), PatientHomeActivity.class)
                .putExtra("from", "REGISTRATION_FRAGMENT"));

        // startHome with an intent skips the wait for payment and health-history data, so the
        // first step is awaited here.
        screen(PatientNameAndAddressFragment.class);
        menu(R.id.item_skip);
        screen(PatientEmailAndPwdFragment.class);
        assertEquals("5550177777", text(R.id.et_mobile_number));
        // This step moves on with Save and its prefilled values; the steps up to allergies are
        // left with Skip.
        menu(R.id.item_save);
        screen(PatientPrimaryPhysicianDetailFragment.class);
        menu(R.id.item_skip);
        screen(PatientPharmacyDetailFragment.class);
        menu(R.id.item_skip);
        screen(PatientMedicationsFragment.class);
        menu(R.id.item_skip);
        screen(PatientMedicalHistoryFragment.class);
        menu(R.id.item_skip);
        screen(PatientPersonalHabitsFragment.class);
        menu(R.id.item_skip);
        screen(PatientAllergiesSurgicalHistoryFragment.class);
        // The only value entered in the wizard; it is looked for in the health history once home
        // is reached.
        type(R.id.et_allergies, "None known");
        menu(R.id.item_save);
        screen(PatientMedicalDocumentHistoryFragment.class);
        menu(R.id.item_next);
        screen(PaymentInformationFragment.class);
        // Skip on payment ends the wizard at the home screen without paying.
        menu(R.id.item_skip);
        screen(PatientHomeFragment.class);
        // The saved allergies reach the health history asynchronously, so they are polled rather
        // than read once.
        waitFor(() -> HealthHistoryManager.getInstance(home).getHealthHistory() != null
                && "None known".equals(HealthHistoryManager.getInstance(home).getHealthHistory().getAllergies()));
        // no wizard screen is left to return to: Back on home only asks for a second press
        home.onBackPressed();
        idle();
        assertTrue(current() instanceof PatientHomeFragment);
        // An empty back stack shows the wizard steps were not kept as back entries.
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
    }
}
