/*
 * Builds a form where a doctor picks a medicine and its dosage details, then hands the finished
 * prescription line back through the interaction listener and leaves the screen. Typing three
 * characters in the name field requests name suggestions from the server. Picking a suggestion
 * fetches that medicine's strength list, and picking a strength from the dialog opened by the
 * strength field's right-hand icon fetches select details that fill the unit and dose route.
 * Shared fields carry state across these async steps: isMedicineSelected, medicineStrengthList and
 * medicineSelect. Views are bound in onCreateView before onActivityCreated attaches their
 * listeners.
 */
package com.torvarel.fragments.doctor;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torvarel.R;
import com.torvarel.activity.doctor.DoctorHomeActivity;
import com.torvarel.adapter.patient.MedicineStrengthListAdapter;
import com.torvarel.adapter.patient.MedicineSuggestionArrayAdapter;
import com.torvarel.api.RestClient;
import com.torvarel.model.Medicine;
import com.torvarel.model.MedicineD;
import com.torvarel.model.MedicineSelect;
import com.torvarel.model.MedicineSuggestion;
import com.torvarel.utils.ConnectionDetector;
import com.torvarel.utils.Helper;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 */
public class DoctorPrescriptionFormFragment extends DoctorBaseFragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * Tag for the Log.d calls in the network catch blocks.
     */
    public static String TAG = DoctorSendToPharmacyFragment.class.getSimpleName();
    private Helper helper;
    //Views for add medicine
    private Toolbar toolbar;
    private TextInputLayout tilMedicineName, tilStrength, tilUnit;
    private AutoCompleteTextView actMedicineName;
    private EditText etStrength, etUnit;
    private TextView tvDoseRoute, tvNumberOfTablet, tvNumberOfTimesOrDay, tvDirection;
    private TextView tvDuration, tvRefill;
    private ImageButton ibDoseRoute, ibNumberOfTablet, ibNumberOfTimesOrDay, ibDirection;
    private ImageButton ibDuration, ibRefill;
    /**
     * Backing list handed to the suggestion adapter at setup. getMedicineSuggestion clears and
     * refills it in place, so the adapter keeps seeing the same list object, and it is emptied
     * whenever the name field becomes empty.
     */
    private ArrayList<Medicine> medicines = new ArrayList<>();
    /**
     * Strengths of the currently chosen medicine, cleared at the start of every
     * getMedicineStrengthList call. A non-empty list lets the strength picker open and makes
     * strength, unit and dose route required in addMedicine; an empty list disables those inputs
     * and skips their checks.
     */
    private ArrayList<Medicine> medicineStrengthList = new ArrayList<>();
    /**
     * First select-detail entry for the chosen name and strength. It is reset to null when a new
     * suggestion is picked, so ids from an earlier medicine are not copied into the entry built by
     * addMedicine.
     */
    private MedicineSelect medicineSelect;
    private MedicineSuggestionArrayAdapter medicineSuggestionArrayAdapter;
    private String[] medicineDosageArr = {"1/day", "2/day", "3/day", "4/day"};
    /**
     * Set true by a suggestion click and back to false by any later change to the name text, so
     * addMedicine rejects a name that was typed or edited by hand.
     */
    private boolean isMedicineSelected = false;

    /**
     * Takes no arguments, so onCreate's argument check has nothing to read.
     */
    public static DoctorPrescriptionFormFragment newInstance() {
        DoctorPrescriptionFormFragment fragment = new DoctorPrescriptionFormFragment();
        return fragment;
    }

    public DoctorPrescriptionFormFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public FragmentId getFragmentId() {
        return FragmentId.DOCTOR_PRESCRIPTION_FORM_FRAGMENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // root is kept across view recreations, for example when the fragment comes back from the
        // back stack, so inflation and initInstances run only once and the text watcher is not
        // added twice.
        if (root == null) {
            root = (ViewGroup) inflater.inflate(R.layout.fragment_doctor_prescription_form, container, false);
            initInstances();
        }
        return root;
    }

    /**
     * Binds the form's views and makes the fragment's toolbar the activity's action bar, showing
     * an up arrow and the form title; the casts require the host to be DoctorHomeActivity.
     */
    private void initInstances() {
        helper = new Helper(activity);
        toolbar = root.findViewById(R.id.toolbar);
        ((DoctorHomeActivity) activity).setSupportActionBar(toolbar);
        // Turning the drawer indicator off lets the home button show the up arrow, whose press
        // reaches onOptionsItemSelected as android.R.id.home.
        DoctorHomeActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
        ((DoctorHomeActivity) activity).getSupportActionBar().setHomeButtonEnabled(true); // Enable home button
        ((DoctorHomeActivity) activity).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((DoctorHomeActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((DoctorHomeActivity) activity).getSupportActionBar().setTitle(getString(R.string.prescription_form));

        tilMedicineName = root.findViewById(R.id.til_medicine_name);
        tilStrength = root.findViewById(R.id.til_strength);
        tilUnit = root.findViewById(R.id.til_unit);
        actMedicineName = root.findViewById(R.id.act_medicine_name);
        etStrength = root.findViewById(R.id.et_strength);
        etUnit = root.findViewById(R.id.et_unit);
        tvDoseRoute = root.findViewById(R.id.tv_dose_route);
        tvNumberOfTablet = root.findViewById(R.id.tv_number_of_tablet);
        tvNumberOfTimesOrDay = root.findViewById(R.id.tv_number_of_times_or_day);
        tvDirection = root.findViewById(R.id.tv_direction);
        tvDuration = root.findViewById(R.id.tv_duration);
        tvRefill = root.findViewById(R.id.tv_refill);
        ibDoseRoute = root.findViewById(R.id.ib_dose_route);
        ibNumberOfTablet = root.findViewById(R.id.ib_number_of_tablet);
        ibNumberOfTimesOrDay = root.findViewById(R.id.ib_number_of_times_or_day);
        ibDirection = root.findViewById(R.id.ib_direction);
        ibDuration = root.findViewById(R.id.ib_duration);
        ibRefill = root.findViewById(R.id.ib_refill);

        // The name field's adapter and listeners are attached here, within the one-time setup.
        setActMedicineNameSuggestionAdapter();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which adds the add item whose press runs
        // addMedicine.
        setHasOptionsMenu(true);

        // Only the strength field gets the touch listener; onTouch acts only on that id.
        etStrength.setOnTouchListener(this);
        ibDoseRoute.setOnClickListener(this);
        ibNumberOfTablet.setOnClickListener(this);
        ibNumberOfTimesOrDay.setOnClickListener(this);
        ibDirection.setOnClickListener(this);
        ibDuration.setOnClickListener(this);
        ibRefill.setOnClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_doctor_prescription_form, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true so the home case reports the event as handled; the add case ends in the
        // default branch, and the superclass result is returned there.
        boolean isConsume = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Leaves the form without handing anything to the listener.
                activity.getSupportFragmentManager().popBackStack();
                break;
            case R.id.item_add:
                addMedicine();
                // falls through

            default:
                isConsume = super.onOptionsItemSelected(item);
                break;
        }
        return isConsume;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true only for a release on the right-hand drawable, so other touches still reach
        // the field normally.
        boolean isConsume = false;
        switch (v.getId()) {
            case R.id.et_strength:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Touch on the right-hand drawable opens the strength list
                    if (event.getRawX() >= (etStrength.getRight() - etStrength.getCompoundDrawables()[2].getBounds().width())) {
                        // With strengths loaded the picker opens. Otherwise the message depends on
                        // the name field: a name with no strengths reports that none are
                        // available, and an empty field asks for a name first.
                        isConsume = true;
                        if (medicineStrengthList != null && medicineStrengthList.size() > 0) {
                            showMedicineStrengthListDialog(medicineStrengthList);
                        } else {
                            if (actMedicineName.getText() != null && !actMedicineName.getText().toString().equals("")) {
                                Snackbar.make(root, getString(R.string.strength_not_available), Snackbar.LENGTH_SHORT).show();
                            } else {
                                Snackbar.make(root, getString(R.string.enter_medicine_name), Snackbar.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                break;
        }
        return isConsume;
    }

    @Override
    public void onClick(View view) {
        // Each button opens a selection dialog built from a string array, passing the TextView
        // that addMedicine later reads and compares with the "select" string.
        switch (view.getId()) {
            case R.id.ib_number_of_tablet:
                helper.showSelectionDialog(getResources().getStringArray(R.array.arr_number_of_tablet), getString(R.string.number_of_tablet), tvNumberOfTablet);
                break;
            case R.id.ib_number_of_times_or_day:
                helper.showSelectionDialog(getResources().getStringArray(R.array.arr_number_of_times), getString(R.string.number_of_times_or_day), tvNumberOfTimesOrDay);
                break;
            case R.id.ib_direction:
                helper.showSelectionDialog(getResources().getStringArray(R.array.arr_direction), getString(R.string.direction), tvDirection);
                break;
            case R.id.ib_duration:
                helper.showSelectionDialog(getResources().getStringArray(R.array.arr_duration), getString(R.string.number_of_days), tvDuration);
                break;
            case R.id.ib_refill:
                helper.showSelectionDialog(getResources().getStringArray(R.array.arr_refill), getString(R.string.number_of_times), tvRefill);
                break;
        }
    }

    /**
     * To get all suggestion based on typed text
     */
    private void setActMedicineNameSuggestionAdapter() {
        // Dropdown filtering starts at three characters, matching afterTextChanged, which requests
        // suggestions only when the text is exactly three long. Example: typing "a", "am", "amo"
        // sends one request for "amo"; "amox" sends none; deleting back to "amo" sends another.
        actMedicineName.setThreshold(3);
        medicineSuggestionArrayAdapter = new MedicineSuggestionArrayAdapter(activity, R.layout.item_medicine_name_suggestion, medicines);
        actMedicineName.setAdapter(medicineSuggestionArrayAdapter);
        actMedicineName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Runs for every change, including text written by choosing a completion.
                isMedicineSelected = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field itself instead of s; both hold the same text at this point.
                final String searchQuery = actMedicineName.getText().toString();
                if (searchQuery != null && !searchQuery.equals("")) {
                    if (searchQuery.length() == 3) {
                        getMedicineSuggestion(searchQuery);
                    }
                } else {
                    // An empty field empties the shared suggestion list.
                    medicines.clear();
                }
            }
        });
        actMedicineName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isMedicineSelected = true;
                // The name is read from the clicked row's tv_medicine_name view, not from the
                // adapter's item.
                final String strMedicineName = ((TextView) view.findViewById(R.id.tv_medicine_name)).getText().toString();
                if (strMedicineName != null && !strMedicineName.isEmpty()) {
                    // Without a connection the earlier strength, unit and route stay as they were
                    // and only a message is shown.
                    if (ConnectionDetector.isConnectedToNet(activity)) {
                        // Strength, unit, dose route and select details belonged to the previous
                        // pick, so they are cleared before the new strength list arrives.
                        etStrength.setText("");
                        etUnit.setText("");
                        tvDoseRoute.setText(R.string.select);
                        medicineSelect = null;
                        // The keyboard is hidden before the loading dialog from
                        // getMedicineStrengthList appears.
                        helper.hideKeyboard();
                        getMedicineStrengthList(strMedicineName);
                    } else {
                        Snackbar.make(root, getString(R.string.no_internet_connection), Snackbar.LENGTH_SHORT).show();
                    }

                }
            }
        });
    }

    /**
     * To get all suggestion based on typed text
     *
     * @param strQuery search query
     */
    private void getMedicineSuggestion(String strQuery) {
        try {
            // The connectivity check runs only while the fragment still has an activity.
            if (activity != null) {
                if (!ConnectionDetector.isConnectedToNet(activity)) {
                    Snackbar.make(root, getString(R.string.no_internet_connection), Snackbar.LENGTH_SHORT).show();
                    return;
                }
            }
            if (strQuery == null) {
                return;
            }
            JsonObject mObject = new JsonObject();

            mObject.addProperty("MedicineName", strQuery);

            // Request body is a JSON object with one property, MedicineName, holding the
            // three-character query.
            Call<MedicineSuggestion> call = RestClient.getPatientBaseApiServiceInstance().getMedicineSuggestion(mObject);
            call.enqueue(new Callback<MedicineSuggestion>() {
                @Override
                public void onResponse(Call<MedicineSuggestion> call, Response<MedicineSuggestion> response) {
                    // A reply arriving after the fragment is detached is ignored, before any view
                    // or string is touched.
                    if (getActivity() == null) return;
                    if (response != null && response.isSuccessful()) {

                        // Clearing first means new results replace old ones; a body without
                        // medicines leaves the list empty.
                        if (medicines != null) medicines.clear();
                        if (medicines != null && response.body() != null && response.body().getMedicines() != null) {
                            medicines.addAll(response.body().getMedicines());
                            medicineSuggestionArrayAdapter.setItemsAll((ArrayList) response.body().getMedicines());
                            medicineSuggestionArrayAdapter.notifyDataSetChanged();
                        }

                        if (medicines == null) {
                            Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_SHORT).show();
                        }
                    } else {
                        Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<MedicineSuggestion> call, Throwable t) {
                    if (getActivity() != null) {
                        Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            Log.d(TAG, e.getMessage().toString());
            Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * To get medicine strength list
     */
    private void getMedicineStrengthList(String strMedicineName) {
        try {
            // The loading dialog is shown before any check, so each early return, callback and the
            // catch block dismisses it.
            helper.showLoadingDialog("", getString(R.string.please_wait));

            // Cleared before the request, so the touch handler and addMedicine see an empty list
            // while loading, and a failed request leaves it empty.
            if (medicineStrengthList != null) medicineStrengthList.clear();

            if (activity != null) {
                if (!ConnectionDetector.isConnectedToNet(activity)) {
                    helper.dismissLoadingDialog();
                    Snackbar.make(root, getString(R.string.no_internet_connection), Snackbar.LENGTH_SHORT).show();
                    return;
                }
            }

            if (strMedicineName == null) {
                helper.dismissLoadingDialog();
                return;
            }
            JsonObject mObject = new JsonObject();

            mObject.addProperty("MedicineName", strMedicineName);

            Call<MedicineSuggestion> call = RestClient.getPatientBaseApiServiceInstance().getMedicineStrengthList(mObject);
            call.enqueue(new Callback<MedicineSuggestion>() {
                @Override
                public void onResponse(Call<MedicineSuggestion> call, Response<MedicineSuggestion> response) {
                    helper.dismissLoadingDialog();
                    if (response != null && response.isSuccessful()) {
                        if (medicineStrengthList != null && response.body() != null && response.body().getMedicineStrengths() != null) {
                            medicineStrengthList.addAll(response.body().getMedicineStrengths());

                        }

                        // Example: two strengths returned enables the strength and unit fields;
                        // zero disables both, and addMedicine then skips the strength, unit and
                        // route checks.
                        if (medicineStrengthList != null && medicineStrengthList.size() > 0) {
                            etStrength.setEnabled(true);
                            etStrength.setClickable(true);
                            etUnit.setEnabled(true);
                            etUnit.setClickable(true);
                        } else {
                            etStrength.setEnabled(false);
                            etStrength.setClickable(false);
                            etUnit.setEnabled(false);
                            etUnit.setClickable(false);
                        }
                        if (medicineStrengthList == null) {
                            Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_SHORT).show();
                        }
                    } else {
                        Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<MedicineSuggestion> call, Throwable t) {
                    if (activity != null) {
                        helper.dismissLoadingDialog();
                        Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            helper.dismissLoadingDialog();
            Log.d(TAG, e.getMessage().toString());
            Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Lists the given strengths in a dialog that can be closed by touching outside it. A row click
     * writes its strength into the strength field and fetches the select details, and the dialog
     * closes on every row click, even when the row has no strength.
     */
    private void showMedicineStrengthListDialog(final ArrayList<Medicine> listMedicineStrength) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_medicine_strength_list);
        dialog.setTitle(getString(R.string.medicine_strength_list));
        dialog.setCanceledOnTouchOutside(true);
        ListView lvStrength = (ListView) dialog.findViewById(R.id.lv_strength_list);
        MedicineStrengthListAdapter medicineStrengthListAdapter = new MedicineStrengthListAdapter(activity, listMedicineStrength);
        lvStrength.setAdapter(medicineStrengthListAdapter);
        lvStrength.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // pos indexes the same list the adapter was built from.
                Medicine medicine = listMedicineStrength.get(pos);
                if (medicine != null && medicine.getStrength() != null) {
                    etStrength.setText(medicine.getStrength());
                    // The name sent comes from the strength row, not from the name field.
                    getMedicineSelect(medicine.getMedicineName(), medicine.getStrength());
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * To get medicine select details
     *
     * @param strMedicineName medicine name without strength value
     * @param strStrength     medicine strength
     */
    private void getMedicineSelect(String strMedicineName, String strStrength) {
        try {
            helper.showLoadingDialog("", getString(R.string.please_wait));

            if (activity != null) {
                if (!ConnectionDetector.isConnectedToNet(activity)) {
                    helper.dismissLoadingDialog();
                    Snackbar.make(root, getString(R.string.no_internet_connection), Snackbar.LENGTH_SHORT).show();
                    return;
                }
            }

            if (strMedicineName == null) {
                helper.dismissLoadingDialog();
                return;
            }
            JsonObject mObject = new JsonObject();

            mObject.addProperty("MedicineName", strMedicineName);
            // Request body carries both MedicineName and Strength.
            mObject.addProperty("Strength", strStrength);

            Call<MedicineSuggestion> call = RestClient.getPatientBaseApiServiceInstance().getMedicineSelect(mObject);
            call.enqueue(new Callback<MedicineSuggestion>() {
                @Override
                public void onResponse(Call<MedicineSuggestion> call, Response<MedicineSuggestion> response) {
                    helper.dismissLoadingDialog();
                    if (response != null && response.isSuccessful()) {
                        MedicineSuggestion medicineSuggestion = response.body();
                        if (medicineSuggestion != null && medicineSuggestion.getMedicineSelect() != null && medicineSuggestion.getMedicineSelect().size() > 0) {
                            // Only the first entry of the returned list is used.
                            medicineSelect = medicineSuggestion.getMedicineSelect().get(0);
                            // Unit and route change only when the reply has them; otherwise they
                            // keep the empty text and "select" set on the suggestion click, and
                            // addMedicine will demand them whenever strengths exist.
                            if (medicineSelect != null && medicineSelect.getDispenseUnitDescription() != null)
                                etUnit.setText(medicineSelect.getDispenseUnitDescription());
                            if (medicineSelect != null && medicineSelect.getRouteDescription() != null)
                                tvDoseRoute.setText(medicineSelect.getRouteDescription());
                        }
                    } else {
                        Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<MedicineSuggestion> call, Throwable t) {
                    if (activity != null) {
                        helper.dismissLoadingDialog();
                        Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            helper.dismissLoadingDialog();
            // This catch only logs and dismisses the dialog; no message is shown.
            Log.d(TAG, "Error: " + e.getMessage().toString());
        }
    }

    /**
     * check all validation and add medicine
     */
    private void addMedicine() {
        // Reads every input, then checks the rules in a fixed order. The first failing rule shows
        // its error or toast and stops, while each passing field error is cleared. Only when all
        // pass is the entry handed on and the form closed.
        helper.hideKeyboard();
        String strMedicineName = actMedicineName.getText().toString().trim();
        String strStrength = etStrength.getText().toString().trim();
        String strUnit = etUnit.getText().toString().trim();
        String strDoseRoute = tvDoseRoute.getText().toString().trim();
        String strDosePicList = tvNumberOfTablet.getText().toString().trim();
        String strDoseTiming = tvNumberOfTimesOrDay.getText().toString().trim();
        String strDirection = tvDirection.getText().toString().trim();
        String strDuration = tvDuration.getText().toString().trim();
        String strRefill = tvRefill.getText().toString().trim();
        // The four ids stay null unless select details were loaded for the chosen strength.
        String strLexigenProductId = null;
        String strLexiDrugSynId = null;
        String strLexiSynonymTypeId = null;
        String strDispenseUnitId = null;


        // medicineSelect holds what the last strength pick of the chosen medicine loaded, if any.
        if (medicineSelect != null) {
            strLexigenProductId = medicineSelect.getLexiGenProductId();
            strLexiDrugSynId = medicineSelect.getLexiDrugSynId();
            strLexiSynonymTypeId = medicineSelect.getLexiSynonymTypeId();
            strDispenseUnitId = medicineSelect.getDispenseUnitId();
        }

        if (strMedicineName.isEmpty()) {
            tilMedicineName.setError(getString(R.string.enter_medicine_name));
        } else {
            tilMedicineName.setErrorEnabled(false);
            // A non-empty name still fails here unless it came from a suggestion click with no
            // edit afterwards.
            if (!isMedicineSelected) {
                tilMedicineName.setError(getString(R.string.select_medicine_from_suggestion));
            } else {
                tilMedicineName.setErrorEnabled(false);
                // Strength, unit and dose route are required only when the medicine has strengths.
                // Example: a medicine with no strengths passes with an empty strength, an empty
                // unit and a route still reading "select".
                if (medicineStrengthList != null && medicineStrengthList.size() > 0 && strStrength.isEmpty()) {
                    tilStrength.setError(getString(R.string.enter_strength));
                } else {
                    tilStrength.setErrorEnabled(false);
                    if (medicineStrengthList != null && medicineStrengthList.size() > 0 && strUnit.isEmpty()) {
                        tilUnit.setError(getString(R.string.enter_unit));
                    } else {
                        tilUnit.setErrorEnabled(false);
                        if (medicineStrengthList != null && medicineStrengthList.size() > 0 && strDoseRoute.equals(getString(R.string.select))) {
                            helper.showToast(getString(R.string.select_dose_route));
                        } else if (strDosePicList.equals(getString(R.string.select))) {
                            helper.showToast(getString(R.string.select_dose_pick_list));
                        } else if (strDoseTiming.equals(getString(R.string.select))) {
                            helper.showToast(getString(R.string.select_dose_timing));
                        } else if (strDirection.equals(getString(R.string.select))) {
                            helper.showToast(getString(R.string.select_direction));
                        } else if (strDuration.equals(getString(R.string.select))) {
                            helper.showToast(getString(R.string.select_dureation));
                        } else if (strRefill.equals(getString(R.string.select))) {
                            helper.showToast(getString(R.string.select_refill));
                        } else {
                            // Argument order is name, dose pick list, unit, strength, route,
                            // timing, direction, duration, refill, then the four ids.
                            MedicineD medicine = new MedicineD(strMedicineName, strDosePicList, strUnit, strStrength
                                    , strDoseRoute, strDoseTiming, strDirection, strDuration, strRefill, strLexigenProductId, strLexiDrugSynId, strLexiSynonymTypeId, strDispenseUnitId);
                            // The listener receives the entry before the back stack is popped,
                            // returning to the screen that opened the form.
                            interactionListener.onMedicineAdd(medicine);
                            activity.getSupportFragmentManager().popBackStack();
                        }
                    }
                }
            }
        }
    }


}
