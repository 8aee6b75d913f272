/*
 * Lets a logged-in patient view and edit their profile: name, birth date, preferred languages,
 * gender, address, occupation, marital status and race. Creating the view builds the state list,
 * requests the language catalog from the server and fills the form from the patient stored by
 * LoginManager. Picker dialogs for date, language and state write into the text fields, and
 * gender, marital status and race are tracked in fields and in the shared profileData object.
 * Saving validates the form, builds a JSON body (including added and removed languages), sends it,
 * then updates the stored patient and moves on. The "from" argument equal to "registration"
 * changes the toolbar, the menu and where the screen goes after a save or skip.
 */
package com.torvarel.fragments.patient;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseBooleanArray;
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
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torvarel.R;
import com.torvarel.activity.patient.PatientHomeActivity;
import com.torvarel.adapter.patient.LanguageListAdapter;
import com.torvarel.adapter.patient.StateListAdapter;
import com.torvarel.api.RestClient;
import com.torvarel.managers.app.Configurations;
import com.torvarel.managers.app.LoginManager;
import com.torvarel.managers.patient.PaymentStatusManager;
import com.torvarel.model.Language;
import com.torvarel.model.LoginDetails;
import com.torvarel.model.Patient;
import com.torvarel.model.ProfileResponse;
import com.torvarel.model.State;
import com.torvarel.utils.ConnectionDetector;
import com.torvarel.utils.Helper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Profile edit screen that reacts to touches on the picker fields, gender changes and button
 * clicks.
 */
public class PatientNameAndAddressFragment extends PatientBaseFragment implements View.OnTouchListener,
        RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    public static String TAG = PatientNameAndAddressFragment.class.getSimpleName();
    /**
     * Key for gender in profileData; it is also the JSON field name sent to the server, and its
     * presence is how updateProfile checks that a gender was chosen.
     */
    private final String KEY_GENDER = "Sex";
    /**
     * Value of the "from" argument; "registration" switches the screen into its registration-flow
     * behaviour.
     */
    private String strFrom;
    private Helper helper;
    /**
     * Today's date, filled by getCurrentDate just before the date picker opens; mMonth is
     * zero-based, as Calendar returns it.
     */
    private int mYear, mMonth, mDay;
    private Toolbar toolbar;
    private ScrollView svMain;
    private TextView tvEmptyView;
    private EditText etFirstName, etLastName, etDateOfBirth, etPreferredLanguage, etAddress1,
            etAddress2, etState, etCity, etZipCode, etOccupation;
    private TextInputLayout tilFirstName, tilLastName, tilDateOfBirth, tilPreferredLanguage,
            tilAddress1, tilAddress2, tilState, tilCity, tilPostalCode, tilOccupation;
    private RadioGroup rgGender;
    private RadioButton rbMale, rbFemale;
    private RadioButton rbSingle, rbMarried, rbWidowed, rbDivorced;
    private RadioButton rbAfricanAmerican, rbAmericanIndianOr, rbAsian, rbHispanic,
            rbMixedRace, rbWhite, rbOther, rbRefuseToReport;
    private RadioButton rbRace;
    private RadioButton rbMaritalStatus;
    private Button btnSave, btnCancel;

    /**
     * Request body built up across the screen's lifetime: gender is written as soon as it is
     * chosen, and the other fields are added only when a save passes validation. Because
     * addProperty replaces an existing key, saving twice overwrites earlier values rather than
     * duplicating them.
     */
    private JsonObject profileData = new JsonObject();
    /**
     * Patient read from the saved login details in showProfile; a successful save updates it and
     * stores it back.
     */
    private Patient curPatient;
    private ArrayList<State> listState = new ArrayList<>();
    /**
     * Id of the state picked in the state dialog; stays -1 until one is chosen.
     */
    private int intStateId = -1;
    /**
     * Full language catalog from the server; empty until populateLanguages gets a response, and
     * its positions match the rows of the language dialog.
     */
    private ArrayList<Language> languages= new ArrayList<Language>();
    /**
     * The patient's languages when the screen was loaded, used on save to send removed languages
     * with isRemove set to true.
     */
    private List<Language> old_languages;
    private PaymentStatusManager paymentStatusManager;

    public static PatientNameAndAddressFragment newInstance() {
        PatientNameAndAddressFragment fragment = new PatientNameAndAddressFragment();
        return fragment;
    }

    public PatientNameAndAddressFragment() {
        // Required empty public constructor
    }

    /**
     * Reads the optional "from" argument before the view exists, because initInstances and the
     * menu depend on it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            strFrom = getArguments().getString("from");
        }
    }

    @Override
    public FragmentId getFragmentId() {
        return FragmentId.PATIENT_NAME_AND_ADDRESS_FRAGMENT;
    }

    /**
     * Inflates and initialises the layout only once; when the fragment comes back from the back
     * stack the existing root is returned, so typed values and picker state survive.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (root == null) {
            root = (ViewGroup) inflater.inflate(
                    R.layout.fragment_patient_name_and_address, container, false);
            initInstances();
        }
        return root;
    }

    /**
     * Binds the views, configures the toolbar and loads the data. Order matters: the marital
     * status and race listeners are registered before showProfile, so the checks it makes also set
     * rbMaritalStatus and rbRace.
     */
    private void initInstances() {
        helper = new Helper(getActivity());

        // Find view by id


        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        ((PatientHomeActivity) getActivity()).setSupportActionBar(toolbar);
        // Coming from registration, the home/up button is hidden so the user cannot leave the flow
        // that way; otherwise it is shown and pops back. The drawer indicator is turned off in
        // both cases.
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
        ((PatientHomeActivity) getActivity()).getSupportActionBar().setTitle("Profile Info");

        svMain = (ScrollView) root.findViewById(R.id.sv_main);
        tvEmptyView = (TextView) root.findViewById(R.id.tv_empty_view);
        etFirstName = (EditText) root.findViewById(R.id.et_first_name);
        etLastName = (EditText) root.findViewById(R.id.et_last_name);
        etDateOfBirth = (EditText) root.findViewById(R.id.et_date_of_birth);
        etPreferredLanguage = (EditText) root.findViewById(R.id.et_preferred_language);
        etAddress1 = (EditText) root.findViewById(R.id.et_address_1);
        etAddress2 = (EditText) root.findViewById(R.id.et_address_2);
        etState = (EditText) root.findViewById(R.id.et_state);
        etCity = (EditText) root.findViewById(R.id.et_city);
        etZipCode = (EditText) root.findViewById(R.id.et_zip_code);
        etOccupation = (EditText) root.findViewById(R.id.et_occupation);

        tilFirstName = (TextInputLayout) root.findViewById(R.id.til_first_name);
        tilLastName = (TextInputLayout) root.findViewById(R.id.til_last_name);
        tilDateOfBirth = (TextInputLayout) root.findViewById(R.id.til_date_of_birth);
        tilPreferredLanguage = (TextInputLayout) root.findViewById(R.id.til_preferred_language);
        tilAddress1 = (TextInputLayout) root.findViewById(R.id.til_address_1);
        tilAddress2 = (TextInputLayout) root.findViewById(R.id.til_address_2);
        tilState = (TextInputLayout) root.findViewById(R.id.til_state);
        tilCity = (TextInputLayout) root.findViewById(R.id.til_city);
        tilPostalCode = (TextInputLayout) root.findViewById(R.id.til_postal_code);
        tilOccupation = (TextInputLayout) root.findViewById(R.id.til_occupation);

        rgGender = (RadioGroup) root.findViewById(R.id.rg_gender);
        rbMale = (RadioButton) root.findViewById(R.id.rb_male);
        rbFemale = (RadioButton) root.findViewById(R.id.rb_female);
        rbSingle = (RadioButton) root.findViewById(R.id.rb_single);
        rbMarried = (RadioButton) root.findViewById(R.id.rb_married);
        rbWidowed = (RadioButton) root.findViewById(R.id.rb_widowed);
        rbDivorced = (RadioButton) root.findViewById(R.id.rb_divorced);

        registerMaritalStatusRb(rbSingle, rbMarried, rbWidowed, rbDivorced);

        rbAfricanAmerican = (RadioButton) root.findViewById(R.id.rb_african_american);
        rbAmericanIndianOr = (RadioButton) root.findViewById(R.id.rb_american_indian_or);
        rbAsian = (RadioButton) root.findViewById(R.id.rb_asian);
        rbHispanic = (RadioButton) root.findViewById(R.id.rb_hispanic);
        rbMixedRace = (RadioButton) root.findViewById(R.id.rb_mixed_race);
        rbWhite = (RadioButton) root.findViewById(R.id.rb_white);
        rbOther = (RadioButton) root.findViewById(R.id.rb_other);
        rbRefuseToReport = (RadioButton) root.findViewById(R.id.rb_refuse_to_report);

        registerRaceRb(rbAfricanAmerican, rbAmericanIndianOr, rbAsian, rbHispanic, rbMixedRace,
                rbWhite, rbOther, rbRefuseToReport);


        btnSave = (Button) root.findViewById(R.id.btn_save);
        btnCancel = (Button) root.findViewById(R.id.btn_cancel);
        // Fetched here so a successful save can mark the basic profile as complete.
        paymentStatusManager=PaymentStatusManager.getInstance(getActivity());
        // Builds the local state list, queues the asynchronous language request, then fills the
        // form from the stored patient.
        populateStateList();

       populateLanguages();
        showProfile();


    }

    /**
     * Listeners are attached here rather than in initInstances. Because rgGender gets its listener
     * only after showProfile has run, setting the saved gender there does not go through
     * onCheckedChanged, so showProfile writes KEY_GENDER itself.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        etDateOfBirth.setOnTouchListener(this);
        etState.setOnTouchListener(this);
        etPreferredLanguage.setOnTouchListener(this);
        rgGender.setOnCheckedChangeListener(this);
        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_patient_name_and_address, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * During registration the save item is relabelled "next" and the skip item is shown; outside
     * registration the menu keeps its inflated state.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (strFrom != null && strFrom.equals("registration")) {
            MenuItem miSave = menu.findItem(R.id.item_save);
            MenuItem miSkip = menu.findItem(R.id.item_skip);
            miSave.setTitle(R.string.next);
            miSkip.setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Home hides the keyboard and pops the back stack. Skip goes to the email and password screen,
     * still marked as registration, without saving. Save runs the same path as the save button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                helper.hideKeyboard();
                getActivity().getSupportFragmentManager().popBackStack();
                return true;
            case R.id.item_skip:
                Bundle bundle = new Bundle();
                bundle.putString("from", "registration");
                interactionListener.launchPatientEmailAndPwdFragment(bundle, false);
                break;
            case R.id.item_save:
                updateProfile();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //TouchListener
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            case R.id.et_date_of_birth:
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (motionEvent.getRawX() >= (etDateOfBirth.getRight()
                            - etDateOfBirth.getCompoundDrawables()[2].getBounds().width())) {
                        showDatePickerDialog();
                        return true;
                    }
                }
                break;

            case R.id.et_preferred_language:
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (motionEvent.getRawX() >= (etPreferredLanguage.getRight()
                            - etPreferredLanguage.getCompoundDrawables()[2].getBounds().width())) {
                        // The catalog arrives asynchronously, so before the response arrives, or
                        // after a failed request, the list is empty and a toast is shown instead
                        // of an empty dialog.
                        if (languages != null && languages.size() > 0)
                            showLanguageListDialog();
                        else
                            helper.showToast(getString(R.string.something_went_wrong));
                        return true;
                    }
                }
                break;

            case R.id.et_state:
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (motionEvent.getRawX() >= (etState.getRight()
                            - etState.getCompoundDrawables()[2].getBounds().width())) {
                        showStateListDialog(listState);
                        return true;
                    }
                }
                break;
        }

        return false;
    }

    /**
     * Keeps KEY_GENDER in step with the group. The old value is removed first, so if the checked
     * id is neither male nor female (for example, -1 when the group is cleared) no gender remains
     * and updateProfile will ask for one.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (profileData.has(KEY_GENDER))
            profileData.remove(KEY_GENDER);
        switch (checkedId) {
            case R.id.rb_male:
                profileData.addProperty(KEY_GENDER, "Male");
                break;

            case R.id.rb_female:
                profileData.addProperty(KEY_GENDER, "Female");
                break;
        }
    }

    /**
     * The save button runs the same validation and upload as the save menu item.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save:
                updateProfile();
                break;
        }
    }

    /**
     * Fills the form only when a user is logged in, the user type is "Patient" and a patient
     * object is stored; in every other case the scroll view is hidden and the empty view is shown.
     * Null fields leave their inputs unchanged.
     */
    private void showProfile() {
        // Show Profile
        if (LoginManager.getInstance(getActivity()).isUserLoggedIn()
                && LoginManager.getInstance(getActivity()).getLoginDetails().getUserType().equals("Patient")) {
            curPatient = LoginManager.getInstance(getActivity()).getLoginDetails().getPatient();
            if (curPatient != null) {
                svMain.setVisibility(View.VISIBLE);
                tvEmptyView.setVisibility(View.GONE);

                String strFirstName = curPatient.getFirstName();
                String strLastName = curPatient.getLastName();
                String strDateOfBirth = curPatient.getDateOfBirth();
                String strGender = curPatient.getSex();
                String strAddress1 = curPatient.getAddress1();
                String strAddress2 = curPatient.getAddress2();
                String strState = curPatient.getState();
                String strCity = curPatient.getCity();
                String strZipCode = curPatient.getZipCode();
                String strOccupation = curPatient.getOccupation();
                String strMaritalStatus = curPatient.getMaritalStatus();
                String strRace = curPatient.getRace();
                old_languages = curPatient.getLanguages();

                if (strFirstName != null) {
                    etFirstName.setText(strFirstName);
                }
                if (strLastName != null) {
                    etLastName.setText(strLastName);
                }
                if (strDateOfBirth != null) {
                    etDateOfBirth.setText(strDateOfBirth);
                }
                // Joins the saved language names with ", " (for example, English and Spanish
                // become "English, Spanish"). The language dialog and updateProfile both read the
                // field in this format.
                if (old_languages != null && old_languages.size() > 0) {
                    String strLanguages="";
                    for(int i=0;i<old_languages.size();i++){
                        if(i==0)
                            strLanguages=old_languages.get(i).getLanguageName();
                        else
                            strLanguages=strLanguages+", "+old_languages.get(i).getLanguageName();
                    }

                    etPreferredLanguage.setText(strLanguages);
                }
                // Gender is written into profileData here as well as checked on screen, because
                // the group listener is not attached yet when this runs.
                if (strGender != null && strGender.equals("Male")) {
                    profileData.addProperty(KEY_GENDER, "Male");
                    rbMale.setChecked(true);
                } else if (strGender != null && strGender.equals("Female")) {
                    profileData.addProperty(KEY_GENDER, "Female");
                    rbFemale.setChecked(true);
                }
                if (strAddress1 != null) {
                    etAddress1.setText(strAddress1);
                }
                if (strAddress2 != null) {
                    etAddress2.setText(strAddress2);
                }
                if (strState != null) {
                    etState.setText(strState);
                }
                if (strCity != null) {
                    etCity.setText(strCity);
                }
                if (strZipCode != null) {
                    etZipCode.setText(strZipCode);
                }
                if (strOccupation != null) {
                    etOccupation.setText(strOccupation);
                }

                // Marital status and race are matched against the visible button labels. A stored
                // value that matches no label leaves every button in that set unchecked, so an
                // empty string is sent on save.
                if (strMaritalStatus != null) {
                    if (strMaritalStatus.equals(rbSingle.getText().toString())) {
                        rbSingle.setChecked(true);
                    } else if (strMaritalStatus.equals(rbMarried.getText().toString())) {
                        rbMarried.setChecked(true);
                    } else if (strMaritalStatus.equals(rbWidowed.getText().toString())) {
                        rbWidowed.setChecked(true);
                    } else if (strMaritalStatus.equals(rbDivorced.getText().toString())) {
                        rbDivorced.setChecked(true);
                    }
                }

                if (strRace != null) {
                    if (strRace.equals(rbAfricanAmerican.getText().toString())) {
                        rbAfricanAmerican.setChecked(true);
                    } else if (strRace.equals(rbAmericanIndianOr.getText().toString())) {
                        rbAmericanIndianOr.setChecked(true);
                    } else if (strRace.equals(rbAsian.getText().toString())) {
                        rbAsian.setChecked(true);
                    } else if (strRace.equals(rbHispanic.getText().toString())) {
                        rbHispanic.setChecked(true);
                    } else if (strRace.equals(rbMixedRace.getText().toString())) {
                        rbMixedRace.setChecked(true);
                    } else if (strRace.equals(rbWhite.getText().toString())) {
                        rbWhite.setChecked(true);
                    } else if (strRace.equals(rbOther.getText().toString())) {
                        rbOther.setChecked(true);
                    } else if (strRace.equals(rbRefuseToReport.getText().toString())) {
                        rbRefuseToReport.setChecked(true);
                    }
                }
            } else {
                svMain.setVisibility(View.GONE);
                tvEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            svMain.setVisibility(View.GONE);
            tvEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes the four marital status buttons mutually exclusive in code: when one is checked, the
     * others are set unchecked and the checked button is remembered in rbMaritalStatus. The
     * unchecking calls fire the listener again with isChecked false, which is ignored, so there is
     * no loop.
     */
    public void registerMaritalStatusRb(RadioButton rbSingle, RadioButton rbMarried, RadioButton rbWidowed, RadioButton rbDivorced) {
        CompoundButton.OnCheckedChangeListener maritalListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rbSingle.setChecked(rbSingle == buttonView);
                    rbMarried.setChecked(rbMarried == buttonView);
                    rbWidowed.setChecked(rbWidowed == buttonView);
                    rbDivorced.setChecked(rbDivorced == buttonView);
                    rbMaritalStatus = (RadioButton) buttonView;
                }
            }
        };

        rbSingle.setOnCheckedChangeListener(maritalListener);
        rbMarried.setOnCheckedChangeListener(maritalListener);
        rbWidowed.setOnCheckedChangeListener(maritalListener);
        rbDivorced.setOnCheckedChangeListener(maritalListener);
    }

    /**
     * Same exclusivity rule for the eight race buttons. The last checked button is kept in rbRace,
     * and its label becomes the "Race" value on save.
     */
    public void registerRaceRb(RadioButton rbAfricanAmerican,
                               RadioButton rbAmericanIndianOr, RadioButton rbAsian, RadioButton rbHispanic,
                               RadioButton rbMixedRace, RadioButton rbWhite, RadioButton rbOther, RadioButton rbRefuseToReport) {
        CompoundButton.OnCheckedChangeListener raceListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rbAfricanAmerican.setChecked(rbAfricanAmerican == buttonView);
                    rbAmericanIndianOr.setChecked(rbAmericanIndianOr == buttonView);
                    rbAsian.setChecked(rbAsian == buttonView);
                    rbHispanic.setChecked(rbHispanic == buttonView);
                    rbMixedRace.setChecked(rbMixedRace == buttonView);
                    rbWhite.setChecked(rbWhite == buttonView);
                    rbOther.setChecked(rbOther == buttonView);
                    rbRefuseToReport.setChecked(rbRefuseToReport == buttonView);
                    rbRace = (RadioButton) buttonView;
                }
            }
        };

        rbAfricanAmerican.setOnCheckedChangeListener(raceListener);
        rbAmericanIndianOr.setOnCheckedChangeListener(raceListener);
        rbAsian.setOnCheckedChangeListener(raceListener);
        rbHispanic.setOnCheckedChangeListener(raceListener);
        rbMixedRace.setOnCheckedChangeListener(raceListener);
        rbWhite.setOnCheckedChangeListener(raceListener);
        rbOther.setOnCheckedChangeListener(raceListener);
        rbRefuseToReport.setOnCheckedChangeListener(raceListener);
    }

    /**
     * Opens a date picker set to today and writes the chosen date as month/day/year without zero
     * padding. Because the month is zero-based, picking 5 March 1990 gives monthOfYear 2 and the
     * text "3/5/1990".
     */
    private void showDatePickerDialog() {
        getCurrentDate();
        DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String strSelectDate = (monthOfYear + 1) + "/" + dayOfMonth + "/" + year;
                etDateOfBirth.setText(strSelectDate);
            }
        }, mYear, mMonth, mDay);
        dpd.show();
    }

    private void getCurrentDate() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Shows the catalog as a list dialog. The field's current comma-joined text and the list view
     * are passed to the adapter. Cancel or a tap outside the dialog closes it and leaves the field
     * unchanged.
     */
    private void showLanguageListDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_language_list);
        dialog.setTitle(getString(R.string.language_list));
        dialog.setCanceledOnTouchOutside(true);
        final ListView lvLanguages = (ListView) dialog.findViewById(R.id.lv_languages);
        Button btnDone = (Button) dialog.findViewById(R.id.btn_done);
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);

        String strLanguages = etPreferredLanguage.getText().toString().trim();
        LanguageListAdapter adapter = new LanguageListAdapter(getActivity(), languages, strLanguages, lvLanguages);
        lvLanguages.setAdapter(adapter);

        // Rebuilds the field from the checked rows, mapping each checked position back into
        // languages by index and joining the names with ", ". Checking rows 0 and 2 gives "name0,
        // name2". With nothing checked the field becomes empty, which updateProfile then rejects.
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strLanguages = "";
                int len = lvLanguages.getCount();
                SparseBooleanArray checked = lvLanguages.getCheckedItemPositions();
                for (int i = 0; i < len; i++) {
                    if (checked.get(i)) {
                        Language language = languages.get(i);
                        if (strLanguages.isEmpty())
                            strLanguages = language.getLanguageName();
                        else
                            strLanguages += ", " + language.getLanguageName();
                    }
                }
                etPreferredLanguage.setText(strLanguages);
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Pairs the state name and state code resources by index and gives each state the id index +
     * 1, so the first entry gets id 1. The list is filled once, when the view is first created.
     */
    private void populateStateList() {
        String[] stateNameArr = getResources().getStringArray(R.array.arr_state_name_list);
        String[] stateCodeArr = getResources().getStringArray(R.array.arr_state_codes_list);
        for (int i = 0; i < stateNameArr.length; i++) {
            State state = new State(i + 1, stateNameArr[i], stateCodeArr[i]);
            listState.add(state);
        }
    }

    /**
     * Picking a row writes the state name into the field and records its id both in intStateId and
     * in the adapter's static intSelectedStateId. The update request sends only the name.
     */
    private void showStateListDialog(final ArrayList<State> listState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_state_list);
        dialog.setTitle("State list");
        dialog.setCanceledOnTouchOutside(true);

        ListView lvState = (ListView) dialog.findViewById(R.id.lvState);

        StateListAdapter adapter = new StateListAdapter(getActivity(), listState);
        lvState.setAdapter(adapter);

        lvState.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                State objState = listState.get(pos);
                etState.setText(objState.getStateName());
                StateListAdapter.intSelectedStateId = intStateId = objState.getStateId();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Asynchronously replaces the language catalog with the "Languages" array parsed from the
     * response. A missing or null array, or an unsuccessful response, leaves the current list and
     * shows a generic snackbar.
     */
    private void populateLanguages() {
        try {
            helper.hideKeyboard();
            Call<JsonObject> call = RestClient.getPatientBaseApiServiceInstance().getLanguages();
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response != null && response.isSuccessful() && response.body() != null
                            && response.body().has("Languages")
                            && !response.body().get("Languages").isJsonNull()) {
                        languages = new Gson().fromJson(response.body().get("Languages").toString(),
                                new TypeToken<List<Language>>() {
                                }.getType());
                    } else {
                        Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (getActivity() != null) {
                        Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception e) {
            helper.dismissLoadingDialog();
            Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
        }
    }

    private void updateProfile() {
        try {
            helper.hideKeyboard();
            helper.showLoadingDialog("", getString(R.string.please_wait));

            final String strFirstName = etFirstName.getText().toString().trim();
            final String strLastName = etLastName.getText().toString().trim();
            final String strDateOfBirth = etDateOfBirth.getText().toString().trim();
            final String strLanguages = etPreferredLanguage.getText().toString().trim();
            final String strAddress1 = etAddress1.getText().toString().trim();
            final String strAddress2 = etAddress2.getText().toString().trim();
            final String strState = etState.getText().toString().trim();
            final String strCity = etCity.getText().toString().trim();
            final String strPostalCode = etZipCode.getText().toString().trim();
            final String strOccupation = etOccupation.getText().toString().trim();

            if (strFirstName.isEmpty()) {
                tilFirstName.setError(getString(R.string.enter_first_name));
                helper.dismissLoadingDialog();
            } else {
                // Each field that passes clears its earlier error, so error messages from a
                // previous attempt disappear as the user fixes the fields in order.
                tilFirstName.setErrorEnabled(false);
                if (strLastName.isEmpty()) {
                    tilLastName.setError(getString(R.string.enter_last_name));
                    helper.dismissLoadingDialog();
                } else {
                    tilLastName.setErrorEnabled(false);
                    if (strDateOfBirth.isEmpty()) {
                        tilDateOfBirth.setError(getString(R.string.enter_dob));
                        helper.dismissLoadingDialog();
                    } else {
                        tilDateOfBirth.setErrorEnabled(false);
                        if (strLanguages.isEmpty()) {
                            tilPreferredLanguage.setError(getString(R.string.select_preferred_language));
                            helper.dismissLoadingDialog();
                        } else {
                            tilPreferredLanguage.setErrorEnabled(false);
                            if (!profileData.has(KEY_GENDER)) {
                                helper.dismissLoadingDialog();
                                Snackbar.make(root, R.string.select_gender, Snackbar.LENGTH_LONG).show();
                            } else if (strAddress1.isEmpty()) {
                                tilAddress1.setError(getString(R.string.enter_address_line1));
                                helper.dismissLoadingDialog();
                            } else {
                                tilAddress1.setErrorEnabled(false);
                                if (strState.isEmpty()) {
                                    tilState.setError(getString(R.string.enter_state));
                                    helper.dismissLoadingDialog();
                                } else {
                                    tilState.setErrorEnabled(false);
                                    if (strCity.isEmpty()) {
                                        tilCity.setError(getString(R.string.enter_city));
                                        helper.dismissLoadingDialog();
                                    } else {
                                        tilCity.setErrorEnabled(false);
                                        if (strPostalCode.isEmpty()) {
                                            tilPostalCode.setError(getString(R.string.enter_postal_code));
                                            helper.dismissLoadingDialog();
                                        } else {
                                            tilPostalCode.setErrorEnabled(false);
                                            // The connectivity check is skipped when the fragment
                                            // has no activity; in that case the request is built
                                            // and sent anyway.
                                            if (getActivity() != null && !ConnectionDetector.isConnectedToNet(getActivity())) {
                                                helper.dismissLoadingDialog();
                                                Snackbar.make(root, getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG).show();
                                            } else {
                                                // The country is always sent as "USA". Marital
                                                // status and race are sent as the checked button's
                                                // label, or as an empty string when none is checked.
                                                profileData.addProperty("DeviceAccessToken", Configurations.getInstance(getActivity()).getDeviceId());
                                                profileData.addProperty("PatientID", curPatient.getPatientID());
                                                profileData.addProperty("FirstName", strFirstName);
                                                profileData.addProperty("LastName", strLastName);
                                                profileData.addProperty("DateOfBirth", strDateOfBirth);
                                                profileData.addProperty("Address1", strAddress1);
                                                profileData.addProperty("Address2", strAddress2);
                                                profileData.addProperty("City", strCity);
                                                profileData.addProperty("Country", "USA");
                                                profileData.addProperty("State", strState);
                                                profileData.addProperty("ZipCode", strPostalCode);
                                                profileData.addProperty("isBaseInfoSkip", false);
                                                profileData.addProperty("Profession", strOccupation);
                                                profileData.addProperty("Matiralstatus", rbMaritalStatus != null ? rbMaritalStatus.getText().toString() : "");
                                                profileData.addProperty("Race", rbRace != null ? rbRace.getText().toString() : "");

                                               // Builds the language list in two passes. First,
                                               // every selected name that matches a catalog entry
                                               // is added with the catalog's ids and isRemove
                                               // value. Then every originally saved language that
                                               // is no longer selected is added with isRemove true.
                                               // For example, going from "English, Spanish" to
                                               // "English, French" sends English and French from
                                               // the catalog and Spanish marked for removal. A
                                               // selected name with no catalog match is dropped.
                                               JsonArray jaLanguage=new JsonArray();
                                                if (strLanguages != null && ! strLanguages.isEmpty()) {
                                                    String arr_l[]=strLanguages.split(",");
                                                    if (arr_l != null && arr_l.length > 0) {
                                                        for (int i = 0; i < arr_l.length; i++) {
                                                            for(int j=0;j<languages.size();j++){
                                                                if(arr_l[i].trim().equals(languages.get(j).getLanguageName())){
                                                                    JsonObject joLanguage = new JsonObject();
                                                                    Log.d("arrlanguage[i].trim()=",arr_l[i].trim());
                                                                    joLanguage.addProperty("LanguageName",languages.get(j).getLanguageName());
                                                                    joLanguage.addProperty("LanguageID",languages.get(j).getLanguageID());
                                                                    joLanguage.addProperty("AssLangID",languages.get(j).getAssLangID());
                                                                    joLanguage.addProperty("isRemove",languages.get(j).isRemove());
                                                                    jaLanguage.add(joLanguage);
                                                                    Log.d("joLanguage=",joLanguage.toString());
                                                                }
                                                            }
                                                        }
                                                    }
                                                    for(int i=0;old_languages != null && i<old_languages.size();i++){
                                                        boolean isKept = false;
                                                        for(int j=0;j<arr_l.length;j++){
                                                            // ORs the comparisons together, so one match among
                                                            // the selected names is enough to count an old
                                                            // language as kept.
                                                            isKept |= arr_l[j].trim().equals(old_languages.get(i).getLanguageName());
                                                        }
                                                        if (!isKept) {
                                                                Log.d(TAG, old_languages.get(i).getLanguageName().toString());
                                                                JsonObject joLanguage = new JsonObject();
                                                                joLanguage.addProperty("LanguageName",old_languages.get(i).getLanguageName());
                                                                joLanguage.addProperty("LanguageID", old_languages.get(i).getLanguageID());
                                                                joLanguage.addProperty("AssLangID", old_languages.get(i).getAssLangID());
                                                                joLanguage.addProperty("isRemove", true);
                                                                Log.d("joLanguage=", joLanguage.toString());
                                                                jaLanguage.add(joLanguage);
                                                                Log.d("jaLanguage=",jaLanguage.toString());
                                                        }
                                                    }
                                                }
                                                profileData.add("Languages", jaLanguage);

                                                Call<ProfileResponse> call = RestClient.getLoginApiServiceInstance().updateProfile(profileData);
                                                call.enqueue(new Callback<ProfileResponse>() {
                                                    @Override
                                                    public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                                                        // A response that arrives after the fragment has
                                                        // lost its activity is ignored, because the code
                                                        // below needs the activity for dialogs and managers.
                                                        if (getActivity() == null) return;
                                                        helper.dismissLoadingDialog();
                                                        if (response != null && response.isSuccessful()) {
                                                            ProfileResponse profileResponse = response.body();
                                                            if (profileResponse != null && profileResponse.isSuccess()) {
                                                                curPatient.setAddress1(strAddress1);
                                                                curPatient.setAddress2(strAddress2);
                                                                curPatient.setDeviceAccessToken(Configurations.getInstance(getActivity()).getDeviceId());
                                                                curPatient.setCity(strCity);
                                                                curPatient.setCountry("USA");
                                                                curPatient.setDateOfBirth(strDateOfBirth);
                                                                curPatient.setFirstName(strFirstName);
                                                                curPatient.setLastName(strLastName);
                                                                // The gender key is certain to exist here, because
                                                                // validation refused to send without it.
                                                                curPatient.setSex(profileData.get(KEY_GENDER).getAsString());
                                                                curPatient.setState(strState);
                                                                curPatient.setZipCode(strPostalCode);
                                                                curPatient.setOccupation(strOccupation);
                                                                curPatient.setMaritalStatus(profileData.get("Matiralstatus").getAsString());
                                                                curPatient.setRace(profileData.get("Race").getAsString());
                                                                // Rebuilds the patient's language list from the
                                                                // request entries that are not marked for removal,
                                                                // so languages the user removed drop out. A null
                                                                // AssLangID was stored as JSON null by addProperty,
                                                                // so it is checked before calling getAsString.
                                                                List<Language> languages = new ArrayList<>();
                                                                for(int i=0;i<jaLanguage.size();i++){
                                                                    if(!jaLanguage.get(i).getAsJsonObject().get("isRemove").getAsBoolean()){
                                                                    Language language=new Language();
                                                                    language.setLanguageName(jaLanguage.get(i).getAsJsonObject().get("LanguageName").getAsString());
                                                                    language.setLanguageID(jaLanguage.get(i).getAsJsonObject().get("LanguageID").getAsString());
                                                                        if(jaLanguage.get(i).getAsJsonObject().get("AssLangID").isJsonNull()){
                                                                            language.setAssLangID(null);
                                                                        }else{
                                                                            language.setAssLangID(jaLanguage.get(i).getAsJsonObject().get("AssLangID").getAsString());
                                                                        }
                                                                    language.setRemove(jaLanguage.get(i).getAsJsonObject().get("isRemove").getAsBoolean());
                                                                    languages.add(language); }
                                                                }

                                                                curPatient.setLanguages(languages);

                                                                // Marks the basic profile step as done and notifies
                                                                // listeners, but only if payment status has already
                                                                // been loaded.
                                                                if (paymentStatusManager != null && paymentStatusManager.getPaymentStatus() != null) {
                                                                    paymentStatusManager.getPaymentStatus().setBasicProfileStatus("true");
                                                                    paymentStatusManager.paymentStatusChanged();
                                                                }

                                                                // Persists the updated patient in the saved login
                                                                // details, so showProfile shows the new values next
                                                                // time.
                                                                LoginDetails loginDetails = LoginManager.getInstance(getActivity()).getLoginDetails();
                                                                loginDetails.setPatient(curPatient);
                                                                LoginManager.getInstance(getActivity()).saveLoginDetails(loginDetails);

                                                                // During registration a toast is shown and the flow
                                                                // moves on to the email and password screen.
                                                                // Otherwise the server message is shown in a dialog
                                                                // whose OK button pops back to the previous screen.
                                                                if (strFrom != null && strFrom.equals("registration")) {
                                                                    helper.showToast(profileResponse.getMessage());
                                                                    Bundle bundle = new Bundle();
                                                                    bundle.putString("from", "registration");
                                                                    interactionListener.launchPatientEmailAndPwdFragment(bundle, false);
                                                                } else {
                                                                    new AlertDialog.Builder(getActivity())
                                                                            .setTitle(getString(R.string.message))
                                                                            .setMessage(profileResponse.getMessage())
                                                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                                public void onClick(DialogInterface dialog, int id) {
                                                                                    dialog.dismiss();
                                                                                    getActivity().getSupportFragmentManager().popBackStack();
                                                                                }
                                                                            })

                                                                            .create().show();
                                                                }
                                                            } else if (profileResponse != null) {
                                                                // A successful HTTP response whose body reports
                                                                // failure shows the server's message. A null body
                                                                // shows nothing beyond closing the loading dialog.
                                                                helper.showAlertDialog(getString(R.string.message), profileResponse.getMessage());
                                                            }
                                                        } else {
                                                            Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(Call<ProfileResponse> call, Throwable t) {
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
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception thrown while reading, validating or building the request is logged and
            // reported with the generic message, and the loading dialog is closed.
            Log.d(TAG, String.valueOf(e.getMessage()));
            helper.dismissLoadingDialog();
            Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
        }
    }
}
