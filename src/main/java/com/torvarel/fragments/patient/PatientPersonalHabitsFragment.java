/*
 * Shows four yes/no lifestyle answers from the patient's health history, lets the user change
 * them, and sends them to the server. On first view creation it registers with the shared health
 * history manager. It then either shows the cached habit data, or shows a spinner and asks the
 * manager to reload, with the result arriving through the listener. Radio changes write straight
 * into the habit object taken from that history, and saving sends the same object stamped with the
 * logged-in patient's id. When the "from" argument is "registration", the toolbar, the menu and
 * the post-save navigation change to move forward through the flow instead of returning.
 */
package com.torvarel.fragments.patient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torvarel.R;
import com.torvarel.activity.patient.PatientHomeActivity;
import com.torvarel.api.RestClient;
import com.torvarel.managers.app.LoginManager;
import com.torvarel.managers.patient.HealthHistoryManager;
import com.torvarel.model.HabitHistory;
import com.torvarel.model.HealthHistory;
import com.torvarel.model.Patient;
import com.torvarel.utils.ConnectionDetector;
import com.torvarel.utils.Helper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the radio group listener itself, so one onCheckedChanged serves all four groups and
 * branches on the group id.
 */
public class PatientPersonalHabitsFragment extends PatientBaseFragment implements RadioGroup.OnCheckedChangeListener {
    /**
     * Used as the log tag when savePersonalHabits catches an exception.
     */
    public static String TAG = PatientPersonalHabitsFragment.class.getSimpleName();
    private Helper helper;
    private Toolbar toolbar;
    /**
     * Holds the "from" argument read in onCreate. Only the value "registration" is ever compared,
     * and it is null when no arguments were set.
     */
    private String strFrom;

    private ScrollView svMain;
    private ProgressBar pbMain;
    private TextView tvEmptyView;
    /**
     * Each group holds one Yes and one No button. showHabitHistory checks a button in every group,
     * and onCheckedChanged reads the choice back.
     */
    private RadioGroup rgExerciseRegularly, rgDoYouDrink, rgDoYouSmoke, rgDoYouTakeDrugs;
    private RadioButton rbExerciseRegularlyYes, rbExerciseRegularlyNo, rbDoYouDrinkYes, rbDoYouDrinkNo, rbDoYouSmokeYes,
            rbDoYouSmokeNo, rbDoYouTakeDrugsYes, rbDoYouTakeDrugsNo;

    private HealthHistoryManager healthHistoryManager;
    /**
     * The snapshot last taken from the manager. It is null until a fetch succeeds, and a failed
     * fetch leaves it as it was.
     */
    private HealthHistory healthHistory;
    /**
     * This object is edited in place by the radio groups and is the exact object sent on save.
     * While it is null, edits are ignored and saving reports an error.
     */
    private HabitHistory habitHistory;

    @Override
    public FragmentId getFragmentId() {
        return FragmentId.PATIENT_PERSONAL_HABITS_FRAGMENT;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are optional. newInstance sets none, so a caller wanting registration mode
        // must attach a bundle with "from" itself.
        if (getArguments() != null) {
            strFrom = getArguments().getString("from");
        }
    }

    /**
     * Creates the fragment without arguments, so strFrom stays null and the screen runs in normal
     * edit mode.
     */
    public static PatientPersonalHabitsFragment newInstance() {
        PatientPersonalHabitsFragment fragment;
        fragment = new PatientPersonalHabitsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and initialises only while root is null. When the fragment comes back from the
        // back stack, the same views, their checked state and the current habit object are reused
        // without a new fetch.
        if (root == null) {
            root = (ViewGroup) inflater.inflate(R.layout.fragment_patient_personal_habits, container, false);
            initInstances();
        }
        return root;
    }

    private void initInstances() {
        helper = new Helper(getActivity());
        // Set Toolbar
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        ((PatientHomeActivity)getActivity()).setSupportActionBar(toolbar);
        // In registration mode the home/up affordance is removed so the flow cannot be left that
        // way. Otherwise the up arrow is shown and handled by the android.R.id.home case, which
        // pops the back stack. The drawer indicator is disabled in both cases.
        if (strFrom != null && strFrom.equals("registration"))
        {
            PatientHomeActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
            ((PatientHomeActivity)getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
            ((PatientHomeActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
            ((PatientHomeActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        else
        {
            PatientHomeActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
            ((PatientHomeActivity)getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
            ((PatientHomeActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
            ((PatientHomeActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ((PatientHomeActivity)getActivity()).getSupportActionBar().setTitle("Personal Habits");

        //Initialize Views
        svMain = (ScrollView) root.findViewById(R.id.sv_main);
        pbMain = (ProgressBar) root.findViewById(R.id.pb_main);
        tvEmptyView = (TextView) root.findViewById(R.id.tv_empty_view);
        rgExerciseRegularly = (RadioGroup) root.findViewById(R.id.rg_exercise_regularly);
        rgDoYouDrink = (RadioGroup) root.findViewById(R.id.rg_do_you_drink);
        rgDoYouSmoke = (RadioGroup) root.findViewById(R.id.rg_do_you_smoke);
        rgDoYouTakeDrugs = (RadioGroup) root.findViewById(R.id.rg_do_you_take_drugs);
        rbExerciseRegularlyYes = (RadioButton) root.findViewById(R.id.rb_exercise_regularly_yes);
        rbExerciseRegularlyNo = (RadioButton) root.findViewById(R.id.rb_exercise_regularly_no);
        rbDoYouDrinkYes = (RadioButton) root.findViewById(R.id.rb_do_you_drink_yes);
        rbDoYouDrinkNo = (RadioButton) root.findViewById(R.id.rb_do_you_drink_no);
        rbDoYouSmokeYes = (RadioButton) root.findViewById(R.id.rb_do_you_smoke_yes);
        rbDoYouSmokeNo = (RadioButton) root.findViewById(R.id.rb_do_you_smoke_no);
        rbDoYouTakeDrugsYes = (RadioButton) root.findViewById(R.id.rb_do_you_take_drugs_yes);
        rbDoYouTakeDrugsNo = (RadioButton) root.findViewById(R.id.rb_do_you_take_drugs_no);

        // The listener is registered before any reload is requested, so the result of the request
        // below is not missed. onDestroyView removes it again.
        healthHistoryManager = HealthHistoryManager.getInstance(getActivity());
        healthHistoryManager.addOnDataChangedListener(healthHistoryChangedListener);

        healthHistory = healthHistoryManager.getHealthHistory();
        // With no cached history, only the spinner is visible until the listener's fetched or
        // failed callback calls showHabitHistory.
        if (healthHistory == null) {
            svMain.setVisibility(View.GONE);
            pbMain.setVisibility(View.VISIBLE);
            tvEmptyView.setVisibility(View.GONE);
            healthHistoryManager.healthHistoryChanged();
        } else {
            showHabitHistory();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the fragment's menu callbacks below are never invoked.
        setHasOptionsMenu(true);

        // Listeners are attached only after initInstances may already have checked buttons from
        // cached data, so that initial display does not go through onCheckedChanged. Later redraws
        // from the listener do trigger it, which just writes the same values back.
        rgExerciseRegularly.setOnCheckedChangeListener(this);
        rgDoYouDrink.setOnCheckedChangeListener(this);
        rgDoYouSmoke.setOnCheckedChangeListener(this);
        rgDoYouTakeDrugs.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_patient_personal_habits, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // In registration mode the save item is retitled Next and Skip is made visible. Outside
        // that mode Skip keeps whatever visibility the menu resource gives it.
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
        // Skip moves on to past surgical history without saving, still tagged as registration.
        // Save runs the async save, and Home pops this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().getSupportFragmentManager().popBackStack();
                return true;
            case R.id.item_skip:
                Bundle bundle = new Bundle();
                bundle.putString("from", "registration");
                interactionListener.launchPastSurgicalHistoryFragment(bundle, false);
                break;
            case R.id.item_save:
                savePersonalHabits();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering keeps the manager from calling back into views of a destroyed screen.
        healthHistoryManager.removeOnDataChangedListener(healthHistoryChangedListener);
    }

    /**
     * Success first takes the manager's loaded history; then both are handled the same way.
     * showHabitHistory decides from the current state whether to show the form or the empty
     * message.
     */
    private HealthHistoryManager.HealthHistoryChangedListener healthHistoryChangedListener = new HealthHistoryManager.HealthHistoryChangedListener() {
        @Override
        public void onHealthHistoryFetched() {
            healthHistory = healthHistoryManager.getHealthHistory();
            showHabitHistory();
        }

        @Override
        public void onHealthHistoryFailed() {
            showHabitHistory();
        }
    };

    /**
     * Picks one of three states. If both the history and its habit part exist, the form is shown
     * with every group set. If the history exists but has no habit part, or there is no history at
     * all, only the empty message is shown.
     */
    private void showHabitHistory() {
        if (healthHistory != null)
        {
            habitHistory = healthHistory.getHabitHistory();
            if (habitHistory != null) {
                svMain.setVisibility(View.VISIBLE);
                pbMain.setVisibility(View.GONE);
                tvEmptyView.setVisibility(View.GONE);

                // Each boolean checks exactly one button, so every group ends with a selection.
                // For example, isDrink() returning false checks rbDoYouDrinkNo.
                if (habitHistory.isExerciseRegularly())
                    rbExerciseRegularlyYes.setChecked(true);
                else
                    rbExerciseRegularlyNo.setChecked(true);

                if (habitHistory.isDrink())
                    rbDoYouDrinkYes.setChecked(true);
                else
                    rbDoYouDrinkNo.setChecked(true);

                if (habitHistory.isSmoke())
                    rbDoYouSmokeYes.setChecked(true);
                else
                    rbDoYouSmokeNo.setChecked(true);

                if (habitHistory.isTakeDrugs())
                    rbDoYouTakeDrugsYes.setChecked(true);
                else
                    rbDoYouTakeDrugsNo.setChecked(true);
            } else {
                pbMain.setVisibility(View.GONE);
                svMain.setVisibility(View.GONE);
                tvEmptyView.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            pbMain.setVisibility(View.GONE);
            svMain.setVisibility(View.GONE);
            tvEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int radioButtonId) {
        // Only the Yes and No button ids change a value. Any other id passed for a group, such as
        // the one reported when a group is cleared, leaves the stored answer unchanged.
        if (habitHistory != null) {
            switch (radioGroup.getId()) {
                case R.id.rg_exercise_regularly:
                    switch (radioButtonId) {
                        case R.id.rb_exercise_regularly_yes:
                            habitHistory.setExerciseRegularly(true);
                            break;
                        case R.id.rb_exercise_regularly_no:
                            habitHistory.setExerciseRegularly(false);
                            break;
                    }
                    break;
                case R.id.rg_do_you_drink:
                    switch (radioButtonId) {
                        case R.id.rb_do_you_drink_yes:
                            habitHistory.setDrink(true);
                            break;
                        case R.id.rb_do_you_drink_no:
                            habitHistory.setDrink(false);
                            break;
                    }
                    break;
                case R.id.rg_do_you_smoke:
                    switch (radioButtonId) {
                        case R.id.rb_do_you_smoke_yes:
                            habitHistory.setSmoke(true);
                            break;
                        case R.id.rb_do_you_smoke_no:
                            habitHistory.setSmoke(false);
                            break;
                    }
                    break;

                case R.id.rg_do_you_take_drugs:
                    switch (radioButtonId) {
                        case R.id.rb_do_you_take_drugs_yes:
                            habitHistory.setTakeDrugs(true);
                            break;
                        case R.id.rb_do_you_take_drugs_no:
                            habitHistory.setTakeDrugs(false);
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Validates in order: network, then habit object, then logged-in patient. Every early exit
     * dismisses the loading dialog shown first before it shows a snackbar, so the dialog is not
     * left on screen.
     */
    private void savePersonalHabits()
    {
        try
        {
            helper.hideKeyboard();
            helper.showLoadingDialog("", getString(R.string.please_wait));

            // When the fragment has no activity, the connectivity check is skipped and the save
            // continues.
            if (getActivity() != null && !ConnectionDetector.isConnectedToNet(getActivity())) {
                helper.dismissLoadingDialog();
                Snackbar.make(root, R.string.no_internet_connection, Snackbar.LENGTH_LONG).show();
            } else {
                if (habitHistory == null)
                {
                    helper.dismissLoadingDialog();
                    Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                }
                else
                {
                    Patient curPatient = null;
                    // Only a logged-in user whose type equals "Patient" supplies a patient. Any
                    // other user type, or no login at all, leaves curPatient null.
                    if (LoginManager.getInstance(getActivity()).isUserLoggedIn() && LoginManager.getInstance(getActivity()).getLoginDetails().getUserType().equals("Patient"))
                        curPatient = LoginManager.getInstance(getActivity()).getLoginDetails().getPatient();
                    if (curPatient == null) {
                        helper.dismissLoadingDialog();
                        Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                    }
                    else
                    {
                        // The patient id is written onto the shared habit object itself, so the
                        // manager's cached history carries it from here on.
                        habitHistory.setPatientId(curPatient.getPatientID());

                        // enqueue runs the request asynchronously. Retrofit on Android delivers
                        // the callbacks on the main thread, so they can touch views directly.
                        Call<JsonObject> jsonObjectCall = RestClient.getPatientBaseApiServiceInstance().saveHabitHistory(habitHistory);
                        jsonObjectCall.enqueue(new Callback<JsonObject>() {
                            @Override
                            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                // If the fragment has been detached by the time the response
                                // arrives, it returns at once and does nothing further.
                                if (getActivity() == null) return;
                                helper.dismissLoadingDialog();
                                if (response != null && response.isSuccessful()) {
                                    JsonObject jsonObject = response.body();
                                    // Success requires a successful HTTP status and a body
                                    // containing a "message" key. That message text is what the
                                    // user sees next.
                                    if (jsonObject != null && jsonObject.has("message")) {
                                        //Refresh Health History...
                                        if (healthHistoryManager != null)
                                            healthHistoryManager.healthHistoryChanged();
                                        // Registration mode shows the message as a toast and
                                        // continues straight to past surgical history, as Skip
                                        // does.
                                        if (strFrom != null && strFrom.equals("registration")) {
                                            helper.showToast(jsonObject.get("message").getAsString());
                                            Bundle bundle = new Bundle();
                                            bundle.putString("from", "registration");
                                            interactionListener.launchPastSurgicalHistoryFragment(bundle, false);
                                        } else {
                                            // In normal mode a dialog shows the message, and
                                            // pressing OK both closes it and pops this screen off
                                            // the back stack.
                                            new AlertDialog.Builder(getActivity())
                                                    .setTitle(getString(R.string.message))
                                                    .setMessage(jsonObject.get("message").getAsString())
                                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.dismiss();
                                                            getActivity().getSupportFragmentManager().popBackStack();
                                                        }
                                                    })
                                                    .create().show();
                                        }
                                    }
                                    else
                                    {
                                        Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                                    }
                                }
                                else {
                                    Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<JsonObject> call, Throwable t) {
                                // Network or conversion failures only report an error while the
                                // fragment is still attached. The habit object keeps the user's
                                // edits for another attempt.
                                if (getActivity() != null) {
                                    helper.dismissLoadingDialog();
                                    Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Catches anything thrown while preparing or enqueuing the request. String.valueOf
            // turns a null exception message into the text "null" rather than failing in the log
            // call.
            helper.dismissLoadingDialog();
            Log.d(TAG, String.valueOf(e.getMessage()));
            Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
        }
    }
}
