/*
 * Lets a doctor record a consultation (history checkbox, notes, advice for the patient) and a list
 * of medicines, and submits them through the sendMedToPharmacy endpoint. onCreate reads the
 * appointment request, appointment details and a "from" origin from the arguments. initInstances
 * then wires the views and, for the past consultation or past refill origins, pre-fills and locks
 * the fields from the first note. Medicines enter the shared list through updateMedicine and leave
 * it through the adapter's remove callback, and the list drives the visibility of the send button.
 * saveConsultation posts with an empty medicine array and sendToPharmacy posts with the list; on
 * success both notify the AppointmentsManager and clear the whole back stack.
 */
package com.torvarel.fragments.doctor;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torvarel.R;
import com.torvarel.activity.doctor.DoctorHomeActivity;
import com.torvarel.adapter.doctor.DoctorSendMedicineRVAdapter;
import com.torvarel.api.RestClient;
import com.torvarel.managers.app.Configurations;
import com.torvarel.managers.app.LoginManager;
import com.torvarel.managers.doctor.AppointmentsManager;
import com.torvarel.model.AppointmentDetailsModelD;
import com.torvarel.model.AppointmentRequestD;
import com.torvarel.model.MedicineD;
import com.torvarel.model.Note;
import com.torvarel.utils.ConnectionDetector;
import com.torvarel.utils.Helper;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DoctorSendToPharmacyFragment extends DoctorBaseFragment implements
        View.OnClickListener, View.OnTouchListener
{

    public static String TAG = DoctorSendToPharmacyFragment.class.getSimpleName();

    /**
     * Obtained in initInstances; after a successful submission its appointmentsChanged is called
     * before the back stack is cleared.
     */
    private AppointmentsManager appointmentsManager;

    /**
     * Only read during initInstances, to pre-fill and lock the form when the screen was opened
     * from a past consultation or refill.
     */
    private AppointmentDetailsModelD appointmentDetails;

    /**
     * Supplies the pharmacy, patient and appointment ids for both submissions and is read there
     * without a null check, so the arguments are expected to carry it.
     */
    private AppointmentRequestD appointmentRequestD;

    /**
     * This same list instance is handed to the adapter in showAddedMedicine, so every add or
     * remove here must be followed by a notify call on that adapter.
     */
    private ArrayList<MedicineD> medicines = new ArrayList<MedicineD>();

    private Helper helper;

    /**
     * Name of the FragmentId of the opening screen, compared with the past consultation and past
     * refill names; set to "" when the arguments lack it, but left null when there are no
     * arguments at all.
     */
    private String strFrom;

    /**
     * Routes the adapter's per-row remove action to the confirmation dialog rather than deleting
     * at once.
     */
    private DoctorSendMedicineRVAdapter.MedicineClickListener medicineClickListener = new DoctorSendMedicineRVAdapter.MedicineClickListener() {
        @Override
        public void removeMedicine(int position) {
            removeMedicineFromList(position);
        }
    };

    private TextInputLayout tilNotes, tilAdvicePatient;

    private EditText etAdvicePatient, etNotes;

    private Button btnSaveConsultation, btnAddMedicine, btnSendToPharmacy;

    private CheckBox cbReview;

    private RecyclerView rvMedicine;

    private DoctorSendMedicineRVAdapter doctorSendMedicineRVAdapter;

    private TextView tvHistoryAndSymptoms;

    private Toolbar toolbar;

    /**
     * Sets no arguments, so onCreate fills the appointment fields and origin only if the caller
     * attaches a bundle with the keys it reads.
     */
    public static DoctorSendToPharmacyFragment newInstance()
    {
        DoctorSendToPharmacyFragment fragment = new DoctorSendToPharmacyFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keys "appointment_request_d", "appointment_details" and "from" must match what the
        // opening code puts in the bundle.
        if (getArguments() != null)
        {
            appointmentRequestD = getArguments().getParcelable("appointment_request_d");
            appointmentDetails = getArguments().getParcelable("appointment_details");
            strFrom = getArguments().getString("from");
            if (strFrom == null)
            {
                strFrom = "";
            }
        }
    }

    @Override
    public FragmentId getFragmentId()
    {
        return FragmentId.DOCTOR_SEND_TO_PHARMACY_FRAGMENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // root survives while the fragment sits on the back stack, so inflation and initInstances
        // run once and the medicine list and typed text are kept when the user comes back.
        if (root == null)
        {
            root = (ViewGroup) inflater.inflate(R.layout.fragment_doctor_send_to_pharmacy, container, false);
            initInstances();
        }
        return root;
    }

    private void initInstances()
    {
        helper = new Helper(getActivity());
        // Installs this screen's toolbar as the activity's action bar and turns the drawer icon
        // into an up arrow, which onOptionsItemSelected handles as android.R.id.home.
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        ((DoctorHomeActivity) getActivity()).setSupportActionBar(toolbar);
        DoctorHomeActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
        ((DoctorHomeActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((DoctorHomeActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((DoctorHomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((DoctorHomeActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.prescriptions));
        cbReview = (CheckBox) root.findViewById(R.id.cb_review);
        tvHistoryAndSymptoms = (TextView) root.findViewById(R.id.tv_history_and_symptoms);
        tilAdvicePatient = (TextInputLayout) root.findViewById(R.id.til_advice_patient);
        tilNotes = (TextInputLayout) root.findViewById(R.id.til_notes);
        etAdvicePatient = (EditText) root.findViewById(R.id.et_advice_patient);
        etNotes = (EditText) root.findViewById(R.id.et_notes);
        rvMedicine = (RecyclerView) root.findViewById(R.id.rv_medicine);
        rvMedicine.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        btnAddMedicine = (Button) root.findViewById(R.id.btn_add_medicine);
        btnSaveConsultation = (Button) root.findViewById(R.id.btn_save_consultation);
        btnSendToPharmacy = (Button) root.findViewById(R.id.btn_send_to_pharmacy);
        // Review mode: for the two past origins the first note is shown read-only, and the save
        // button is hidden so only sending to the pharmacy remains.
        if(strFrom != null)
        {
            if(strFrom.equals(FragmentId.DOCTOR_PAST_CONSULTATION_FRAGMENT.name()) || strFrom.equals(FragmentId.DOCTOR_PAST_REFILL_FRAGMENT.name()))
            {
                if(appointmentDetails != null)
                {
                    if(appointmentDetails.getNotes() != null && appointmentDetails.getNotes().size() > 0)
                    {
                        Note note = appointmentDetails.getNotes().get(0);
                        if(note != null)
                        {
                            if(note.getHistorySymptoms() != null)
                            {
                                // The history flag arrives as a string, so only the exact text
                                // "true" ticks the box; the box is then made unclickable so it
                                // cannot be unticked.
                                if(note.getHistorySymptoms().equals("true"))
                                {
                                    cbReview.setChecked(true);
                                    cbReview.setClickable(false);
                                }
                            }
                            if(note.getSelectEmergency() != null)
                            {
                                etAdvicePatient.setFocusable(false);
                                etAdvicePatient.setFocusableInTouchMode(false);
                                // Making the advice field unclickable also disables the picker in
                                // onTouch, which checks isClickable before opening it.
                                etAdvicePatient.setClickable(false);
                                etAdvicePatient.setText(note.getSelectEmergency());
                            }
                            if(note.getNote() != null)
                            {
                                etNotes.setFocusable(false);
                                etNotes.setFocusableInTouchMode(false);
                                etNotes.setClickable(false);
                                etNotes.setText(note.getNote());
                            }
                        }
                    }
                }
                btnSaveConsultation.setVisibility(View.GONE);
            }
        }

        appointmentsManager = AppointmentsManager.getInstance(getActivity());
        // The list is empty when the view is first built, so this attaches the adapter and hides
        // the send button until a medicine is added.
        showAddedMedicine();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached here rather than in initInstances, so they are set again each
        // time the activity is created while the view is reused.
        setHasOptionsMenu(true);
        btnAddMedicine.setOnClickListener(this);
        btnSaveConsultation.setOnClickListener(this);
        btnSendToPharmacy.setOnClickListener(this);
        etAdvicePatient.setOnTouchListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // While this screen is visible the window does not resize for the soft keyboard; onPause
        // puts back adjust-resize for the other screens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // The menu supplies item_skip, which onOptionsItemSelected uses to leave the whole flow.
        inflater.inflate(R.menu.menu_doctor_send_to_pharmacy, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Home pops only this entry; item_skip empties the whole back stack and then falls through
        // to the base handler, whose result is returned.
        boolean result = false;
        switch (item.getItemId())
        {
            case android.R.id.home:
                getActivity().getSupportFragmentManager().popBackStack();
                result = true;
                break;
            case R.id.item_skip:
                getActivity().getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // continues into the default handling
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onClick(View v)
    {
        // Adding a medicine hides the keyboard first and hands navigation to interactionListener;
        // the other two buttons start the two submission paths.
        switch (v.getId())
        {
            case R.id.btn_add_medicine:
                helper.hideKeyboard();
                interactionListener.launchDoctorPrescriptionFormFragment();
                break;
            case R.id.btn_save_consultation:
                saveConsultation();
                break;
            case R.id.btn_send_to_pharmacy:
                sendToPharmacy();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Returns true only when the touch ends on the field's right-hand drawable, which consumes
        // the event so the EditText does not handle that tap itself.
        boolean result = false;
        switch (v.getId())
        {
            case R.id.et_advice_patient:
                // Index 2 of getCompoundDrawables is the right drawable; for example, with
                // getRight() at 1000 and a 64-pixel-wide icon, a release at raw X 936 or more
                // counts as a tap on the icon.
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    // touch on the right-hand drawable opens the advice picker
                    if (event.getRawX() >= (etAdvicePatient.getRight() - etAdvicePatient.getCompoundDrawables()[2].getBounds().width()))
                    {
                        if (etAdvicePatient.isClickable())
                        {
                            // The picker writes the chosen entry from arr_advice_patient into
                            // etAdvicePatient, which is how the advice text normally gets filled.
                            helper.showSelectionDialog(getResources().getStringArray(R.array.arr_advice_patient), getString(R.string.hint_advice_patient), etAdvicePatient);
                        }
                        result = true;
                    }
                }
            default:
                break;
        }
        return result;
    }

    private void showAddedMedicine()
    {
        // A new adapter is built on every call, wrapping the same medicines list and carrying the
        // remove listener.
        if (medicines != null)
        {
            doctorSendMedicineRVAdapter = new DoctorSendMedicineRVAdapter(getActivity(), medicines);
            doctorSendMedicineRVAdapter.setListener(medicineClickListener);
            rvMedicine.setAdapter(doctorSendMedicineRVAdapter);
            if (medicines.size() > 0)
            {
                btnSendToPharmacy.setVisibility(View.VISIBLE);
            } else {
                btnSendToPharmacy.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing until initInstances has built the adapter, so a medicine passed in before the
     * view exists is dropped rather than queued.
     */
    public void updateMedicine(MedicineD medicine)
    {
        if (medicines != null)
        {
            if (medicine != null)
            {
                if (doctorSendMedicineRVAdapter != null)
                {
                    medicines.add(medicine);
                    // One to three medicines let the list wrap its content; from the fourth on it
                    // gets the fixed height_rv_medicine_pharmacy height and scrolls inside, since
                    // the else branch is reached only when the size exceeds 3.
                    if (medicines.size() <= 3)
                    {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        rvMedicine.setLayoutParams(params);
                    } else if (medicines.size() >= 3) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.height = getResources().getDimensionPixelSize(R.dimen.height_rv_medicine_pharmacy);
                        rvMedicine.setLayoutParams(params);
                    }
                    // The list has just grown, so this always shows the send button here.
                    if (medicines.size() > 0)
                    {
                        btnSendToPharmacy.setVisibility(View.VISIBLE);
                    } else {
                        btnSendToPharmacy.setVisibility(View.GONE);
                    }
                    doctorSendMedicineRVAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The position comes from the adapter row and is used only once the user confirms with Yes.
     */
    public void removeMedicineFromList(final int intPosition)
    {
        new AlertDialog.Builder(getActivity())
                .setTitle("Message")
                .setMessage(getString(R.string.confirm_delete_medicine_d))
                .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        medicines.remove(intPosition);
                        // notifyItemRangeChanged rebinds the rows after the removed one so their
                        // positions are renumbered; for example, after removing index 1 of 4, the
                        // old index 2 now reports 1 on its next remove.
                        doctorSendMedicineRVAdapter.notifyItemRemoved(intPosition);
                        doctorSendMedicineRVAdapter.notifyItemRangeChanged(intPosition, medicines.size());
                        if (medicines.size() > 0)
                        {
                            btnSendToPharmacy.setVisibility(View.VISIBLE);
                        } else {
                            btnSendToPharmacy.setVisibility(View.GONE);
                        }
                        // Reverts to wrap-content only at exactly 3, the point where the list
                        // drops from the fixed height back into the one-to-three range; smaller
                        // lists already wrap.
                        if (medicines.size() == 3)
                        {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            rvMedicine.setLayoutParams(params);
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Checks in order: the history box is ticked, notes are non-empty, advice is non-empty, and
     * the device is online. The first failure dismisses the loading dialog shown at the start and
     * reports an error, and only when all pass is the request sent.
     */
    private void saveConsultation()
    {
        try
        {
            helper.showLoadingDialog("", getString(R.string.please_wait));
            String strNotes = etNotes.getText().toString().trim();
            String strAdvicePatient = etAdvicePatient.getText().toString().trim();

            if (!cbReview.isChecked())
            {
                helper.dismissLoadingDialog();
                Snackbar.make(root, getString(R.string.check_history), Snackbar.LENGTH_LONG).show();
            } else if (strNotes.isEmpty()) {
                helper.dismissLoadingDialog();
                tilNotes.setError(getString(R.string.enter_notes_for_patient));
            } else {
                tilNotes.setErrorEnabled(false);
                if (strAdvicePatient.isEmpty())
                {
                    helper.dismissLoadingDialog();
                    tilAdvicePatient.setError(getString(R.string.select_advice_patient));
                } else {
                    tilAdvicePatient.setErrorEnabled(false);
                    // The connectivity check is skipped when the base-class activity reference is
                    // null, and the request is then sent anyway.
                    if (activity != null && !ConnectionDetector.isConnectedToNet(activity))
                    {
                        helper.dismissLoadingDialog();
                        Snackbar.make(root, getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG).show();
                    } else {
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("DeviceAccessToken", Configurations.getInstance(activity).getDeviceId());
                        jsonObject.addProperty("PharmacyID", appointmentRequestD.getPharmacyID());
                        jsonObject.addProperty("PatientID", appointmentRequestD.getPatientid());
                        jsonObject.addProperty("DoctorID", LoginManager.getInstance(activity).getLoginDetails().getDoctor().getDoctorID());
                        jsonObject.addProperty("AppointmentID", appointmentRequestD.getAppointmentId());
                        jsonObject.addProperty("Note", strNotes);
                        jsonObject.addProperty("SelectEmergency", strAdvicePatient);
                        // Always sent as true, since this point is reached only with the review
                        // box ticked; Medicines goes as an empty array because this path saves the
                        // consultation without prescribing.
                        jsonObject.addProperty("HistorySymptoms", true);
                        JsonArray jaMedicine = new JsonArray();
                        jsonObject.add("Medicines", jaMedicine);
                        Call<JsonObject> call = RestClient.getDoctorBaseApiServiceInstance().sendMedToPharmacy(jsonObject);
                        call.enqueue(new Callback<JsonObject>()
                        {
                            @Override
                            public void onResponse(Call<JsonObject> call, Response<JsonObject> response)
                            {
                                // A response that arrives after the fragment is detached is
                                // ignored, so no dialog or snackbar is built without an activity.
                                if (getActivity() == null) return;
                                helper.dismissLoadingDialog();
                                // Success needs an HTTP success, a non-null "success" whose string
                                // is "true", and a non-null "message"; the message is then shown
                                // and OK clears the back stack.
                                if (response != null && response.isSuccessful() && response.body().has("success") && !response.body().get("success").isJsonNull() && response.body().get("success").getAsString().equals("true") && response.body().has("message") && !response.body().get("message").isJsonNull())
                                {
                                    if(appointmentsManager != null)
                                    {
                                        appointmentsManager.appointmentsChanged();
                                    }
                                    android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(getActivity())
                                            .setTitle(R.string.message)
                                            .setMessage(response.body().get("message").getAsString())
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id)
                                                {
                                                    dialog.dismiss();
                                                    getActivity().getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                }
                                            })
                                            .create();
                                    alertDialog.show();
                                } else if (response != null && response.isSuccessful() && response.body().has("message") && !response.body().get("message").isJsonNull()) {
                                    helper.showAlertDialog(getString(R.string.message), response.body().get("message").getAsString());
                                } else {
                                    Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<JsonObject> call, Throwable t)
                            {
                                if (getActivity() != null)
                                {
                                    helper.dismissLoadingDialog();
                                    Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            // Any exception raised while reading fields or building the request still dismisses
            // the loading dialog, so the spinner cannot stay on screen.
            helper.dismissLoadingDialog();
            Log.d(TAG, "Error: " + e.getMessage().toString());
        }
    }

    private void sendToPharmacy()
    {
        try
        {
            helper.showLoadingDialog("", getString(R.string.please_wait));
            String strNotes = etNotes.getText().toString().trim();
            String strAdvicePatient = etAdvicePatient.getText().toString().trim();

            // In review mode the fields are already filled from the stored note and locked, so
            // validation is skipped and their current text is sent as is.
            if(strFrom.equals(FragmentId.DOCTOR_PAST_CONSULTATION_FRAGMENT.name()) || strFrom.equals(FragmentId.DOCTOR_PAST_REFILL_FRAGMENT.name()))
            {

            } else {
                // Same checks and order as saveConsultation, but each failure returns at once so
                // no medicine check or request follows.
                if (!cbReview.isChecked())
                {
                    helper.dismissLoadingDialog();
                    Snackbar.make(root, getString(R.string.check_history), Snackbar.LENGTH_LONG).show();
                    return;
                } else if (strNotes.isEmpty()) {
                    helper.dismissLoadingDialog();
                    tilNotes.setError(getString(R.string.enter_notes_for_patient));
                    return;
                } else {
                    tilNotes.setErrorEnabled(false);
                    if (strAdvicePatient.isEmpty())
                    {
                        helper.dismissLoadingDialog();
                        tilAdvicePatient.setError(getString(R.string.select_advice_patient));
                        return;
                    } else {
                        tilAdvicePatient.setErrorEnabled(false);
                    }
                }
            }

            // Unlike saveConsultation, this path needs at least one medicine and otherwise asks
            // the user to add one.
            if (medicines != null && medicines.size() > 0)
            {
                if (activity != null && !ConnectionDetector.isConnectedToNet(activity))
                {
                    helper.dismissLoadingDialog();
                    Snackbar.make(root, getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG).show();
                } else {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("DeviceAccessToken", Configurations.getInstance(activity).getDeviceId());
                    jsonObject.addProperty("PharmacyID", appointmentRequestD.getPharmacyID());
                    jsonObject.addProperty("PatientID", appointmentRequestD.getPatientid());
                    jsonObject.addProperty("DoctorID", LoginManager.getInstance(activity).getLoginDetails().getDoctor().getDoctorID());
                    jsonObject.addProperty("AppointmentID", appointmentRequestD.getAppointmentId());
                    jsonObject.addProperty("Note", strNotes);
                    jsonObject.addProperty("SelectEmergency", strAdvicePatient);
                    jsonObject.addProperty("HistorySymptoms", true);
                    JsonArray jaMedicine = new JsonArray();

                    // Null entries are skipped, so the Medicines array can hold fewer items than
                    // the list while keeping the list's order.
                    for (MedicineD medicine : medicines)
                    {
                        if (medicine != null)
                        {
                            JsonObject joMedicine = new JsonObject();
                            // The keys mix capitalised names with lowercase prescriptions_* names
                            // and must match what the server expects for each medicine.
                            joMedicine.addProperty("Name", medicine.getName());
                            joMedicine.addProperty("prescriptions_dose_pick_list", medicine.getPrescriptionDosePickList());
                            joMedicine.addProperty("prescriptions_dose_unit", medicine.getPrescriptionsDoseUnit());
                            joMedicine.addProperty("Strength", medicine.getStrength());
                            joMedicine.addProperty("prescriptions_route", medicine.getPrescriptionsRoute());
                            joMedicine.addProperty("prescriptions_dose_timing", medicine.getPrescriptionsDoseTiming());
                            joMedicine.addProperty("prescriptions_dose_other", medicine.getPrescriptionsDoseOther());
                            joMedicine.addProperty("prescriptions_duration", medicine.getPrescriptionsDuration());
                            joMedicine.addProperty("prescriptions_refill", medicine.getPrescriptionsRefill());
                            joMedicine.addProperty("LexiGenProductId", medicine.getLexiGenProductId());
                            joMedicine.addProperty("LexiDrugSynId", medicine.getLexiDrugSynId());
                            joMedicine.addProperty("LexiSynonymTypeId", medicine.getLexiSynonymTypeId());
                            joMedicine.addProperty("DispenseUnitId", medicine.getDispenseUnitId());
                            jaMedicine.add(joMedicine);
                        }
                    }
                    jsonObject.add("Medicines", jaMedicine);

                    Call<JsonObject> call = RestClient.getDoctorBaseApiServiceInstance().sendMedToPharmacy(jsonObject);
                    call.enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            if (getActivity() == null) return;
                            helper.dismissLoadingDialog();
                            // Same success rule as saveConsultation: HTTP success, a non-null
                            // "success" of "true", and a non-null "message".
                            if (response != null && response.isSuccessful() && response.body().has("success") && !response.body().get("success").isJsonNull() && response.body().get("success").getAsString().equals("true") && response.body().has("message") && !response.body().get("message").isJsonNull()) {
                                android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(getActivity())
                                        .setTitle(R.string.message)
                                        .setMessage(response.body().get("message").getAsString())
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id)
                                            {
                                                dialog.dismiss();
                                                // Here the manager is notified only after the user
                                                // taps OK, whereas saveConsultation notifies it
                                                // before showing the dialog.
                                                if(appointmentsManager != null)
                                                {
                                                    appointmentsManager.appointmentsChanged();
                                                }
                                                getActivity().getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                            }
                                        })
                                        .create();
                                alertDialog.show();
                            } else if (response != null && response.isSuccessful() && response.body().has("message") && !response.body().get("message").isJsonNull()) {
                                helper.showAlertDialog(getString(R.string.message), response.body().get("message").getAsString());
                            } else {
                                Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            if (getActivity() != null) {
                                helper.dismissLoadingDialog();
                                Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG).show();

                            }
                        }
                    });
                }
            } else {
                // Reached with an empty list; the loading dialog shown at the start is dismissed
                // before the prompt.
                helper.dismissLoadingDialog();
                Snackbar.make(root, getString(R.string.add_medicine_first), Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            helper.dismissLoadingDialog();
            Log.d(TAG, "Error: " + e.getMessage().toString());
        }
    }

}
