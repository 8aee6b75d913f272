/*
 * Shows the logged-in patient's medicines that can be refilled and sends a refill request for the
 * rows the user checks. When the view is first inflated, initInstances sets up the toolbar on
 * PatientHomeActivity and calls getMedsForRefill. That method posts the patient id and Firebase
 * token, stores the returned list in medsForRefills and binds it to MedsForRefillListAdapter. The
 * send button runs requestRefill, which maps the ListView's checked positions back into that same
 * list to build a "medicines" array and posts it. The server's reply appears in a dialog whose OK
 * button pops this fragment. Both requests need a logged-in user whose type is "Patient".
 */
package com.torvarel.fragments.patient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torvarel.R;
import com.torvarel.activity.patient.PatientHomeActivity;
import com.torvarel.adapter.patient.MedsForRefillListAdapter;
import com.torvarel.api.RestClient;
import com.torvarel.managers.app.LoginManager;
import com.torvarel.model.MedsForRefill;
import com.torvarel.model.MedsForRefillRes;
import com.torvarel.model.Patient;
import com.torvarel.utils.ConnectionDetector;
import com.torvarel.utils.Helper;
import com.torvarel.utils.MedicineCompletionView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PatientRequestRefillFragment extends PatientBaseFragment
        implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Log tag used by both network failure callbacks.
     */
    public static String TAG = PatientRequestRefillFragment.class.getSimpleName();
    private Helper helper;

    private LinearLayout llMain;
    private ProgressBar pbMain;
    private Toolbar toolbar;
    private ListView lvMedsForRefill;
    private MedicineCompletionView mcv;
    private RadioGroup rgSymptomChanged;
    private RadioButton rbNo, rbYes;
    private Button btnSendRequest;

    /**
     * Set only by a successful fetch that returned at least one item. Its indexes line up with
     * ListView rows, because requestRefill looks up checked positions directly in this list.
     */
    private ArrayList<MedsForRefill> medsForRefills;

    /**
     * No arguments bundle is attached, so the getArguments check in onCreate finds null.
     */
    public static PatientRequestRefillFragment newInstance() {
        PatientRequestRefillFragment fragment = new PatientRequestRefillFragment();
        return fragment;
    }

    @Override
    public FragmentId getFragmentId() {
        return FragmentId.PATIENT_REQUEST_REFILL_FRAGMENT;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // root is inherited from the base fragment. Reusing it keeps the loaded list and any
        // checked rows when the fragment comes back from the back stack, and the fetch in
        // initInstances does not run again.
        if (root == null) {
            root = (ViewGroup) inflater.inflate(R.layout.fragment_patient_refill, container, false);
            initInstances();
        }
        return root;
    }

    private void initInstances() {
        helper = new Helper(getActivity());
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        ((PatientHomeActivity) getActivity()).setSupportActionBar(toolbar);
        // Turns off the drawer's hamburger icon so the up arrow shows instead; its tap reaches
        // onOptionsItemSelected as android.R.id.home.
        PatientHomeActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
        ((PatientHomeActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((PatientHomeActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((PatientHomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((PatientHomeActivity) getActivity()).getSupportActionBar().setTitle("Request Refill");

        lvMedsForRefill = (ListView) root.findViewById(R.id.lv_meds_for_refill);
        mcv = (MedicineCompletionView) root.findViewById(R.id.mcv);
        rgSymptomChanged = (RadioGroup) root.findViewById(R.id.rg_symptom_changed);
        rbNo = (RadioButton) root.findViewById(R.id.rb_symptom_changed_no);
        rbYes = (RadioButton) root.findViewById(R.id.rb_symptom_changed_yes);
        btnSendRequest = (Button) root.findViewById(R.id.btn_send_request);
        llMain = (LinearLayout) root.findViewById(R.id.ll_main);
        pbMain = (ProgressBar) root.findViewById(R.id.pb_main);

        // Runs last because it changes the visibility of llMain and pbMain, which must already be
        // looked up.
        getMedsForRefill();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the framework never calls onCreateOptionsMenu, so the menu would not
        // be inflated.
        setHasOptionsMenu(true);
        rgSymptomChanged.setOnCheckedChangeListener(this);
        btnSendRequest.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        helper.hideKeyboard();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_patient_request_refill, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation leaves this screen by popping the back stack instead of finishing
                // the activity.
                getActivity().getSupportFragmentManager().popBackStack();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (radioGroup.getId()) {
            case R.id.rg_symptom_changed:
                switch (checkedId) {
                    case R.id.rb_symptom_changed_no:
                        break;
                    case R.id.rb_symptom_changed_yes:
                        break;
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send_request:
                helper.hideKeyboard();
                requestRefill();
                break;
        }
    }

    private void getMedsForRefill() {
        // The content stays hidden until a callback reveals it. The two early exits below hide
        // only the progress bar, so the screen is left showing just the snackbar.
        llMain.setVisibility(View.GONE);
        pbMain.setVisibility(View.VISIBLE);

        Patient currPatient = null;
        // Both the logged-in check and the "Patient" user type must pass; otherwise currPatient
        // stays null and the first branch runs.
        if (LoginManager.getInstance(getActivity()).isUserLoggedIn() &&
                LoginManager.getInstance(getActivity()).getLoginDetails().getUserType().equals("Patient")) {
            currPatient = LoginManager.getInstance(getActivity()).getLoginDetails().getPatient();
        }
        if (currPatient == null) {
            pbMain.setVisibility(View.GONE);
            Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
        } else if (!ConnectionDetector.isConnectedToNet(getActivity())) {
            pbMain.setVisibility(View.GONE);
            Snackbar.make(root, R.string.no_internet_connection, Snackbar.LENGTH_LONG).show();
        } else {
            String fcmToken = FirebaseInstanceId.getInstance().getToken();

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("deviceAccessToken", fcmToken);
            jsonObject.addProperty("patientId", currPatient.getPatientID());

            Call<MedsForRefillRes> call = RestClient.getPatientBaseApiServiceInstance().getMedsForRefill(jsonObject);
            call.enqueue(new Callback<MedsForRefillRes>() {
                @Override
                public void onResponse(Call<MedsForRefillRes> call, Response<MedsForRefillRes> response) {
                    // A null activity means the fragment has detached while the call was in
                    // flight, so the views are left untouched.
                    if (getActivity() != null) {
                        pbMain.setVisibility(View.GONE);
                        llMain.setVisibility(View.VISIBLE);
                        if (response != null && response.isSuccessful()) {
                            MedsForRefillRes medsForRefillRes = response.body();
                            if (medsForRefillRes != null) {
                                // An empty or missing list with a message shows that message as a
                                // toast. An empty list with no message shows nothing, and the
                                // ListView stays empty.
                                if (medsForRefillRes.getMedsForRefills() != null && medsForRefillRes.getMedsForRefills().size() > 0) {
                                    // The cast needs the deserialized list to be an ArrayList,
                                    // which is Gson's default for a List field.
                                    medsForRefills = (ArrayList<MedsForRefill>) medsForRefillRes.getMedsForRefills();
                                    showMedsForRefill();
                                } else if (medsForRefillRes.getMessage() != null) {
                                    helper.showToast(medsForRefillRes.getMessage());
                                }
                            }
                        } else {
                            // Reached for a null response or a non-2xx status.
                            helper.showToast(getString(R.string.something_went_wrong));
                        }
                    }
                }

                @Override
                public void onFailure(Call<MedsForRefillRes> call, Throwable t) {
                    if (getActivity() != null) {
                        pbMain.setVisibility(View.GONE);
                        llMain.setVisibility(View.VISIBLE);
                        // Failures are only logged here, with no message to the user.
                        // String.valueOf turns a null message into "null" instead of throwing.
                        Log.e(TAG, String.valueOf(t.getMessage()));
                    }
                }
            });
        }
    }

    /**
     * Repeats the caller's non-empty check and builds a new adapter on every call, replacing any
     * previous one.
     */
    private void showMedsForRefill() {
        if (medsForRefills != null && medsForRefills.size() > 0) {
            MedsForRefillListAdapter medsForRefillListAdapter = new MedsForRefillListAdapter(getActivity(), medsForRefills);
            lvMedsForRefill.setAdapter(medsForRefillListAdapter);
        }
    }

    private void requestRefill() {
        // Every path after this point has to dismiss the loading dialog, including the early exits
        // and both callbacks. A response that arrives after the screen has left is dropped.
        helper.showLoadingDialog("", getString(R.string.please_wait));
        // Same login rule as getMedsForRefill. Here, though, the connection check comes after the
        // selection checks.
        Patient currPatient = null;
        if (LoginManager.getInstance(getActivity()).isUserLoggedIn() &&
                LoginManager.getInstance(getActivity()).getLoginDetails().getUserType().equals("Patient")) {
            currPatient = LoginManager.getInstance(getActivity()).getLoginDetails().getPatient();
        }
        if (currPatient == null) {
            helper.dismissLoadingDialog();
            Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
        } else {
            String fcmToken = FirebaseInstanceId.getInstance().getToken();

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("deviceAccessToken", fcmToken);
            jsonObject.addProperty("patientId", currPatient.getPatientID());

            boolean isMedSelected = false;
            // ListView returns null here when no choice mode is set. The array can also hold false
            // entries for rows that were checked and then unchecked.
            SparseBooleanArray sparseBooleanArray = lvMedsForRefill.getCheckedItemPositions();
            if (sparseBooleanArray != null && sparseBooleanArray.size() > 0) {
                JsonArray jaMedicine = new JsonArray();
                for (int i = 0; i < sparseBooleanArray.size(); i++) {
                    // Only true entries are sent. For example, if the user checks rows 0 and 2 and
                    // then unchecks 0, the array holds {0:false, 2:true} with size 2, so only
                    // medsForRefills.get(2) is added.
                    if (sparseBooleanArray.valueAt(i)) {
                        // keys of the checked-positions array are the list positions
                        MedsForRefill medsForRefill = medsForRefills.get(sparseBooleanArray.keyAt(i));
                        JsonObject joMedicine = new JsonObject();
                        joMedicine.addProperty("dosage", medsForRefill.getDosage());
                        joMedicine.addProperty("medicinename", medsForRefill.getMedicinename());
                        joMedicine.addProperty("patientMedicineId", medsForRefill.getPatientMedicineId());
                        joMedicine.addProperty("strength", medsForRefill.getStrength());
                        joMedicine.addProperty("unit", medsForRefill.getUnit());

                        jaMedicine.add(joMedicine);
                        isMedSelected = true;
                    }
                }
                // The array is attached even when empty, but in that case the branch below stops
                // before any call is made.
                jsonObject.add("medicines", jaMedicine);
                // Every entry was false, which means the user unchecked all rows they had touched.
                if (!isMedSelected) {
                    helper.dismissLoadingDialog();
                    Snackbar.make(root, R.string.please_select_medicine, Snackbar.LENGTH_LONG).show();
                } else if (!ConnectionDetector.isConnectedToNet(getActivity())) {
                    helper.dismissLoadingDialog();
                    Snackbar.make(root, R.string.no_internet_connection, Snackbar.LENGTH_LONG).show();
                } else {
                    Call<JsonObject> call = RestClient.getPatientBaseApiServiceInstance().requestRefill(jsonObject);
                    call.enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            if (getActivity() == null) {
                                return;
                            }
                            helper.dismissLoadingDialog();
                            // Retrofit gives a null body for non-2xx responses, so server errors
                            // fall through to the snackbar.
                            if (response != null && response.body() != null && !response.body().isJsonNull()) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                        .setTitle(getString(R.string.message))
                                        .setMessage(response.body().get("message").getAsString())
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                                // Confirming the server message closes this screen,
                                                // returning to the previous fragment.
                                                getActivity().getSupportFragmentManager().popBackStack();
                                            }
                                        });
                                AlertDialog dialog = builder.create();
                                dialog.show();
                            } else {
                                Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            helper.dismissLoadingDialog();
                            Log.e(TAG, String.valueOf(t.getMessage()));
                            Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                        }
                    });
                }
            } else {
                // Reached when the checked-positions array is null or empty, meaning no row was
                // ever checked.
                helper.dismissLoadingDialog();
                Snackbar.make(root, R.string.please_select_medicine, Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
