/*
 * Shows the email and password sign-in screen and, on success, stores the session, schedules an
 * automatic logout and opens the home screen that matches the user's role. onCreateView inflates
 * the layout once and prefills the last saved email. onActivityCreated attaches the click
 * listeners, and both the sign-in button and the keyboard action on the password field lead to
 * attemptLogin. attemptLogin validates input and connectivity, then posts the credentials with
 * device identifiers through the login API. Its callback routes by the returned user type or shows
 * the server's message.
 */
package com.torvarel.fragments.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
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
import com.torvarel.service.app.LogoutService;
import com.torvarel.utils.ConnectionDetector;
import com.torvarel.utils.Constants;
import com.torvarel.utils.Helper;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginFragment extends SignInSignUpBaseFragment implements View.OnClickListener {

    public static String TAG = LoginFragment.class.getSimpleName();

    private EditText etEmail, etPassword;
    private TextInputLayout tilEmail, tilPassword;
    private Button btnSignIn;
    private TextView tvForgotPassword;

    /**
     * These are held in fields rather than locals so the async callback can save the email that
     * was submitted, even if the input has since been edited.
     */
    private String strEmail, strPassword;

    private Helper helper;

    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();

        return fragment;
    }

    public LoginFragment() {
        // Required empty public constructor
    }

    @Override
    public FragmentId getFragmentId() {
        return FragmentId.LOGIN_FRAGMENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (root == null) {
            root = (ViewGroup) inflater.inflate(R.layout.fragment_login, container, false);
            initInstances();
        }
        return root;
    }

    private void initInstances() {
        helper = new Helper(getActivity());
        etEmail = (EditText) root.findViewById(R.id.et_email);
        etPassword = (EditText) root.findViewById(R.id.et_password);
        tilEmail = (TextInputLayout) root.findViewById(R.id.til_email);
        tilPassword = (TextInputLayout) root.findViewById(R.id.til_password);
        btnSignIn = (Button) root.findViewById(R.id.btn_sign_in);
        tvForgotPassword = (TextView) root.findViewById(R.id.tv_forgot_password);

        // Pressing the keyboard's action key on the password field submits the form. IME_NULL
        // covers the enter key from a hardware keyboard, and returning false leaves every other
        // action to default handling.
        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tilPassword.setPasswordVisibilityToggleDrawable(getResources().getDrawable(R.drawable.password_visibility));
        }

        // This local shadows the field: it holds the last email saved after a successful login and
        // is used only to prefill the input.
        String strEmail = LoginManager.getInstance(getActivity()).getUserEmailId();
        if (strEmail != null) {
            etEmail.setText(strEmail);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Click listeners are attached once the host activity exists; both views route through
        // onClick below.
        btnSignIn.setOnClickListener(this);
        tvForgotPassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_forgot_password:
                interactionListener.launchForgotPasswordFragment();
                break;
            case R.id.btn_sign_in:
                attemptLogin();
                break;
        }
    }

    public void attemptLogin() {
        helper.hideKeyboard();
        // The progress dialog opens before validation, so each early exit below dismisses it.
        helper.showProgressDialog(getString(R.string.verifying_credentials), getString(R.string.please_wait));
        strEmail = etEmail.getText().toString().trim();
        strPassword = etPassword.getText().toString().trim();

        if (strEmail.isEmpty()) {
            tilEmail.setError(getString(R.string.error_email));
            helper.dismissProgressDialog();
            return;
        } else {
            tilEmail.setErrorEnabled(false);
        }

        // A non-empty value without a valid address shape, such as 'user.name', stops here with
        // error_invalid_email.
        if (!Patterns.EMAIL_ADDRESS.matcher(strEmail).matches()) {
            tilEmail.setError(getString(R.string.error_invalid_email));
            helper.dismissProgressDialog();
            return;
        } else {
            tilEmail.setErrorEnabled(false);
        }

        // Only emptiness is checked locally, after trimming.
        if (strPassword.isEmpty()) {
            tilPassword.setError(getString(R.string.error_password));
            helper.dismissProgressDialog();
            return;
        } else {
            tilPassword.setErrorEnabled(false);
        }

        // This check is skipped when the fragment is detached; otherwise having no network means
        // no request is sent.
        if (getActivity() != null && !ConnectionDetector.isConnectedToNet(getActivity())) {
            helper.dismissProgressDialog();
            Snackbar.make(root, R.string.no_internet_connection, Snackbar.LENGTH_LONG).show();
            return;
        }


        JsonObject loginData = new JsonObject();
        // The FCM token can be null if Firebase has not issued one yet; it is sent as-is under
        // DeviceToken.
        String fcmToken = FirebaseInstanceId.getInstance().getToken();
        // DeviceAccessToken carries the configured device id and isRegisteredFrom a fixed app
        // constant, alongside the credentials.
        loginData.addProperty("DeviceAccessToken", Configurations.getInstance(getActivity()).getDeviceId());
        loginData.addProperty("Email", strEmail);
        loginData.addProperty("Password", strPassword);
        loginData.addProperty("DeviceToken", fcmToken);
        loginData.addProperty("isRegisteredFrom", Constants.REGISTER_FROM);

        Call<LoginDetails> call = RestClient.getLoginApiServiceInstance().emailLogin(loginData);
        call.enqueue(new Callback<LoginDetails>() {
            @Override
            public void onResponse(Call<LoginDetails> call, Response<LoginDetails> response) {
                // If the fragment was detached while the request ran, the reply is dropped without
                // touching views or resources.
                if (getActivity() == null) return;
                helper.dismissProgressDialog();
                LoginDetails result;
                if (response != null && response.isSuccessful()) {
                    result = response.body();

                    if (result != null) {
                        // A body can arrive with success false; then the server's message is shown
                        // only if it is non-null, and otherwise nothing further appears.
                        if (result.isSuccess()) {
                            // The details are stored through LoginManager before navigation, which
                            // clears the back stack.
                            LoginManager.getInstance(getActivity()).saveLoginDetails(result);

                            // Schedule an automatic logout 8 hours after login
                            Intent myIntent = new Intent(getActivity(), LogoutService.class);
                            // Request code 0 and the same intent identify one PendingIntent for
                            // every login, so AlarmManager.set replaces any earlier pending logout
                            // rather than adding a second one.
                            PendingIntent pendingIntent = PendingIntent.getService(getActivity(), 0, myIntent, 0);
                            AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(System.currentTimeMillis());
                            // Calendar.HOUR adds 8 hours to now; for example, a login at 09:15
                            // schedules the logout for 17:15. RTC_WAKEUP fires at that wall-clock
                            // time even if the device is asleep.
                            calendar.add(Calendar.HOUR, 8);
                            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

                            LoginManager.getInstance(getActivity()).saveUserEmailId(strEmail);
                            // User types are compared exactly and case-sensitively. 'Patient' and
                            // 'Doctor' each open their home screen with the back stack cleared,
                            // and any other value, including null, shows the generic error.
                            if (result.getUserType() != null && result.getUserType().equals("Patient")) {
                                PatientHomeActivity.startInstanceWithBackStackCleared(getActivity(), null);
                            } else if (result.getUserType() != null && result.getUserType().equals("Doctor")) {
                                DoctorHomeActivity.startInstanceWithBackStackCleared(getActivity());
                            } else {
                                Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                            }
                        } else if (result.getMessage() != null) {
                            helper.showAlertDialog(getString(R.string.message), result.getMessage());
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
                    helper.dismissProgressDialog();
                    // String.valueOf turns a null message into the text "null" before it reaches
                    // Log.d.
                    Log.d(TAG, String.valueOf(t.getMessage()));
                    Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                }
            }
        });

    }
}
