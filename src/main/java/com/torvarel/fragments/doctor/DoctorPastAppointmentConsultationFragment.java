/*
 * Lists the doctor's past consultations using the appointment data held by AppointmentsManager,
 * without making any network call itself. On the first inflate it registers a change listener with
 * the manager. It then renders the cached response, or asks the manager to reload and renders when
 * onAppointmentResponseFetchedSuccess fires. The listener is removed in onDestroyView and added
 * again when the kept root is returned, so the registration follows the view's lifetime. Rendering
 * keeps only entries whose isUpcoming parses to 2 and whose isRefill parses to 1.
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
import com.torvarel.utils.Helper;

import java.util.ArrayList;
import java.util.List;

public class DoctorPastAppointmentConsultationFragment extends DoctorBaseFragment {

    public static String TAG = DoctorPastAppointmentConsultationFragment.class.getSimpleName();
    private RecyclerView rvPastAppointments;
    private ProgressBar pbPastConsultation;
    private TextView tvEmptyPastConsultation;
    private Helper helper;
    /**
     * Written from the manager each time showAppointments runs, so it always matches the manager's
     * latest response.
     */
    private AppointmentResponseD appointmentResponse;
    /**
     * Set during the first inflate; the else branch of onCreateView and onDestroyView both rely on
     * it being non-null.
     */
    private AppointmentsManager appointmentsManager;
    private DoctorAppointmentsAdapter adapter;

    public DoctorPastAppointmentConsultationFragment() {

    }

    public static DoctorPastAppointmentConsultationFragment newInstance() {
        DoctorPastAppointmentConsultationFragment fragment = new DoctorPastAppointmentConsultationFragment();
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
        return FragmentId.DOCTOR_PAST_CONSULTATION_FRAGMENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is reused, so initInstances() runs only on the first inflate. A reused root
        // registers the listener again, since onDestroyView removed it.
        if (root == null) {
            root = (ViewGroup) inflater.inflate(
                    R.layout.fragment_doctor_past_appointments_consultation, container, false);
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

        showAppointmentConsultation();
    }

    private void showAppointmentConsultation() {
        appointmentsManager = AppointmentsManager.getInstance(getActivity());
        // The listener is registered before the reload is triggered, so a success callback from
        // that reload reaches this fragment.
        appointmentsManager.addOnDataChangedListener(appointmentsChangedListener);

        appointmentResponse = appointmentsManager.getAppointmentResponse();
        if (appointmentResponse == null) {
            // With no response cached yet, the manager is asked to load one, and the list is drawn
            // later from the success callback.
            appointmentsManager.appointmentsChanged();
        } else {
            showAppointments();
        }
    }

    private void showAppointments() {
        // The response is read again from the manager instead of the field, so data delivered
        // through the callback is what gets drawn.
        appointmentResponse = appointmentsManager.getAppointmentResponse();
        if (appointmentResponse != null && appointmentResponse.getAppointments() != null) {

            List<AppointmentRequestD> tempListConsultation = new ArrayList<>();
            // Example: entries flagged ("2","1"), ("2","2") and ("1","1") give a list holding only
            // the first. Both flags must be numeric strings, because Integer.parseInt throws
            // NumberFormatException on anything else.
            for (int i = 0; i < appointmentResponse.getAppointments().size(); i++) {
                if (Integer.parseInt(appointmentResponse.getAppointments().get(i).getIsUpcoming()) == 2
                        && Integer.parseInt(appointmentResponse.getAppointments().get(i).getIsRefill()) == 1) {
                    tempListConsultation.add(appointmentResponse.getAppointments().get(i));
                }
            }
            // When nothing passes the filter, no adapter is set and only the empty-state text is
            // shown.
            if (tempListConsultation.size() > 0) {
                // A new adapter is built on each render, tagged with this fragment's id name.
                adapter = new DoctorAppointmentsAdapter(getActivity(), tempListConsultation, FragmentId.DOCTOR_PAST_CONSULTATION_FRAGMENT.name());
                adapter.setListener(appointmentClickListener);
                rvPastAppointments.setAdapter(adapter);
            } else {
                tvEmptyPastConsultation.setVisibility(View.VISIBLE);
            }
            // The progress bar is hidden on both the filled and the empty path.
            pbPastConsultation.setVisibility(View.GONE);
        } else {
            pbPastConsultation.setVisibility(View.GONE);
            tvEmptyPastConsultation.setVisibility(View.VISIBLE);
        }
    }

    private DoctorAppointmentsAdapter.AppointmentClickListener appointmentClickListener = new DoctorAppointmentsAdapter.AppointmentClickListener() {
        @Override
        public void onAppointmentClicked(AppointmentRequestD appointment, String type) {
            if (ConnectionDetector.isConnectedToNet(getActivity())) {
                interactionListener.launchDoctorPatientProfileFragment(appointment, type);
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
        // Removing the listener stops the manager from calling showAppointments against a
        // destroyed view and from holding a reference to this fragment.
        appointmentsManager.removeOnDataChangedListener(appointmentsChangedListener);
    }
}
