/*
 * Lists the doctor's past refill appointments from the response held by AppointmentsManager, and
 * fetches nothing itself. The first inflate registers a change listener with the manager. It then
 * either draws the cached response right away or calls appointmentsChanged and draws once
 * onAppointmentResponseFetchedSuccess is received. onDestroyView removes the listener and
 * onCreateView adds it back when the kept root is reused. showAppointments keeps entries where
 * both isUpcoming and isRefill parse to 2.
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

public class DoctorPastAppointmentRefillFragment extends DoctorBaseFragment {

    public static String TAG = DoctorPastAppointmentRefillFragment.class.getSimpleName();
    private RecyclerView rvPastAppointments;
    private ProgressBar pbPastConsultation;
    private TextView tvEmptyPastConsultation;
    private DoctorAppointmentsAdapter adapter;
    /**
     * Refreshed from the manager at the start of each showAppointments call.
     */
    private AppointmentResponseD appointmentResponse;
    /**
     * Assigned in showAppointmentRefill on the first inflate; re-registering in onCreateView and
     * removal in onDestroyView both depend on it.
     */
    private AppointmentsManager appointmentsManager;

    public DoctorPastAppointmentRefillFragment() {

    }

    public static DoctorPastAppointmentRefillFragment newInstance() {
        DoctorPastAppointmentRefillFragment fragment = new DoctorPastAppointmentRefillFragment();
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
        return FragmentId.DOCTOR_PAST_REFILL_FRAGMENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Because the root is kept, initInstances() runs only when the view is first inflated. A
        // reused root registers the listener again, since onDestroyView removed it.
        if (root == null) {
            root = (ViewGroup) inflater.inflate(
                    R.layout.fragment_doctor_past_appointments_refill, container, false);
            initInstances();
        } else {
            appointmentsManager.addOnDataChangedListener(appointmentsChangedListener);
        }
        return root;
    }

    private void initInstances() {
        rvPastAppointments = (RecyclerView) root.findViewById(R.id.rv_past_appointments);
        pbPastConsultation = (ProgressBar) root.findViewById(R.id.pb_past_appointments);
        tvEmptyPastConsultation = (TextView) root.findViewById(R.id.tv_empty_past_appointment);
        rvPastAppointments.setItemAnimator(new DefaultItemAnimator());
        rvPastAppointments.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvPastAppointments.setHasFixedSize(true);

        showAppointmentRefill();
    }

    private void showAppointmentRefill() {
        appointmentsManager = AppointmentsManager.getInstance(getActivity());
        // Registering before any reload is requested ensures this fragment hears the reload's
        // success callback.
        appointmentsManager.addOnDataChangedListener(appointmentsChangedListener);

        appointmentResponse = appointmentsManager.getAppointmentResponse();
        if (appointmentResponse == null) {
            // No cached response yet: the manager is asked to load, and drawing waits for the
            // success callback.
            appointmentsManager.appointmentsChanged();
        } else {
            showAppointments();
        }
    }

    private void showAppointments() {
        // Reads the manager's current response, not the field, so a response that arrived through
        // the listener is used.
        appointmentResponse = appointmentsManager.getAppointmentResponse();
        if (appointmentResponse != null && appointmentResponse.getAppointments() != null) {

            List<AppointmentRequestD> tempListRefill = new ArrayList<>();
            // Example: flags ("2","2"), ("2","1") and ("1","2") keep only the first entry.
            // parseInt throws NumberFormatException if either flag is not a numeric string.
            for (int i = 0; i < appointmentResponse.getAppointments().size(); i++) {
                if (Integer.parseInt(appointmentResponse.getAppointments().get(i).getIsUpcoming()) == 2
                        && Integer.parseInt(appointmentResponse.getAppointments().get(i).getIsRefill()) == 2) {
                    tempListRefill.add(appointmentResponse.getAppointments().get(i));
                }

            }
            // An empty filtered list leaves the RecyclerView without an adapter and shows the
            // empty-state text.
            if (tempListRefill.size() > 0) {
                // A fresh adapter is created on every draw, tagged with this fragment's id name
                // and given the click listener.
                adapter = new DoctorAppointmentsAdapter(getActivity(), tempListRefill, FragmentId.DOCTOR_PAST_REFILL_FRAGMENT.name());
                adapter.setListener(appointmentClickListener);
                rvPastAppointments.setAdapter(adapter);
            } else {
                tvEmptyPastConsultation.setVisibility(View.VISIBLE);
            }
            // The progress bar is hidden whether or not any refills matched.
            pbPastConsultation.setVisibility(View.GONE);
        } else {
            pbPastConsultation.setVisibility(View.GONE);
            tvEmptyPastConsultation.setVisibility(View.VISIBLE);
        }
    }

    private DoctorAppointmentsAdapter.AppointmentClickListener appointmentClickListener = new DoctorAppointmentsAdapter.AppointmentClickListener() {
        @Override
        public void onAppointmentClicked(AppointmentRequestD appointment, String strFrom) {
            // Navigation to the patient profile requires a connection; otherwise a snackbar is
            // shown.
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After the view is destroyed the manager must no longer call showAppointments here, so
        // the listener is removed.
        appointmentsManager.removeOnDataChangedListener(appointmentsChangedListener);
    }
}
