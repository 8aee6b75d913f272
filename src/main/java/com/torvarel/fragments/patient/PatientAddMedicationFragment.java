/*
 * Lets a logged-in patient add one medication to their health history through a chain of server
 * lookups. Typing three characters of a name fetches suggestions into the list behind the
 * autocomplete. Picking a suggestion loads that medicine's strengths, picking a strength loads its
 * unit, and the dosage comes from a fixed list. Saving posts all fields to the server. The "from"
 * argument, read in onCreate before the view is built, switches on a registration flow that hides
 * up navigation, shows a skip item and goes on to payment information instead of popping back.
 */
package com.torvarel.fragments.patient;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torvarel.R;
import com.torvarel.activity.patient.PatientHomeActivity;
import com.torvarel.adapter.patient.MedicineDosageListAdapter;
import com.torvarel.adapter.patient.MedicineStrengthListAdapter;
import com.torvarel.adapter.patient.MedicineSuggestionArrayAdapter;
import com.torvarel.api.RestClient;
import com.torvarel.managers.app.LoginManager;
import com.torvarel.managers.patient.HealthHistoryManager;
import com.torvarel.model.Medicine;
import com.torvarel.model.MedicineSelect;
import com.torvarel.model.MedicineSuggestion;
import com.torvarel.utils.ConnectionDetector;
import com.torvarel.utils.Helper;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Listens for clicks on the field icons itself; onActivityCreated registers it on them, and
 * onClick routes by view id.
 */
public class PatientAddMedicationFragment extends PatientBaseFragment implements View.OnClickListener {


    /**
     * The log tag takes the simple name of PatientMedicationsFragment, so log lines from here
     * appear under that name.
     */
    public static String TAG = PatientMedicationsFragment.class.getSimpleName();
    private Helper helper;
    private Toolbar toolbar;
    private ImageView ivStrength, ivDosagePerDay, ivUnit;
    /**
     * Built over the medicines list, so filling or clearing that list is what changes the
     * suggestions on offer.
     */
    private MedicineSuggestionArrayAdapter medicineSuggestionArrayAdapter;
    private AutoCompleteTextView actMedicineName;
    private EditText etStrength, etDosagePerDay, etUnit;
    private TextInputLayout tilMedicineName, tilStrength, tilDosagePerDay, tilUnit;
    /**
     * Holds the "from" argument; only the value "registration" changes behaviour, and null or any
     * other value gives the normal flow.
     */
    private String strFrom;
    private HealthHistoryManager healthHistoryManager;
    /**
     * Suggestion results from the latest three-character query; the same instance is handed to the
     * suggestion adapter, so it must be cleared and refilled, never reassigned.
     */
    private ArrayList<Medicine> medicines = new ArrayList<>();
    /**
     * Strengths for the medicine last picked from the suggestions, filled by
     * getMedicineStrengthList and read when the strength icon is tapped.
     */
    private ArrayList<Medicine> medicineStrengthList = new ArrayList<>();
    /**
     * Fixed dosage choices; the dosage dialog maps a tapped row position straight to an index
     * here.
     */
    private String medicineDosageArr[] = {"1/day", "2/day", "3/day", "4/day"};

    /**
     * Sets no arguments, so strFrom stays null and the normal flow applies unless the caller
     * attaches a "from" argument before the fragment is created.
     */
    public static PatientAddMedicationFragment newInstance() {
        PatientAddMedicationFragment fragment = new PatientAddMedicationFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here because initInstances and onPrepareOptionsMenu both depend on strFrom, and
        // onCreate runs before either.
        if (getArguments() != null) {
            strFrom = getArguments().getString("from");
        }
    }

    @Override
    public FragmentId getFragmentId() {
        return FragmentId.PATIENT_ADD_MEDICATION_FRAGMENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inherited root is inflated and initialised only once; when the fragment comes back
        // from the back stack the same views, typed text and fetched lists are returned unchanged.
        if (root == null) {
            root = (ViewGroup) inflater.inflate(R.layout.fragment_patient_add_medication, container, false);
            initInstances();
        }
        return root;
    }

    /**
     * Needs strFrom to be set already and the host to be a PatientHomeActivity, since every
     * toolbar call casts getActivity() to it.
     */
    private void initInstances() {
        helper = new Helper(getActivity());
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        ((PatientHomeActivity) getActivity()).setSupportActionBar(toolbar);
        ((PatientHomeActivity) getActivity()).getSupportActionBar().setTitle("Add Medication");
        // Both branches turn off the drawer indicator; registration also hides the home/up button,
        // so the user can leave only through next or skip.
        if (strFrom != null && strFrom.equals("registration")) {
            PatientHomeActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
            ((PatientHomeActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
            ((PatientHomeActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
            ((PatientHomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } else {
            PatientHomeActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
            ((PatientHomeActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
            ((PatientHomeActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
            ((PatientHomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        actMedicineName = (AutoCompleteTextView) root.findViewById(R.id.act_medicine_name);
        etDosagePerDay = (EditText) root.findViewById(R.id.et_dosage_per_day);
        etStrength = (EditText) root.findViewById(R.id.et_strength);
        etUnit = (EditText) root.findViewById(R.id.et_unit);
        tilMedicineName = (TextInputLayout) root.findViewById(R.id.til_medicine_name);
        tilDosagePerDay = (TextInputLayout) root.findViewById(R.id.til_dosage_per_day);
        tilStrength = (TextInputLayout) root.findViewById(R.id.til_strength);
        tilUnit = (TextInputLayout) root.findViewById(R.id.til_unit);
        ivStrength = (ImageView) root.findViewById(R.id.iv_strength);
        ivDosagePerDay = (ImageView) root.findViewById(R.id.iv_dosage_per_day);
        ivUnit = (ImageView) root.findViewById(R.id.iv_unit);
        // Called only after actMedicineName has been found, because it attaches the adapter and
        // listeners to that view.
        setActMedicineNameSuggestionAdapter();
        healthHistoryManager = HealthHistoryManager.getInstance(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The menu is requested here and built by onCreateOptionsMenu, then adjusted for
        // registration in onPrepareOptionsMenu.
        setHasOptionsMenu(true);
        ivDosagePerDay.setOnClickListener(this);
        ivStrength.setOnClickListener(this);
        ivUnit.setOnClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_patient_add_medications, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // In registration the add item is retitled "next" and the skip item is shown; otherwise
        // the menu stays as inflated.
        if (strFrom != null && strFrom.equals("registration")) {
            MenuItem miSave = menu.findItem(R.id.item_add);
            MenuItem miSkip = menu.findItem(R.id.item_skip);
            miSave.setTitle(R.string.next);
            miSkip.setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home returns true at once, while add and skip fall through to the superclass result
            // after acting.
            case android.R.id.home:
                getActivity().getSupportFragmentManager().popBackStack();
                return true;
            case R.id.item_add:
                saveMedication();
                break;
            case R.id.item_skip:
                // Passes "registration" forward so the payment screen knows it is part of the same
                // sign-up flow.
                Bundle bundle = new Bundle();
                bundle.putString("from", "registration");
                interactionListener.launchPaymentInformationFragment(bundle, false);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the soft keyboard whenever the fragment stops, so it does not stay open over the
        // next screen.
        helper.hideKeyboard();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_strength:
                // Three outcomes: strengths loaded opens the picker; a name typed but no strengths
                // reports them unavailable; an empty name asks for one. For example, a name typed
                // but a strength lookup that returned nothing gives "strength not available".
                if (medicineStrengthList != null && medicineStrengthList.size() > 0) {
                    showMedicineStrengthListDialog(medicineStrengthList);
                } else if (actMedicineName.getText() != null && !actMedicineName.getText().toString().equals(""))
                    Snackbar.make(root, getString(R.string.strength_not_available), Snackbar.LENGTH_LONG).show();
                else
                    Snackbar.make(root, getString(R.string.enter_medicine_name), Snackbar.LENGTH_LONG).show();
                break;
            case R.id.iv_dosage_per_day:
                // The unit icon has its listener set too, but only the strength and dosage icons
                // have a case here.
                showMedicineDosageDialog();
                break;
        }
    }

    private void setActMedicineNameSuggestionAdapter() {
        // The dropdown opens only once at least three characters are typed, matching the query
        // trigger below.
        actMedicineName.setThreshold(3);
        medicineSuggestionArrayAdapter = new MedicineSuggestionArrayAdapter(getActivity(),
                R.layout.item_medicine_name_suggestion, medicines);
        actMedicineName.setAdapter(medicineSuggestionArrayAdapter);
        actMedicineName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the view text rather than s; both hold the same edited text, and toString
                // never yields null, so only the empty check matters.
                String searchQuery = actMedicineName.getText().toString();
                if (searchQuery != null && !searchQuery.equals("")) {
                    // A request goes out only when the length is exactly 3. Typing "asp" sends
                    // "asp"; typing on to "aspi" sends nothing, so the three-character results
                    // stay in place. Deleting back to three characters sends a new request, while
                    // pasting a longer name at once sends none.
                    if (searchQuery.length() == 3) {
                        getMedicineSuggestion(searchQuery);
                    }
                } else {
                    // Clearing the field empties the suggestion list so stale names are not
                    // offered for the next query.
                    medicines.clear();
                }
            }
        });
        actMedicineName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the name from the tapped row's TextView, so the strength lookup uses
                // exactly the text shown in the dropdown row.
                TextView tvMedicineName = (TextView) view.findViewById(R.id.tv_medicine_name);
                String strMedicineName = tvMedicineName.getText().toString();
                if (strMedicineName != null && !strMedicineName.isEmpty()) {
                    if (!ConnectionDetector.isConnectedToNet(getActivity()))
                        Snackbar.make(root, getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG).show();
                    else {
                        // Strength and unit belong to the previously chosen medicine, so they are
                        // cleared before the new strengths load.
                        etStrength.setText("");
                        etUnit.setText("");
                        helper.hideKeyboard();
                        getMedicineStrengthList(strMedicineName);
                    }

                }
            }
        });

    }

    /**
     * Fetches suggestions for a three-character prefix and replaces the contents of medicines with
     * the result; an offline device gets a snackbar and no request.
     */
    private void getMedicineSuggestion(String strQuery) {
        try {
            if (getActivity() != null && !ConnectionDetector.isConnectedToNet(getActivity())) {
                Snackbar.make(root, getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG).show();
            } else {
                if (strQuery != null) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("MedicineName", strQuery);
                    Call<MedicineSuggestion> call = RestClient.getPatientBaseApiServiceInstance().getMedicineSuggestion(jsonObject);
                    call.enqueue(new Callback<MedicineSuggestion>() {
                        @Override
                        public void onResponse(Call<MedicineSuggestion> call, Response<MedicineSuggestion> response) {
                            // The response can arrive after the fragment has detached; without
                            // this guard getString and Snackbar would fail with no context.
                            if (getActivity() == null) return;
                            if (response != null && response.isSuccessful()) {
                                if (medicines != null) {
                                    // Cleared before adding, so each successful response fully
                                    // replaces the earlier suggestions, and a body without
                                    // medicines leaves the list empty.
                                    medicines.clear();
                                }
                                if (medicines != null && response.body() != null && response.body().getMedicines() != null) {
                                    medicines.addAll(response.body().getMedicines());
                                    // The adapter also receives the full result set, separately
                                    // from the shared list it was built over.
                                    medicineSuggestionArrayAdapter.setItemsAll((ArrayList<Medicine>) response.body().getMedicines());
                                    medicineSuggestionArrayAdapter.notifyDataSetChanged();
                                }
                                if (medicines == null)
                                    Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG).show();
                            } else {
                                Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<MedicineSuggestion> call, Throwable t) {
                            if (getActivity() != null)
                                Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG).show();
                        }
                    });
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage().toString());
            Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Loads strengths for the chosen medicine into medicineStrengthList and enables or disables
     * the strength field by whether any came back. A loading dialog is shown first, and while the
     * fragment is attached every exit path dismisses it: offline, null name, response, failure and
     * exception.
     */
    private void getMedicineStrengthList(String strMedicineName) {
        try {
            helper.showLoadingDialog("", getString(R.string.please_wait));
            if (medicineStrengthList != null) {
                // Emptied before the request, so if the call fails or returns nothing the strength
                // icon cannot offer the previous medicine's strengths.
                medicineStrengthList.clear();
            }
            if (getActivity() != null && !ConnectionDetector.isConnectedToNet(getActivity())) {
                helper.dismissLoadingDialog();
                Snackbar.make(root, getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG).show();
            } else {
                if (strMedicineName == null) {
                    helper.dismissLoadingDialog();
                } else {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("MedicineName", strMedicineName);
                    Call<MedicineSuggestion> call = RestClient.getPatientBaseApiServiceInstance().getMedicineStrengthList(jsonObject);
                    call.enqueue(new Callback<MedicineSuggestion>() {
                        @Override
                        public void onResponse(Call<MedicineSuggestion> call, Response<MedicineSuggestion> response) {
                            if (getActivity() == null) return;
                            // A response closes the loading dialog before its content is
                            // checked. Like onFailure, it does so only while attached.
                            helper.dismissLoadingDialog();
                            if (response != null && response.isSuccessful()) {
                                if (medicineStrengthList != null && response.body() != null && response.body().getMedicineStrengths() != null) {
                                    medicineStrengthList.addAll(response.body().getMedicineStrengths());
                                }
                                // Three strengths returned enable the strength field and icon;
                                // zero returned disables both until a later lookup succeeds.
                                if (medicineStrengthList != null && medicineStrengthList.size() > 0) {
                                    etStrength.setEnabled(true);
                                    ivStrength.setClickable(true);
                                } else {
                                    etStrength.setEnabled(false);
                                    ivStrength.setClickable(false);
                                }
                                if (medicineStrengthList == null)
                                    Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG).show();
                            } else {
                                Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<MedicineSuggestion> call, Throwable t) {
                            if (getActivity() != null) {
                                helper.dismissLoadingDialog();
                                Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            helper.dismissLoadingDialog();
            Log.d(TAG, e.getMessage().toString());
            Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * The list is captured by the click listener, so the tapped position indexes the same list the
     * adapter shows.
     */
    private void showMedicineStrengthListDialog(ArrayList<Medicine> listMedicineStrength) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_medicine_strength_list);
        dialog.setTitle(getString(R.string.medicine_strength_list));
        dialog.setCanceledOnTouchOutside(true);
        ListView lvStrength = (ListView) dialog.findViewById(R.id.lv_strength_list);
        MedicineStrengthListAdapter medicineStrengthListAdapter = new MedicineStrengthListAdapter(getActivity(), listMedicineStrength);
        lvStrength.setAdapter(medicineStrengthListAdapter);
        lvStrength.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Medicine medicine = listMedicineStrength.get(pos);
                if (medicine != null && medicine.getStrength() != null) {
                    etStrength.setText(medicine.getStrength());
                    // Choosing a strength fills the field and immediately looks up the matching
                    // unit for that name and strength pair.
                    getMedicineSelect(medicine.getMedicineName(), medicine.getStrength());
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Looks up the dispense unit for a name and strength pair and writes it into the unit field.
     * It runs with the same loading-dialog discipline as the strength lookup.
     */
    private void getMedicineSelect(String strMedicineName, String strStrength) {
        try {
            helper.showLoadingDialog("", getString(R.string.please_wait));
            if (getActivity() != null && !ConnectionDetector.isConnectedToNet(getActivity())) {
                helper.dismissLoadingDialog();
                Snackbar.make(root, getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG).show();
            } else {
                if (strMedicineName == null) {
                    helper.dismissLoadingDialog();
                } else {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("MedicineName", strMedicineName);
                    // Strength is sent alongside the name, so the server narrows the match to that
                    // exact pair.
                    jsonObject.addProperty("Strength", strStrength);
                    Call<MedicineSuggestion> call = RestClient.getPatientBaseApiServiceInstance().getMedicineSelect(jsonObject);
                    call.enqueue(new Callback<MedicineSuggestion>() {
                        @Override
                        public void onResponse(Call<MedicineSuggestion> call, Response<MedicineSuggestion> response) {
                            if (getActivity() == null) return;
                            helper.dismissLoadingDialog();
                            if (response != null && response.isSuccessful()) {
                                MedicineSuggestion medicineSuggestion = response.body();
                                // Only the first MedicineSelect entry is used. If the list is
                                // empty or has no unit description, the unit field keeps its
                                // value, which picking a suggestion cleared to empty.
                                if (medicineSuggestion != null && medicineSuggestion.getMedicineSelect() != null && medicineSuggestion.getMedicineSelect().size() > 0) {
                                    MedicineSelect medicineSelect = medicineSuggestion.getMedicineSelect().get(0);
                                    if (medicineSelect != null && medicineSelect.getDispenseUnitDescription() != null) {
                                        etUnit.setText(medicineSelect.getDispenseUnitDescription());
                                    }
                                }
                            } else {
                                Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<MedicineSuggestion> call, Throwable t) {
                            if (getActivity() != null) {
                                helper.dismissLoadingDialog();
                                Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            helper.dismissLoadingDialog();
            Log.d(TAG, e.getMessage().toString());
            Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Offers the four fixed dosage choices; for example tapping row 2 writes "3/day" into the
     * dosage field, then the dialog closes.
     */
    private void showMedicineDosageDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_medicine_dosage);
        dialog.setTitle(getString(R.string.dosage));
        dialog.setCanceledOnTouchOutside(true);
        ListView lvMedicineDosage = (ListView) dialog.findViewById(R.id.lv_medicine_dosage);
        MedicineDosageListAdapter medicineDosageListAdapter = new MedicineDosageListAdapter(getActivity(), medicineDosageArr);
        lvMedicineDosage.setAdapter(medicineDosageListAdapter);
        lvMedicineDosage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                String strMedicineDosage = medicineDosageArr[pos];
                etDosagePerDay.setText(strMedicineDosage);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Validates the form, then posts it to the patient's medication history. The loading dialog is
     * shown before validation, so each failing branch must dismiss it itself.
     */
    private void saveMedication() {
        try {
            helper.hideKeyboard();
            helper.showLoadingDialog("", getString(R.string.please_wait));
            final String strMedicineName = actMedicineName.getText().toString().trim();
            final String strStrength = etStrength.getText().toString().trim();
            final String strUnit = etUnit.getText().toString().trim();
            final String strDosage = etDosagePerDay.getText().toString().trim();
            // Checks run in order name, strength, dosage, and stop at the first empty one. Only
            // that field shows an error, and the fields before it have theirs cleared. Unit is not
            // checked and may be sent empty.
            if (strMedicineName.isEmpty()) {
                tilMedicineName.setError(getString(R.string.enter_medicine_name));
                helper.dismissLoadingDialog();
            } else {
                tilMedicineName.setErrorEnabled(false);
                if (strStrength.isEmpty()) {
                    tilStrength.setError(getString(R.string.enter_strength));
                    helper.dismissLoadingDialog();
                } else {
                    tilStrength.setErrorEnabled(false);
                    if (strDosage.isEmpty()) {
                        tilDosagePerDay.setError(getString(R.string.select_dosage));
                        helper.dismissLoadingDialog();
                    } else {
                        tilDosagePerDay.setErrorEnabled(false);
                        // The device must be online before a request is sent; offline shows a
                        // snackbar and sends nothing.
                        if (getActivity() != null && !ConnectionDetector.isConnectedToNet(getActivity())) {
                            helper.dismissLoadingDialog();
                            Snackbar.make(root, getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG).show();
                        } else {

                            // A request is built only for a logged-in user whose type is exactly
                            // "Patient", since the body needs that patient's id.
                            if (LoginManager.getInstance(getActivity()).isUserLoggedIn()
                                    && LoginManager.getInstance(getActivity()).getLoginDetails().getUserType().equals("Patient")
                                    ) {
                                JsonObject medicine = new JsonObject();
                                medicine.addProperty("patientId", LoginManager.getInstance(getActivity()).getLoginDetails().getPatient().getPatientID());
                                medicine.addProperty("medName", strMedicineName);
                                // Dosage is sent as the chosen label text, such as "2/day", not as
                                // a number.
                                medicine.addProperty("DosePerDay", strDosage);
                                medicine.addProperty("strength", strStrength);
                                medicine.addProperty("unit", strUnit);
                                Call<JsonObject> call = RestClient.getPatientBaseApiServiceInstance().saveMedicinesToHistory(medicine);
                                call.enqueue(new Callback<JsonObject>() {
                                    @Override
                                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                        if (getActivity() == null) return;
                                        helper.dismissLoadingDialog();
                                        if (response != null && response.isSuccessful()) {
                                            JsonObject jsonObject = response.body();
                                            // Success is taken to mean a non-null "message" field
                                            // in the body. Only then is the message toasted, the
                                            // health history marked changed and the screen left.
                                            if (!jsonObject.isJsonNull() && jsonObject.has("message") && !jsonObject.get("message").isJsonNull()) {
                                                helper.showToast(jsonObject.get("message").getAsString());
                                                // Marked before navigating, so the change is
                                                // recorded whichever way the screen is left.
                                                healthHistoryManager.healthHistoryChanged();
                                                // Registration goes on to payment information with
                                                // the same "from" argument; any other flow pops back
                                                // to the previous screen.
                                                if (strFrom != null && strFrom.equals("registration")) {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("from", "registration");
                                                    interactionListener.launchPaymentInformationFragment(bundle, false);
                                                } else {
                                                    getActivity().getSupportFragmentManager().popBackStack();
                                                }
                                            }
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
                        }
                    }
                }
            }
        } catch (Exception e) {
            // As in the lookups, this covers only the synchronous part: validation and request
            // setup, not the callbacks.
            helper.dismissLoadingDialog();
            Log.d(TAG, e.getMessage().toString());
            Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG).show();
        }
    }
}
