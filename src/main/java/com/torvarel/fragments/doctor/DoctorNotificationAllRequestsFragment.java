/*
 * Shows the logged-in doctor the list of appointment requests, fetched from the server again each
 * time the fragment resumes. onCreateView inflates the layout once and keeps the root. onResume
 * first empties the list already on screen and then calls getAppointmentConsultation, which posts
 * the device token and doctor ID. Its callback either builds a new adapter over the returned list
 * or shows the empty-state text. Tapping a row opens the patient profile through
 * interactionListener, but only while the device is online.
 */
package com.torvarel.fragments.doctor;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torvarel.R;
import com.torvarel.adapter.doctor.DoctorAllAppointmentNotificationAdapter;
import com.torvarel.api.RestClient;
import com.torvarel.managers.app.Configurations;
import com.torvarel.managers.app.LoginManager;
import com.torvarel.model.AppointmentRequestD;
import com.torvarel.model.DoctorAllRequestModel;
import com.torvarel.utils.ConnectionDetector;
import com.torvarel.utils.Helper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DoctorNotificationAllRequestsFragment extends DoctorBaseFragment {

    public static String TAG = DoctorNotificationAllRequestsFragment.class.getSimpleName();
    private Helper helper;
    private RecyclerView rvPastAppointments;
    private ProgressBar pbAllConsultation;
    private TextView tvEmptyPastConsultation;
    private DoctorAllAppointmentNotificationAdapter adapter;
    /**
     * Holds the list from the last successful response and is handed to the adapter; onResume
     * clears it before asking for a new one.
     */
    private List<AppointmentRequestD> appointments;

    public DoctorNotificationAllRequestsFragment() {

    }

    public static DoctorNotificationAllRequestsFragment newInstance() {
        DoctorNotificationAllRequestsFragment fragment = new DoctorNotificationAllRequestsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public FragmentId getFragmentId() {
        return FragmentId.DOCTOR_NOTIFICATION_ALL_REQUESTS_FRAGMENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Because root is kept between view recreations, finding the views and setting up the
        // RecyclerView happen only on the first inflate.
        if (root == null) {
            root = (ViewGroup) inflater.inflate(
                    R.layout.fragment_doctor_notification_all_requests, container, false);
            initInstances();
        }
        return root;
    }

    private void initInstances() {
        helper = new Helper(getActivity());
        rvPastAppointments = (RecyclerView) root.findViewById(R.id.rv_past_appointments);
        pbAllConsultation = (ProgressBar) root.findViewById(R.id.pb_past_appointments);
        tvEmptyPastConsultation = (TextView) root.findViewById(R.id.tv_empty_past_appointment);
        rvPastAppointments.setItemAnimator(new DefaultItemAnimator());
        rvPastAppointments.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Tells the RecyclerView that changes to its items do not change its own size, so it can
        // skip re-measuring itself when they change.
        rvPastAppointments.setHasFixedSize(true);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Both fields are null on the first resume, so this runs only after a fetch has filled
        // them. It stops stale rows from staying on screen while the new request is in flight.
        if (appointments != null && adapter != null) {
            appointments.clear();
            adapter.notifyDataSetChanged();
        }

        // Called on every resume, so coming back to this screen always loads fresh data.
        getAppointmentConsultation();
    }

    private void getAppointmentConsultation() {
        // When offline it shows only a snackbar: no request is made, the progress bar is not
        // shown, and the list stays as onResume left it.
        if (!ConnectionDetector.isConnectedToNet(getActivity())) {
            Snackbar.make(root, R.string.no_internet_connection, Snackbar.LENGTH_LONG).show();
            return;
        }

        // Requests are sent only when the stored user type equals "Doctor"; for any other type
        // this method does nothing.
        if (LoginManager.getInstance(getActivity()).getLoginDetails().getUserType().equals("Doctor")) {
            pbAllConsultation.setVisibility(View.VISIBLE);

            // The request body is a JSON object with two properties, DeviceAccessToken from
            // Configurations and DoctorID from the stored login details.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("DeviceAccessToken", Configurations.getInstance(getActivity()).getDeviceId());
            jsonObject.addProperty("DoctorID", LoginManager.getInstance(getActivity()).getLoginDetails().getDoctor().getDoctorID());

            Call<DoctorAllRequestModel> call = RestClient.getDoctorBaseApiServiceInstance().getDoctorAllRequest(jsonObject);

            // enqueue runs the call in the background, and Retrofit on Android delivers the
            // callbacks on the main thread, so they can touch views directly.
            call.enqueue(new Callback<DoctorAllRequestModel>() {
                @Override
                public void onResponse(Call<DoctorAllRequestModel> call, Response<DoctorAllRequestModel> response) {
                    // The progress bar is hidden for every response, before the outcome is
                    // checked.
                    pbAllConsultation.setVisibility(View.GONE);
                    if (response != null && response.isSuccessful()) {

                        DoctorAllRequestModel doctorAllRequestModel = response.body();

                        if (doctorAllRequestModel != null) {
                            appointments = doctorAllRequestModel.getAppointments();

                            if (!(appointments.isEmpty())) {

                                // Each fetch builds a new adapter instead of updating the old one,
                                // and gives it this fragment's id name and the shared click
                                // listener.
                                adapter = new DoctorAllAppointmentNotificationAdapter(getActivity(), appointments, FragmentId.DOCTOR_NOTIFICATION_ALL_REQUESTS_FRAGMENT.name());
                                adapter.setAppointmentClickListener(appointmentClickListener);
                                rvPastAppointments.setAdapter(adapter);
                                tvEmptyPastConsultation.setVisibility(View.GONE);

                            } else {
                                // If the list comes back empty, the RecyclerView keeps its
                                // previous adapter, whose list onResume has already cleared.
                                tvEmptyPastConsultation.setVisibility(View.VISIBLE);
                            }

                        } else {
                            tvEmptyPastConsultation.setVisibility(View.VISIBLE);
                        }

                    } else {
                        // A non-2xx HTTP response shows the empty-state text and no error message.
                        tvEmptyPastConsultation.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Call<DoctorAllRequestModel> call, Throwable t) {
                    // The callback can arrive after the fragment has been detached, and getString
                    // would then throw; the check skips all UI work in that case.
                    if (getActivity() != null) {
                        pbAllConsultation.setVisibility(View.GONE);
                        helper.showToast(getString(R.string.something_went_wrong));
                    }
                }
            });
        }
    }

    private DoctorAllAppointmentNotificationAdapter.AppointmentClickListener appointmentClickListener = new DoctorAllAppointmentNotificationAdapter.AppointmentClickListener() {
        @Override
        public void onAppointmentClicked(AppointmentRequestD appointment, String strFrom) {
            // Opening a profile needs a connection; offline, a snackbar is shown and no navigation
            // happens.
            if (ConnectionDetector.isConnectedToNet(getActivity())) {
                interactionListener.launchDoctorPatientProfileFragment(appointment, strFrom);
            } else {
                Snackbar.make(root, R.string.no_internet_connection, Snackbar.LENGTH_LONG).show();
            }
        }
    };

}
