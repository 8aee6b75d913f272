/*
 * Lists upcoming consultation appointments, taken from the AppointmentsManager instance returned
 * by getInstance. The first onCreateView registers a data-change listener, then renders the
 * manager's cached response, or asks the manager to refresh through appointmentsChanged and
 * renders when the success callback arrives. Each render reads the response again and keeps only
 * entries whose isUpcoming and isRefill flags both parse to 1. The listener is removed in
 * onDestroyView and added back when a kept root is reused, so callbacks arrive only while the view
 * exists. Tapping a row opens the patient profile through interactionListener, but only when the
 * device is online.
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

public class DoctorUpcomingAppointmentConsultationFragment extends DoctorBaseFragment {
    public static String TAG = DoctorUpcomingAppointmentConsultationFragment.class.getSimpleName();
    /**
     * Reassigned from the manager on every showAppointments call, so it holds the latest response
     * rather than the one read at start.
     */
    private AppointmentResponseD appointmentResponse;
    private DoctorAppointmentsAdapter doctorAppointmentsAdapter;
    private TextView tvEmptyUpcomingAppointment;
    private RecyclerView rvUpcomingAppointments;
    private ProgressBar pbUpcomingAppointments;
    /**
     * Set only in getAppointmentConsultation, which runs on the first onCreateView; the reuse
     * branch there and onDestroyView both depend on that having happened.
     */
    private AppointmentsManager appointmentsManager;

    public static DoctorUpcomingAppointmentConsultationFragment newInstance() {
        DoctorUpcomingAppointmentConsultationFragment fragment = new DoctorUpcomingAppointmentConsultationFragment();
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
        return FragmentId.DOCTOR_UPCOMING_CONSULTATION_FRAGMENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once while root is kept, so the list is built once per instance. A reused root
        // registers the listener again, since onDestroyView removed it.
        if (root == null) {
            root = (ViewGroup) inflater.inflate(R.layout.fragment_doctor_upcoming_appointments_consultation, container, false);
            initInstances();
        } else {
            appointmentsManager.addOnDataChangedListener(appointmentsChangedListener);
        }
        return root;
    }

    // Initialize the instances with Data
    private void initInstances() {
        rvUpcomingAppointments = (RecyclerView) root.findViewById(R.id.rv_upcoming_appointments);
        pbUpcomingAppointments = (ProgressBar) root.findViewById(R.id.pb_upcoming_appointments);
        tvEmptyUpcomingAppointment = (TextView) root.findViewById(R.id.tv_empty_upcoming_appointment);
        rvUpcomingAppointments.setItemAnimator(new DefaultItemAnimator());
        rvUpcomingAppointments.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvUpcomingAppointments.setHasFixedSize(true);
        getAppointmentConsultation();
    }

    // Get Appointments for consultation from AppointmentResponse
    private void getAppointmentConsultation() {
        appointmentsManager = AppointmentsManager.getInstance(getActivity());
        // Registered before the refresh is requested below, so the success callback of that fetch
        // reaches this fragment.
        appointmentsManager.addOnDataChangedListener(appointmentsChangedListener);
        appointmentResponse = appointmentsManager.getAppointmentResponse();
        if (appointmentResponse == null) {
            // With no cached response, the list appears only once
            // onAppointmentResponseFetchedSuccess calls showAppointments; nothing is rendered
            // here.
            appointmentsManager.appointmentsChanged();
        } else {
            showAppointments();
        }
    }

    // listener for Appointments from AppointmentResponse
    private AppointmentsManager.AppointmentsChangedListener appointmentsChangedListener = new AppointmentsManager.AppointmentsChangedListener() {
        @Override
        public void onAppointmentResponseFetchedSuccess() {
            // Rebuilds the filtered list and a new adapter from the manager's current response
            // each time a fetch succeeds.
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
            List<AppointmentRequestD> tempListConsultation = new ArrayList<>();
            for (int i = 0; i < appointmentResponse.getAppointments().size(); i++) {
                // The flags are strings: isUpcoming "1" with isRefill "1" is kept, while isRefill
                // "2" belongs to the refill list. A null or non-numeric flag makes
                // Integer.parseInt throw NumberFormatException.
                if (Integer.parseInt(appointmentResponse.getAppointments().get(i).getIsUpcoming()) == 1 && Integer.parseInt(appointmentResponse.getAppointments().get(i).getIsRefill()) == 1) {
                    tempListConsultation.add(appointmentResponse.getAppointments().get(i));
                }
            }
            if (tempListConsultation.size() > 0) {
                // The adapter gets this fragment's enum name as a string alongside the filtered
                // list.
                doctorAppointmentsAdapter = new DoctorAppointmentsAdapter(getActivity(), tempListConsultation, FragmentId.DOCTOR_UPCOMING_CONSULTATION_FRAGMENT.name());
                doctorAppointmentsAdapter.setListener(appointmentClickListener);
                rvUpcomingAppointments.setAdapter(doctorAppointmentsAdapter);
            } else {
                // No matching entries means no adapter is set and the empty text shows instead.
                tvEmptyUpcomingAppointment.setVisibility(View.VISIBLE);
            }
            // The progress bar is hidden in every branch once a render has run.
            pbUpcomingAppointments.setVisibility(View.GONE);
        } else {
            pbUpcomingAppointments.setVisibility(View.GONE);
            tvEmptyUpcomingAppointment.setVisibility(View.VISIBLE);
        }
    }

    // listener on clicking the particular patient to show details
    private DoctorAppointmentsAdapter.AppointmentClickListener appointmentClickListener = new DoctorAppointmentsAdapter.AppointmentClickListener() {
        @Override
        public void onAppointmentClicked(AppointmentRequestD appointment, String strFrom) {
            // The connection is checked at tap time, so an offline tap shows a Snackbar and no
            // screen change.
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
        // Stops the manager from calling showAppointments against views that no longer exist;
        // onCreateView adds the listener back if this root is reused.
        appointmentsManager.removeOnDataChangedListener(appointmentsChangedListener);
    }
}
