/*
 * Abstract base for the patient screens. It keeps one reusable root view per fragment and takes
 * the host context as a navigation listener in onAttach, failing at once if the host doesn't
 * implement it. It drops that listener in onDetach and makes each subclass report a fixed enum
 * identifier. Subclasses ask the host to switch screens by calling interactionListener, passing a
 * Bundle of arguments and, for most screens, a flag for whether the switch is added to the back
 * stack.
 */
package com.torvarel.fragments.patient;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.torvarel.model.Appointment;
import com.torvarel.model.Symptom;

public abstract class PatientBaseFragment extends Fragment {
    // Root view inflated by the fragment, reused across view recreation
    protected ViewGroup root;
    /**
     * Non-null only between onAttach and onDetach, so subclasses may use it only while the
     * fragment is attached.
     */
    protected FragmentInteractionListener interactionListener;

    /**
     * Only delegates. Subclasses such as PatientEmailAndPwdFragment override it to read their
     * arguments before the view is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast is done at attach time so a host that lacks the interface fails here, with its
        // own name in the message, rather than at the first navigation call.
        try {
            interactionListener = (FragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement FragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Released so the fragment no longer holds the activity once it is detached.
        interactionListener = null;
    }

    /**
     * Lets the host tell which screen is showing. Each concrete fragment returns one constant, for
     * example PATIENT_CONTACT_US_FRAGMENT for the contact screen.
     */
    public abstract FragmentId getFragmentId();

    /**
     * Navigation requests the host activity must implement. Where a method takes addToBackStack,
     * the caller decides whether Back returns to it; the registration flow in
     * PatientEmailAndPwdFragment passes false.
     */
    public interface FragmentInteractionListener {
        void launchPatientHomeFragment(Bundle bundle);

        void launchPatientNameAndAddressFragment(Bundle bundle, boolean addToBackStack);

        void launchPatientEmailAndPwdFragment(Bundle bundle, boolean addToBackStack);

        void launchPatientPrimaryPhysicianDetailFragment(Bundle bundle, boolean addToBackStack);

        void launchPatientPharmacyDetailFragment(Bundle bundle, boolean addToBackStack);

        void launchPaymentInformationFragment(Bundle bundle, boolean addToBackStack);

        void launchPatientContactUsFragment();

        void launchPatientMedicationsFragment(Bundle bundle, boolean addToBackStack);

        void launchPatientMedicalHistoryFragment(Bundle bundle, boolean addToBackStack);

        void launchPatientMedicalHistoryDocumentFragment(Bundle bundle, boolean addToBackStack);

        void launchPatientPersonalHabitsFragment(Bundle bundle, boolean addToBackStack);

        void launchPatientFaqFragment();

        void launchPatientSymptomFragment();

        void launchPatientSymptomQuestionsFragment(Symptom symptom);

        void launchPatientNotificationFragment();

        void launchPatientAppointmentHistoryFragment();

        void launchPatientAppointmentDetailsFragment(Appointment item);

        void launchPatientRequestRefillFragment();

        void launchPatientVideoCallingFragment(Bundle bundle);

        void launchPastSurgicalHistoryFragment(Bundle bundle, boolean addToBackStack);

        void launchPatientAddMedicationFragment(Bundle bundle, boolean addToBackStack);

        void toggleNavDrawer();
    }

    /**
     * Identifiers returned by getFragmentId, one per kind of patient screen.
     */
    public enum FragmentId {
        PATIENT_HOME_FRAGMENT,
        PATIENT_NAME_AND_ADDRESS_FRAGMENT,
        PATIENT_EMAIL_AND_PWD_FRAGMENT,
        PATIENT_PRIMARY_PHYSICIAN_DETAIL_FRAGMENT,
        PATIENT_PHARMACY_DETAIL_FRAGMENT,
        PAYMENT_INFORMATION_FRAGMENT,
        PATIENT_CONTACT_US_FRAGMENT,
        PATIENT_MEDICATIONS_FRAGMENT,
        PATIENT_MEDICAL_HISTORY_FRAGMENT,
        PATIENT_MEDICAL_HISTORY_DOCUMENT_FRAGMENT,
        PATIENT_PERSONAL_HABITS_FRAGMENT,
        PATIENT_FAQ_FRAGMENT,
        PATIENT_SYMPTOM_FRAGMENT,
        PATIENT_SYMPTOM_QUESTIONS_FRAGMENT,
        PATIENT_NOTIFICATION_FRAGMENT,
        PATIENT_APPOINTMENT_HISTORY_FRAGMENT,
        PATIENT_APPOINTMENT_DETAILS_FRAGMENT,
        PATIENT_REQUEST_REFILL_FRAGMENT,
        PATIENT_VIDEO_CALLING_FRAGMENT,
        PATIENT_AUDIO_CALLING_FRAGMENT,
        PATIENT_ALLERGIES_SURGICAL_HISTORY_FRAGMENT,
        PATIENT_ADD_MEDICATION_FRAGMENT
    }
}
