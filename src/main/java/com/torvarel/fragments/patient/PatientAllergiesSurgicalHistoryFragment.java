/*
 * Lets a logged-in patient view and edit free-text allergies and surgical history, then submit
 * both to the patient API. When the view is first built, the two fields are pre-filled from
 * whatever health history the shared HealthHistoryManager already holds; if it holds none,
 * healthHistoryChanged() is called on the manager instead. The "from" argument read in onCreate
 * switches between registration mode and normal mode. In registration mode there is no up button,
 * Save is titled Next, Skip is shown, and success moves on to the medical history document screen.
 * In normal mode the up button is shown and success shows a dialog that pops back.
 */
package com.torvarel.fragments.patient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.torvarel.R;
import com.torvarel.activity.patient.PatientHomeActivity;
import com.torvarel.api.RestClient;
import com.torvarel.managers.app.Configurations;
import com.torvarel.managers.app.LoginManager;
import com.torvarel.managers.patient.HealthHistoryManager;
import com.torvarel.model.HealthHistory;
import com.torvarel.utils.ConnectionDetector;
import com.torvarel.utils.Helper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This class manages patient surgical history details views
 */
public class PatientAllergiesSurgicalHistoryFragment extends PatientBaseFragment {

    public static String TAG = PatientAllergiesSurgicalHistoryFragment.class.getSimpleName();
    private EditText etAllergies, etSurgeries;
    private Helper helper;
    private HealthHistoryManager healthHistoryManager;
    private HealthHistory healthHistory;
    /**
     * Values copied from the manager's HealthHistory, read only by showSurgeriesAndAllergies;
     * saving reads the EditTexts into same-named locals instead.
     */
    private String strSurgries, strAllergies;
    private Toolbar toolbar;
    /**
     * Value of the "from" argument, or null when no arguments were set; "registration" is the only
     * value that changes toolbar, menu or post-save behaviour.
     */
    private String strFrom;
    /**
     * Both callbacks are empty, so the fields are filled only from history the manager already
     * holds when the view is built; the listener stays registered until onDestroyView.
     */
    private HealthHistoryManager.HealthHistoryChangedListener healthHistoryChangedListener = new HealthHistoryManager.HealthHistoryChangedListener() {

        @Override
        public void onHealthHistoryFetched() {

        }

        @Override
        public void onHealthHistoryFailed() {

        }
    };

    // Creates a new instance of this fragment
    public static PatientAllergiesSurgicalHistoryFragment newInstance() {
        // No arguments are set here, so strFrom stays null and the screen runs in normal mode
        // unless arguments carrying "from" are added before onCreate.
        PatientAllergiesSurgicalHistoryFragment fragment = new PatientAllergiesSurgicalHistoryFragment();
        return fragment;
    }

    // Called when the fragment is created
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Getting the data passed through arguments
        if (getArguments() != null) {
            // Read in onCreate, which runs before onCreateView and the menu callbacks, so
            // initInstances and onPrepareOptionsMenu both see the mode.
            strFrom = getArguments().getString("from");
        }
    }

    // Returns the fragmentId for the current instance
    @Override
    public FragmentId getFragmentId() {
        return FragmentId.PATIENT_ALLERGIES_SURGICAL_HISTORY_FRAGMENT;
    }

    // Inflates the fragment's view once and initializes it
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // root is kept on the fragment, so the layout is inflated and initInstances runs once per
        // fragment instance, even when the view is created again after returning from the back
        // stack.
        if (root == null) {
            root = (ViewGroup) inflater.inflate(
                    R.layout.fragment_patient_allergies_surgical_history_fragment,
                    container, false);
            initInstances();
        }
        return root;
    }

    // Initialization on screen data items
    private void initInstances() {
        helper = new Helper(getActivity());
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        ((PatientHomeActivity) getActivity()).setSupportActionBar(toolbar);
        ((PatientHomeActivity) getActivity()).getSupportActionBar().setTitle("Surgical History");

        // Both branches turn the drawer indicator off; they differ only in whether the home/up
        // button is enabled, so during registration the toolbar offers no way back.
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

        etAllergies = (EditText) root.findViewById(R.id.et_allergies);
        etSurgeries = (EditText) root.findViewById(R.id.et_surgery);

        // The manager is stored in a field because onDestroyView needs the same instance to remove
        // the listener.
        healthHistoryManager = HealthHistoryManager.getInstance(getActivity());
        healthHistoryManager.addOnDataChangedListener(healthHistoryChangedListener);
        healthHistory = healthHistoryManager.getHealthHistory();
        // A null history means the manager has nothing yet; healthHistoryChanged() is called on it
        // and the fields are left as laid out.
        if (healthHistory == null) {
            healthHistoryManager.healthHistoryChanged();
        } else {
            strSurgries = healthHistory.getSurgeries();
            strAllergies = healthHistory.getAllergies();
            showSurgeriesAndAllergies();
        }
    }

    // Called when the associated activity is created
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this the fragment never receives onCreateOptionsMenu, onPrepareOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    // Initialize the contents of the Fragment host's standard options menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_patient_past_surgical_history, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    // Prepare the Screen's standard options menu to be displayed
    // This is called right before the menu is shown, every time it is shown
    // You can use this method to efficiently enable/disable items or otherwise
    // dynamically modify the contents.
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Only in registration mode: the Save item is relabelled Next and Skip is made visible; in
        // normal mode the menu stays as inflated. Both item ids must exist in the inflated menu,
        // or findItem returns null.
        if (strFrom != null && strFrom.equals("registration")) {
            MenuItem miSave = menu.findItem(R.id.item_save);
            MenuItem miSkip = menu.findItem(R.id.item_skip);
            miSave.setTitle(R.string.next);
            miSkip.setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    // This hook is called whenever an item in your options menu is selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // true marks the item as consumed; only Skip and unknown items defer to the base class for
        // the return value.
        boolean isProcessed = true;
        switch (item.getItemId()) {
            case R.id.item_save:
                helper.hideKeyboard();
                saveAllergiesSurgeriesHistory();
                break;
            case R.id.item_skip:
                Bundle bundle = new Bundle();
                bundle.putString("from", "registration");
                // Skip moves to the next registration step, again tagged "registration", without
                // sending anything to the server.
                interactionListener.launchPatientMedicalHistoryDocumentFragment(bundle, false);
                isProcessed = super.onOptionsItemSelected(item);
                break;
            case android.R.id.home:
                helper.hideKeyboard();
                // Leaves the screen without saving; edits not submitted are discarded with the
                // view.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            default:
                isProcessed = super.onOptionsItemSelected(item);
                break;
        }
        return isProcessed;
    }

    /**
     * Called when the fragment's view is destroyed; removes the health history listener.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // healthHistoryManager is assigned in initInstances, so that must have run before this is
        // called.
        healthHistoryManager.removeOnDataChangedListener(healthHistoryChangedListener);
    }

    // Shows the allergies and surgeries details of the patient
    private void showSurgeriesAndAllergies() {
        // Each field is only overwritten when the history has a value, so a null leaves the
        // field's existing text or hint in place.
        if (strSurgries != null) {
            etSurgeries.setText(strSurgries);
        }
        if (strAllergies != null) {
            etAllergies.setText(strAllergies);
        }
    }

    // Checks internet connection and saves the allergies/surgeries details of the patient through the api
    private void saveAllergiesSurgeriesHistory() {
        // The loading dialog is shown before any check, so every exit below dismisses it: offline,
        // both fields empty, not a patient, and both network callbacks.
        helper.showLoadingDialog("", getString(R.string.please_wait));
        // With no activity attached the connectivity check is skipped and the request path is
        // taken.
        if (getActivity() != null && !ConnectionDetector.isConnectedToNet(getActivity())) {
            helper.dismissLoadingDialog();
            Snackbar.make(root, R.string.no_internet_connection, Snackbar.LENGTH_LONG).show();
        } else {
            String strAllergies, strSurgeries;
            boolean isSurgerySkip, isAllergySkip;
            // Trimming makes whitespace-only input count as empty for the check below and for the
            // skip flags.
            strAllergies = etAllergies.getText().toString().trim();
            strSurgeries = etSurgeries.getText().toString().trim();

            // At least one field must hold text; e.g. allergies "dust" with surgeries blank
            // passes, while both blank stops here.
            if (strAllergies.isEmpty() && strSurgeries.isEmpty()) {
                helper.dismissLoadingDialog();
                Snackbar.make(root, R.string.one_field_is_must, Snackbar.LENGTH_LONG).show();
            } else {
                // The request is sent only for a logged-in user whose type is exactly "Patient";
                // anyone else gets the generic error.
                if (LoginManager.getInstance(getActivity()).isUserLoggedIn() && LoginManager.getInstance(getActivity()).getLoginDetails().getUserType().equals("Patient")) {
                    // Skip flags mark whichever field was left blank; for allergies "dust" and
                    // surgeries blank, isallergiesSkip is false and isSurgicalSkip is true.
                    isAllergySkip = strAllergies.isEmpty();
                    isSurgerySkip = strSurgeries.isEmpty();

                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("patientId", LoginManager.getInstance(getActivity()).getLoginDetails().getPatient().getPatientID());
                    jsonObject.addProperty("deviceAccessToken", Configurations.getInstance(getActivity()).getDeviceId());
                    jsonObject.addProperty("surgeryDetails", strSurgeries);
                    jsonObject.addProperty("allergiesDetails", strAllergies);
                    jsonObject.addProperty("isSurgicalSkip", isSurgerySkip);
                    // Keys are sent exactly as spelled, including lowercase "isallergiesSkip"
                    // beside "isSurgicalSkip"; empty strings are still sent for skipped fields.
                    jsonObject.addProperty("isallergiesSkip", isAllergySkip);

                    Call<JsonObject> call = RestClient.getPatientBaseApiServiceInstance().saveAllergiesAndSurgeries(jsonObject);
                    // The request runs asynchronously; Retrofit on Android delivers these
                    // callbacks on the main thread, so views can be touched directly.
                    call.enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            // A null activity means the fragment was detached while the request
                            // ran; returning early avoids touching views, the helper or getString.
                            if (getActivity() == null) return;
                            helper.dismissLoadingDialog();
                            if (response != null && response.isSuccessful()) {
                                JsonObject jsonObject = response.body();
                                if (jsonObject != null && !jsonObject.isJsonNull()) {
                                    // The manager is told the history changed after a successful
                                    // save.
                                    healthHistoryManager.healthHistoryChanged();
                                    if (strFrom != null && strFrom.equals("registration")) {
                                        // The body must carry a "message" string; it is shown as a
                                        // toast in registration mode and as the dialog text
                                        // otherwise.
                                        helper.showToast(jsonObject.get("message").getAsString());
                                        Bundle bundle = new Bundle();
                                        bundle.putString("from", "registration");
                                        interactionListener.launchPatientMedicalHistoryDocumentFragment(bundle, false);
                                    } else {
                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                                        alertDialog.setTitle(getString(R.string.message))
                                                .setMessage(jsonObject.get("message").getAsString())
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.dismiss();
                                                        // Closing the dialog also pops this screen,
                                                        // returning to wherever it was opened from.
                                                        getActivity().getSupportFragmentManager().popBackStack();
                                                    }
                                                });
                                        alertDialog.create().show();
                                    }
                                } else {
                                    Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                                }
                            } else {
                                Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            if (getActivity() != null) {
                                helper.dismissLoadingDialog();
                                Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                            }
                        }
                    });
                } else {
                    // Reached when no user is logged in or the user type is anything but
                    // "Patient".
                    helper.dismissLoadingDialog();
                    Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                }
            }
        }
    }
}
