/*
 * Shows a doctor one patient's appointment profile and lets them act on it: accept or decline a
 * request, start an audio, video or phone call, or open a review. initInstances reads the
 * "appointment" parcel and the "from" screen name from the arguments, picks which button row to
 * show from "from", and fetches the appointment details. The response fills the header text and is
 * kept in appointmentDetails, which the expandable cards and launch buttons read afterwards. Audio
 * and video buttons record the mode in strBtn, pass a runtime permission check, then ask the
 * server for leave to start the call before launching the calling screen. The phone button dials
 * the patient directly, and a PhoneStateListener with isMyCall and isCallCompleted detects the end
 * of that call so onResume can open the send-to-pharmacy screen.
 */
package com.torvarel.fragments.doctor;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torvarel.R;
import com.torvarel.activity.doctor.DoctorHomeActivity;
import com.torvarel.adapter.doctor.TimeSlotListAdapter;
import com.torvarel.api.RestClient;
import com.torvarel.managers.app.Configurations;
import com.torvarel.managers.app.LoginManager;
import com.torvarel.managers.doctor.AppointmentsManager;
import com.torvarel.model.Age;
import com.torvarel.model.AppointmentDetailsModelD;
import com.torvarel.model.AppointmentRequestD;
import com.torvarel.model.AppointmentResponseD;
import com.torvarel.model.Note;
import com.torvarel.model.PatientInfoD;
import com.torvarel.model.SymptomD;
import com.torvarel.utils.AgeCalculator;
import com.torvarel.utils.ConnectionDetector;
import com.torvarel.utils.Helper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DoctorPatientProfileFragment extends DoctorBaseFragment implements View.OnClickListener {


    public static String TAG = DoctorPatientProfileFragment.class.getSimpleName();

    /**
     * Built in initInstances from the activity; used here for toasts, progress and alert dialogs
     * and the entrance animations.
     */
    private Helper helper;
    private ProgressBar pbMain;
    private LinearLayout llMainLayout, llProfileHeader, llPastConsultation, llSymptomName, btnLayout, btnCallLayout, llMedicalHistory;
    private CardView cvSymptoms, cvSymptomsDetails, cvPastConsultation, cvPastConsultationDetail, cvMedicalHistory, cvMedicalHistoryDetail,
            cvPastSurgicalProcedure, cvPastSurgicalProcedureDetail, cvCurrentMedication, cvCurrentMedicationDetail,
            cvMedicationFood, cvMedicationFoodDetail, cvDocument;
    private CircleImageView circleImageView;
    private TextView tvProfileInfo, tvMedicalHistory, tvHabitHistory, tvPastSurgicalProcedure, tvCurrentMedication, tvMedicationFood;
    private Button btnAccept, btnDecline, btnAudioCall, btnVideoCall, btnPhoneCall, btnReviewConsultation;
    private Toolbar toolbar;
    private NestedScrollView svMain;
    private ImageView ivExpandSymptoms, ivExpandPastConsultation, ivExpandMedicalHistory, ivExpandSurgicalProcedure, ivExpandCurrentMedication, ivExpandMedicationFood;
    /**
     * Appointment parcel taken from the arguments under "appointment"; its patient and appointment
     * ids go into every request body, and getAppointmentDetails copies the pharmacy id into it
     * once details arrive.
     */
    private AppointmentRequestD appointment;
    /**
     * Stays null until getAppointmentDetails gets a body; it is assigned even when that body
     * reports no success, so the click handlers may then see a non-null object.
     */
    private AppointmentDetailsModelD appointmentDetails;
    private AppointmentsManager appointmentsManager;
    /**
     * strBtn holds "btn_audio_call" or "btn_video_call" across the asynchronous permission and
     * server round trips, and onStop clears it; strFrom is the FragmentId name of the screen that
     * opened this one.
     */
    private String strBtn, strFrom;
    private ImageButton ibPastMedicalHistory, ibPersonalHabits;
    /**
     * Set only by makePhoneCall, so the listener counts an off-hook state as this screen's own
     * call only after the doctor pressed the phone button.
     */
    private boolean isMyCall = false;
    /**
     * Written by MyPhoneListener when the tracked call hangs up and consumed once by onResume.
     */
    private boolean isCallCompleted = false;
    /**
     * Replaced on every onCreateView; onDestroyView unregisters whichever instance is current.
     */
    private MyPhoneListener phoneListener;

    public DoctorPatientProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Returns an instance with no arguments; the caller must attach a bundle holding "appointment"
     * and a non-null "from" before the view is created, because initInstances reads both
     * unconditionally.
     */
    public static DoctorPatientProfileFragment newInstance() {
        DoctorPatientProfileFragment fragment = new DoctorPatientProfileFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    /**
     * Reports this screen's own FragmentId, the same enum whose names other screens pass in as
     * "from".
     */
    @Override
    public FragmentId getFragmentId() {
        return FragmentId.DOCTOR_PATIENT_PROFILE_FRAGMENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (root == null) {
            // root is kept across calls, so inflation and initInstances run only while it is null;
            // a later onCreateView returns the same tree without re-reading arguments or
            // refetching details.
            root = (ViewGroup) inflater.inflate(R.layout.fragment_doctor_patient_profile, container, false);
            initInstances();
        }
        // A new listener is registered on every onCreateView, including when the cached root is
        // reused, and onDestroyView unregisters it. It keeps its own onCall flag and writes the
        // fragment's isCallCompleted.
        phoneListener=new MyPhoneListener();
        TelephonyManager telephonyManager = ((TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE));
        telephonyManager.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener,PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Binds every view, installs the toolbar as the activity's action bar, reads the arguments,
     * chooses the button row from strFrom and starts the details request; it must run after root
     * is inflated and only once per root.
     */
    private void initInstances() {
        helper = new Helper(getActivity());
        pbMain = (ProgressBar) root.findViewById(R.id.ll_progress_bar);
        llMainLayout = (LinearLayout) root.findViewById(R.id.ll_main_layout);
        llProfileHeader = (LinearLayout) root.findViewById(R.id.ll_profile_header);
        llPastConsultation = (LinearLayout) root.findViewById(R.id.ll_past_consultation);
        llSymptomName = (LinearLayout) root.findViewById(R.id.ll_symptom_name);
        btnLayout = (LinearLayout) root.findViewById(R.id.btn_layout);
        btnCallLayout = (LinearLayout) root.findViewById(R.id.btn_call_layout);
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);

        cvSymptoms = (CardView) root.findViewById(R.id.cv_symptoms);
        cvSymptomsDetails = (CardView) root.findViewById(R.id.cv_symptoms_detail);
        cvPastConsultation = (CardView) root.findViewById(R.id.cv_past_consultation_history);
        cvPastConsultationDetail = (CardView) root.findViewById(R.id.cv_past_consultation_history_detail);
        cvMedicalHistory = (CardView) root.findViewById(R.id.cv_medical_history);
        cvMedicalHistoryDetail = (CardView) root.findViewById(R.id.cv_medical_history_detail);
        cvPastSurgicalProcedure = (CardView) root.findViewById(R.id.cv_past_surgical_procedure);
        cvPastSurgicalProcedureDetail = (CardView) root.findViewById(R.id.cv_past_surgical_procedure_detail);
        cvCurrentMedication = (CardView) root.findViewById(R.id.cv_current_medication);
        cvCurrentMedicationDetail = (CardView) root.findViewById(R.id.cv_current_medication_detail);
        cvMedicationFood = (CardView) root.findViewById(R.id.cv_medication_food);
        cvMedicationFoodDetail = (CardView) root.findViewById(R.id.cv_medication_food_detail);
        cvDocument = (CardView) root.findViewById(R.id.cv_document);

        circleImageView = (CircleImageView) root.findViewById(R.id.img_profile);

        tvProfileInfo = (TextView) root.findViewById(R.id.tv_profile_info);
        tvHabitHistory = (TextView) root.findViewById(R.id.tv_habit_history);
        llMedicalHistory = (LinearLayout) root.findViewById(R.id.ll_medical_history);
        tvMedicalHistory = (TextView) root.findViewById(R.id.tv_medical_history);
        tvPastSurgicalProcedure = (TextView) root.findViewById(R.id.tv_past_surgical_procedure);
        tvCurrentMedication = (TextView) root.findViewById(R.id.tv_current_medication);
        tvMedicationFood = (TextView) root.findViewById(R.id.tv_medication_food);

        btnAccept = (Button) root.findViewById(R.id.btn_accept);
        btnDecline = (Button) root.findViewById(R.id.btn_decline);
        btnAudioCall = (Button) root.findViewById(R.id.btn_audio_call);
        btnVideoCall = (Button) root.findViewById(R.id.btn_video_call);
        btnPhoneCall = (Button) root.findViewById(R.id.btn_phone_call);
        btnReviewConsultation = (Button) root.findViewById(R.id.btn_review_consultation);

        svMain = (NestedScrollView) root.findViewById(R.id.sv_main);

        ivExpandSymptoms = (ImageView) root.findViewById(R.id.iv_expand_symptoms);
        ivExpandPastConsultation = (ImageView) root.findViewById(R.id.iv_expand_past_consultation);
        ivExpandMedicalHistory = (ImageView) root.findViewById(R.id.iv_expand_medical_history);
        ivExpandSurgicalProcedure = (ImageView) root.findViewById(R.id.iv_expand_surgical_procedure);
        ivExpandCurrentMedication = (ImageView) root.findViewById(R.id.iv_expand_current_medication);
        ivExpandMedicationFood = (ImageView) root.findViewById(R.id.iv_expand_medication_food);

        ibPastMedicalHistory = (ImageButton) root.findViewById(R.id.ib_past_medical_history);
        ibPersonalHabits = (ImageButton) root.findViewById(R.id.ib_personal_habits);

        // The drawer toggle is static on the activity; disabling its indicator lets the up arrow
        // show, and the home item it produces is handled in onOptionsItemSelected by popping the
        // back stack.
        DoctorHomeActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
        ((DoctorHomeActivity) getActivity()).setSupportActionBar(toolbar);
        ((DoctorHomeActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((DoctorHomeActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((DoctorHomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((DoctorHomeActivity) getActivity()).getSupportActionBar().setTitle("Patient Profile");

        // Starts the entrance animations for the header and the scroll body with no delay.
        helper.animateView(llProfileHeader, R.anim.bottom_down, 0);
        helper.animateView(svMain, R.anim.bottom_up, 0);

        // Both keys must be present: a missing "from" leaves strFrom null, and the equals calls
        // below are made on it.
        Bundle bundle = getArguments();
        appointment = bundle.getParcelable("appointment");
        strFrom = bundle.getString("from");

        appointmentsManager = AppointmentsManager.getInstance(getActivity());

        // When the manager holds no cached appointment response yet, appointmentsChanged is called
        // on it before anything on this screen depends on that response.
        if (appointmentsManager.getAppointmentResponse() == null) {
            appointmentsManager.appointmentsChanged();
        }
        // Only the six listed screen names change the layout: all-requests shows accept and
        // decline; accepted, upcoming consultation and upcoming refill show the call buttons; past
        // consultation and past refill hide the accept row and show review. Any other name leaves
        // the layout's default visibility.
        if (strFrom.equals(DoctorBaseFragment.FragmentId.DOCTOR_NOTIFICATION_ALL_REQUESTS_FRAGMENT.name())) {
            btnLayout.setVisibility(View.VISIBLE);
            // Opening a pending request from the all-requests list also tells the server to reset
            // the doctor's unread notification count.
            callNotificationCountReset();
        } else if (strFrom.equals(DoctorBaseFragment.FragmentId.DOCTOR_NOTIFICATION_ACCEPTED_REQUESTS_FRAGMENT.name())) {
            btnCallLayout.setVisibility(View.VISIBLE);
        } else if (strFrom.equals(DoctorBaseFragment.FragmentId.DOCTOR_UPCOMING_CONSULTATION_FRAGMENT.name())) {
            btnCallLayout.setVisibility(View.VISIBLE);
        } else if (strFrom.equals(DoctorBaseFragment.FragmentId.DOCTOR_UPCOMING_REFILL_FRAGMENT.name())) {
            btnCallLayout.setVisibility(View.VISIBLE);
        } else if (strFrom.equals(DoctorBaseFragment.FragmentId.DOCTOR_PAST_CONSULTATION_FRAGMENT.name())) {
            btnLayout.setVisibility(View.GONE);
            btnReviewConsultation.setVisibility(View.VISIBLE);
        } else if (strFrom.equals(DoctorBaseFragment.FragmentId.DOCTOR_PAST_REFILL_FRAGMENT.name())) {
            btnLayout.setVisibility(View.GONE);
            btnReviewConsultation.setVisibility(View.VISIBLE);
        }

        // Runs last so that strFrom and appointment are already set; the request fills
        // appointmentDetails asynchronously, and until it returns the cards find it null.
        getAppointmentDetails();
        // Starts the screen with no call being tracked, so an off-hook state before the phone
        // button is pressed is ignored by the listener.
        isMyCall = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this the fragment would not receive onCreateOptionsMenu or the home item in
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        // Every clickable view funnels into the single onClick switch below, keyed on the view id.
        cvSymptoms.setOnClickListener(this);
        cvPastConsultation.setOnClickListener(this);
        cvMedicalHistory.setOnClickListener(this);
        cvPastSurgicalProcedure.setOnClickListener(this);
        cvCurrentMedication.setOnClickListener(this);
        cvMedicationFood.setOnClickListener(this);
        tvMedicalHistory.setOnClickListener(this);
        tvHabitHistory.setOnClickListener(this);
        btnAccept.setOnClickListener(this);
        btnDecline.setOnClickListener(this);
        btnAudioCall.setOnClickListener(this);
        btnVideoCall.setOnClickListener(this);
        btnPhoneCall.setOnClickListener(this);
        btnReviewConsultation.setOnClickListener(this);
        cvDocument.setOnClickListener(this);
        ibPastMedicalHistory.setOnClickListener(this);
        ibPersonalHabits.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set while the dialer is in front; returning to the app runs onResume, and
        // clearing the flag before launching makes the send-to-pharmacy screen open once per
        // completed call.
        if(isCallCompleted)
        {
            isCallCompleted = false;
            // Unlike the review button, this launch passes null for the details and the source
            // screen, only the appointment.
            interactionListener.launchDoctorSendToPharmacyFragment(appointment, null, null);
        }

    }
    /**
     * Tracks one outgoing phone call started from this screen. Only an OFFHOOK that follows
     * makePhoneCall (isMyCall true) arms onCall, and only the IDLE that follows an armed OFFHOOK
     * sets isCallCompleted and clears isMyCall, so later calls are not taken for this one.
     * Ringing, incoming calls answered while isMyCall is false, and the initial IDLE delivered on
     * registration leave both flags unchanged.
     */
    private class MyPhoneListener extends PhoneStateListener
    {private boolean onCall =false;
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Only the three call states are handled; ringing is logged and otherwise ignored.
            switch (state){
                case TelephonyManager.CALL_STATE_RINGING:
                // phone ringing...
                Log.d(TAG,"Ringing");
                break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                // one call exists that is dialing, active, or on hold
                // because user responded to a ringing call or
                // because making call
                if(isMyCall)
                {
                    onCall=true;
                }
                break;

                // Registering with LISTEN_CALL_STATE delivers the current state at once, usually
                // idle; onCall is still false then, so no completion is reported.
                case TelephonyManager.CALL_STATE_IDLE: // run when class initial and phone call ended,
                // (need detect flag from CALL_STATE_OFFHOOK)
                if(onCall==true)
                {
                    onCall=false;

                    // onResume reads this flag, so the follow-up screen appears only after the
                    // user comes back from the call.
                    isCallCompleted =true;
                    isMyCall=false;

                }
                break;}
        }}
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates this screen's menu into the activity's action bar, which initInstances replaced
        // with this fragment's toolbar.
        inflater.inflate(R.menu.menu_doctor_patient_profile, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        switch (id) {
            // The up arrow enabled in initInstances arrives as android.R.id.home; popping the back
            // stack returns to the screen named by strFrom. Returning true marks it handled, while
            // any other item goes to the base class.
            case android.R.id.home:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onStop() {
        super.onStop();
       // A call-start response that arrives after the fragment stopped finds strBtn null and
       // launches neither calling screen.
       strBtn=null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Each expandable card toggles on whether its detail card is currently shown; isShown
            // is false when the view or any ancestor is not visible.
            case R.id.cv_symptoms:
                if (cvSymptomsDetails.isShown()) {
                    // Collapsing removes the symptom rows so that expanding again rebuilds them
                    // once instead of adding a second copy.
                    llSymptomName.removeAllViews();
                    cvSymptomsDetails.setVisibility(View.GONE);
                    ivExpandSymptoms.setImageResource(R.drawable.ic_expand_grey_800_24_dp);
                } else {
                    // With details still loading or an empty symptom list, the tap does nothing
                    // visible and the card stays collapsed.
                    if (appointmentDetails != null) {
                        if (appointmentDetails.getSymptoms() != null && !appointmentDetails.getSymptoms().isEmpty()) {
                            cvSymptomsDetails.setVisibility(View.VISIBLE);
                            ivExpandSymptoms.setImageResource(R.drawable.ic_collapse_grey_800_24_dp);
                            // Null entries are skipped; each remaining symptom gets its own
                            // inflated row with a detail button.
                            for (int i = 0; i < appointmentDetails.getSymptoms().size(); i++) {
                                if (appointmentDetails.getSymptoms().get(i) != null) {
                                    llSymptomName.addView(getSymptomNameView(appointmentDetails.getSymptoms().get(i)));
                                }
                            }
                        }
                    }
                }
                break;
            case R.id.cv_past_consultation_history:
                // Same pattern as symptoms: collapse clears the note rows, expand rebuilds one row
                // per non-null note or shows a snackbar when there are none.
                if (cvPastConsultationDetail.isShown()) {
                    ivExpandPastConsultation.setImageResource(R.drawable.ic_expand_grey_800_24_dp);
                    llPastConsultation.removeAllViews();
                    cvPastConsultationDetail.setVisibility(View.GONE);
                } else {
                    if (appointmentDetails.getNotes() != null && appointmentDetails.getNotes().size() > 0) {
                        ivExpandPastConsultation.setImageResource(R.drawable.ic_collapse_grey_800_24_dp);
                        cvPastConsultationDetail.setVisibility(View.VISIBLE);
                        for (int i = 0; i < appointmentDetails.getNotes().size(); i++) {
                            if (appointmentDetails.getNotes().get(i) != null) {
                                llPastConsultation.addView(getPastConsultationView(appointmentDetails.getNotes().get(i)));
                            }
                        }
                    } else {
                        Snackbar.make(toolbar, "Past consultation history not available.", Snackbar.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.cv_medical_history:
                // This card opens no data of its own; expanding it sets the labels of the two
                // entries that lead to the medical history and personal habits screens.
                if (cvMedicalHistoryDetail.isShown()) {
                    cvMedicalHistoryDetail.setVisibility(View.GONE);
                    ivExpandMedicalHistory.setImageResource(R.drawable.ic_expand_grey_800_24_dp);
                } else {
                    cvMedicalHistoryDetail.setVisibility(View.VISIBLE);
                    ivExpandMedicalHistory.setImageResource(R.drawable.ic_collapse_grey_800_24_dp);
                    tvMedicalHistory.setText(R.string.past_medical_history);
                    tvHabitHistory.setText(R.string.personal_habits);
                }
                break;
            // The label and the image button beside it do the same thing, so both ids share this
            // check; a missing history gives a snackbar instead.
            case R.id.tv_medical_history:
                if (appointmentDetails != null && appointmentDetails.getMedicalHistory() != null) {
                    interactionListener.launchDoctorPatientMedicalHistory(appointmentDetails.getMedicalHistory());
                } else {
                    Snackbar.make(root, R.string.medical_history_not_available, Snackbar.LENGTH_LONG).show();
                }
                break;
            case R.id.ib_past_medical_history:
                if (appointmentDetails != null && appointmentDetails.getMedicalHistory() != null) {
                    interactionListener.launchDoctorPatientMedicalHistory(appointmentDetails.getMedicalHistory());
                } else {
                    Snackbar.make(root, R.string.medical_history_not_available, Snackbar.LENGTH_LONG).show();
                }
                break;
            // Habit history follows the medical history pattern, through its own label and image
            // button.
            case R.id.tv_habit_history:
                if (appointmentDetails != null && appointmentDetails.getHabitHistory() != null) {
                    interactionListener.launchDoctorPatientHabitHistory(appointmentDetails.getHabitHistory());
                } else {
                    Snackbar.make(root, R.string.habit_history_not_available, Snackbar.LENGTH_LONG).show();
                }
                break;
            case R.id.ib_personal_habits:
                if (appointmentDetails != null && appointmentDetails.getHabitHistory() != null) {
                    interactionListener.launchDoctorPatientHabitHistory(appointmentDetails.getHabitHistory());
                } else {
                    Snackbar.make(root, R.string.habit_history_not_available, Snackbar.LENGTH_LONG).show();
                }
                break;
            case R.id.cv_past_surgical_procedure:
                // Expansion needs all of: details loaded, a surgery object, its isSurgery flag
                // true and a description; failing any of them shows the snackbar and leaves the
                // card collapsed.
                if (cvPastSurgicalProcedureDetail.isShown()) {
                    cvPastSurgicalProcedureDetail.setVisibility(View.GONE);
                    ivExpandSurgicalProcedure.setImageResource(R.drawable.ic_expand_grey_800_24_dp);
                } else {
                    if (appointmentDetails != null && appointmentDetails.getSurgery() != null
                            && appointmentDetails.getSurgery().isSurgery() && appointmentDetails.getSurgery().getSurgeryDescription() != null) {
                        cvPastSurgicalProcedureDetail.setVisibility(View.VISIBLE);
                        ivExpandSurgicalProcedure.setImageResource(R.drawable.ic_collapse_grey_800_24_dp);
                        tvPastSurgicalProcedure.setText(appointmentDetails.getSurgery().getSurgeryDescription());
                    } else {
                        Snackbar.make(toolbar, "Surgery detail not available.", Snackbar.LENGTH_LONG).show();
                    }
                }
                break;
            // The medication text is rebuilt with setText on every expand, so collapsing only
            // hides it and nothing needs clearing.
            case R.id.cv_current_medication:
                if (cvCurrentMedicationDetail.isShown()) {
                    cvCurrentMedicationDetail.setVisibility(View.GONE);
                    ivExpandCurrentMedication.setImageResource(R.drawable.ic_expand_grey_800_24_dp);
                } else {
                    if (appointmentDetails != null) {
                        if (appointmentDetails.getCurrentMedications() != null && appointmentDetails.getCurrentMedications().size() > 0) {
                            cvCurrentMedicationDetail.setVisibility(View.VISIBLE);
                            ivExpandCurrentMedication.setImageResource(R.drawable.ic_collapse_grey_800_24_dp);
                            // Name and dosage sit on consecutive lines and entries are separated
                            // by a blank line: for two entries A with 10mg and B with 5mg the text
                            // becomes "A\n10mg\n\nB\n5mg".
                            String medicine = "";
                            for (int i = 0; i < appointmentDetails.getCurrentMedications().size(); i++) {
                                if (i == 0) {
                                    medicine = appointmentDetails.getCurrentMedications().get(i).getMedicineName();
                                    medicine = medicine + "\n" + appointmentDetails.getCurrentMedications().get(i).getDosage();
                                } else {
                                    medicine = medicine + "\n\n" + appointmentDetails.getCurrentMedications().get(i).getMedicineName();
                                    medicine = medicine + "\n" + appointmentDetails.getCurrentMedications().get(i).getDosage();
                                }
                            }
                            tvCurrentMedication.setText(medicine);
                        } else {
                            Snackbar.make(toolbar, "Current medication not available.", Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        Snackbar.make(toolbar, "Current medication not available.", Snackbar.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.cv_medication_food:
                // Allergy uses the same four-part check as surgery: an allergy object, its
                // isAllergy flag true and a description.
                if (cvMedicationFoodDetail.isShown()) {
                    cvMedicationFoodDetail.setVisibility(View.GONE);
                    ivExpandMedicationFood.setImageResource(R.drawable.ic_expand_grey_800_24_dp);
                } else {
                    if (appointmentDetails != null && appointmentDetails.getAllergy() != null
                            && appointmentDetails.getAllergy().isAllergy() && appointmentDetails.getAllergy().getAllergyDescription() != null) {
                        cvMedicationFoodDetail.setVisibility(View.VISIBLE);
                        ivExpandMedicationFood.setImageResource(R.drawable.ic_collapse_grey_800_24_dp);
                        tvMedicationFood.setText(appointmentDetails.getAllergy().getAllergyDescription());
                    } else {
                        Snackbar.make(toolbar, "Allergy description not available", Snackbar.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.cv_document:
                // Only a non-null document path opens the document screen.
                if (appointmentDetails != null && appointmentDetails.getDocumentPath() != null) {
                    interactionListener.launchDocumentFragment(appointmentDetails.getDocumentPath());
                } else {
                    Snackbar.make(root, R.string.medical_document_history_not_available, Snackbar.LENGTH_LONG).show();
                }
                break;
            case R.id.btn_decline:
                // Declining needs a Yes in this confirmation dialog; No just dismisses it.
                new AlertDialog.Builder(getActivity())
                        .setTitle("Message")
                        .setMessage(getString(R.string.are_you_sure_decline))
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                declineRequest();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                break;
            case R.id.btn_accept:
                // Accepting first requires picking one of the appointment's time slots.
                showTimePickerDialog();
                break;
            case R.id.btn_audio_call:
                // The mode is stored before the permission flow because the permission result and
                // server reply arrive later, and getCallStartPermission reads strBtn to pick audio
                // or video.
                strBtn = "btn_audio_call";
                requestMicPermissions();
                break;
            case R.id.btn_video_call:
                // Video needs both camera and microphone, so it goes through the combined
                // permission check.
                strBtn = "btn_video_call";
                requestCameraAndMicPermissions();
                break;
            case R.id.btn_phone_call:
                // The phone call leaves strBtn alone; it needs only the call permission and then
                // dials directly.
                requestCallPhonePermissions();
                break;
            case R.id.btn_review_consultation:
                // Passes the loaded details and the source screen along with the appointment,
                // unlike the post-call launch in onResume.
                interactionListener.launchDoctorSendToPharmacyFragment(appointment, appointmentDetails, strFrom);
                break;
            default:
                break;
        }
    }

    /**
     * Builds one symptom row whose detail button opens that symptom's detail screen.
     */
    private View getSymptomNameView(final SymptomD symptom) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.item_symptom_name, null);

        final TextView tvSymptomName = (TextView) view.findViewById(R.id.tv_symptom_name);
        final ImageButton ibSymptomDetail = (ImageButton) view.findViewById(R.id.ib_symptom_detail);

        if (symptom != null) {
            if (symptom.getSymptomName() != null) {
                tvSymptomName.setText(symptom.getSymptomName());
            }
        }

        // The tag carries the symptom into the click handler, which opens the detail screen only
        // when the tag is non-null; the symptom it passes is the captured parameter, the same
        // object as the tag.
        ibSymptomDetail.setTag(symptom);

        ibSymptomDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SymptomD symp = (SymptomD) view.getTag();
                if (symp != null) {
                    interactionListener.launchDoctorSymptomDetailFragment(symptom);
                }
            }
        });

        return view;
    }

    /**
     * Builds one past consultation row; fields whose value is null keep whatever the row layout
     * shows by default.
     */
    private View getPastConsultationView(Note notes) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.item_past_consultation, null);

        TextView tvDate = (TextView) view.findViewById(R.id.tv_date);
        TextView tvDoctorNotes = (TextView) view.findViewById(R.id.tv_doctor_notes);
        TextView tvAdvicePatient = (TextView) view.findViewById(R.id.tv_advice_patient);
        CheckBox cbReview = (CheckBox) view.findViewById(R.id.cb_review);

        if (notes.getDate() != null) {
            tvDate.setText(notes.getDate());
        }
        if (notes.getNote() != null) {
            tvDoctorNotes.setText(notes.getNote());
        }
        if (notes.getSelectEmergency() != null) {
            tvAdvicePatient.setText(notes.getSelectEmergency());
        }
        // The review box is checked only for the exact string "true"; "True" or "1" leave it
        // unchecked.
        if (notes.getHistorySymptoms() != null && notes.getHistorySymptoms().equals("true")) {
            cbReview.setChecked(true);
        }

        return view;
    }

    /**
     * Asks the server to reset the doctor's unread notification count; without a connection it
     * only shows a snackbar and sends nothing.
     */
    private void callNotificationCountReset() {
        if (!ConnectionDetector.isConnectedToNet(getActivity())) {
            Snackbar.make(root, R.string.no_internet_connection, Snackbar.LENGTH_LONG).show();
        } else {
            JsonObject jsonObject = new JsonObject();
            // Body carries the logged-in doctor's id, a ResetCount of "1" and this device's access
            // token.
            jsonObject.addProperty("DoctorID", LoginManager.getInstance(getActivity()).getLoginDetails().getDoctor().getDoctorID());
            jsonObject.addProperty("ResetCount", "1");
            jsonObject.addProperty("DeviceAccessToken", Configurations.getInstance(getActivity()).getDeviceId());

            Call<JsonObject> call = RestClient.getDoctorBaseApiServiceInstance().resetNotificationCount(jsonObject);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                    if (response != null) {
                        if (response.isSuccessful()) {
                            // On success the server's NewCount becomes the cached response's
                            // unread count, and the manager is told of the change even when it
                            // holds no cached response to update.
                            if (response.body().get("success").getAsBoolean()) {
                                AppointmentResponseD appointmentResponseD = appointmentsManager.getAppointmentResponse();

                                if (appointmentResponseD != null) {
                                    appointmentResponseD.setUnReadCount(response.body().get("NewCount").getAsString());
                                    appointmentsManager.setAppointmentResponse(appointmentResponseD);
                                }
                                appointmentsManager.appointmentsChanged();
                            }
                        }

                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    Log.d(TAG, t.getMessage().toString());
                }
            });
        }
    }

    /**
     * Hides the content and shows the progress bar until the appointment details arrive; every
     * outcome hides the progress bar again, but only a successful body reveals the content.
     */
    private void getAppointmentDetails() {
        llMainLayout.setVisibility(View.GONE);
        pbMain.setVisibility(View.VISIBLE);

        JsonObject jsonObject = new JsonObject();
        // The details are looked up by the appointment's patient id, the logged-in doctor's id and
        // the appointment id.
        jsonObject.addProperty("PatientId", appointment.getPatientid());
        jsonObject.addProperty("DoctorID", LoginManager.getInstance(getActivity()).getLoginDetails().getDoctor().getDoctorID());
        jsonObject.addProperty("AppointmentId", appointment.getAppointmentId());

        Call<AppointmentDetailsModelD> call = RestClient.getDoctorBaseApiServiceInstance().getAppointmentDetails(jsonObject);
        call.enqueue(new Callback<AppointmentDetailsModelD>() {
            @Override
            public void onResponse(Call<AppointmentDetailsModelD> call, Response<AppointmentDetailsModelD> response) {
                pbMain.setVisibility(View.GONE);
                if (response != null) {
                    if (response.isSuccessful()) {
                        appointmentDetails = response.body();
                        // Success also needs the fragment to be attached; when it is not, the
                        // branch falls through to a toast with the body's message.
                        if (appointmentDetails.isSuccess() && getActivity() != null) {
                            llMainLayout.setVisibility(View.VISIBLE);
                            // Copying the pharmacy id into the appointment means later launches
                            // that carry only the appointment, such as the post-call one, still
                            // have it.
                            appointment.setPharmacyID(appointmentDetails.getPharmacyID());
                            showPatientProfile(appointmentDetails.getPatientInfo());
                        } else {
                            helper.showToast(appointmentDetails.getMessage());
                        }
                    } else {
                        Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<AppointmentDetailsModelD> call, Throwable t) {
                // A failure that arrives after the fragment was detached is dropped without
                // touching the views.
                if (getActivity() != null) {
                    pbMain.setVisibility(View.GONE);
                    Log.d(TAG, t.getMessage().toString());
                    Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Fills the header text only when patient info and a birth date exist; an unparsable date
     * leaves the header unset without any message.
     */
    private void showPatientProfile(PatientInfoD patientInfo) {
        if (patientInfo != null) {

            if (patientInfo.getDateOfBirth() != null) {

                String strDOB = patientInfo.getDateOfBirth();

                // Strict parsing rejects out-of-range parts such as a 13th month or a 30th of
                // February instead of rolling them into a later date.
                SimpleDateFormat existDateFormat = new SimpleDateFormat("MM/dd/yyyy");
                existDateFormat.setLenient(false);

                SimpleDateFormat newDateFromat = new SimpleDateFormat("dd/MMM/yyyy");
                newDateFromat.setLenient(false);

                Date existDate = null;
                try {
                    existDate = existDateFormat.parse(strDOB);
                    String strDate = newDateFromat.format(existDate);
                    // The round trip through dd/MMM/yyyy drops the time of day and keeps the full
                    // year, so a birth more than 80 years ago stays in its own century. MMM also
                    // makes the round trip depend on the default locale's month names.
                    Date newDate = newDateFromat.parse(strDate);

                    // The reparsed date gives the age, which is placed in the text through its
                    // string form.
                    Age age = AgeCalculator.calculateAge(newDate);


                    tvProfileInfo.setText(patientInfo.getPatientName() + "\n" +
                            getString(R.string.age) + " : " + age + "\n" +
                            getString(R.string.sex) + " : " + patientInfo.getSex() + "\n" +
                            getString(R.string.hint_email) + " : " + patientInfo.getEmail() + "\n" +
                            getString(R.string.phone) + " : " + patientInfo.getMobileNumber() + "\n" +
                            getString(R.string.txt_city) + patientInfo.getCity() + "\n" +
                            getString(R.string.zip) + " : " + patientInfo.getZipCode());
                } catch (ParseException e) {

                }
            }
        }
    }

    /**
     * Dials the patient's number with ACTION_CALL, which needs the CALL_PHONE permission; the only
     * callers here are requestCallPhonePermissions after its check.
     */
    private void makePhoneCall() {
        if (appointmentDetails.getPatientInfo() != null && appointmentDetails.getPatientInfo().getMobileNumber() != null
                && !appointmentDetails.getPatientInfo().getMobileNumber().equals("")) {
            // Set before starting the dialer so that the off-hook state this call produces arms
            // the phone listener.
            isMyCall=true;
            String strMobileNumber = appointmentDetails.getPatientInfo().getMobileNumber();
            // ACTION_CALL takes a tel: URI built from the raw mobile number.
            strMobileNumber = "tel:" + strMobileNumber;
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse(strMobileNumber));
            startActivity(callIntent);

        } else {
            helper.showToast(getString(R.string.patient_mobile_number_not_available));
        }
    }

    /**
     * Asks the server whether this appointment's call may start, then opens the calling screen in
     * the mode stored in strBtn; without a connection only a snackbar is shown.
     */
    private void getCallStartPermission() {
        if (!ConnectionDetector.isConnectedToNet(getContext())) {
            Snackbar.make(root, R.string.no_internet_connection, Snackbar.LENGTH_LONG).show();
        } else {
            helper.showProgressDialog("", getString(R.string.please_wait));

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("AppointmentID", appointment.getAppointmentId());
            jsonObject.addProperty("DeviceAccessToken", Configurations.getInstance(getActivity()).getDeviceId());
            jsonObject.addProperty("DoctorID", LoginManager.getInstance(getActivity()).getLoginDetails().getDoctor().getDoctorID());

            Call<JsonObject> call = RestClient.getDoctorBaseApiServiceInstance().callStartPermissionRequest(jsonObject);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    helper.dismissProgressDialog();

                    if (response != null && response.isSuccessful()) {
                        if (response.body() != null) {
                            // The call may start only when the body has a non-null "flag" equal to
                            // 1; otherwise the server's "message" is shown in an alert.
                            if (response.body().has("flag") && !response.body().get("flag").isJsonNull() && response.body().get("flag").getAsInt() == 1) {
                                // Video launches the calling screen with mode "1" and audio with
                                // mode "2"; a null strBtn launches nothing.
                                if (strBtn != null && strBtn.equals("btn_video_call")) {
                                    interactionListener.launchDoctorVideoCallingFragment(appointment, "1");
                                } else if (strBtn != null && strBtn.equals("btn_audio_call")) {
                                    interactionListener.launchDoctorVideoCallingFragment(appointment, "2");
                                }
                            } else {

                                helper.showAlertDialog(getString(R.string.message), response.body().get("message").getAsString());
                            }
                        } else {
                            Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                        }

                    } else {
                        Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                    }

                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (getActivity() != null) {
                        helper.dismissProgressDialog();
                        Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Shows the appointment's time slots in a list dialog; tapping outside or Cancel closes it,
     * and OK leads to a confirmation before the accept request is sent.
     */
    private void showTimePickerDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_time_slot_list);
        dialog.setTitle(getString(R.string.available_time_slots));
        dialog.setCanceledOnTouchOutside(true);

        final Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        final Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
        final ListView lvTimeSlots = (ListView) dialog.findViewById(R.id.lv_time_slots);
        // The slots come from appointmentDetails, so this dialog needs the details to have loaded.
        final TimeSlotListAdapter adapter = new TimeSlotListAdapter(getActivity(), appointmentDetails.getTimeSlots());
        lvTimeSlots.setAdapter(adapter);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getCheckedItemPosition is -1 when nothing is checked, which keeps OK from
                // proceeding and shows a snackbar instead.
                if (lvTimeSlots.getCheckedItemPosition() >= 0) {
                    dialog.dismiss();
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Message")
                            .setMessage(getString(R.string.are_you_sure_accept))
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The checked position is read again when Yes is pressed; the
                                    // list keeps its checked state after the slot dialog is
                                    // dismissed, and the adapter item at that position is the slot
                                    // string sent to the server.
                                    acceptRequest(adapter.getItem(lvTimeSlots.getCheckedItemPosition()));
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                } else {
                    Snackbar.make(root, R.string.select_a_time_slot_first, Snackbar.LENGTH_LONG).show();
                }
            }
        });

        dialog.show();
    }

    /**
     * Declines the appointment on the server; nothing is sent without a connection, without an
     * appointment or when the logged-in user type is not "Doctor".
     */
    private void declineRequest() {
        if (!ConnectionDetector.isConnectedToNet(getActivity())) {
            Snackbar.make(root, R.string.no_internet_connection, Snackbar.LENGTH_LONG).show();
        } else {
            // The user type check is an exact, case-sensitive comparison with "Doctor".
            if (appointment != null && (LoginManager.getInstance(getActivity()).getLoginDetails().getUserType().equals("Doctor"))) {
                helper.showProgressDialog("", getString(R.string.please_wait));

                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("deviceAccessToken", Configurations.getInstance(getActivity()).getDeviceId());
                jsonObject.addProperty("doctorId", LoginManager.getInstance(getActivity()).getLoginDetails().getDoctor().getDoctorID());
                jsonObject.addProperty("patientId", appointment.getPatientid());
                jsonObject.addProperty("appointmentId", appointment.getAppointmentId());

                Call<JsonObject> call = RestClient.getDoctorBaseApiServiceInstance().declineAppointmentRequest(jsonObject);
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        helper.dismissProgressDialog();
                        if (response != null && response.isSuccessful()) {
                            if (response.body() != null) {
                                // Any successful body ends with its message shown, and OK pops
                                // back to the previous screen whatever that message says.
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(getString(R.string.message))
                                        .setMessage(response.body().get("message").getAsString())
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                getActivity().getSupportFragmentManager().popBackStack();
                                            }
                                        })
                                        .create()
                                        .show();
                            } else {
                                Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                            }
                        } else {
                            Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (getActivity() != null) {
                            helper.dismissLoadingDialog();
                            Log.d(TAG, t.getMessage().toString());
                            Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Accepts the appointment for the chosen time slot, under the same connection, appointment and
     * user type conditions as declineRequest.
     */
    private void acceptRequest(String time) {
        if (!ConnectionDetector.isConnectedToNet(getActivity())) {
            Snackbar.make(root, R.string.no_internet_connection, Snackbar.LENGTH_LONG).show();
        } else {
            if (appointment != null && (LoginManager.getInstance(getActivity()).getLoginDetails().getUserType().equals("Doctor"))) {
                helper.showProgressDialog("", getString(R.string.please_wait));

                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("DeviceAccessToken", Configurations.getInstance(getActivity()).getDeviceId());
                jsonObject.addProperty("DoctorID", LoginManager.getInstance(getActivity()).getLoginDetails().getDoctor().getDoctorID());
                jsonObject.addProperty("PatientId", appointment.getPatientid());
                jsonObject.addProperty("AppointmentId", appointment.getAppointmentId());
                // The chosen slot string is sent as TimeSlots alongside the same ids used for the
                // details request.
                jsonObject.addProperty("TimeSlots", time);

                Call<JsonObject> call = RestClient.getDoctorBaseApiServiceInstance().acceptAppointmentRequest(jsonObject);
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, final Response<JsonObject> response) {
                        helper.dismissProgressDialog();
                        // getAsString renders both a JSON boolean true and the string "true" as
                        // "true", so either form of "success" counts here, and a non-null message
                        // is also required.
                        if (response != null && response.isSuccessful() && response.body() != null
                                && response.body().has("success") && !response.body().get("success").isJsonNull()
                                && response.body().get("success").getAsString().equals("true")
                                && response.body().has("message") && !response.body().get("message").isJsonNull()) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.message))
                                    .setMessage(response.body().get("message").getAsString())
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // getAsBoolean is true for both forms of "success"
                                            // that passed the check above, so this always sets the
                                            // static flag on the notification home screen before
                                            // popping back.
                                            if (response.body().get("success").getAsBoolean()) {
                                                DoctorNotificationHomeFragment.blnState = true;
                                            }
                                            getActivity().getSupportFragmentManager().popBackStack();
                                        }
                                    })
                                    .create()
                                    .show();
                        } else if (response != null && response.isSuccessful() && response.body() != null
                                && response.body().has("message") && !response.body().get("message").isJsonNull()) {
                            // A body with a message but without a true "success" shows that
                            // message and keeps this screen open.
                            helper.showAlertDialog(getString(R.string.message), response.body().get("message").getAsString());
                        } else {
                            Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (getActivity() != null) {
                            helper.dismissProgressDialog();
                            Log.d(TAG, t.getMessage().toString());
                            Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Request code 12 covers the video path. A permission that is not granted and needs no
     * rationale, either never asked or refused for good, is requested directly. One that needs a
     * rationale gets a snackbar whose Ok action asks again. When neither applies, both are granted
     * and the call flow continues.
     */
    private void requestCameraAndMicPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean blnShouldRequest = true;
            String strCamPermissions = Manifest.permission.CAMERA;
            String strMicPermissions = Manifest.permission.RECORD_AUDIO;

            int hasCameraPermission = ContextCompat.checkSelfPermission(getActivity(), strCamPermissions);
            int hasMicrophonePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);

            List<String> permissions = new ArrayList<>();

            // With camera never asked and microphone granted, only CAMERA is requested; with both
            // never asked, both go into a single request.
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), strCamPermissions)) {
                permissions.add(strCamPermissions);
            }

            if (hasMicrophonePermission != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), strMicPermissions)) {
                permissions.add(strMicPermissions);
            }

            // Missing permissions that need no rationale take priority; a pending rationale is
            // shown only once the list is empty, for example after onRequestPermissionsResult
            // re-enters this method.
            if (!permissions.isEmpty()) {
                String[] params = permissions.toArray(new String[permissions.size()]);
                requestPermissions(params, 12);
            } else if (hasCameraPermission != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), strCamPermissions)) {
                // Camera's rationale is checked before the microphone's, so when both need one
                // only the camera snackbar appears; its Ok asks for the camera alone.
                Snackbar.make(toolbar, "For video calling, Please enable camera permission.", Snackbar.LENGTH_LONG).setAction("Ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 12);
                    }
                }).show();
            } else if (hasMicrophonePermission != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)
                    && blnShouldRequest) {
                Snackbar.make(toolbar, "For calling, Please enable microphone permission.", Snackbar.LENGTH_LONG).setAction("Ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 12);
                    }
                }).show();
            } else {
                // Reached only when no permission is missing, so the server check for starting the
                // call runs.
                getCallStartPermission();
            }
        } else {
            // Before Android M permissions are granted at install time, so the runtime check is
            // skipped.
            getCallStartPermission();
        }
    }

    /**
     * Microphone-only version of the check for audio calls, using request code 14, with the same
     * three outcomes: request, rationale snackbar, or go on to the server check.
     */
    private void requestMicPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean blnShouldRequest = true;
            String strMicPermissions = Manifest.permission.RECORD_AUDIO;

            int hasMicrophonePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);

            List<String> permissions = new ArrayList<>();

            if (hasMicrophonePermission != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), strMicPermissions)) {
                permissions.add(strMicPermissions);
            }

            if (!permissions.isEmpty()) {
                String[] params = permissions.toArray(new String[permissions.size()]);
                requestPermissions(params, 14);
            } else if (hasMicrophonePermission != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)
                    && blnShouldRequest) {
                Snackbar.make(toolbar, "For calling, Please enable microphone permission.", Snackbar.LENGTH_LONG).setAction("Ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 14);
                    }
                }).show();
            } else {
                getCallStartPermission();
            }
        } else {
            getCallStartPermission();
        }
    }

    /**
     * Call-permission version of the check for the phone button, using request code 16; when
     * granted it dials instead of contacting the server.
     */
    private void requestCallPhonePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean blnShouldRequest = true;
            String strCallPhonePermissions = Manifest.permission.CALL_PHONE;

            int hasCallPhonePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);

            List<String> permissions = new ArrayList<>();

            if (hasCallPhonePermission != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), strCallPhonePermissions)) {
                permissions.add(strCallPhonePermissions);
            }

            if (!permissions.isEmpty()) {
                String[] params = permissions.toArray(new String[permissions.size()]);
                // A permission refused for good also lands here, because no rationale is due; the
                // system then answers at once with a denial that onRequestPermissionsResult stops
                // on.
                requestPermissions(params, 16);
            } else if (hasCallPhonePermission != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)
                    && blnShouldRequest) {
                Snackbar.make(toolbar, "For calling, Please enable phone call permission.", Snackbar.LENGTH_LONG).setAction("Ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 16);
                    }
                }).show();
            } else {
                // Only reached with CALL_PHONE granted or on versions before M, which ACTION_CALL
                // in makePhoneCall requires.
                makePhoneCall();
            }
        } else {
            makePhoneCall();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A permission refused for good (no rationale is due) would be refused again at once, so
        // nothing is asked again. Otherwise each handled code re-enters its request method, which
        // re-reads the current grants.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                return;
            }
        }
        // Each code maps back to the method that asked: 12 video, 14 audio, 16 phone. Other codes
        // are ignored. For example a granted microphone under 14 re-enters requestMicPermissions,
        // finds nothing missing and goes on to getCallStartPermission.
        switch (requestCode) {
            case 12:
                requestCameraAndMicPermissions();
                break;
            case 14:
                requestMicPermissions();
                break;
            case 16:
                requestCallPhonePermissions();
                break;
            default:
                break;
        }
    }


}
