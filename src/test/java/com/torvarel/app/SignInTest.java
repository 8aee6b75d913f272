/*
 * Drives the sign-in screens under Robolectric: openSignIn builds a resumed SignInSignUpActivity,
 * tab selects a page of the home fragment, and the type, click and error helpers reach that page's
 * views. Each test fills fields, clicks, and then checks field errors, dialog or snackbar text,
 * the next started activity and what LoginManager saved. The server's answers arrive after the
 * click returns, so alertAfter and started poll with waitFor instead of reading once. The last
 * test destroys the activity while answers are held back, then lets them through, to show that
 * late answers reach a dead screen without a crash.
 */
package com.torvarel.app;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torvarel.AppTestBase;
import com.torvarel.R;
import com.torvarel.activity.app.SignInSignUpActivity;
import com.torvarel.activity.doctor.DoctorHomeActivity;
import com.torvarel.activity.patient.PatientHomeActivity;
import com.torvarel.api.RestClient;
import com.torvarel.fragments.app.ForgotPasswordFragment;
import com.torvarel.fragments.app.LoginFragment;
import com.torvarel.fragments.app.RegistrationFragment;
import com.torvarel.fragments.app.SignInSignUpBaseFragment.FragmentId;
import com.torvarel.fragments.app.TermsAndConditionFragment;
import com.torvarel.fragments.patient.PatientBaseFragment;
import com.torvarel.managers.app.LoginManager;
import com.torvarel.model.LoginDetails;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;



import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A2 log in, A3 register, A4 reset password, A5 terms, from the tabs of SignInSignUpHomeFragment. */
public class SignInTest extends AppTestBase {
    /**
     * Reassigned by every openSignIn call, so after leaveBefore destroys a screen a test can call
     * openSignIn again and the helpers then work on the new screen.
     */
    private SignInSignUpActivity activity;
    private ActivityController<SignInSignUpActivity> controller;

    @Before
    public void openSignIn() {
        // setup() takes the activity through create, start and resume, so its views and home
        // fragment exist before any test runs.
        controller = Robolectric.buildActivity(SignInSignUpActivity.class).setup();
        activity = controller.get();
        // Runs the tasks posted to the main looper during setup, such as fragment transactions, so
        // the tab pages are attached when tab() looks for them.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Takes the last step and closes the screen while the stand-in (which answers under its own
     * lock) holds its answers back, then hands the answers over.
     */
    private void leaveBefore(Runnable lastStep) throws Exception {
        // Both the step and the teardown run while this thread holds the server's monitor, so a
        // request the step sends cannot be answered before the activity is destroyed.
        synchronized (server) {
            lastStep.run();
            // Leaves in lifecycle order, as a user closing the screen would, rather than
            // destroying a resumed activity directly.
            controller.pause().stop().destroy();
        }
        // Runs only after the monitor is released, so the held answers arrive at an activity that
        // is already destroyed.
        answered();
    }

    /** Selects the tab and returns that tab's page fragment. */
    private <T extends Fragment> T tab(int position, Class<T> type) {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(position).select();
        // Selecting a tab posts the page change; idling lets the pager attach the page before its
        // fragment is looked up.
        shadowOf(getMainLooper()).idle();
        // The pages are child fragments of the home fragment, found by the FragmentId name it is
        // tagged with. The first child of the requested class is returned.
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag(FragmentId.SIGN_IN_SIGN_UP_HOME_FRAGMENT.name());
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // Fails with the page's class name instead of a null pointer further on when the page is
        // not attached.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Needs the fragment's view to exist, so call it only on a page returned by tab() or on a
     * fragment found visible.
     */
    private static void type(Fragment f, int id, String text) {
        ((EditText) f.getView().findViewById(id)).setText(text);
    }

    private static void click(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
        // Idling after the click lets validation errors, snackbars and posted transactions show
        // before the test reads them.
        shadowOf(getMainLooper()).idle();
    }

    private static String error(Fragment f, int tilId) {
        CharSequence e = ((TextInputLayout) f.getView().findViewById(tilId)).getError();
        // Gives null when no error is set, so assertNull can check that a field's earlier error
        // was cleared.
        return e == null ? null : e.toString();
    }

    private String alertAfter() {
        // The please_wait progress dialog is also captured as the latest alert dialog, so the wait
        // goes on until a dialog with another message is showing.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
                && !activity.getString(R.string.please_wait).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private Intent started() {
        // A one-slot array, because the lambda cannot assign a local. getNextStartedActivity
        // consumes the intent it returns, so the first non-null one is kept here.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void patientLogsInToPatientHome() {
        LoginFragment login = tab(0, LoginFragment.class);
        type(login, R.id.et_email, "patient@example.com");
        // The password has spaces around it, and the test still expects the patient home, so
        // surrounding spaces must not make the login fail.
        type(login, R.id.et_password, " patient123 ");
        click(login, R.id.btn_sign_in);
        assertEquals(PatientHomeActivity.class.getName(), started().getComponent().getClassName());
        LoginManager lm = LoginManager.getInstance(activity);
        // "100" is the patient ID of the account the server answers for this email.
        assertEquals("100", lm.getLoginDetails().getPatient().getPatientID());
        assertEquals("patient@example.com", lm.getUserEmailId());
    }

    @Test
    public void doctorLogsInToDoctorHome() {
        LoginFragment login = tab(0, LoginFragment.class);
        type(login, R.id.et_email, "doctor@example.com");
        type(login, R.id.et_password, "doctor123");
        click(login, R.id.btn_sign_in);
        assertEquals(DoctorHomeActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("Doctor", LoginManager.getInstance(activity).getLoginDetails().getUserType());
    }

    @Test
    public void loginRejectsEmptyAndBadFieldsAndShowsTheServerMessage() {
        // The checks follow the form's validation order: empty email, malformed email, then the
        // password error once the email is valid.
        LoginFragment login = tab(0, LoginFragment.class);
        click(login, R.id.btn_sign_in);
        assertEquals(activity.getString(R.string.error_email), error(login, R.id.til_email));
        type(login, R.id.et_email, "patient.example.com");
        click(login, R.id.btn_sign_in);
        assertEquals(activity.getString(R.string.error_invalid_email), error(login, R.id.til_email));
        type(login, R.id.et_email, "patient@example.com");
        click(login, R.id.btn_sign_in);
        // A valid email clears its earlier error, even though the password error now stops the
        // sign-in.
        assertNull(error(login, R.id.til_email));
        assertEquals(activity.getString(R.string.error_password), error(login, R.id.til_password));
        type(login, R.id.et_password, "wrong");
        click(login, R.id.btn_sign_in);
        // The wrong password reaches the server, and its message is shown as it stands. Nothing is
        // saved and no home screen opens.
        assertEquals("Invalid email or password", alertAfter());
        assertFalse(LoginManager.getInstance(activity).isUserLoggedIn());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void registrationLogsTheNewPatientInAndOpensTheWizard() {
        // Tab 1 holds the registration page. After the check box is ticked, every field is valid,
        // so the click goes to the server.
        RegistrationFragment reg = tab(1, RegistrationFragment.class);
        type(reg, R.id.et_email, "new@example.com");
        type(reg, R.id.et_mobile_number, "5551234567");
        type(reg, R.id.et_password, "secret1");
        type(reg, R.id.et_confirm_password, "secret1");
        ((CheckBox) reg.getView().findViewById(R.id.cb_terms_and_condition)).setChecked(true);
        click(reg, R.id.btn_register);
        Intent home = started();
        assertEquals(PatientHomeActivity.class.getName(), home.getComponent().getClassName());
        // The toast is read after started() returns, so it is already shown when the home intent
        // exists.
        assertEquals("Registration successful", ShadowToast.getTextOfLatestToast());
        LoginDetails saved = LoginManager.getInstance(activity).getLoginDetails();
        assertTrue(saved.isSuccess());
        assertEquals("1001", saved.getPatient().getPatientID());
        assertEquals("5551234567", saved.getPatient().getMobileNumber());

        // Robolectric records the started intent but does not launch it, so the test builds the
        // patient home from that intent to see where it lands.
        PatientHomeActivity wizard = Robolectric.buildActivity(PatientHomeActivity.class, home).setup().get();
        shadowOf(getMainLooper()).idle();
        Fragment first = wizard.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(PatientBaseFragment.FragmentId.PATIENT_NAME_AND_ADDRESS_FRAGMENT.name(), first.getTag());
        // The "from" argument tells the first wizard step that it was reached by registration.
        assertEquals("registration", first.getArguments().getString("from"));
        // An empty back stack means the first wizard step was added without a back entry, so Back
        // does not return to an empty container.
        assertEquals(0, wizard.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void registrationRejectsMissingFieldsDifferentPasswordsNoTermsAndATakenEmail() {
        // Each click fixes one field and exposes the next failing check. Mismatched passwords and
        // the missing terms tick show a snackbar rather than a field error.
        RegistrationFragment reg = tab(1, RegistrationFragment.class);
        click(reg, R.id.btn_register);
        assertEquals(activity.getString(R.string.error_email), error(reg, R.id.til_email));
        type(reg, R.id.et_email, "patient@");
        click(reg, R.id.btn_register);
        assertEquals(activity.getString(R.string.error_invalid_email), error(reg, R.id.til_email));
        type(reg, R.id.et_email, "patient@example.com");
        click(reg, R.id.btn_register);
        assertEquals(activity.getString(R.string.please_enter_mobile_number), error(reg, R.id.til_mobile_number));
        type(reg, R.id.et_mobile_number, "5551234567");
        type(reg, R.id.et_password, "secret1");
        type(reg, R.id.et_confirm_password, "secret2");
        click(reg, R.id.btn_register);
        assertEquals(activity.getString(R.string.error_password_not_match), snackbarText(activity));
        type(reg, R.id.et_confirm_password, "secret1");
        click(reg, R.id.btn_register);
        assertEquals(activity.getString(R.string.please_accept_terms_and_conditions), snackbarText(activity));
        ((CheckBox) reg.getView().findViewById(R.id.cb_terms_and_condition)).setChecked(true);
        click(reg, R.id.btn_register);
        assertEquals("This email is already registered", alertAfter());
        assertFalse(LoginManager.getInstance(activity).isUserLoggedIn());
    }

    @Test
    public void forgotPasswordSendsAResetAndShowsTheServerMessage() throws Exception {
        click(tab(0, LoginFragment.class), R.id.tv_forgot_password);
        Fragment forgot = activity.getSupportFragmentManager().findFragmentByTag(FragmentId.FORGOT_PASSWORD_FRAGMENT.name());
        assertTrue(forgot instanceof ForgotPasswordFragment && forgot.isVisible());
        // "patient" has no @, so it gives the invalid-email error, not the empty-field one.
        type(forgot, R.id.et_email, "patient");
        click(forgot, R.id.btn_submit);
        assertEquals(activity.getString(R.string.error_invalid_email), error(forgot, R.id.til_email));
        type(forgot, R.id.et_email, "patient@example.com");
        click(forgot, R.id.btn_submit);
        // The server's message names the address the reset was sent to.
        assertEquals("A temporary password has been sent to patient@example.com", alertAfter());
        JsonObject old = new JsonObject();
        old.addProperty("Email", "patient@example.com");
        old.addProperty("Password", "patient123");
        // Calls the login API directly and synchronously: after the reset, the old password no
        // longer signs in.
        assertFalse(RestClient.getLoginApiServiceInstance().emailLogin(old).execute().body().isSuccess());
        // The Up item pops the forgot-password fragment, so its tag no longer resolves.
        forgot.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        shadowOf(getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(FragmentId.FORGOT_PASSWORD_FRAGMENT.name()));
    }

    @Test
    public void termsAndConditionsOpenFromRegistrationAndGoBack() {
        click(tab(1, RegistrationFragment.class), R.id.tv_terms_and_condition);
        Fragment terms = activity.getSupportFragmentManager().findFragmentByTag(FragmentId.TERMS_AND_CONDITION_FRAGMENT.name());
        assertTrue(terms instanceof TermsAndConditionFragment && terms.isVisible());
        // Opening the terms also changes the action bar title.
        assertEquals(activity.getString(R.string.title_terms_and_conditions), activity.getSupportActionBar().getTitle().toString());
        TextView text = terms.getView().findViewById(R.id.tv_terms);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals(activity.getString(R.string.terms_and_conditions_text), text.getText().toString());
        terms.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        shadowOf(getMainLooper()).idle();
        // After Up, the registration page is back and still has its view.
        assertNotNull(tab(1, RegistrationFragment.class).getView());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(FragmentId.TERMS_AND_CONDITION_FRAGMENT.name()));
    }

    @Test
    public void leavingBeforeTheAnswerArrivesCrashesNothing() throws Exception {
        // Covers four cases: login, forgot password, registration refused for a taken email, and
        // registration of a new email, which is followed by a sign-in.
        LoginFragment login = tab(0, LoginFragment.class);
        type(login, R.id.et_email, "patient@example.com");
        type(login, R.id.et_password, "patient123");
        leaveBefore(login.getView().findViewById(R.id.btn_sign_in)::performClick);

        // The previous screen was destroyed, so a fresh one is built before the next case.
        openSignIn();
        click(tab(0, LoginFragment.class), R.id.tv_forgot_password);
        Fragment forgot = activity.getSupportFragmentManager().findFragmentByTag(FragmentId.FORGOT_PASSWORD_FRAGMENT.name());
        type(forgot, R.id.et_email, "patient@example.com");
        leaveBefore(forgot.getView().findViewById(R.id.btn_submit)::performClick);

        // The first address already exists, so its registration gets a refusal; the second
        // registers and then signs in.
        for (String email : new String[]{"patient@example.com", "new@example.com"}) {
            openSignIn();
            RegistrationFragment reg = tab(1, RegistrationFragment.class);
            type(reg, R.id.et_email, email);
            type(reg, R.id.et_mobile_number, "5551234567");
            type(reg, R.id.et_password, "secret1");
            type(reg, R.id.et_confirm_password, "secret1");
            ((CheckBox) reg.getView().findViewById(R.id.cb_terms_and_condition)).setChecked(true);
            View register = reg.getView().findViewById(R.id.btn_register);
            if (email.startsWith("patient")) {
                leaveBefore(register::performClick);
            } else {
                // The new patient leaves after the registration's answer, before the sign-in's.
                register.performClick();
                while (calls().runningCallsCount() > 0) Thread.sleep(5);
                // Waiting inside the lock for isUserLoggedIn shows the registration answer was
                // handled before teardown, while the sign-in answer stays held.
                leaveBefore(() -> waitFor(() -> LoginManager.getInstance(activity).isUserLoggedIn()));
            }
        }
    }
}
