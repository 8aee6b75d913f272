/*
 * Shows a screen with one email field inside the sign-in activity and asks the server to start
 * password recovery for that address. The layout is built once in onCreateView, which also wires
 * the toolbar as the activity's action bar and the submit button to onClick. The options menu is
 * enabled in onActivityCreated, and its home item pops this fragment off the back stack.
 * Submitting validates the email and network state locally, then posts the address through the
 * login API and reports the server's message in a dialog, or a generic error in a snackbar.
 */
package com.torvarel.fragments.app;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.torvarel.R;
import com.torvarel.activity.app.SignInSignUpActivity;
import com.torvarel.api.RestClient;
import com.torvarel.utils.ConnectionDetector;
import com.torvarel.utils.Helper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordFragment extends SignInSignUpBaseFragment implements View.OnClickListener {

    private EditText etEmail;
    private Button btnSubmit;
    private TextInputLayout tilEmail;
    private Toolbar toolbar;

    private Helper helper;

    public static ForgotPasswordFragment newInstance() {
        ForgotPasswordFragment fragment = new ForgotPasswordFragment();

        return fragment;
    }

    public ForgotPasswordFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public FragmentId getFragmentId() {
        return FragmentId.FORGOT_PASSWORD_FRAGMENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (root == null) {
            // root survives view recreation, so inflation and initInstances run only for the first
            // view; later calls reuse the same view tree and listeners.
            root = (ViewGroup) inflater.inflate(R.layout.fragment_forgot_password, container, false);
            initInstances();
        }
        return root;
    }

    private void initInstances() {
        helper = new Helper(getActivity());
        // The casts to SignInSignUpActivity mean this fragment can be hosted only by that
        // activity; any other host fails with ClassCastException.
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        ((SignInSignUpActivity) getActivity()).setSupportActionBar(toolbar);
        ((SignInSignUpActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((SignInSignUpActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((SignInSignUpActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((SignInSignUpActivity) getActivity()).getSupportActionBar().setTitle("Forgot Password");

        etEmail = (EditText) root.findViewById(R.id.et_email);
        btnSubmit = (Button) root.findViewById(R.id.btn_submit);
        tilEmail = (TextInputLayout) root.findViewById(R.id.til_email);

        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_forgot_password, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isProcessed;
        switch (item.getItemId()) {
            case android.R.id.home:
                isProcessed = true;
                // The up arrow returns to the previous fragment by popping the back stack rather
                // than finishing the activity.
                getActivity().getSupportFragmentManager().popBackStack();
                break;

            default:
                isProcessed = super.onOptionsItemSelected(item);
                break;
        }

        return isProcessed;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                submitEmailId();
                break;
        }
    }

    private void submitEmailId() {
        // The dialog is shown before validation, so every early return below must dismiss it or it
        // stays on screen.
        helper.showLoadingDialog("", getString(R.string.please_wait));
        helper.hideKeyboard();
        final String strEmail = etEmail.getText().toString().trim();

        if (strEmail.isEmpty()) {
            helper.dismissLoadingDialog();
            tilEmail.setError(getString(R.string.error_email));
            return;
        } else {
            tilEmail.setErrorEnabled(false);
        }

        // An empty field and a malformed address get different error texts; for example 'user@'
        // passes the empty check but fails EMAIL_ADDRESS and shows error_invalid_email.
        if (!Patterns.EMAIL_ADDRESS.matcher(strEmail).matches()) {
            helper.dismissLoadingDialog();
            tilEmail.setError(getString(R.string.error_invalid_email));
            return;
        } else {
            tilEmail.setErrorEnabled(false);
        }

        // The connectivity check is skipped when the fragment is already detached, in which case
        // the request is still sent.
        if (getActivity() != null && !ConnectionDetector.isConnectedToNet(getActivity())) {
            helper.dismissLoadingDialog();
            Snackbar.make(root, R.string.no_internet_connection, Snackbar.LENGTH_LONG).show();
            return;
        }

        JsonObject emailJson = new JsonObject();
        // The server reads the address under the key Email.
        emailJson.addProperty("Email", strEmail);

        Call<JsonObject> call = RestClient.getLoginApiServiceInstance().forgetPassword(emailJson);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The reply can arrive after the fragment is detached; returning early avoids
                // getString and view calls that need an attached fragment.
                if (getActivity() == null) return;
                helper.dismissLoadingDialog();
                JsonObject jsonObject;
                if (response != null && response.isSuccessful()) {
                    jsonObject = response.body();
                    // A successful HTTP reply still needs a message field to be shown; any other
                    // body falls through to the generic error.
                    if (jsonObject != null && jsonObject.has("message")) {
                        helper.showAlertDialog(getString(R.string.message), jsonObject.get("message").getAsString());
                    } else {
                        Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network or parse failures dismiss the dialog and show the generic error, but
                // only while the fragment is attached.
                if (getActivity() != null) {
                    helper.dismissLoadingDialog();
                    Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }
}
