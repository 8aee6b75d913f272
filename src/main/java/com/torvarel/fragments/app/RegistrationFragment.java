/*
 * Registers a new patient account and then logs that account in straight away. attemptSignUp
 * checks the form fields in a fixed order and stops at the first failure. When every check passes
 * it posts a Patient to the registration endpoint. On success the returned patient is saved
 * through LoginManager and attemptSignIn reads it back to send the login request. A successful
 * login schedules a LogoutService alarm 15 minutes ahead and opens the home activity that matches
 * the returned user type. The loading dialog opens at the start of attemptSignUp and stays up
 * across both network calls on the success path.
 */
package com.torvarel.fragments.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.torvarel.R;
import com.torvarel.activity.doctor.DoctorHomeActivity;
import com.torvarel.activity.patient.PatientHomeActivity;
import com.torvarel.api.RestClient;
import com.torvarel.managers.app.Configurations;
import com.torvarel.managers.app.LoginManager;
import com.torvarel.model.LoginDetails;
import com.torvarel.model.Patient;
import com.torvarel.model.PatientResponse;
import com.torvarel.service.app.LogoutService;
import com.torvarel.utils.ConnectionDetector;
import com.torvarel.utils.Constants;
import com.torvarel.utils.Helper;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationFragment extends SignInSignUpBaseFragment implements View.OnClickListener {
    /**
     * Used as the log tag when the login request fails.
     */
    public static String TAG = RegistrationFragment.class.getSimpleName();

    private TextView tvTermsAndCondition;
    private EditText etEmail, etPassword, etConfirmPassword, etMobileNumber;
    private CheckBox cbTermsAndCondition;
    private TextInputLayout tilEmail, tilPassword, tilConfirmPassword, tilMobileNumber;
    private Button btnRegister;
    /**
     * Set by each sign-up attempt and read later in the registration callback, so it holds the
     * email of the most recent attempt when the response arrives.
     */
    private String strEmail;
    /**
     * Created in initInstances. Used for the keyboard, the loading dialog, toasts and alert
     * dialogs across both network flows.
     */
    private Helper helper;

    public static RegistrationFragment newInstance() {
        RegistrationFragment fragment = new RegistrationFragment();
        return fragment;
    }

    @Override
    public FragmentId getFragmentId() {
        return FragmentId.REGISTRATION_FRAGMENT;
    }

    /**
     * root comes from the base class and is cached, so the layout is inflated and initInstances
     * runs only the first time a view is requested. Later calls return the same hierarchy with its
     * field values and listeners intact.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (root == null) {
            root = (ViewGroup) inflater.inflate(R.layout.fragment_registration, container, false);
            initInstances();
        }
        return root;
    }


    /**
     * Binds every view field. onActivityCreated attaches click listeners to btnRegister and
     * tvTermsAndCondition, so those fields must already be set when it runs.
     */
    private void initInstances() {
        helper = new Helper(getActivity());

        etEmail = (EditText) root.findViewById(R.id.et_email);
        etMobileNumber = (EditText) root.findViewById(R.id.et_mobile_number);
        etPassword = (EditText) root.findViewById(R.id.et_password);
        etConfirmPassword = (EditText) root.findViewById(R.id.et_confirm_password);
        tilEmail = (TextInputLayout) root.findViewById(R.id.til_email);
        tilPassword = (TextInputLayout) root.findViewById(R.id.til_password);
        tilMobileNumber = (TextInputLayout) root.findViewById(R.id.til_mobile_number);
        tilConfirmPassword = (TextInputLayout) root.findViewById(R.id.til_confirm_password);
        btnRegister = (Button) root.findViewById(R.id.btn_register);
        tvTermsAndCondition = (TextView) root.findViewById(R.id.tv_terms_and_condition);
        cbTermsAndCondition = (CheckBox) root.findViewById(R.id.cb_terms_and_condition);
        etConfirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The sign_up IME action, or IME_NULL for the Enter key, starts the same path as
                // the register button. Returning true consumes the event so the keyboard takes no
                // default action.
                if (id == R.id.sign_up || id == EditorInfo.IME_NULL) {
                    attemptSignUp();
                    return true;
                }
                return false;
            }
        });

        // The custom visibility-toggle drawable is applied only on Lollipop and later; older
        // versions keep the default.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tilPassword.setPasswordVisibilityToggleDrawable(getResources().getDrawable(R.drawable.password_visibility));
            tilConfirmPassword.setPasswordVisibilityToggleDrawable(getResources().getDrawable(R.drawable.password_visibility));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onClick tells these two views apart by their id.
        btnRegister.setOnClickListener(this);
        tvTermsAndCondition.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_terms_and_condition:
                // interactionListener comes from the base class and handles showing the terms
                // screen.
                interactionListener.launchTermsAndConditionFragment();
                break;
            case R.id.btn_register:
                attemptSignUp();
                break;
        }
    }

    /**
     * The loading dialog is shown before validation. Each failing check shows its error and
     * dismisses the dialog itself, and each passing check clears the error on its own
     * TextInputLayout. An earlier error disappears only once validation gets past that field.
     */
    private void attemptSignUp() {
        helper.hideKeyboard();
        helper.showLoadingDialog("", getString(R.string.please_wait));

        strEmail = etEmail.getText().toString().trim();
        String strMobileNumber = etMobileNumber.getText().toString().trim();
        // Both passwords are trimmed before they are compared and sent, so " abc " and "abc" count
        // as the same password.
        String strPassword = etPassword.getText().toString().trim();
        String strConfirmPassword = etConfirmPassword.getText().toString().trim();

        // Check that an email address was entered.
        if (strEmail.isEmpty()) {
            tilEmail.setError(getString(R.string.error_email));
            helper.dismissLoadingDialog();
        } else {
            tilEmail.setErrorEnabled(false);
            // Check for a valid email address.
            if (!Patterns.EMAIL_ADDRESS.matcher(strEmail).matches()) {
                tilEmail.setError(getString(R.string.error_invalid_email));
                helper.dismissLoadingDialog();
            } else {
                tilEmail.setErrorEnabled(false);
                if (strMobileNumber.isEmpty()) {
                    tilMobileNumber.setError(getString(R.string.please_enter_mobile_number));
                    helper.dismissLoadingDialog();
                } else {
                    tilMobileNumber.setErrorEnabled(false);
                    if (strPassword.isEmpty()) {
                        tilPassword.setError(getString(R.string.error_password));
                        helper.dismissLoadingDialog();
                    } else {
                        tilPassword.setErrorEnabled(false);
                        if (strConfirmPassword.isEmpty()) {
                            tilConfirmPassword.setError(getString(R.string.please_enter_confirm_password));
                            helper.dismissLoadingDialog();
                        } else {
                            tilConfirmPassword.setErrorEnabled(false);
                            // equals is case-sensitive, so "Secret" and "secret" fail with the
                            // mismatch Snackbar.
                            if (strPassword != null && strConfirmPassword != null && !strPassword.equals(strConfirmPassword)) {
                                helper.dismissLoadingDialog();
                                Snackbar.make(root, R.string.error_password_not_match, Snackbar.LENGTH_LONG).show();
                            } else if (!cbTermsAndCondition.isChecked()) {
                                helper.dismissLoadingDialog();
                                Snackbar.make(root, R.string.please_accept_terms_and_conditions, Snackbar.LENGTH_LONG).show();
                            } else if (getActivity() != null && !ConnectionDetector.isConnectedToNet(getActivity())) {
                                helper.dismissLoadingDialog();
                                Snackbar.make(root, R.string.no_internet_connection, Snackbar.LENGTH_LONG).show();
                            } else {
                                // Email, mobile number and the trimmed password come from the
                                // form. The remaining arguments are fixed values.
                                Patient patient = new Patient("", "", strEmail, strMobileNumber, strPassword, 1);
                                Call<PatientResponse> call = RestClient.getLoginApiServiceInstance().emailRegistration(patient);

                                // enqueue runs the request off the calling thread and reports back
                                // through onResponse or onFailure. attemptSignUp returns before
                                // either runs.
                                call.enqueue(new Callback<PatientResponse>() {
                                    @Override
                                    public void onResponse(Call<PatientResponse> call, Response<PatientResponse> response) {
                                        // A detached fragment ignores the response. This also
                                        // avoids calling getActivity-based helpers and getString
                                        // without a context.
                                        if (getActivity() == null) return;
                                        if (response != null && response.isSuccessful()) {
                                            PatientResponse patientResponse = response.body();
                                            if (patientResponse != null) {
                                                Patient patient = patientResponse.getPatient();
                                                if (patient != null) {
                                                    // The details are saved before attemptSignIn because
                                                    // that method reads the patient back from
                                                    // LoginManager rather than taking it as an argument.
                                                    LoginManager loginManager = LoginManager.getInstance(getActivity());
                                                    LoginDetails loginDetails = new LoginDetails();
                                                    loginDetails.setPatient(patient);
                                                    loginDetails.setUserType("Patient");
                                                    loginManager.saveLoginDetails(loginDetails);
                                                    loginManager.saveUserEmailId(strEmail);
                                                    // The dialog stays open while the login request
                                                    // runs; the toast with the registration message
                                                    // appears as soon as that request is queued.
                                                    attemptSignIn();
                                                    helper.showToast(patientResponse.getMessage());
                                                } else {
                                                    helper.dismissLoadingDialog();
                                                    helper.showAlertDialog(getString(R.string.message), patientResponse.getMessage());
                                                }
                                            } else {
                                                helper.dismissLoadingDialog();
                                            }
                                        } else {
                                            helper.dismissLoadingDialog();
                                            Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                                        }

                                    }

                                    @Override
                                    public void onFailure(Call<PatientResponse> call, Throwable t) {
                                        if (getActivity() != null) {
                                            helper.dismissLoadingDialog();
                                            Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                                        }
                                    }
                                });

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the login JSON from the stored patient and posts it. If the stored patient or its
     * email is null, no request is sent and nothing is shown.
     */
    private void attemptSignIn(){
        LoginDetails loginDetails = LoginManager.getInstance(getActivity()).getLoginDetails();
        if(loginDetails != null) {
            Patient curPatient = loginDetails.getPatient();
            if (curPatient != null && curPatient.getEmail() != null) {
                JsonObject loginData = new JsonObject();
                // A token that has not been issued yet is null, and Gson stores it as a JSON null
                // in DeviceToken.
                String fcmToken = FirebaseInstanceId.getInstance().getToken();
                loginData.addProperty("DeviceAccessToken", Configurations.getInstance(getActivity()).getDeviceId());
                loginData.addProperty("Email", curPatient.getEmail());
                // The password comes from the patient object the registration response returned,
                // not from the form field.
                loginData.addProperty("Password", curPatient.getPassword());
                loginData.addProperty("DeviceToken", fcmToken);
                loginData.addProperty("isRegisteredFrom", Constants.REGISTER_FROM);

                Call<LoginDetails> call = RestClient.getLoginApiServiceInstance().emailLogin(loginData);
                call.enqueue(new Callback<LoginDetails>() {
                    @Override
                    public void onResponse(Call<LoginDetails> call, Response<LoginDetails> response) {
                        if (getActivity() == null) return;
                        // The dialog is dismissed before any branch runs, so every outcome below
                        // leaves it closed.
                        helper.dismissLoadingDialog();
                        if (response != null && response.isSuccessful()) {
                            LoginDetails loginDetails = response.body();
                            if (loginDetails != null) {
                                // When isSuccess is false, an alert appears only if the response
                                // carries a message; otherwise the screen stays as it is.
                                if (loginDetails.isSuccess()) {
                                    LoginManager loginManager = LoginManager.getInstance(getActivity());
                                    // The details from the login response replace those saved
                                    // during registration.
                                    loginManager.saveLoginDetails(loginDetails);
                                    // Schedule the automatic logout 15 minutes from now.
                                    Intent myIntent = new Intent(getActivity(), LogoutService.class);
                                    // With request code 0 and no flags, each login builds an equal
                                    // PendingIntent. AlarmManager.set then replaces any earlier
                                    // pending logout alarm instead of adding a second one.
                                    PendingIntent pendingIntent = PendingIntent.getService(getActivity(), 0, myIntent, 0);
                                    AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Activity.ALARM_SERVICE);
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTimeInMillis(System.currentTimeMillis());
                                    calendar.add(Calendar.MINUTE, 15);
                                    // RTC_WAKEUP uses wall-clock time and wakes the device. A
                                    // login at 10:00 fires LogoutService at 10:15.
                                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                                    LoginManager.getInstance(getActivity()).saveUserEmailId(curPatient.getEmail());
                                    // The user type is matched exactly and case-sensitively. A
                                    // value such as "patient" falls through to the error Snackbar.
                                    if (loginDetails.getUserType()!= null && loginDetails.getUserType().equals("Patient")) {
                                        Bundle bundle = new Bundle();
                                        // PatientHomeActivity receives "REGISTRATION_FRAGMENT",
                                        // the enum constant's name, under the key "from".
                                        bundle.putString("from", FragmentId.REGISTRATION_FRAGMENT.name());

                                        PatientHomeActivity.startInstanceWithBackStackCleared(getActivity(), bundle);
                                    } else if(loginDetails.getUserType()!= null && loginDetails.getUserType().equals("Doctor")) {
                                        DoctorHomeActivity.startInstanceWithBackStackCleared(getActivity());
                                    } else {
                                        Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                                    }
                                } else {
                                    if (loginDetails.getMessage() != null) {
                                        helper.showAlertDialog(getString(R.string.message), loginDetails.getMessage());
                                    }
                                }
                            } else {
                                Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                            }
                        } else {
                            Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginDetails> call, Throwable t) {
                        if (getActivity() != null) {
                            helper.dismissLoadingDialog();
                            // String.valueOf writes "null" when the throwable has no message.
                            Log.d(TAG, String.valueOf(t.getMessage()));
                            Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                        }
                    }
                });

            }
        } else {
            // Reached when LoginManager returns no stored details at all.
            Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
        }
    }

}
