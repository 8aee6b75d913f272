/*
 * Shows and edits the logged-in patient's primary physician details: it loads any physician stored
 * in the LoginManager's login details into eight text fields and sends edits to the patient API.
 * The view is built once in onCreateView, which fills the state list from two string arrays and
 * prefills the form. Listeners and the options menu are attached later, in onActivityCreated, so
 * they rely on the fields having been found first. Tapping the state field's right-hand drawable
 * opens a picker dialog that writes the chosen name back into that field. Saving runs a chain of
 * field checks and then a Retrofit call, whose success updates the cached login details and then
 * either moves on to the pharmacy screen (when the "from" argument is "registration") or confirms
 * with a dialog and pops the back stack.
 */
package com.torvarel.fragments.patient;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torvarel.R;
import com.torvarel.activity.patient.PatientHomeActivity;
import com.torvarel.adapter.patient.StateListAdapter;
import com.torvarel.api.RestClient;
import com.torvarel.managers.app.Configurations;
import com.torvarel.managers.app.LoginManager;
import com.torvarel.model.LoginDetails;
import com.torvarel.model.Patient;
import com.torvarel.model.Physician;
import com.torvarel.model.State;
import com.torvarel.utils.ConnectionDetector;
import com.torvarel.utils.Helper;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is itself the touch and click listener, so the state field and both buttons report
 * to the same instance, and each handler switches on the view id.
 */
public class PatientPrimaryPhysicianDetailFragment extends PatientBaseFragment implements View.OnTouchListener, View.OnClickListener {


    /**
     * Used as the log tag when savePrimaryPhysicianDetail catches an exception.
     */
    public static String TAG = PatientPrimaryPhysicianDetailFragment.class.getSimpleName();

    private Helper helper;

    /**
     * Value of the "from" argument, or null when no arguments were given; "registration" changes
     * the toolbar, the menu titles and where the user goes after a successful save.
     */
    private String strFrom;

    private Toolbar toolbar;

    private ScrollView svMain;
    private TextView tvEmptyView;

    private EditText etPhysicianName;
    private EditText etMobileNumber;
    private EditText etFaxNumber;
    private EditText etAddress1;
    private EditText etAddress2;
    private EditText etState;
    private EditText etCity;
    private EditText etPostalCode;

    private TextInputLayout tilPhysicianName;
    private TextInputLayout tilMobileNumber;
    private TextInputLayout tilFaxNumber;
    private TextInputLayout tilAddress1;
    private TextInputLayout tilAddress2;
    private TextInputLayout tilState;
    private TextInputLayout tilCity;
    private TextInputLayout tilPostalCode;

    private Button btnSave;
    private Button btnCancel;

    /**
     * Id of the last state picked in the dialog, and -1 until a pick is made; state ids start at
     * 1, so -1 never matches a real state.
     */
    private int intStateId = -1;
    /**
     * Filled once by populateStateList; because initInstances runs only while root is null, a
     * recreated view reuses this list instead of adding the states a second time.
     */
    private ArrayList<State> listState = new ArrayList<>();

    public PatientPrimaryPhysicianDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Sets no arguments, so strFrom stays null and the non-registration behaviour applies unless
     * the caller supplies a "from" argument itself.
     */
    public static PatientPrimaryPhysicianDetailFragment newInstance() {
        PatientPrimaryPhysicianDetailFragment fragment = new PatientPrimaryPhysicianDetailFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before onCreateView, so initInstances and the menu callbacks
        // can already branch on strFrom.
        if (getArguments() != null) {
            strFrom = getArguments().getString("from");
        }
    }

    @Override
    public FragmentId getFragmentId() {
        return FragmentId.PATIENT_PRIMARY_PHYSICIAN_DETAIL_FRAGMENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // root survives view recreation: inflation and setup happen only the first time, so
        // returning from the back stack keeps typed text and the filled state list.
        if (root == null) {
            root = (ViewGroup) inflater.inflate(R.layout.fragment_patient_primary_physician_detail, container, false);
            initInstances();
        }
        return root;
    }

    private void initInstances() {

        helper = new Helper(getActivity());

        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        ((PatientHomeActivity) getActivity()).setSupportActionBar(toolbar);
        // Both branches turn off the drawer indicator; they differ only in whether the home/up
        // button is shown, so during registration the toolbar offers no way back.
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
        ((PatientHomeActivity) getActivity()).getSupportActionBar().setTitle("Primary Physician Detail");

        svMain = (ScrollView) root.findViewById(R.id.sv_main);
        tvEmptyView = (TextView) root.findViewById(R.id.tv_empty_view);

        etPhysicianName = (EditText) root.findViewById(R.id.et_physician_name);
        etMobileNumber = (EditText) root.findViewById(R.id.et_mobile_number);
        etFaxNumber = (EditText) root.findViewById(R.id.et_fax_number);
        etAddress1 = (EditText) root.findViewById(R.id.et_address_1);
        etAddress2 = (EditText) root.findViewById(R.id.et_address_2);
        etState = (EditText) root.findViewById(R.id.et_state);
        etCity = (EditText) root.findViewById(R.id.et_city);
        etPostalCode = (EditText) root.findViewById(R.id.et_zip_code);

        tilPhysicianName = (TextInputLayout) root.findViewById(R.id.til_physician_name);
        tilMobileNumber = (TextInputLayout) root.findViewById(R.id.til_mobile_number);
        tilFaxNumber = (TextInputLayout) root.findViewById(R.id.til_fax_number);
        tilAddress1 = (TextInputLayout) root.findViewById(R.id.til_address_1);
        tilAddress2 = (TextInputLayout) root.findViewById(R.id.til_address_2);
        tilState = (TextInputLayout) root.findViewById(R.id.til_state);
        tilCity = (TextInputLayout) root.findViewById(R.id.til_city);
        tilPostalCode = (TextInputLayout) root.findViewById(R.id.til_postal_code);

        btnSave = (Button) root.findViewById(R.id.btn_save);
        btnCancel = (Button) root.findViewById(R.id.btn_cancel);

        // The state list must be filled before the user can touch the state field; the prefill
        // that follows writes the stored state text directly and does not look it up in this list.
        populateStateList();

        showPrimaryPhysicianDetail();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu would never be invoked
        // for this fragment.
        setHasOptionsMenu(true);

        // Only the state field gets the touch listener; the other fields keep normal text input.
        etState.setOnTouchListener(this);

        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_patient_primay_physician_detail, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // In the registration flow the save item is retitled "Next" and Skip becomes visible;
        // otherwise both keep the state set by the menu resource.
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
            // The keyboard is hidden before popping, so it does not stay open over the previous
            // screen.
            case android.R.id.home:
                helper.hideKeyboard();
                getActivity().getSupportFragmentManager().popBackStack();
                return true;

            // Moves on to the pharmacy screen with "from" set to "registration" without saving
            // anything; after the break the call still goes to the superclass.
            case R.id.item_skip:
                Bundle bundle = new Bundle();
                bundle.putString("from", "registration");
                interactionListener.launchPatientPharmacyDetailFragment(bundle, false);
                break;

            // Same action as the Save button: both paths go through savePrimaryPhysicianDetail.
            case R.id.item_save:
                savePrimaryPhysicianDetail();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        boolean handled = false;
        switch (view.getId()) {

            // Index 2 of getCompoundDrawables is the right-hand drawable, and the threshold is the
            // field's right edge minus that drawable's width. For example, with a right edge of
            // 1000 and a drawable 48 wide, a release at raw x 960 opens the picker and one at 900
            // does not.
            case R.id.et_state:
                // Open the state picker when the drawable at the right end of the field is tapped
                if (motionEvent.getAction() == MotionEvent.ACTION_UP && motionEvent.getRawX() >= etState.getRight() - etState.getCompoundDrawables()[2].getBounds().width()) {
                    showStateListDialog(listState);
                    // Returning true consumes this release; every other touch returns false, so
                    // the EditText handles it as usual.
                    handled = true;
                }
                break;

            default:
                break;
        }

        return handled;
    }

    @Override
    public void onClick(View view) {

        // Dispatches on the view id because one listener serves both buttons.
        switch (view.getId()) {

            case R.id.btn_save:
                savePrimaryPhysicianDetail();
                break;
        }
    }

    private void showPrimaryPhysicianDetail() {

        // The form is shown only when a user is logged in and a physician is stored; in every
        // other case the scroll view is hidden and the empty view is shown instead.
        if (LoginManager.getInstance(getActivity()).isUserLoggedIn()) {

            Physician physician = LoginManager.getInstance(getActivity()).getLoginDetails().getPhysician();

            if (physician != null) {
                svMain.setVisibility(View.VISIBLE);
                tvEmptyView.setVisibility(View.GONE);

                String strPhysicianName = physician.getPhysicianName();
                String strMobileNumber = physician.getPhone();
                String strFaxNumber = physician.getFax();
                String strAddress1 = physician.getAddress1();
                String strAddress2 = physician.getAddress2();
                String strState = physician.getState();
                String strCity = physician.getCity();
                String strPostalCode = physician.getZipCode();

                // Each field is set only when its value is non-null, so a missing value leaves the
                // field as the layout defines it instead of showing the text "null".
                if (strPhysicianName != null) {
                    etPhysicianName.setText(strPhysicianName);
                }

                if (strMobileNumber != null) {
                    etMobileNumber.setText(strMobileNumber);
                }

                if (strFaxNumber != null) {
                    etFaxNumber.setText(strFaxNumber);
                }

                if (strAddress1 != null) {
                    etAddress1.setText(strAddress1);
                }

                if (strAddress2 != null) {
                    etAddress2.setText(strAddress2);
                }

                if (strState != null) {
                    etState.setText(strState);
                }

                if (strCity != null) {
                    etCity.setText(strCity);
                }

                if (strPostalCode != null) {
                    etPostalCode.setText(strPostalCode);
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

    private void populateStateList() {

        // Names and codes are paired by index, so the codes array must be at least as long as the
        // names array. Ids are index plus one: the first name gets id 1, the second id 2, and so
        // on.
        String[] stateNameArr = getResources().getStringArray(R.array.arr_state_name_list);
        String[] stateCodeArr = getResources().getStringArray(R.array.arr_state_codes_list);

        for (int i = 0; i < stateNameArr.length; i++) {

            State state = new State(i + 1, stateNameArr[i], stateCodeArr[i]);
            listState.add(state);

        }
    }

    /**
     * A new dialog and adapter are built on every tap, and dismissing the dialog on an item click
     * closes it.
     */
    private void showStateListDialog(final ArrayList<State> listState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_state_list);
        dialog.setTitle("State list");
        dialog.setCanceledOnTouchOutside(true);

        final ListView lvState = (ListView) dialog.findViewById(R.id.lvState);
        final StateListAdapter adapter = new StateListAdapter(getActivity(), listState);
        lvState.setAdapter(adapter);
        lvState.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                State objState = listState.get(pos);
                etState.setText(objState.getStateName());
                // The chained assignment stores the same id in the adapter's static field and in
                // intStateId; being static, the adapter value outlives this adapter instance and
                // is still there when the next dialog builds a fresh adapter.
                StateListAdapter.intSelectedStateId = intStateId = objState.getStateId();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The loading dialog is shown before any check, so every early exit below, including the catch
     * block, has to dismiss it.
     */
    private void savePrimaryPhysicianDetail() {

        try {

            helper.hideKeyboard();
            helper.showLoadingDialog("", getString(R.string.please_wait));

            // All values are trimmed, so a field holding only spaces counts as empty in the checks
            // below.
            final String strPrimaryPhysicianName = etPhysicianName.getText().toString().trim();
            final String strMobileNumber = etMobileNumber.getText().toString().trim();
            final String strFaxNumber = etFaxNumber.getText().toString().trim();
            final String strAddress1 = etAddress1.getText().toString().trim();
            final String strAddress2 = etAddress2.getText().toString().trim();
            final String strState = etState.getText().toString().trim();
            final String strCity = etCity.getText().toString().trim();
            final String strPostalCode = etPostalCode.getText().toString().trim();

            // Checks run in a fixed order, and the first failure sets its error and stops. For
            // example, a name "A" with mobile "12345" clears the name error, then fails the mobile
            // length check, and the fax field is never examined.
            if (strPrimaryPhysicianName.isEmpty()) {
                tilPhysicianName.setError(getString(R.string.please_enter_physician_name));
                helper.dismissLoadingDialog();
            } else {
                tilPhysicianName.setErrorEnabled(false);
                if (strMobileNumber.isEmpty()) {
                    tilMobileNumber.setError(getString(R.string.please_enter_mobile_number));
                    helper.dismissLoadingDialog();
                } else {
                    tilMobileNumber.setErrorEnabled(false);
                    // Only the character count is checked, not whether the characters are digits:
                    // "555-1234" (8 characters) fails, while "(555)123-4567" (13 characters)
                    // passes.
                    if (strMobileNumber != null && strMobileNumber.length() < 10) {
                        tilMobileNumber.setError(getString(R.string.please_enter_valid_mobile_number));
                        helper.dismissLoadingDialog();
                    } else {
                        tilMobileNumber.setErrorEnabled(false);
                        if (strFaxNumber.isEmpty()) {
                            tilFaxNumber.setError(getString(R.string.please_enter_fax_number));
                            helper.dismissLoadingDialog();
                        } else {
                            tilFaxNumber.setErrorEnabled(false);
                            if (strFaxNumber != null && strFaxNumber.length() < 10) {
                                tilFaxNumber.setError(getString(R.string.please_enter_valid_fax_number));
                                helper.dismissLoadingDialog();
                            } else {
                                tilFaxNumber.setErrorEnabled(false);
                                if (strAddress1.isEmpty()) {
                                    tilAddress1.setError(getString(R.string.please_enter_address_line_1));
                                    helper.dismissLoadingDialog();
                                } else {
                                    tilAddress1.setErrorEnabled(false);
                                    if (strState.isEmpty()) {
                                        tilState.setError(getString(R.string.please_enter_state));
                                        helper.dismissLoadingDialog();
                                    } else {
                                        tilState.setErrorEnabled(false);
                                        if (strCity.isEmpty()) {
                                            tilCity.setError(getString(R.string.please_enter_city));
                                            helper.dismissLoadingDialog();
                                        } else {
                                            tilCity.setErrorEnabled(false);
                                            if (strPostalCode.isEmpty()) {
                                                tilPostalCode.setError(getString(R.string.please_enter_postal_code));
                                                helper.dismissLoadingDialog();
                                            } else {
                                                tilPostalCode.setErrorEnabled(false);

                                                // The id stays empty unless the logged-in user type
                                                // is exactly "Patient" and a patient object is
                                                // stored; an empty id stops the save with a generic
                                                // message.
                                                String strPatientId = "";
                                                if (LoginManager.getInstance(getActivity()).isUserLoggedIn() && LoginManager.getInstance(getActivity()).getLoginDetails().getUserType().equals("Patient")) {
                                                    Patient curPatient = LoginManager.getInstance(getActivity()).getLoginDetails().getPatient();
                                                    if (curPatient != null) {
                                                        strPatientId = curPatient.getPatientID();
                                                    }
                                                }

                                                if (strPatientId.isEmpty()) {
                                                    Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                                                    helper.dismissLoadingDialog();
                                                } else {
                                                    // Connectivity is checked only while the fragment is
                                                    // attached to an activity; with no activity, the
                                                    // code goes on to the request.
                                                    if (getActivity() != null && !ConnectionDetector.isConnectedToNet(getActivity())) {
                                                        helper.dismissLoadingDialog();
                                                        Snackbar.make(root, R.string.no_internet_connection, Snackbar.LENGTH_LONG).show();
                                                    } else {

                                                        // Built from the trimmed field values, a fixed "USA"
                                                        // string and the device id; this same object is
                                                        // cached into the login details after a successful
                                                        // save.
                                                        final Physician physician = new Physician(strAddress1, strAddress2, strCity, "USA", Configurations.getInstance(getActivity()).getDeviceId(), strFaxNumber, strPatientId, strMobileNumber, strPrimaryPhysicianName, strState, strPostalCode, false);

                                                        Call<JsonObject> call = RestClient.getPatientBaseApiServiceInstance().savePrimaryPhysician(physician);
                                                        call.enqueue(new Callback<JsonObject>() {
                                                            @Override
                                                            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                                                // The response can arrive after the fragment has
                                                                // detached; returning here avoids calling
                                                                // getActivity-dependent code such as LoginManager
                                                                // and the dialogs.
                                                                if (getActivity() == null) return;

                                                                helper.dismissLoadingDialog();

                                                                // A null or non-2xx response shows only the generic
                                                                // snackbar.
                                                                if (response != null && response.isSuccessful()) {
                                                                    JsonObject jsonObject = response.body();
                                                                    // Success requires a "success" key that reads true;
                                                                    // the cache is then updated, so reopening this
                                                                    // screen prefills the values just saved.
                                                                    if (jsonObject != null && jsonObject.has("success") && jsonObject.get("success").getAsBoolean()) {

                                                                        if (LoginManager.getInstance(getActivity()).isUserLoggedIn()) {
                                                                            LoginDetails loginDetails = LoginManager.getInstance(getActivity()).getLoginDetails();
                                                                            if (loginDetails != null) {
                                                                                loginDetails.setPhysician(physician);
                                                                                LoginManager.getInstance(getActivity()).saveLoginDetails(loginDetails);
                                                                            }
                                                                        }

                                                                        // Navigation happens only when a non-null "message"
                                                                        // is present; a success with no message updates the
                                                                        // cache and leaves the user on this screen.
                                                                        if (jsonObject.has("message") && !jsonObject.get("message").isJsonNull()) {

                                                                            // Registration moves straight on to the pharmacy
                                                                            // screen; otherwise the server message is shown, and
                                                                            // pressing OK pops back to the previous screen.
                                                                            if (strFrom != null && strFrom.equals("registration")) {
                                                                                Bundle bundle = new Bundle();
                                                                                bundle.putString("from", "registration");
                                                                                interactionListener.launchPatientPharmacyDetailFragment(bundle, false);

                                                                            } else {
                                                                                new AlertDialog.Builder(getActivity())
                                                                                        .setTitle(getString(R.string.message))
                                                                                        .setMessage(jsonObject.get("message").getAsString())
                                                                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                                            public void onClick(DialogInterface dialog, int id) {

                                                                                                dialog.dismiss();
                                                                                                getActivity().getSupportFragmentManager().popBackStack();
                                                                                            }
                                                                                        }).create().show();
                                                                            }

                                                                        }
                                                                    } else if (jsonObject != null && jsonObject.has("message") && !jsonObject.get("message").isJsonNull()) {
                                                                        // A non-success reply is shown through the helper's
                                                                        // alert only when it carries a message; without one,
                                                                        // the user sees nothing more once the loading dialog
                                                                        // is gone.
                                                                        helper.showAlertDialog(getString(R.string.message), jsonObject.get("message").getAsString());
                                                                    }
                                                                } else {
                                                                    Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                                                                }
                                                            }

                                                            @Override
                                                            public void onFailure(Call<JsonObject> call, Throwable t) {
                                                                // Covers network and conversion failures; the guard
                                                                // keeps a detached fragment from touching the helper
                                                                // or root.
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
                        }
                    }
                }
            }

        } catch (Exception e) {
            // String.valueOf turns a null exception message into "null" for the log; the loading
            // dialog shown at the start is dismissed here as well.
            Log.d(TAG, String.valueOf(e.getMessage()));
            helper.dismissLoadingDialog();
            Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
        }
    }

}
