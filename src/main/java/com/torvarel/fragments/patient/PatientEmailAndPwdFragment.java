/*
 * Lets the logged-in patient change the mobile number and password of their login details.
 * showPatientInfo fills the form from LoginManager. Save, from the toolbar item or the button,
 * validates the fields, checks connectivity and sends a JSON request through RestClient. On
 * success it writes the new values into the stored login details. A "from" argument of
 * "registration" switches to a wizard mode: no Up button, Save titled Next, Skip shown, and both
 * success and Skip go on to the primary physician screen without a back-stack entry. Otherwise
 * success shows a dialog whose OK pops back.
 */
package com.torvarel.fragments.patient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torvarel.R;
import com.torvarel.activity.patient.PatientHomeActivity;
import com.torvarel.api.RestClient;
import com.torvarel.managers.app.Configurations;
import com.torvarel.managers.app.LoginManager;
import com.torvarel.model.LoginDetails;
import com.torvarel.model.Patient;
import com.torvarel.utils.ConnectionDetector;
import com.torvarel.utils.Helper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PatientEmailAndPwdFragment extends PatientBaseFragment implements View.OnClickListener {
    public static String TAG = PatientEmailAndPwdFragment.class.getSimpleName();
    private Toolbar toolbar;
    /**
     * The "from" argument. Only the exact value "registration" is checked; null or any other value
     * means normal edit mode.
     */
    private String strFrom;
    private EditText etEmail;
    private TextInputLayout tilEmail;
    /**
     * Set by showPatientInfo. updateMobileNumberPassword reads its ID and, on success, writes the
     * new number and password into it.
     */
    private Patient curPatient;
    private Button btnSave, btnCancel;
    private EditText etMobileNumber, etPassword, etConfirmPassword;
    private TextInputLayout tilMobileNumber, tilPassword, tilConfirmPassword;
    private ScrollView svMain;
    private TextView tvEmptyView;
    /**
     * The email sent in the update comes from this stored value, not from the text in etEmail.
     */
    private String strEmail;
    private Helper helper;

    public static PatientEmailAndPwdFragment newInstance() {
        PatientEmailAndPwdFragment fragment = new PatientEmailAndPwdFragment();

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read in onCreate so it is ready before onCreateView calls initInstances, which uses
            // it to set up the toolbar.
            strFrom = getArguments().getString("from");
        }
    }

    @Override
    public FragmentId getFragmentId() {
        return FragmentId.PATIENT_EMAIL_AND_PWD_FRAGMENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because root is kept, initInstances and showPatientInfo run only the first time. Coming
        // back from the back stack shows the form as it was left rather than reloading the stored
        // details.
        if (root == null) {
            root = (ViewGroup) inflater.inflate(
                    R.layout.fragment_patinet_email_and_pwd, container, false);
            initInstances();
        }
        return root;
    }

    private void initInstances() {
        helper = new Helper(getActivity());
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        ((PatientHomeActivity) getActivity()).setSupportActionBar(toolbar);
        ((PatientHomeActivity) getActivity()).getSupportActionBar().setTitle("Login Details");

        // Registration mode turns off every Up/Home affordance, so the user moves on only through
        // Next or Skip. Edit mode enables Up, which pops back.
        if (strFrom != null && strFrom.equals("registration")) {
            PatientHomeActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
            ((PatientHomeActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
            ((PatientHomeActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
            ((PatientHomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } else {
            PatientHomeActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
            ((PatientHomeActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
            ((PatientHomeActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
            ((PatientHomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        svMain = (ScrollView) root.findViewById(R.id.sv_main);
        tvEmptyView = (TextView) root.findViewById(R.id.tv_empty_view);
        etEmail = (EditText) root.findViewById(R.id.et_email);
        etMobileNumber = (EditText) root.findViewById(R.id.et_mobile_number);
        etPassword = (EditText) root.findViewById(R.id.et_password);
        etConfirmPassword = (EditText) root.findViewById(R.id.et_confirm_password);
        tilEmail = (TextInputLayout) root.findViewById(R.id.til_email);
        tilMobileNumber = (TextInputLayout) root.findViewById(R.id.til_mobile_number);
        tilPassword = (TextInputLayout) root.findViewById(R.id.til_password);
        tilConfirmPassword = (TextInputLayout) root.findViewById(R.id.til_confirm_password);
        btnSave = (Button) root.findViewById(R.id.btn_save);
        btnCancel = (Button) root.findViewById(R.id.btn_cancel);

        // The custom visibility toggle icon is set only on API 21 and above; older devices keep
        // the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tilPassword.setPasswordVisibilityToggleDrawable(getResources().getDrawable(R.drawable.password_visibility));
            tilConfirmPassword.setPasswordVisibilityToggleDrawable(getResources().getDrawable(R.drawable.password_visibility));
        }

        showPatientInfo();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Listeners are set here because onCreateView has already run and the buttons exist.
        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the screen leaves the foreground.
        helper.hideKeyboard();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_patient_email_and_mobile_number, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Only registration mode changes the menu: Save is retitled Next and Skip is made visible.
        // Otherwise both keep what the menu resource declares.
        if (strFrom != null && strFrom.equals("registration")) {
            MenuItem miSave = menu.findItem(R.id.item_save);
            MenuItem miSkip = menu.findItem(R.id.item_skip);
            miSave.setTitle(R.string.next);
            miSkip.setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                getActivity().getSupportFragmentManager().popBackStack();
                return true;

            // item_save and item_skip break instead of returning true, so
            // super.onOptionsItemSelected still runs and its result is returned.
            case R.id.item_save:
                updateMobileNumberPassword();
                break;

            case R.id.item_skip:
                // Skip moves on without saving. It passes the same "registration" marker to the
                // next screen and adds no back-stack entry.
                Bundle bundle = new Bundle();
                bundle.putString("from", "registration");
                interactionListener.launchPatientPrimaryPhysicianDetailFragment(bundle, false);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The button uses the same save path as the toolbar Save item.
            case R.id.btn_save:
                updateMobileNumberPassword();
                break;

        }
    }

    private void showPatientInfo() {
        // The form is shown only for a logged-in user of type "Patient" with a stored patient. In
        // every other case the scroll view is hidden and the empty-view text is shown.
        if (LoginManager.getInstance(getActivity()).isUserLoggedIn() && LoginManager.getInstance(getActivity()).getLoginDetails().getUserType().equals("Patient")) {
            curPatient = LoginManager.getInstance(getActivity()).getLoginDetails().getPatient();
            if (curPatient != null) {
                svMain.setVisibility(View.VISIBLE);
                tvEmptyView.setVisibility(View.GONE);
                String strMobileNumber, strPassword;
                strEmail = curPatient.getEmail();
                strMobileNumber = curPatient.getMobileNumber();
                strPassword = curPatient.getPassword();

                // A null field leaves its EditText unchanged rather than setting text.
                if (strEmail != null) {
                    etEmail.setText(strEmail);
                }
                if (strMobileNumber != null) {
                    etMobileNumber.setText(strMobileNumber);
                }
                if (strPassword != null) {
                    // Both password fields get the stored value, so the match check passes unless
                    // one of them is edited.
                    etPassword.setText(strPassword);
                    etConfirmPassword.setText(strPassword);
                }
            } else {
                svMain.setVisibility(View.GONE);
                tvEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            svMain.setVisibility(View.GONE);
            tvEmptyView.setVisibility(View.VISIBLE);
        }
    }

    private void updateMobileNumberPassword() {
        try {
            // The loading dialog is shown before validation, which is why each early return below
            // dismisses it first.
            helper.hideKeyboard();
            helper.showLoadingDialog("", getString(R.string.please_wait));
            final String strMobileNumber = etMobileNumber.getText().toString().trim();
            final String strPassword = etPassword.getText().toString().trim();
            String strConfirmPassword = etConfirmPassword.getText().toString().trim();
            // If curPatient is null, as when the empty view is shown, this line throws and the
            // catch block shows the generic error.
            String strPatientId = curPatient.getPatientID().trim();

            // Checks run in a fixed order: mobile number present, mobile length, password,
            // confirmation, then match. The first failure returns, so only one problem is reported
            // per tap. Because values are trimmed, "   " counts as empty.
            if (strMobileNumber.isEmpty()) {
                tilMobileNumber.setError("Please enter mobile number");
                helper.dismissLoadingDialog();
                return;
            } else {
                tilMobileNumber.setErrorEnabled(false);
            }

            // Only a minimum of 10 characters after trimming is enforced. For example, "555-0100"
            // (8 characters) is rejected and "5555550100" passes; there is no maximum or digit
            // check.
            if (strMobileNumber != null && strMobileNumber.length() < 10) {
                tilMobileNumber.setError("Please enter valid mobile number");
                helper.dismissLoadingDialog();
                return;
            } else {
                tilMobileNumber.setErrorEnabled(false);
            }

            if (strPassword.isEmpty()) {
                tilPassword.setError("Please enter password");
                helper.dismissLoadingDialog();
                return;
            } else {
                tilPassword.setErrorEnabled(false);
            }
            if (strConfirmPassword.isEmpty()) {
                tilConfirmPassword.setError("Please enter confirm password");
                helper.dismissLoadingDialog();
                return;
            } else {
                tilConfirmPassword.setErrorEnabled(false);
            }

            // A mismatch is reported with a Snackbar rather than a field error; both password
            // fields have already had their errors cleared above.
            if (strPassword != null && strConfirmPassword != null && !strPassword.equals(strConfirmPassword)) {
                helper.dismissLoadingDialog();
                Snackbar.make(root, "Password not matched", Snackbar.LENGTH_LONG).show();
                return;
            }

            // check network connection
            if (getActivity() != null && !ConnectionDetector.isConnectedToNet(getActivity())) {
                helper.dismissLoadingDialog();
                Snackbar.make(root, R.string.no_internet_connection, Snackbar.LENGTH_LONG).show();
                return;
            }

            // The request body carries the device ID from Configurations, the edited number and
            // password, and the stored email and patient ID.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("DeviceAccessToken", Configurations.getInstance(getActivity()).getDeviceId());
            jsonObject.addProperty("MobileNumber", strMobileNumber);
            jsonObject.addProperty("Password", strPassword);
            jsonObject.addProperty("Email", strEmail);
            jsonObject.addProperty("PatientID", strPatientId);

            // update mobile number and password
            Call<LoginDetails> call = RestClient.getLoginApiServiceInstance().updateMobileAndPassword(jsonObject);
            // The request runs asynchronously, and the method returns right after enqueueing it.
            // Errors inside these callbacks are not caught by the surrounding try block.
            call.enqueue(new Callback<LoginDetails>() {
                @Override
                public void onResponse(Call<LoginDetails> call, Response<LoginDetails> response) {
                    // Skips all UI work if the fragment has been detached by the time the response
                    // arrives.
                    if (getActivity() == null) return;
                    helper.dismissLoadingDialog();
                    // Any unsuccessful HTTP response shows only the generic error; its body is not
                    // read.
                    if (response != null && response.isSuccessful()) {
                        final LoginDetails loginDetails = response.body();
                        // The patient is updated with the values that were sent, not with values
                        // from the response body. It is then saved back through LoginManager, so
                        // later reads of the stored login details see the new number and password.
                        curPatient.setMobileNumber(strMobileNumber);
                        curPatient.setPassword(strPassword);
                        LoginDetails storedLoginDetails = LoginManager.getInstance(getActivity()).getLoginDetails();
                        storedLoginDetails.setPatient(curPatient);
                        LoginManager.getInstance(getActivity()).saveLoginDetails(storedLoginDetails);

                        // In registration mode the server message appears as a toast and the flow
                        // moves on without a back-stack entry. Otherwise a dialog shows the
                        // message, and its OK pops back to the previous screen.
                        if (strFrom != null && strFrom.equals("registration")) {
                            helper.showToast(loginDetails.getMessage());
                            Bundle bundle = new Bundle();
                            bundle.putString("from", "registration");
                            interactionListener.launchPatientPrimaryPhysicianDetailFragment(bundle, false);
                        } else {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.message))
                                    .setMessage(loginDetails.getMessage())
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            getActivity().getSupportFragmentManager().popBackStack();
                                        }
                                    })
                                    .create()
                                    .show();
                        }
                    } else {
                        Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<LoginDetails> call, Throwable t) {
                    // Transport failures show the generic error, but only while the fragment is
                    // still attached.
                    if (getActivity() != null) {
                        helper.dismissLoadingDialog();
                        Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception e) {
            // Catches synchronous errors from setup and validation, such as a null curPatient,
            // then dismisses the loading dialog and shows the generic error.
            Log.d(TAG, String.valueOf(e.getMessage()));
            helper.dismissLoadingDialog();
            Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
        }
    }
}
