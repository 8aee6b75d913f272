/*
 * Lists upcoming refill appointments, taken from the AppointmentsManager instance returned by
 * getInstance. The first onCreateView registers a data-change listener, then either renders the
 * cached response or calls appointmentsChanged and waits for the success callback to render. Each
 * render keeps entries whose isUpcoming flag parses to 1 and whose isRefill flag parses to 2. The
 * listener is dropped in onDestroyView and re-added when a kept root is reused. A tapped row opens
 * the patient profile through interactionListener only while online, and a Snackbar is shown
 * otherwise.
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
import com.torvarel.adapter.doctor.DoctorAppointmentsAdapter;
import com.torvarel.managers.doctor.AppointmentsManager;
import com.torvarel.model.AppointmentRequestD;
import com.torvarel.model.AppointmentResponseD;
import com.torvarel.utils.ConnectionDetector;

import java.util.ArrayList;
import java.util.List;

public class DoctorUpcomingAppointmentRefillFragment extends DoctorBaseFragment {
    public static String TAG = DoctorUpcomingAppointmentRefillFragment.class.getSimpleName();
    /**
     * Read again from the manager on every showAppointments call, so later fetches replace it.
     */
    private AppointmentResponseD appointmentResponse;
    private DoctorAppointmentsAdapter adapter;
    private TextView tvEmptyPastConsultation;
    private RecyclerView rvPastAppointments;
    private ProgressBar pbPastConsultation;
    /**
     * Assigned in showAppointmentRefill on the first onCreateView; the reuse branch and
     * onDestroyView call it, so that first pass must have run.
     */
    private AppointmentsManager appointmentsManager;

    public static DoctorUpcomingAppointmentRefillFragment newInstance() {
        DoctorUpcomingAppointmentRefillFragment fragment = new DoctorUpcomingAppointmentRefillFragment();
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
        return FragmentId.DOCTOR_UPCOMING_REFILL_FRAGMENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once while root is kept, so the list is built once per instance. A reused root
        // registers the listener again, since onDestroyView removed it.
        if (root == null) {
            root = (ViewGroup) inflater.inflate(R.layout.fragment_doctor_upcoming_appointments_refill, container, false);
            initInstances();
        } else {
            appointmentsManager.addOnDataChangedListener(appointmentsChangedListener);
        }
        return root;
    }

    // Initialize the instances with Data
    private void initInstances() {
        rvPastAppointments = (RecyclerView) root.findViewById(R.id.rv_past_appointments);
        pbPastConsultation = (ProgressBar) root.findViewById(R.id.pb_past_appointments);
        tvEmptyPastConsultation = (TextView) root.findViewById(R.id.tv_empty_past_appointment);
        rvPastAppointments.setItemAnimator(new DefaultItemAnimator());
        rvPastAppointments.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvPastAppointments.setHasFixedSize(true);
        showAppointmentRefill();
    }

    // Get Appointments for refill from AppointmentResponse
    private void showAppointmentRefill() {
        appointmentsManager = AppointmentsManager.getInstance(getActivity());
        // Registering before the refresh request below lets the success callback of that fetch
        // reach this fragment.
        appointmentsManager.addOnDataChangedListener(appointmentsChangedListener);
        appointmentResponse = appointmentsManager.getAppointmentResponse();
        if (appointmentResponse == null) {
            // No cached response: nothing is drawn now, and the list appears when
            // onAppointmentResponseFetchedSuccess runs showAppointments.
            appointmentsManager.appointmentsChanged();
        } else {
            showAppointments();
        }
    }

    // listener for Appointments from AppointmentResponse
    private AppointmentsManager.AppointmentsChangedListener appointmentsChangedListener = new AppointmentsManager.AppointmentsChangedListener() {
        @Override
        public void onAppointmentResponseFetchedSuccess() {
            // Each successful fetch re-filters the current response and installs a new adapter.
            showAppointments();
        }

        @Override
        public void onAppointmentResponseFetchedFailed() {

        }
    };

    // displaying Appointments from AppointmentResponse
    private void showAppointments() {
        appointmentResponse = appointmentsManager.getAppointmentResponse();
        if (appointmentResponse != null && appointmentResponse.getAppointments() != null) {
            List<AppointmentRequestD> tempListRefill = new ArrayList<>();
            for (int i = 0; i < appointmentResponse.getAppointments().size(); i++) {
                // Example: isUpcoming "1" with isRefill "2" is kept, while isRefill "1" goes to
                // the consultation list instead. A null or non-numeric flag string makes
                // Integer.parseInt throw NumberFormatException.
                if (Integer.parseInt(appointmentResponse.getAppointments().get(i).getIsUpcoming()) == 1 && Integer.parseInt(appointmentResponse.getAppointments().get(i).getIsRefill()) == 2) {
                    tempListRefill.add(appointmentResponse.getAppointments().get(i));
                }
            }

            // With no entry passing the filter, no adapter is set and the empty text is shown.
            if (tempListRefill.size() > 0) {
                // The adapter is given this fragment's enum name as a string along with the refill
                // entries.
                adapter = new DoctorAppointmentsAdapter(getActivity(), tempListRefill, FragmentId.DOCTOR_UPCOMING_REFILL_FRAGMENT.name());
                adapter.setListener(appointmentClickListener);
                rvPastAppointments.setAdapter(adapter);
            } else {
                tvEmptyPastConsultation.setVisibility(View.VISIBLE);
            }
            // The progress bar is hidden whichever branch ran.
            pbPastConsultation.setVisibility(View.GONE);
        } else {
            pbPastConsultation.setVisibility(View.GONE);
            tvEmptyPastConsultation.setVisibility(View.VISIBLE);
        }
    }

    // listener on clicking the particular patient to show details
    private DoctorAppointmentsAdapter.AppointmentClickListener appointmentClickListener = new DoctorAppointmentsAdapter.AppointmentClickListener() {
        @Override
        public void onAppointmentClicked(AppointmentRequestD appointment, String strFrom) {
            // Connectivity is checked per tap; offline, only the Snackbar appears and no fragment
            // is launched.
            if (ConnectionDetector.isConnectedToNet(getActivity())) {
                interactionListener.launchDoctorPatientProfileFragment(appointment, strFrom);
            } else {
                Snackbar.make(root, R.string.no_internet_connection, Snackbar.LENGTH_LONG).show();
            }
        }
    };

    // remove the listener on destroying the views
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Keeps the manager from rendering into views that are gone; onCreateView registers the
        // listener again when this root is reused.
        appointmentsManager.removeOnDataChangedListener(appointmentsChangedListener);
    }
}
