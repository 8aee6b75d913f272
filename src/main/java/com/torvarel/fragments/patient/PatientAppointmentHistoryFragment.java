/*
 * Fetches the logged-in patient's past appointments from the API and lists them in a vertical
 * RecyclerView, opening the details screen when one is tapped. The fetch runs from initInstances,
 * so it happens when the view is first inflated for a fragment instance. A progress bar shows
 * while the request runs, an empty-state text appears when the body is null or the list is empty,
 * and snackbars report no connection or errors. Taps go from the adapter to the listener field,
 * which hands the Appointment to interactionListener to open PatientAppointmentDetailsFragment.
 */
package com.torvarel.fragments.patient;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torvarel.R;
import com.torvarel.activity.patient.PatientHomeActivity;
import com.torvarel.adapter.patient.AppointmentHistoryRVAdapter;
import com.torvarel.api.RestClient;
import com.torvarel.managers.app.Configurations;
import com.torvarel.managers.app.LoginManager;
import com.torvarel.model.Appointment;
import com.torvarel.model.AppointmentListResponse;
import com.torvarel.model.Patient;
import com.torvarel.utils.ConnectionDetector;
import com.torvarel.utils.Helper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This class manages patient past appointments views
 */
public class PatientAppointmentHistoryFragment extends PatientBaseFragment {

    public static String TAG = PatientAppointmentHistoryFragment.class.getSimpleName();
    private RecyclerView rvAppointmentHistory;
    private TextView tvEmptyAppointmentHistory;
    private ProgressBar pbAppointmentHistory;
    private Helper helper;
    private Toolbar toolbar;

    // Creates a new instance of this fragment
    public static PatientBaseFragment newInstance() {
        // Takes no arguments; all data comes from the logged-in user and the API.
        PatientAppointmentHistoryFragment fragment = new PatientAppointmentHistoryFragment();
        return fragment;
    }

    // Returns the fragmentId for the current instance
    @Override
    public FragmentId getFragmentId() {
        return FragmentId.PATIENT_APPOINTMENT_HISTORY_FRAGMENT;
    }

    // Inflates the fragment's view once and initializes it
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating and initialising only when root is null means getAppointmentList runs once per
        // fragment instance, not on every return to this screen.
        if (root == null) {
            root = (ViewGroup) inflater.inflate(R.layout.fragment_appointment_history, container, false);
            initInstances();
        }
        return root;
    }

    // Initialization on screen data items
    private void initInstances() {
        helper = new Helper(getActivity());
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        ((PatientHomeActivity) getActivity()).setSupportActionBar(toolbar);
        PatientHomeActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
        ((PatientHomeActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((PatientHomeActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((PatientHomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((PatientHomeActivity) getActivity()).getSupportActionBar().setTitle("Appointment History");

        rvAppointmentHistory = (RecyclerView) root.findViewById(R.id.rv_appointment_history);
        // LinearLayout.VERTICAL has the same value as the RecyclerView vertical orientation,
        // giving a top-to-bottom, non-reversed list.
        rvAppointmentHistory.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayout.VERTICAL, false));
        pbAppointmentHistory = (ProgressBar) root.findViewById(R.id.pb_appointment_history);
        tvEmptyAppointmentHistory = (TextView) root.findViewById(R.id.tv_empty_appointment_history);
        // The request starts as soon as views are bound, so all views it touches are already found
        // above.
        getAppointmentList();
    }

    // Called when the associated activity is created
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    // Initialize the contents of the Fragment host's standard options menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_patient_contact_us, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    // This hook is called whenever an item in your options menu is selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isProcessed = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            default:
                isProcessed = super.onOptionsItemSelected(item);
                break;
        }
        return isProcessed;
    }

    // Checks internet connection and retrieves past appointments list
    private void getAppointmentList() {
        // Resets the screen to the loading state before any outcome is known.
        pbAppointmentHistory.setVisibility(View.VISIBLE);
        tvEmptyAppointmentHistory.setVisibility(View.GONE);
        // With no activity attached the connectivity check is skipped and the request path is
        // taken.
        if (getActivity() != null && !ConnectionDetector.isConnectedToNet(getActivity())) {
            pbAppointmentHistory.setVisibility(View.GONE);
            Snackbar.make(root, R.string.no_internet_connection, Snackbar.LENGTH_LONG).show();
        } else {
            LoginManager loginManager = LoginManager.getInstance(getActivity());
            // The request is built only for a logged-in user whose type is exactly "Patient".
            if (loginManager.isUserLoggedIn() && (loginManager.getLoginDetails().getUserType().equals("Patient"))) {
                Patient curPatient = loginManager.getLoginDetails().getPatient();
                // A missing patient or patient id ends the attempt with a generic error before any
                // request is made.
                if (curPatient == null || (curPatient != null && curPatient.getPatientID() == null)) {
                    pbAppointmentHistory.setVisibility(View.GONE);
                    Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                    return;
                }
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("patientId", curPatient.getPatientID());
                // Body sent to the history endpoint: the patient id plus the device id from
                // Configurations under "deviceAccessToken".
                jsonObject.addProperty("deviceAccessToken", Configurations.getInstance(getActivity()).getDeviceId());

                Call<AppointmentListResponse> call = RestClient.getPatientBaseApiServiceInstance().getAppointmentHistory(jsonObject);
                call.enqueue(new Callback<AppointmentListResponse>() {
                    @Override
                    public void onResponse(Call<AppointmentListResponse> call, Response<AppointmentListResponse> response) {
                        // The spinner is hidden first so every response branch below leaves it
                        // gone.
                        pbAppointmentHistory.setVisibility(View.GONE);
                        if (response != null && response.isSuccessful()) {
                            AppointmentListResponse apiResponse = response.body();
                            // A successful response with no body is shown as "no appointments"
                            // with the empty-state text; an unsuccessful response shows only the
                            // generic error snackbar.
                            if (apiResponse != null) {
                                appointmentHistory(apiResponse.getAppointments());
                            } else {
                                tvEmptyAppointmentHistory.setVisibility(View.VISIBLE);
                                Snackbar.make(root, R.string.no_appointments_found, Snackbar.LENGTH_LONG).show();
                            }
                        } else {
                            Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<AppointmentListResponse> call, Throwable t) {
                        // Views are touched only while the fragment is attached to an activity.
                        if (getActivity() != null) {
                            pbAppointmentHistory.setVisibility(View.GONE);
                            Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                            helper.dismissLoadingDialog();
                        }
                    }
                });
            }
        }
    }

    // Shows the past appointments of the patient in the list
    // @appointmentList - list of the past appointments of the patient
    private void appointmentHistory(List<Appointment> appointmentList) {
        // A null or zero-length list shows the empty-state text; otherwise a new adapter replaces
        // any previous one.
        if (appointmentList != null && appointmentList.size() > 0) {
            AppointmentHistoryRVAdapter adapter = new AppointmentHistoryRVAdapter(getActivity(), appointmentList);
            // The listener field is initialised at construction, so it is already set when the
            // adapter is built.
            adapter.setListener(listener);
            rvAppointmentHistory.setAdapter(adapter);
        } else {
            tvEmptyAppointmentHistory.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bridges adapter taps to the host: the tapped Appointment is passed on unchanged, and the
     * details screen reads it from its "appointment" argument.
     */
    private AppointmentHistoryRVAdapter.AppointmentClickListener listener = new AppointmentHistoryRVAdapter.AppointmentClickListener() {

        // Launching past appointments details page
        @Override
        public void appointmentClick(Appointment appointment) {
            interactionListener.launchPatientAppointmentDetailsFragment(appointment);
        }
    };
}
