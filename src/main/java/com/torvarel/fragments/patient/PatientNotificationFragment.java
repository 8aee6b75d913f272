/*
 * Lists every notification for the logged-in patient. On the first view creation it checks the
 * shared unread-count manager. With no count cached, it asks the manager to refresh. With a
 * positive new count, it sends a reset request, and a successful reply replaces the cached count.
 * It then always requests the full notification list from the patient API, showing a progress bar
 * until the reply arrives and an empty-state text when the list is missing or empty or the call
 * fails. Both requests identify the patient by ID plus the device access token from
 * Configurations.
 */
package com.torvarel.fragments.patient;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torvarel.R;
import com.torvarel.activity.patient.PatientHomeActivity;
import com.torvarel.adapter.patient.PatientAllNotificationRVAdapter;
import com.torvarel.api.RestClient;
import com.torvarel.managers.app.Configurations;
import com.torvarel.managers.app.LoginManager;
import com.torvarel.managers.patient.NotificationUnReadCountManager;
import com.torvarel.model.Notification;
import com.torvarel.model.NotificationResponse;
import com.torvarel.model.Patient;
import com.torvarel.model.UnReadCount;
import com.torvarel.utils.Helper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PatientNotificationFragment extends PatientBaseFragment {
    /**
     * Log tag for the reset failure and exception logs.
     */
    public static String TAG = PatientNotificationFragment.class.getSimpleName();

    private RecyclerView rvAllNotification;
    private ProgressBar pbAllNotification;
    private TextView tvEmptyAllNotification;

    /**
     * Starts empty from the constructor and is replaced only by a non-empty server list.
     */
    private List<Notification> notifications;
    private Helper helper;
    private PatientAllNotificationRVAdapter patientAllNotificationRVAdapter;
    private NotificationUnReadCountManager notificationUnReadCountManager;
    private Toolbar toolbar;

    public static PatientNotificationFragment newInstance() {
        PatientNotificationFragment fragment = new PatientNotificationFragment();
        return fragment;
    }

    /**
     * Seeds notifications so it is non-null before any fetch; the fragment framework also requires
     * this public no-argument constructor.
     */
    public PatientNotificationFragment() {
        notifications = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public FragmentId getFragmentId() {
        return FragmentId.PATIENT_NOTIFICATION_FRAGMENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (root == null) {
            // root survives view recreation, so initInstances and both network calls run only on
            // the first onCreateView.
            root = (ViewGroup) inflater.inflate(R.layout.fragment_patient_notification, container, false);
            initInstances();
        }
        return root;
    }

    private void initInstances() {
        helper = new Helper(getActivity());
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        ((PatientHomeActivity) getActivity()).setSupportActionBar(toolbar);

        // Drawer indicator off and up navigation on; home is handled as a back-stack pop in
        // onOptionsItemSelected.
        PatientHomeActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
        ((PatientHomeActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((PatientHomeActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((PatientHomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((PatientHomeActivity) getActivity()).getSupportActionBar().setTitle("Notifications");

        rvAllNotification = (RecyclerView) root.findViewById(R.id.rv_all_notification);
        rvAllNotification.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        pbAllNotification = (ProgressBar) root.findViewById(R.id.pb_all_notification);
        tvEmptyAllNotification = (TextView) root.findViewById(R.id.tv_empty_all_notification);

        notificationUnReadCountManager = NotificationUnReadCountManager.getInstance(getActivity());
        // With nothing cached, the manager is asked to refresh and no reset is sent. A cached
        // newCount parsing to a value above zero, such as "3", triggers a reset, while "0" or null
        // does nothing. The list fetch below runs in every case.
        if (notificationUnReadCountManager.getUnReadCount() == null) {
            notificationUnReadCountManager.notificationUnReadChanged();
        } else if (notificationUnReadCountManager.getUnReadCount().getNewCount() != null && Integer.parseInt(notificationUnReadCountManager.getUnReadCount().getNewCount()) > 0) {
            getPatientUnReadReset();
        }
        getPatientAllNotification();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_patient_notification, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation pops this fragment off the activity's back stack.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Asks the server to set this patient's unread count to zero (ResetCount 0). It runs only for
     * a logged-in "Patient" with a patient ID. A successful reply is stored through the static
     * setUnReadCount, and a failure is only logged.
     */
    private void getPatientUnReadReset() {
        if (LoginManager.getInstance(getActivity()).isUserLoggedIn() && LoginManager.getInstance(getActivity()).getLoginDetails().getUserType().equals("Patient")) {
            Patient currPatient = LoginManager.getInstance(getActivity()).getLoginDetails().getPatient();
            if (currPatient != null && currPatient.getPatientID() != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("DeviceAccessToken", Configurations.getInstance(getActivity()).getDeviceId());
                jsonObject.addProperty("PatientID", currPatient.getPatientID());
                jsonObject.addProperty("ResetCount", 0);
                Call<UnReadCount> call = RestClient.getPatientBaseApiServiceInstance().getPatientUnReadReset(jsonObject);
                call.enqueue(new Callback<UnReadCount>() {
                    @Override
                    public void onResponse(Call<UnReadCount> call, Response<UnReadCount> response) {
                        if (response != null && response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                            if(notificationUnReadCountManager != null) {
                                // The store goes through the static setter; the instance field is
                                // only null-checked here.
                                NotificationUnReadCountManager.setUnReadCount(response.body());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<UnReadCount> call, Throwable t) {
                        Log.d(TAG, "failure : " + t.getMessage());
                    }
                });
            }
        }
    }

    /**
     * Fetches the patient's full notification list. The progress bar is shown and the empty text
     * hidden up front. Every exit path hides the progress bar again, and the failure callback does
     * so only while the fragment is still attached.
     */
    private void getPatientAllNotification() {
        try {
            pbAllNotification.setVisibility(View.VISIBLE);
            tvEmptyAllNotification.setVisibility(View.GONE);
            if (LoginManager.getInstance(getActivity()).isUserLoggedIn() && LoginManager.getInstance(getActivity()).getLoginDetails().getUserType().equals("Patient")) {
                Patient currPatient = LoginManager.getInstance(getActivity()).getLoginDetails().getPatient();
                if (currPatient != null && currPatient.getPatientID() != null) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("DeviceAccessToken", Configurations.getInstance(getActivity()).getDeviceId());
                    jsonObject.addProperty("PatientID", currPatient.getPatientID());
                    Call<NotificationResponse> call = RestClient.getPatientBaseApiServiceInstance().getPatientAllNotification(jsonObject);
                    call.enqueue(new Callback<NotificationResponse>() {
                        @Override
                        public void onResponse(Call<NotificationResponse> call, Response<NotificationResponse> response) {
                            pbAllNotification.setVisibility(View.GONE);
                            if (response != null && response.isSuccessful()) {
                                NotificationResponse notificationResponse = response.body();
                                // Only a non-null, non-empty list replaces notifications; a null
                                // body or an empty list shows the empty-state text instead.
                                if (notificationResponse != null && notificationResponse.getNotifications() != null && notificationResponse.getNotifications().size() > 0) {
                                    notifications = notificationResponse.getNotifications();
                                    showPatientAllNotification();
                                } else {
                                    tvEmptyAllNotification.setVisibility(View.VISIBLE);
                                }
                            } else {
                                tvEmptyAllNotification.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onFailure(Call<NotificationResponse> call, Throwable t) {
                            if (getActivity() != null) {
                                tvEmptyAllNotification.setVisibility(View.VISIBLE);
                                pbAllNotification.setVisibility(View.GONE);
                                // Failure shows the empty text plus a toast, and stays silent if
                                // the fragment has already detached.
                                helper.showToast(getString(R.string.something_went_wrong));
                            }
                        }
                    });
                } else {
                    // Logged in as a patient, but no patient record or ID is available.
                    pbAllNotification.setVisibility(View.GONE);
                    tvEmptyAllNotification.setVisibility(View.VISIBLE);
                    helper.showToast(getString(R.string.something_went_wrong));
                }
            } else {
                // Not logged in, or logged in as a user type other than "Patient".
                pbAllNotification.setVisibility(View.GONE);
                tvEmptyAllNotification.setVisibility(View.VISIBLE);
                helper.showToast(getString(R.string.something_went_wrong));
            }
        } catch (Exception e) {
            // Any exception hides the spinner, shows the empty text, logs the message and shows a
            // generic snackbar.
            pbAllNotification.setVisibility(View.GONE);
            tvEmptyAllNotification.setVisibility(View.VISIBLE);
            Log.d(TAG, e.getMessage().toString());
            Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a new adapter over the current list and attaches the click listener. It is called
     * only after a non-empty reply, so the empty-text branch acts as a guard.
     */
    private void showPatientAllNotification() {
        if (notifications != null && notifications.size() > 0) {
            patientAllNotificationRVAdapter = new PatientAllNotificationRVAdapter(getActivity(), notifications);
            patientAllNotificationRVAdapter.setAllNotificationClickListener(allNotificationClickListener);
            rvAllNotification.setAdapter(patientAllNotificationRVAdapter);
        } else {
            tvEmptyAllNotification.setVisibility(View.VISIBLE);
        }
    }

    private PatientAllNotificationRVAdapter.AllNotificationClickListener allNotificationClickListener = new PatientAllNotificationRVAdapter.AllNotificationClickListener() {
        @Override
        public void onNotificationClicked(Notification notification) {

        }
    };
}
