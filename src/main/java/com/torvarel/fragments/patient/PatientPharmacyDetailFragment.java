/*
 * Lets a patient find pharmacies by zip code or by city and state, pick one from a list and save
 * it to their account. initInstances builds the views, the fixed radius and state choices and the
 * list adapter, then checkPharmacyStatus puts an already saved pharmacy at the top of the list and
 * checks that row. A search clears pharmacyList and refills it from the searchPharmacy call. The
 * save menu item posts the checked row through savePharmacy and stores it in the login details. A
 * "from" argument of "registration" turns the menu into next and skip, and after saving or
 * skipping moves on to the medications screen instead of going back.
 */
package com.torvarel.fragments.patient;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.torvarel.R;
import com.torvarel.activity.patient.PatientHomeActivity;
import com.torvarel.adapter.patient.PharmacyListAdapter;
import com.torvarel.adapter.patient.RadiusListAdapter;
import com.torvarel.adapter.patient.StateListAdapter;
import com.torvarel.api.RestClient;
import com.torvarel.managers.app.LoginManager;
import com.torvarel.managers.patient.PaymentStatusManager;
import com.torvarel.model.LoginDetails;
import com.torvarel.model.PaymentStatus;
import com.torvarel.model.Pharmacy;
import com.torvarel.model.Radius;
import com.torvarel.model.State;
import com.torvarel.utils.ConnectionDetector;
import com.torvarel.utils.Helper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own listener for the search-mode radio group, for taps on the state and radius
 * fields and for the search button. pharmacyList is the one list shared by the adapter, the
 * saved-pharmacy insert and the search results.
 */
public class PatientPharmacyDetailFragment extends PatientBaseFragment implements RadioGroup.OnCheckedChangeListener, View.OnTouchListener, View.OnClickListener {

    public static String TAG = PatientPharmacyDetailFragment.class.getSimpleName();

    private RadioGroup rgSearchBy;
    private RadioButton rbCity, rbZip;
    private EditText etZipCode, etCity, etSelectRadius, etState;
    private Button btnSearch;
    private Toolbar toolbar;
    private Helper helper;
    private TextInputLayout tilCity, tilZipCode, tilState, tilRadius;
    /**
     * Holds the "from" argument. Only the value "registration" changes behaviour, and it stays
     * null when no arguments were set, as with newInstance.
     */
    private String strFrom;
    /**
     * State code of the state last picked in the dialog. The city search sends this code, not the
     * text shown in etState.
     */
    private String strStateCode;
    private ArrayList<Radius> listRadius = new ArrayList<>();
    private ArrayList<State> listState = new ArrayList<>();
    private LinearLayout llSearchByZip, llSearchByCity;
    /**
     * Both start at -1 until a row is picked in the matching dialog.
     */
    private int intRadiusId = -1, intStateId = -1;
    private ListView listView;
    private List<Pharmacy> pharmacyList = new ArrayList<>();
    private PharmacyListAdapter pharmacyListAdapter;
    private PaymentStatusManager paymentStatusManager;
    private PaymentStatus paymentStatus;
    /**
     * Rebuilt on each search. The zip and city branches add different keys to it.
     */
    private JsonObject searchParams;

    /**
     * No arguments are set here, so strFrom stays null and the screen runs in its non-registration
     * mode.
     */
    public static PatientPharmacyDetailFragment newInstance() {
        PatientPharmacyDetailFragment patientPharmacyDetailFragment = new PatientPharmacyDetailFragment();
        return patientPharmacyDetailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here so strFrom is known before initInstances chooses the toolbar
        // mode and onPrepareOptionsMenu chooses the menu titles.
        if (getArguments() != null) {
            strFrom = getArguments().getString("from");
        }
    }

    @Override
    public FragmentId getFragmentId() {
        return FragmentId.PATIENT_PHARMACY_DETAIL_FRAGMENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept when the view is recreated. On return from the back stack the old
        // view, list contents and picked values come back as they were, and initInstances does not
        // run again.
        if (root == null) {
            root = (ViewGroup) inflater.inflate(R.layout.fragment_patient_pharmacy_detail, container, false);
            initInstances();
        }
        return root;
    }

    private void initInstances() {
        helper = new Helper(getActivity());
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        ((PatientHomeActivity) getActivity()).setSupportActionBar(toolbar);
        // Both branches hide the drawer icon. Only the registration flow also hides the home/up
        // arrow, so the user can leave that step only through next or skip.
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
        ((PatientHomeActivity) getActivity()).getSupportActionBar().setTitle("Select Pharmacy");

        rgSearchBy = (RadioGroup) root.findViewById(R.id.rg_search_by);
        rbCity = (RadioButton) root.findViewById(R.id.rb_city);
        rbZip = (RadioButton) root.findViewById(R.id.rb_zip);
        llSearchByZip = (LinearLayout) root.findViewById(R.id.ll_search_by_zip);
        llSearchByCity = (LinearLayout) root.findViewById(R.id.ll_search_by_city);
        etZipCode = (EditText) root.findViewById(R.id.et_zip_code);
        etSelectRadius = (EditText) root.findViewById(R.id.et_select_radius);
        etState = (EditText) root.findViewById(R.id.et_state);
        etCity = (EditText) root.findViewById(R.id.et_city);
        tilCity = (TextInputLayout) root.findViewById(R.id.til_city);
        tilZipCode = (TextInputLayout) root.findViewById(R.id.til_zip_code);
        tilState = (TextInputLayout) root.findViewById(R.id.til_state);
        tilRadius = (TextInputLayout) root.findViewById(R.id.til_radius);
        btnSearch = (Button) root.findViewById(R.id.btn_search);
        listView = (ListView) root.findViewById(R.id.list_view);

        // This check happens before onActivityCreated attaches the radio listener.
        // onCheckedChanged therefore does not run for it, and the panels start with the visibility
        // the layout gives them.
        rbZip.setChecked(true);

        populateRadiusList();
        populateStateList();
        // The adapter must exist before checkPharmacyStatus, because showSelectedPharmacy may run
        // right away and notifies it.
        showPharmacyList();
        checkPharmacyStatus();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached here, after onCreateView, because the views they use are only
        // found in initInstances.
        setHasOptionsMenu(true);
        rgSearchBy.setOnCheckedChangeListener(this);
        etSelectRadius.setOnTouchListener(this);
        etState.setOnTouchListener(this);
        btnSearch.setOnClickListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unlocks the drawer whenever this screen stops, whatever lock mode was in effect while it
        // was shown.
        PatientHomeActivity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_patient_pharmacy_detail, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // In registration mode the save item reads as next and the skip item is made visible.
        if (strFrom != null && strFrom.equals("registration")) {
            MenuItem miSave = menu.findItem(R.id.item_save);
            MenuItem miSkip = menu.findItem(R.id.item_skip);
            miSave.setTitle(R.string.next);
            miSkip.setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                helper.hideKeyboard();
                // Up navigation only pops the back stack, and nothing unsaved is kept.
                getActivity().getSupportFragmentManager().popBackStack();
                flag = true;
                break;
            case R.id.item_save:
                helper.hideKeyboard();
                savePharmacy();
                flag = true;
                break;
            case R.id.item_skip:
                Bundle bundle = new Bundle();
                bundle.putString("from", "registration");
                // Skipping moves on to medications with the registration flag, without saving any
                // pharmacy.
                interactionListener.launchPatientMedicationsFragment(bundle, false);
                // falls through to the default handling
            default:
                flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Only one input panel is visible at a time. searchPharmacy reads rbZip to decide which
        // fields to check and send.
        switch (checkedId) {
            case R.id.rb_zip:
                llSearchByZip.setVisibility(View.VISIBLE);
                llSearchByCity.setVisibility(View.GONE);
                break;
            case R.id.rb_city:
                llSearchByZip.setVisibility(View.GONE);
                llSearchByCity.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_search:
                searchPharmacy();
                break;
            // Opens the same state picker as the right-hand icon in the state field.
            case R.id.tv_status:
                showStateListDialog(listState);
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            // An ACTION_UP counts as a tap on the field's right icon when its raw X is at or right
            // of the field's right edge minus the width of the right compound drawable (index 2 of
            // getCompoundDrawables). That tap opens the picker and returns true to consume the
            // event. Any other touch returns false, so the field handles it normally.
            case R.id.et_state:
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (motionEvent.getRawX() >= (etState.getRight() - etState.getCompoundDrawables()[2].getBounds().width())) {
                        showStateListDialog(listState);
                        return true;
                    }
                }
                break;
            case R.id.et_select_radius:
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // Same right-icon test as for the state field, here opening the radius picker.
                    if (motionEvent.getRawX() >= (etSelectRadius.getRight() - etSelectRadius.getCompoundDrawables()[2].getBounds().width())) {
                        showRadiusListDialog(listRadius);
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    /*For checking whether the patient already has a pharmacy saved*/
    private void checkPharmacyStatus() {
        // Registers the listener before reading the status, so a fetch started below reports back
        // through onPaymentStatusFetchedSuccess.
        paymentStatusManager = PaymentStatusManager.getInstance(getActivity());
        paymentStatusManager.addOnDataChangedListener(paymentStatusChangedListener);
        paymentStatus = paymentStatusManager.getPaymentStatus();
        // With no cached status, paymentStatusChanged() is called and showing the saved pharmacy
        // waits for the listener. With a cached status it is shown right away.
        if (paymentStatus == null) {
            paymentStatusManager.paymentStatusChanged();
        } else {
            showSelectedPharmacy();
        }
    }

    private void showSelectedPharmacy() {
        // Only the string "true" counts. The saved pharmacy from the login details is put at index
        // 0 and checked, so pressing save without picking sends it again.
        if (paymentStatus != null && paymentStatus.getPharmacyStatus().equals("true")) {
            pharmacyList.add(0, LoginManager.getInstance(getActivity()).getLoginDetails().getPharmacy());
            pharmacyListAdapter.notifyDataSetChanged();
            listView.setItemChecked(0, true);
        }
    }

    private void showPharmacyList() {
        // The adapter wraps this same list object, so later clear, add and addAll calls followed
        // by notifyDataSetChanged update the view.
        if (pharmacyList != null) {
            pharmacyListAdapter = new PharmacyListAdapter(getActivity(), pharmacyList);
            listView.setAdapter(pharmacyListAdapter);
        }
    }

    private PaymentStatusManager.PaymentStatusChangedListener paymentStatusChangedListener = new PaymentStatusManager.PaymentStatusChangedListener() {
        @Override
        public void onPaymentStatusFetchedSuccess() {
            showSelectedPharmacy();
        }

        // A failed fetch leaves the list unchanged, so no saved pharmacy is shown.
        @Override
        public void onPaymentStatusFetchedFailed() {

        }
    };

    private void savePharmacy() {
        // When offline, the save stops with a snackbar and no request is made.
        if (getActivity() != null && !ConnectionDetector.isConnectedToNet(getActivity())) {
            helper.dismissProgressDialog();
            Snackbar.make(root, R.string.no_internet_connection, Snackbar.LENGTH_SHORT).show();
        } else {
            // getCheckedItemPosition gives a negative value when no row is checked, which leads to
            // the select-first message.
            if (listView.getCheckedItemPosition() >= 0) {
                // The row checked at the tap is the one sent and, on success, stored locally.
                final Pharmacy selectedPharmacy = pharmacyList.get(listView.getCheckedItemPosition());
                JsonObject jsonObject = new JsonObject();
                // The two IDs are added only for a logged-in user of type "Patient". Otherwise the
                // body goes out empty.
                if (LoginManager.getInstance(getActivity()).isUserLoggedIn() && LoginManager.getInstance(getActivity()).getLoginDetails().getUserType().equals("Patient")) {
                    jsonObject.addProperty("patientId", LoginManager.getInstance(getActivity()).getLoginDetails().getPatient().getPatientID());
                    jsonObject.addProperty("PharmacyId", selectedPharmacy.getPharmacyID());
                }
                Call<JsonObject> jsonObjectCall = RestClient.getPatientBaseApiServiceInstance().savePharmacy(jsonObject);
                jsonObjectCall.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // The response may arrive after the fragment has left its activity, and
                        // then nothing is touched.
                        if (getActivity() == null) return;
                        helper.dismissLoadingDialog();
                        if (response != null && response.isSuccessful()) {
                            JsonObject jsonObject = response.body();
                            // Success also needs a body that is not JSON null. Its "message"
                            // string is shown to the user in both follow-up paths.
                            if (!jsonObject.isJsonNull()) {
                                LoginDetails loginDetails = LoginManager.getInstance(getActivity()).getLoginDetails();
                                loginDetails.setPharmacy(selectedPharmacy);
                                LoginManager.getInstance(getActivity()).saveLoginDetails(loginDetails);

                                // Marking the status lets a later checkPharmacyStatus() show this
                                // pharmacy without another fetch. There is none to mark while no
                                // status has been fetched.
                                if (PaymentStatusManager.getInstance(getActivity()).getPaymentStatus() != null) {
                                    PaymentStatusManager.getInstance(getActivity()).getPaymentStatus().setPharmacyStatus("true");
                                }

                                // In registration the message is shown as a toast and the flow
                                // moves on to medications. Otherwise a dialog shows it, and its OK
                                // button pops back to the previous screen.
                                if (strFrom != null && strFrom.equals("registration")) {
                                    helper.showToast(jsonObject.get("message").getAsString());

                                    Bundle bundle = new Bundle();
                                    bundle.putString("from", "registration");
                                    interactionListener.launchPatientMedicationsFragment(bundle, false);
                                } else {
                                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                            .setTitle(getString(R.string.message))
                                            .setMessage(jsonObject.get("message").getAsString())
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                    getActivity().getSupportFragmentManager().popBackStack();
                                                }
                                            })
                                            .create();
                                    alertDialog.show();
                                }
                            } else {
                                Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_SHORT).show();
                            }
                        } else {
                            Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // Failure is only reported while the fragment is still attached.
                        if (getActivity() != null) {
                            helper.dismissLoadingDialog();
                            Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_SHORT).show();
                        }
                    }
                });

            } else {
                Snackbar.make(root, R.string.select_pharmacy_first, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * method to create hard coded  radius list
     */
    private void populateRadiusList() {
        // Six fixed radius choices, each given id index + 1, so "5" has id 1 and "15" has id 3.
        String[] radiusArr = {"5", "10", "15", "20", "25", "30"};
        for (int i = 0; i < radiusArr.length; i++) {
            Radius radius = new Radius(i + 1, radiusArr[i]);
            listRadius.add(radius);
        }
    }

    private void populateStateList() {
        // The name and code arrays are paired by position. The loop runs over the names and reads
        // the code at the same index, and each state gets id index + 1, so the first entry has id
        // 1.
        String[] stateNameArr = getResources().getStringArray(R.array.arr_state_name_list);
        String[] stateCodeArr = getResources().getStringArray(R.array.arr_state_codes_list);
        for (int i = 0; i < stateNameArr.length; i++) {
            State state = new State(i + 1, stateNameArr[i], stateCodeArr[i]);
            listState.add(state);
        }
    }

    /**
     * Radius Selection Dialog
     */
    private void showRadiusListDialog(ArrayList<Radius> listRadius) {
        // Builds a new dialog each time it opens. Picking a row fills the radius field and closes
        // the dialog, and tapping outside cancels without change.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_radius_list);
        dialog.setTitle("Radius list");

        dialog.setCanceledOnTouchOutside(true);
        final ListView lvRadius = (ListView) dialog.findViewById(R.id.lv_radius);
        final RadiusListAdapter adapter = new RadiusListAdapter(getActivity(), listRadius);
        lvRadius.setAdapter(adapter);
        lvRadius.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Radius objRadius = listRadius.get(pos);
                etSelectRadius.setText(objRadius.getRadius());
                // The chosen id goes both into intRadiusId and into the adapter class's static
                // selected-id field.
                RadiusListAdapter.intSelectedRadiusId = intRadiusId = objRadius.getId();
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * State Selection Dialog
     */
    private void showStateListDialog(ArrayList<State> listState) {
        // Works like the radius dialog, but a pick also stores the state code used by the city
        // search.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_state_list);
        dialog.setTitle("State list");

        dialog.setCanceledOnTouchOutside(true);
        final ListView lvState = (ListView) dialog.findViewById(R.id.lvState);
        final StateListAdapter adapter = new StateListAdapter(getActivity(), listState);
        lvState.setAdapter(adapter);
        lvState.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                State objState = listState.get(pos);
                etState.setText(objState.getStateName());
                strStateCode = objState.getStateCode();
                // The chosen id goes both into intStateId and into the adapter class's static
                // selected-id field.
                StateListAdapter.intSelectedStateId = intStateId = objState.getStateId();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void searchPharmacy() {
        try {
            helper.hideKeyboard();
            helper.showLoadingDialog("", getString(R.string.please_wait));
            // The list is emptied and the view refreshed before any check. A search that fails
            // validation or finds no connection therefore leaves an empty list.
            pharmacyList.clear();

            pharmacyListAdapter.notifyDataSetChanged();
            if (getActivity() != null && !ConnectionDetector.isConnectedToNet(getActivity())) {
                helper.dismissProgressDialog();
                Snackbar.make(root, R.string.no_internet_connection, Snackbar.LENGTH_SHORT).show();
            } else {
                searchParams = new JsonObject();
                if (rbZip.isChecked()) {
                    String strZipCode = etZipCode.getText().toString();
                    // An empty zip sets the field error and stops, after closing the loading
                    // dialog. A filled one clears any earlier error.
                    if (strZipCode.isEmpty()) {
                        tilZipCode.setError(getString(R.string.error_zip_code));
                        helper.dismissLoadingDialog();
                        return;
                    } else {
                        tilZipCode.setErrorEnabled(false);
                    }

                    if (LoginManager.getInstance(getActivity()).isUserLoggedIn() && LoginManager.getInstance(getActivity()).getLoginDetails().getUserType().equals("Patient")) {
                        searchParams.addProperty("patientId", LoginManager.getInstance(getActivity()).getLoginDetails().getPatient().getPatientID());
                        // Type 1 marks a zip search with the key "Zip". Type 2 below marks a city
                        // search with "City" and "State".
                        searchParams.addProperty("type", 1);
                        searchParams.addProperty("Zip", strZipCode);
                    }
                } else {
                    String strCity = etCity.getText().toString();
                    String strState = etState.getText().toString();

                    // State is checked before city, so with both empty only the state error shows.
                    if (strState.isEmpty()) {
                        tilState.setError(getString(R.string.error_state));
                        helper.dismissLoadingDialog();
                        return;
                    } else {
                        tilState.setErrorEnabled(false);
                    }
                    if (strCity.isEmpty()) {
                        tilCity.setError(getString(R.string.error_city));
                        helper.dismissLoadingDialog();
                        return;
                    } else {
                        tilCity.setErrorEnabled(false);
                    }

                    if (LoginManager.getInstance(getActivity()).isUserLoggedIn() && LoginManager.getInstance(getActivity()).getLoginDetails().getUserType().equals("Patient")) {
                        searchParams.addProperty("patientId", LoginManager.getInstance(getActivity()).getLoginDetails().getPatient().getPatientID());
                        searchParams.addProperty("type", 2);
                        searchParams.addProperty("City", strCity);
                        // Sends strStateCode from the state dialog, not the etState text.
                        searchParams.addProperty("State", strStateCode);
                    }
                }

                if (searchParams != null) {
                    Call<List<Pharmacy>> call = RestClient.getPatientBaseApiServiceInstance().searchPharmacy(searchParams);
                    call.enqueue(new Callback<List<Pharmacy>>() {
                        @Override
                        public void onResponse(Call<List<Pharmacy>> call, Response<List<Pharmacy>> response) {
                            if (getActivity() == null) return;
                            helper.dismissLoadingDialog();
                            helper.hideKeyboard();
                            if (response != null && response.isSuccessful()) {
                                // When the user has a saved pharmacy, checkPharmacyStatus runs
                                // again. With a cached status of "true" it inserts that pharmacy
                                // at index 0 before the checks below, which then see a non-empty
                                // list.
                                if (LoginManager.getInstance(getActivity()).getLoginDetails().getPharmacy() != null) {
                                    checkPharmacyStatus();
                                }
                                // On an empty list the results are added as they are, with a
                                // not-found snackbar when there are none.
                                if (pharmacyList != null && pharmacyList.size() == 0) {
                                    pharmacyList.addAll(response.body());
                                    if (pharmacyList == null || pharmacyList.isEmpty()) {
                                        Snackbar.make(root, R.string.no_pharmacy_found, Snackbar.LENGTH_SHORT).show();

                                    } else {
                                        pharmacyListAdapter.notifyDataSetChanged();
                                    }

                                } else if (pharmacyList != null && pharmacyList.size() > 0 && response.body() != null) {
                                    // the saved pharmacy is already shown first, so drop it from the results
                                    int position = contains(response.body(), LoginManager.getInstance(getActivity()).getLoginDetails().getPharmacy());
                                    // For example, with a saved pharmacy of ID 3 and results with
                                    // IDs 7, 3 and 9, position is 1 and the 3 is removed. The list
                                    // then holds the saved pharmacy followed by 7 and 9.
                                    if (position > -1) {
                                        response.body().remove(position);
                                    }
                                    // If removing the duplicate leaves no results, the user sees
                                    // the not-found message while the saved pharmacy stays listed.
                                    if (response.body().size() > 0) {
                                        pharmacyList.addAll(response.body());
                                        pharmacyListAdapter.notifyDataSetChanged();
                                    } else {
                                        Snackbar.make(root, R.string.no_pharmacy_found, Snackbar.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<List<Pharmacy>> call, Throwable t) {
                            if (getActivity() != null) {
                                helper.dismissLoadingDialog();
                                helper.hideKeyboard();
                                Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any exception thrown while checking the input or building the request is only
            // printed as a stack trace.
            e.printStackTrace();
        }
    }

    /**
     * Returns the index of the first pharmacy whose ID equals the given one's ID, or -1 when there
     * is none or the list is empty. For example, IDs 7, 3 and 9 searched for 3 give 1.
     */
    private int contains(List<Pharmacy> pharmacies, Pharmacy pharmacy) {
        int index = -1;
        for (int i = 0; i < pharmacies.size(); i++) {
            if (pharmacies.get(i).getPharmacyID().equals(pharmacy.getPharmacyID())) {
                index = i;
                break;
            }
        }
        return index;
    }
}
