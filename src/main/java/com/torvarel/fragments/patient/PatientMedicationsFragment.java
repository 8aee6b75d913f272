/*
 * Shows the logged-in patient's past medications as a vertical list and lets the user add or
 * delete entries. When the view is first built, a listener is registered with the shared
 * HealthHistoryManager. Cached medicine history is then rendered at once; if there is none, a
 * progress bar shows and the manager is asked to reload, and the listener renders the list when
 * the fetch completes. Deleting goes through a confirmation dialog raised by the adapter and then
 * a delete request to the patient API; on success the row is dropped locally and the manager is
 * told the history changed. A "from" argument equal to "registration" hides up navigation and
 * exposes the Skip and Next menu items.
 */
package com.torvarel.fragments.patient;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;
import com.torvarel.R;
import com.torvarel.activity.patient.PatientHomeActivity;
import com.torvarel.adapter.patient.MedicineRVAdapter;
import com.torvarel.api.RestClient;
import com.torvarel.managers.app.LoginManager;
import com.torvarel.managers.patient.HealthHistoryManager;
import com.torvarel.model.HealthHistory;
import com.torvarel.model.MedicineHistory;
import com.torvarel.utils.ConnectionDetector;
import com.torvarel.utils.Helper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PatientMedicationsFragment extends PatientBaseFragment implements View.OnClickListener {
    /**
     * Log tag used when removeMedicine catches an exception.
     */
    public static String TAG = PatientMedicationsFragment.class.getSimpleName();

    private Toolbar toolbar;
    private RelativeLayout rlMain;
    private Button btnAddMedications;
    private LinearLayout llHeader;
    private RecyclerView rvMedicineHistory;
    private ProgressBar pbMain;

    /**
     * Value of the "from" argument; only the exact string "registration" changes the toolbar and
     * menu behaviour.
     */
    private String strFrom;

    private HealthHistoryManager healthHistoryManager;
    private Helper helper;
    /**
     * Menu kept from onCreateOptionsMenu so showAddedMedications can look up the Next item after
     * the list loads.
     */
    private Menu menu;
    /**
     * Captured only in registration mode by onPrepareOptionsMenu; showAddedMedications treats a
     * non-null value as proof that the menu exists before toggling Next.
     */
    private MenuItem miNext;
    private MedicineRVAdapter medicineRVAdapter;

    /**
     * The list read from the manager's HealthHistory; the adapter displays it and removeMedicine
     * deletes from it by position, so adapter positions and list indices must stay aligned.
     */
    private List<MedicineHistory> medicineHistories;

    /**
     * Set true whenever any argument bundle exists, then reset to false in initInstances unless
     * "from" is "registration", so it ends up matching strFrom.
     */
    private boolean isFromRegistration;

    public static PatientMedicationsFragment newInstance() {
        PatientMedicationsFragment fragment = new PatientMedicationsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            strFrom = this.getArguments().getString("from");
            isFromRegistration = true;
        }
    }

    @Override
    public FragmentId getFragmentId() {
        return FragmentId.PATIENT_MEDICATIONS_FRAGMENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (root == null) {
            // root is kept across view recreation, so inflation, listener registration and the
            // first render happen only once; a later onCreateView returns the same view tree.
            root = (ViewGroup) inflater.inflate(R.layout.fragment_medications, container, false);
            initInstances();
        }
        return root;
    }

    private void initInstances() {
        // Init 'View' instance(s) with root.findViewById here
        helper = new Helper(getActivity());
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        ((PatientHomeActivity) getActivity()).setSupportActionBar(toolbar);

        // In the registration flow the home/up affordance is hidden; otherwise it is shown and
        // handled as a back-stack pop in onOptionsItemSelected. The drawer indicator is disabled
        // in both branches.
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
            isFromRegistration = false;
        }
        ((PatientHomeActivity) getActivity()).getSupportActionBar().setTitle("Past Medication");
        pbMain = (ProgressBar) root.findViewById(R.id.pb_main);
        rlMain = (RelativeLayout) root.findViewById(R.id.rl_main);
        btnAddMedications = (Button) root.findViewById(R.id.btn_add_medication);
        llHeader = (LinearLayout) root.findViewById(R.id.ll_header);
        rvMedicineHistory = (RecyclerView)root.findViewById(R.id.rv_medicine_history);
        rvMedicineHistory.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // Singleton class for getting health history data
        healthHistoryManager = HealthHistoryManager.getInstance(getActivity());
        // Registered before any reload is requested, so the fetch started below can report back to
        // this fragment; onDestroy removes it.
        healthHistoryManager.addOnDataChangedListener(healthHistoryChangedListener);
        HealthHistory healthHistory = healthHistoryManager.getHealthHistory();
        // With history cached, the list renders immediately. Otherwise the content is hidden
        // behind the progress bar and healthHistoryChanged asks the manager to reload;
        // onHealthHistoryFetched then reveals the content and renders the list.
        if (healthHistory != null) {
            medicineHistories = healthHistoryManager.getHealthHistory().getMedicineHistory();
            showAddedMedications();
        } else {
            pbMain.setVisibility(View.VISIBLE);
            rlMain.setVisibility(View.GONE);
            healthHistoryManager.healthHistoryChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets this fragment add its own items to the options menu
        setHasOptionsMenu(true);
        // Wired here because btnAddMedications is found in onCreateView, which runs before
        // onActivityCreated.
        btnAddMedications.setOnClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_patient_medications, menu);
        // Stored for the later Next toggle in showAddedMedications.
        this.menu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Only in registration mode is Skip shown and miNext captured; in any other mode miNext
        // stays null, and showAddedMedications leaves Next as the menu resource defines it.
        if (strFrom != null && strFrom.equals("registration")) {
            MenuItem miSkip = menu.findItem(R.id.item_skip);
            miNext = menu.findItem(R.id.item_next);
            miSkip.setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation pops this fragment off the activity's back stack.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.item_skip:
                //on skip button click, then falls through to the default handling
                Bundle bundle = new Bundle();
                // Passes the same registration marker on to the medical history screen.
                bundle.putString("from", "registration");
                interactionListener.launchPatientMedicalHistoryFragment(bundle, false);
            default:
                // After Skip, the returned value is the superclass result rather than the default
                // true.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initInstances; the manager is a shared instance.
        healthHistoryManager.removeOnDataChangedListener(healthHistoryChangedListener);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btn_add_medication:
                interactionListener.launchPatientAddMedicationFragment(null, true);
                break;
            default:
                break;
        }
    }

    /**
     * Fetch completion hides the spinner, re-reads the medicine list from the manager and rebuilds
     * the adapter through showAddedMedications.
     */
    private HealthHistoryManager.HealthHistoryChangedListener healthHistoryChangedListener = new HealthHistoryManager.HealthHistoryChangedListener() {
        @Override
        public void onHealthHistoryFetched() {
            pbMain.setVisibility(View.GONE);
            rlMain.setVisibility(View.VISIBLE);
            medicineHistories = healthHistoryManager.getHealthHistory().getMedicineHistory();
            showAddedMedications();
        }

        @Override
        public void onHealthHistoryFailed() {

        }
    };

    /**
     * Rebuilds the adapter from medicineHistories on every call. In registration mode with the
     * menu ready, Next is visible only when at least one medication exists: 2 entries show it and
     * 0 hide it. A null list leaves the current adapter and menu untouched.
     */
    private void showAddedMedications() {
        if (medicineHistories != null) {
            if (medicineHistories.size() > 0 && isFromRegistration && miNext != null) {
                menu.findItem(R.id.item_next).setVisible(true);
            } else if (medicineHistories.size() <= 0 && isFromRegistration && miNext != null) {
                menu.findItem(R.id.item_next).setVisible(false);
            }
            medicineRVAdapter = new MedicineRVAdapter(getActivity(), medicineHistories);
            medicineRVAdapter.setListener(removeItemListener);
            rvMedicineHistory.setAdapter(medicineRVAdapter);
        }
    }

    /**
     * Adapter callback for a row's delete action; nothing is removed unless the user taps Yes,
     * which passes the row position and medicine ID to removeMedicine.
     */
    private MedicineRVAdapter.RemoveItem removeItemListener = new MedicineRVAdapter.RemoveItem() {
        @Override
        public void itemRemoved(final int position, final String strPatientMedicineId) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Message")
                    .setMessage(getString(R.string.confirm_delete_medicine))
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            removeMedicine(position, strPatientMedicineId);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
    };

    /**
     * Deletes one medication on the server for the logged-in patient. A loading dialog shows first
     * and is dismissed on the offline, response, failure and exception paths. When the user is not
     * logged in as a "Patient", no request is sent.
     */
    private void removeMedicine(final int intPosition, String strPatientMedicineId) {
        try {
            helper.showLoadingDialog("", getString(R.string.please_wait));
            if (!ConnectionDetector.isConnectedToNet(getActivity())) {
                helper.dismissLoadingDialog();
                Snackbar.make(root, R.string.no_internet_connection, Snackbar.LENGTH_LONG).show();
            } else if (LoginManager.getInstance(getActivity()).isUserLoggedIn() && LoginManager.getInstance(getActivity()).getLoginDetails().getUserType().equals("Patient")) {
                // The request body pairs the logged-in patient's ID with the medicine ID of the
                // tapped row.
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("patientId", LoginManager.getInstance(getActivity()).getLoginDetails().getPatient().getPatientID());
                jsonObject.addProperty("patientMedicineId", strPatientMedicineId);
                Call<JsonObject> call = RestClient.getPatientBaseApiServiceInstance().deleteMedication(jsonObject);
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // A reply that arrives after the fragment has detached is dropped before
                        // it touches the dialog or views.
                        if (getActivity() == null) return;
                        helper.dismissLoadingDialog();
                        if (response != null && response.isSuccessful()) {
                            JsonObject responseBody = response.body();
                            // Compares the JSON text of "success": a boolean true prints as true
                            // and matches, while a quoted string "true" prints with its quotes and
                            // does not.
                            if (responseBody != null && responseBody.has("success") && responseBody.get("success").toString().equals("true")) {
                                if(medicineRVAdapter != null) {
                                    medicineRVAdapter.notifyItemRemoved(intPosition);
                                    // intPosition is the position captured when delete was tapped;
                                    // the entry is removed from the shared list and the adapter is
                                    // refreshed.
                                    medicineHistories.remove(intPosition);
                                    medicineRVAdapter.notifyDataSetChanged();
                                    // Asks the manager to reload so its cached history reflects
                                    // the deletion.
                                    healthHistoryManager.healthHistoryChanged();
                                }
                            }
                            // Any non-null server message is shown, whether or not the delete
                            // succeeded.
                            if (responseBody != null && responseBody.has("message") && !responseBody.get("message").isJsonNull()) {
                                helper.showAlertDialog(getString(R.string.message), responseBody.get("message").getAsString());
                            }
                        } else {
                            // Covers a null response and any non-2xx status.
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
            }
        } catch (Exception e) {
            // An exception while building or sending the request is logged, the dialog is closed
            // and a generic snackbar is shown.
            Log.d(TAG, e.getMessage().toString());
            helper.dismissLoadingDialog();
            Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
        }
    }
}
