/*
 * Provides the common base for the doctor-side fragments. Each subclass names itself with a
 * FragmentId and uses the shared root and activity fields. Before onCreate, onAttach stores the
 * host context as a FragmentInteractionListener. Subclasses call that listener to ask the host to
 * open other screens, toggle the drawer or add a medicine. onDetach clears the listener, so it is
 * set only while the fragment is attached.
 */
package com.torvarel.fragments.doctor;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.torvarel.model.AppointmentDetailsModelD;
import com.torvarel.model.AppointmentRequestD;
import com.torvarel.model.HabitHistory;
import com.torvarel.model.MedicalHistory;
import com.torvarel.model.MedicineD;
import com.torvarel.model.SymptomD;

/**
 * Abstract class representing base for all doctor fragments.
 *
 */
public abstract class DoctorBaseFragment extends Fragment {

    /* This is basic fragment hierarchy only. Add/ remove from here depending upon app. */
    public enum FragmentId {
        /**
         * Each concrete fragment returns one of these from getFragmentId. For example,
         * DoctorHomeFragment returns DOCTOR_HOME_FRAGMENT, and the accepted-requests fragment also
         * passes the name() of its own id to its list adapter.
         */
        DOCTOR_HOME_FRAGMENT,
        DOCTOR_PATIENT_PROFILE_FRAGMENT,
        DOCTOR_PAST_APPOINTMENTS_HOME_FRAGMENT,
        DOCTOR_NOTIFICATION_HOME_FRAGMENT,
        DOCTOR_NOTIFICATION_ALL_REQUESTS_FRAGMENT,
        DOCTOR_NOTIFICATION_ACCEPTED_REQUESTS_FRAGMENT,
        DOCTOR_VIDEO_CALLING_FRAGMENT,
        DOCTOR_UPCOMING_APPOINTMENTS_HOME_FRAGMENT,
        DOCTOR_PATIENT_MEDICAL_HISTORY_FRAGMENT,
        DOCTOR_PAST_CONSULTATION_FRAGMENT,
        DOCTOR_PAST_REFILL_FRAGMENT,
        DOCTOR_UPCOMING_CONSULTATION_FRAGMENT,
        DOCTOR_PATIENT_HABIT_HISTORY_FRAGMENT,
        DOCTOR_UPCOMING_REFILL_FRAGMENT,
        DOCTOR_PATIENT_DOCUMENT_FRAGMENT,
        DOCTOR_SEND_TO_PHARMACY_FRAGMENT,
        DOCTOR_PRESCRIPTION_FORM_FRAGMENT,
        DOCTOR_SYMPTOM_DETAIL_FRAGMENT
    }

    /**
     * Returns the fragment id for each fragment.
     */
    public abstract FragmentId getFragmentId();

    /**
     * Implementation listener for each type of action on a doctor side.
     */
    protected FragmentInteractionListener interactionListener;
    /**
     * Root container to hold views for each fragment.
     */
    protected ViewGroup root;
    /**
     * Set from getActivity() in onCreate, so it is null before that call.
     */
    protected FragmentActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must implement the listener; otherwise the cast fails and is
            // rethrown with a message naming that context.
            interactionListener = (FragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement FragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference on detach means any call through interactionListener after
        // this point finds null until the fragment is attached again.
        interactionListener = null;
    }

    /**
     * Groups all the action possible from the Doctor sides
     */
    public interface FragmentInteractionListener {
        void launchDoctorPatientHabitHistory(HabitHistory habitHistory);

        void launchDoctorPatientMedicalHistory(MedicalHistory medicalHistory);

        void launchDoctorNotificationHomeFragment();

        void launchDoctorPastAppointmentsHomeFragment();

        void launchDoctorUpcomingAppointmentsHomeFragment();

        /**
         * strFrom is passed through unchanged; in the accepted-requests fragment it comes from the
         * adapter's click callback.
         */
        void launchDoctorPatientProfileFragment(AppointmentRequestD appointmentRequest, String strFrom);

        void launchDoctorVideoCallingFragment(AppointmentRequestD appointmentRequest, String callType);

        void launchDoctorSendToPharmacyFragment(AppointmentRequestD appointmentRequest, AppointmentDetailsModelD appointmentDetail, String strFrom);

        void launchDoctorPrescriptionFormFragment();

        void launchDocumentFragment(String documentPath);

        void launchDoctorSymptomDetailFragment(SymptomD symptomD);

        void toggleNavDrawer();

        void onMedicineAdd(MedicineD data);

    }

}
