/*
 * Lists accepted appointments whose isUpcoming flag is 1, taken from the response held by the
 * shared AppointmentsManager. On first view creation it registers a change listener, then either
 * shows the cached response or asks the manager to fetch one; each successful fetch rebuilds the
 * list and its adapter. On resume, if DoctorNotificationHomeFragment.blnState is set, it clears
 * the list, shows the progress bar, refetches and resets the flag. Tapping a row opens the patient
 * profile only when the device reports a network connection, and shows a Snackbar otherwise.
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

import com.torvarel.R;
import com.torvarel.adapter.doctor.DoctorAcceptedAppointmentAdapter;
import com.torvarel.managers.doctor.AppointmentsManager;
import com.torvarel.model.AppointmentRequestD;
import com.torvarel.model.AppointmentResponseD;
import com.torvarel.utils.ConnectionDetector;

import java.util.ArrayList;
import java.util.List;

public class DoctorNotificationAcceptedRequestsFragment extends DoctorBaseFragment {
    public static String TAG = DoctorNotificationAcceptedRequestsFragment.class.getSimpleName();
    private RecyclerView rvPastAppointments;
    private ProgressBar pbPastConsultation;
    private TextView tvEmptyPastConsultation;
    /**
     * The same list instance is cleared and refilled on each refresh and handed to every new
     * adapter.
     */
    private List<AppointmentRequestD> appointmentList = new ArrayList<>();
    private AppointmentsManager appointmentsManager;
    private AppointmentResponseD appointmentResponse;
    private DoctorAcceptedAppointmentAdapter adapter;

    public DoctorNotificationAcceptedRequestsFragment() {
        // Required empty public constructor
    }

    /**
     * Factory method to create new instance of this fragment.
     *
     * @return A new instance of fragment DoctorNotificationAcceptedRequestsFragment,
     */
    public static DoctorNotificationAcceptedRequestsFragment newInstance() {
        return new DoctorNotificationAcceptedRequestsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public FragmentId getFragmentId() {
        return FragmentId.DOCTOR_NOTIFICATION_ACCEPTED_REQUESTS_FRAGMENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (root == null) {
            root = (ViewGroup) inflater.inflate(
                    R.layout.fragment_doctor_notification_accepted_requests, container, false);
            initInstances();
        }
        return root;
    }

    private void initInstances() {
        /* Find all the view by id here. */
        rvPastAppointments = (RecyclerView) root.findViewById(R.id.rv_past_appointments);
        pbPastConsultation = (ProgressBar) root.findViewById(R.id.pb_past_appointments);
        tvEmptyPastConsultation = (TextView) root.findViewById(R.id.tv_empty_past_appointment);
        rvPastAppointments.setItemAnimator(new DefaultItemAnimator());
        rvPastAppointments.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Fixed size lets the RecyclerView skip re-measuring itself when item contents change.
        rvPastAppointments.setHasFixedSize(true);

        showAppointmentConsultation();
    }

    private void showAppointmentConsultation() {
        appointmentsManager = AppointmentsManager.getInstance(getActivity());
        appointmentsManager.addOnDataChangedListener(appointmentsChangedListener);
        appointmentResponse = appointmentsManager.getAppointmentResponse();
        if (appointmentResponse == null) { // It's first call. So fetch data first.
            // Only a successful fetch triggers showAppointments; the failure callback does
            // nothing, so the progress bar stays in place after a failed first fetch.
            appointmentsManager.appointmentsChanged();
        } else {
            showAppointments();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // blnState acts as a one-shot refresh request set elsewhere. Before the view has been
        // created appointmentsManager is null, so nothing happens.
        if (appointmentsManager != null && DoctorNotificationHomeFragment.blnState) {
            appointmentList.clear();
            if (adapter != null)
                adapter.notifyDataSetChanged();
            if (tvEmptyPastConsultation != null && pbPastConsultation != null) {
                // The progress bar returns only if the empty-state text was visible; otherwise the
                // cleared list is shown while the fetch runs.
                if (tvEmptyPastConsultation.isShown()) {
                    tvEmptyPastConsultation.setVisibility(View.GONE);
                    pbPastConsultation.setVisibility(View.VISIBLE);
                }
            }
            appointmentsManager.appointmentsChanged();
            // Resetting the flag means later resumes do not refetch unless it is set again.
            DoctorNotificationHomeFragment.blnState = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the shared manager from calling back into a destroyed fragment.
        if (appointmentsManager != null)
            appointmentsManager.removeOnDataChangedListener(appointmentsChangedListener);
    }

    private DoctorAcceptedAppointmentAdapter.AppointmentClickListener appointmentClickListener = new DoctorAcceptedAppointmentAdapter.AppointmentClickListener() {

        @Override
        public void onAppointmentClicked(AppointmentRequestD appointment, String strFrom) {

            // With no connection the profile is not opened and a long Snackbar is shown on the
            // root view instead.
            if (ConnectionDetector.isConnectedToNet(getActivity())) {
                interactionListener.launchDoctorPatientProfileFragment(appointment, strFrom);
            } else {
                Snackbar.make(root, R.string.no_internet_connection, Snackbar.LENGTH_LONG).show();
            }
        }

    };

    private AppointmentsManager.AppointmentsChangedListener appointmentsChangedListener = new AppointmentsManager.AppointmentsChangedListener() {

        @Override
        public void onAppointmentResponseFetchedSuccess() {
            showAppointments();
        }

        @Override
        public void onAppointmentResponseFetchedFailed() {
        }
    };

    private void showAppointments() {
        appointmentResponse = appointmentsManager.getAppointmentResponse();
        // A missing response or a null appointment list is treated as empty: the progress bar is
        // hidden and the empty text is shown.
        if (appointmentResponse == null || appointmentResponse.getAppointments() == null) {
            pbPastConsultation.setVisibility(View.GONE);
            tvEmptyPastConsultation.setVisibility(View.VISIBLE);
        } else {
            List<AppointmentRequestD> tempListUpcoming = new ArrayList<>();
            for (int i = 0; i < appointmentResponse.getAppointments().size(); i++) {
                // Only a flag that parses to 1 is kept, so "1" is kept and "0" is dropped. A
                // non-numeric or null flag makes parseInt throw.
                if (Integer.parseInt(appointmentResponse.getAppointments().get(i).getIsUpcoming()) == 1) { // Upcoming.
                    tempListUpcoming.add(appointmentResponse.getAppointments().get(i));
                }
            }
            if (tempListUpcoming != null) {
                appointmentList.clear();
                appointmentList.addAll(tempListUpcoming);
            }
            // Builds a new adapter on each refresh and gives it the fragment id's name,
            // "DOCTOR_NOTIFICATION_ACCEPTED_REQUESTS_FRAGMENT", as a string.
            adapter = new DoctorAcceptedAppointmentAdapter(getActivity(), appointmentList, FragmentId.DOCTOR_NOTIFICATION_ACCEPTED_REQUESTS_FRAGMENT.name());
            adapter.setListener(appointmentClickListener);
            rvPastAppointments.setAdapter(adapter);

            // For example, three appointments that all have a flag of 0 leave the list empty and
            // bring up the empty text.
            if (appointmentList.isEmpty())
                tvEmptyPastConsultation.setVisibility(View.VISIBLE);
            pbPastConsultation.setVisibility(View.GONE);
        }
    }
}
