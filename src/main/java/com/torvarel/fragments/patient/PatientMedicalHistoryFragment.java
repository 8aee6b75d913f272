/*
 * Shows a yes/no questionnaire of past medical conditions for the logged-in patient and sends the
 * answers to the server. The fragment reads the cached health history from a shared
 * HealthHistoryManager. When nothing is cached, it asks the manager to refresh and waits for its
 * listener, then fills the radio groups from the stored MedicalHistory. Each radio change writes
 * straight into that same MedicalHistory object through onCheckedChanged, so the object, not the
 * views, holds the answers that saveMedicalHistory posts. A "from" argument equal to
 * "registration" changes the toolbar, the menu and what follows a successful save. Views must be
 * bound in onCreateView before onActivityCreated attaches the radio listeners.
 */
package com.torvarel.fragments.patient;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.torvarel.model.HealthHistory;
import com.torvarel.model.MedicalHistory;
import com.torvarel.model.Patient;
import com.torvarel.utils.ConnectionDetector;
import com.torvarel.utils.Helper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PatientMedicalHistoryFragment extends PatientBaseFragment implements RadioGroup.OnCheckedChangeListener {
    /**
     * Used as the log tag when saveMedicalHistory catches an exception.
     */
    public static String TAG = PatientMedicalHistoryFragment.class.getSimpleName();
    /**
     * No arguments are set here, so a fragment made this way has strFrom null and runs in the
     * non-registration mode: up arrow shown, plain save item, back stack popped after a successful
     * save.
     */
    public static PatientMedicalHistoryFragment newInstance() {
        PatientMedicalHistoryFragment fragment = new PatientMedicalHistoryFragment();
        return fragment;
    }
    /**
     * Value of the "from" argument. Only the exact string "registration" changes behaviour; null
     * or any other value means normal mode.
     */
    private String strFrom;
    private Helper helper;

    private Toolbar toolbar;
    private ScrollView svMain;
    private ProgressBar pbMain;
    private TextView tvEmptyView;
    private HealthHistoryManager healthHistoryManager;
    /**
     * Last value read from the manager. Null means no health history has arrived yet, and
     * showHealthHistory then shows the empty view.
     */
    private HealthHistory healthHistory;
    /**
     * The object that onCheckedChanged mutates and saveMedicalHistory posts. It stays null until
     * showHealthHistory runs with a non-null health history, and while it is null radio changes
     * are dropped and saving reports an error.
     */
    private MedicalHistory medicalHistory;
    /**
     * Each group holds one Yes and one No button. Its id must match a case in onCheckedChanged and
     * it must get a listener in onActivityCreated, or its answers never reach medicalHistory.
     */
    private RadioGroup rgAsthma, rgBackDisorder,rgHeartDisease,rgHighBloodPressure,rgChestPain,rgGlaucoma,rgThyroidDisease,rgEpilepsy,rgUlcers,rgColitis,rgHivAids,rgHepatitis,rgKidneyStones,rgVeneralDisease,rgArthritis,rgDepression,rgDiabetes,rgStroke,rgBloodDiseaseAnemia,rgGallBladderDisease,rgRecentTickBites,rgCancerLocation,rgLungDisease,rgOther;

    private RadioButton rbCancerLocationNo, rbAsthmaYes, rbAsthmaNo, rbBackDisorderYes, rbBackDisorderNo,rbHeartDiseaseYes,rbHeartDiseaseNo,rbHighBloodPressureYes,rbHighBloodPressureNo,rbChestPainYes,rbChestPainNo,rbGlaucomaYes,rbGlaucomaNo,rbThyroidDiseaseYes,rbThyroidDiseaseNo,rbEpilepsyYes,rbEpilepsyNo,rbUlcersYes,rbUlcersNo,rbColitisYes,rbColitisNo,rbHivAidsYes,rbHivAidsNo,rbHepatitisYes,rbHepatitisNo,rbKidneyStonesYes,rbKidneyStonesNo,rbVeneralDiseaseYes,rbVeneralDiseaseNo,rbArthritisYes,rbArthritisNo,rbDepressionYes,rbDepressionNo,rbDiabetesYes,rbDiabetesNo,rbStrokeYes,rbStrokeNo,rbBloodDiseaseAnemiaYes,rbBloodDiseaseAnemiaNo,rbGallBladderDiseaseYes,rbGallBladderDiseaseNo,rbRecentTickBitesYes,rbRecentTickBitesNo,rbCancerLocationYes,rbLungDiseaseYes,rbLungDiseaseNo,rbOtherYes,rbOtherNo;

    /**
     * Free-text fields read only when the matching Yes button is checked at save time; the layouts
     * beside them show the validation errors.
     */
    private EditText etCancerLocation,etOther;
    private TextInputLayout tilCancerLocation,tilOther;

    @Override
    public FragmentId getFragmentId() {
        return FragmentId.PATIENT_MEDICAL_HISTORY_FRAGMENT;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate so the mode is known before onCreateView, onPrepareOptionsMenu and the
        // save callback consult it.
        if (getArguments() != null) {
            strFrom = getArguments().getString("from");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view tree is inflated and bound only once. A later onCreateView on the same instance
        // returns the existing root with its checked buttons and typed text intact, and
        // initInstances does not run again.
        if (root == null) {
            root = (ViewGroup) inflater.inflate(R.layout.fragment_patient_medical_history, container, false);
            initInstances();
        }
        return root;
    }

    private void initInstances() {
        helper = new Helper(getActivity());

        // The fragment's own toolbar becomes the activity's action bar, so the title and home
        // flags set below apply to it.
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        ((PatientHomeActivity) getActivity()).setSupportActionBar(toolbar);
        // In registration mode the home/up affordance is hidden, so the toolbar offers no way
        // back. Otherwise the up arrow is shown and its clicks arrive as android.R.id.home in
        // onOptionsItemSelected. The drawer indicator is turned off in both branches.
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
        ((PatientHomeActivity) getActivity()).getSupportActionBar().setTitle("Medical History");


        svMain = (ScrollView) root.findViewById(R.id.sv_main);

        pbMain = (ProgressBar) root.findViewById(R.id.pb_main);
        tvEmptyView = (TextView) root.findViewById(R.id.tv_empty_view);

        // Group lookups by layout id. A missing id would leave the field null and make
        // onActivityCreated fail when it attaches the listener.
        rgHeartDisease = (RadioGroup) root.findViewById(R.id.rg_heart_disease);
        rgHighBloodPressure = (RadioGroup) root.findViewById(R.id.rg_high_blood_pressure);
        rgChestPain = (RadioGroup) root.findViewById(R.id.rg_chest_pain);
        rgGlaucoma = (RadioGroup) root.findViewById(R.id.rg_glaucoma);
        rgThyroidDisease = (RadioGroup) root.findViewById(R.id.rg_thyroid_disease);
        rgAsthma = (RadioGroup) root.findViewById(R.id.rg_asthma);
        rgEpilepsy = (RadioGroup) root.findViewById(R.id.rg_epilepsy);
        rgUlcers = (RadioGroup) root.findViewById(R.id.rg_ulcers);
        rgColitis = (RadioGroup) root.findViewById(R.id.rg_colitis);
        rgHivAids = (RadioGroup) root.findViewById(R.id.rg_hiv_aids);
        rgHepatitis = (RadioGroup) root.findViewById(R.id.rg_hepatitis);
        rgKidneyStones = (RadioGroup) root.findViewById(R.id.rg_kidney_stones);
        rgVeneralDisease = (RadioGroup) root.findViewById(R.id.rg_veneral_disease);
        rgArthritis = (RadioGroup) root.findViewById(R.id.rg_arthritis);
        rgDepression = (RadioGroup) root.findViewById(R.id.rg_depression);
        rgDiabetes = (RadioGroup) root.findViewById(R.id.rg_diabetes);
        rgStroke = (RadioGroup) root.findViewById(R.id.rg_stroke);
        rgBloodDiseaseAnemia = (RadioGroup) root.findViewById(R.id.rg_blood_disease_anemia);
        rgGallBladderDisease = (RadioGroup) root.findViewById(R.id.rg_gallBladder_disease);
        rgRecentTickBites = (RadioGroup) root.findViewById(R.id.rg_recent_tick_bites);
        rgCancerLocation = (RadioGroup) root.findViewById(R.id.rg_cancer_location);
        rgLungDisease = (RadioGroup) root.findViewById(R.id.rg_lung_disease);
        rgOther = (RadioGroup) root.findViewById(R.id.rg_other);

        rgBackDisorder = (RadioGroup) root.findViewById(R.id.rg_back_disorder);

        etCancerLocation = (EditText) root.findViewById(R.id.et_cancer_location);
        etOther = (EditText) root.findViewById(R.id.et_other);

        tilCancerLocation = (TextInputLayout) root.findViewById(R.id.til_cancer_location);
        tilOther = (TextInputLayout) root.findViewById(R.id.til_other);

        // Button lookups. showHealthHistory checks one button of each pair from the stored values,
        // and saveMedicalHistory reads the cancer and other Yes buttons directly.
        rbHeartDiseaseYes = (RadioButton) root.findViewById(R.id.rb_heart_disease_yes);
        rbHeartDiseaseNo = (RadioButton) root.findViewById(R.id.rb_heart_disease_no);
        rbHighBloodPressureYes = (RadioButton) root.findViewById(R.id.rb_high_blood_pressure_yes);
        rbHighBloodPressureNo = (RadioButton) root.findViewById(R.id.rb_high_blood_pressure_no);
        rbChestPainYes = (RadioButton) root.findViewById(R.id.rb_chest_pain_yes);
        rbChestPainNo = (RadioButton) root.findViewById(R.id.rb_chest_pain_no);
        rbGlaucomaYes = (RadioButton) root.findViewById(R.id.rb_glaucoma_yes);
        rbGlaucomaNo = (RadioButton) root.findViewById(R.id.rb_glaucoma_no);
        rbThyroidDiseaseYes = (RadioButton) root.findViewById(R.id.rb_thyroid_disease_yes);
        rbThyroidDiseaseNo = (RadioButton) root.findViewById(R.id.rb_thyroid_disease_no);
        rbAsthmaYes = (RadioButton) root.findViewById(R.id.rb_asthma_yes);
        rbAsthmaNo = (RadioButton) root.findViewById(R.id.rb_asthma_no);
        rbEpilepsyYes = (RadioButton) root.findViewById(R.id.rb_epilepsy_yes);
        rbEpilepsyNo = (RadioButton) root.findViewById(R.id.rb_epilepsy_no);
        rbUlcersYes = (RadioButton) root.findViewById(R.id.rb_ulcers_yes);
        rbUlcersNo = (RadioButton) root.findViewById(R.id.rb_ulcers_no);
        rbColitisYes = (RadioButton) root.findViewById(R.id.rb_colitis_yes);
        rbColitisNo = (RadioButton) root.findViewById(R.id.rb_colitis_no);
        rbHivAidsYes = (RadioButton) root.findViewById(R.id.rb_hiv_aids_yes);
        rbHivAidsNo = (RadioButton) root.findViewById(R.id.rb_hiv_aids_no);
        rbHepatitisYes = (RadioButton) root.findViewById(R.id.rb_hepatitis_yes);
        rbHepatitisNo = (RadioButton) root.findViewById(R.id.rb_hepatitis_no);
        rbKidneyStonesYes = (RadioButton) root.findViewById(R.id.rb_kidney_stones_yes);
        rbKidneyStonesNo = (RadioButton) root.findViewById(R.id.rb_kidney_stones_no);
        rbVeneralDiseaseYes = (RadioButton) root.findViewById(R.id.rb_veneral_disease_yes);
        rbVeneralDiseaseNo = (RadioButton) root.findViewById(R.id.rb_veneral_disease_no);
        rbArthritisYes = (RadioButton) root.findViewById(R.id.rb_arthritis_yes);
        rbArthritisNo = (RadioButton) root.findViewById(R.id.rb_arthritis_no);
        rbDepressionYes = (RadioButton) root.findViewById(R.id.rb_depression_yes);
        rbDepressionNo = (RadioButton) root.findViewById(R.id.rb_depression_no);
        rbDiabetesYes = (RadioButton) root.findViewById(R.id.rb_diabetes_yes);
        rbDiabetesNo = (RadioButton) root.findViewById(R.id.rb_diabetes_no);
        rbStrokeYes = (RadioButton) root.findViewById(R.id.rb_stroke_yes);
        rbStrokeNo = (RadioButton) root.findViewById(R.id.rb_stroke_no);
        rbBloodDiseaseAnemiaYes = (RadioButton) root.findViewById(R.id.rb_blood_disease_anemia_yes);
        rbBloodDiseaseAnemiaNo = (RadioButton) root.findViewById(R.id.rb_blood_disease_anemia_no);
        rbGallBladderDiseaseYes = (RadioButton) root.findViewById(R.id.rb_gallBladder_disease_yes);
        rbGallBladderDiseaseNo = (RadioButton) root.findViewById(R.id.rb_gallBladder_disease_no);
        rbBackDisorderYes = (RadioButton) root.findViewById(R.id.rb_back_disorder_yes);
        rbBackDisorderNo = (RadioButton) root.findViewById(R.id.rb_back_disorder_no);
        rbRecentTickBitesYes = (RadioButton) root.findViewById(R.id.rb_recent_tick_bites_yes);
        rbRecentTickBitesNo = (RadioButton) root.findViewById(R.id.rb_recent_tick_bites_no);
        rbCancerLocationYes = (RadioButton) root.findViewById(R.id.rb_cancer_location_yes);
        rbCancerLocationNo = (RadioButton) root.findViewById(R.id.rb_cancer_location_no);
        rbLungDiseaseYes = (RadioButton) root.findViewById(R.id.rb_lung_disease_yes);
        rbLungDiseaseNo = (RadioButton) root.findViewById(R.id.rb_lung_disease_no);
        rbOtherYes = (RadioButton) root.findViewById(R.id.rb_other_yes);
        rbOtherNo = (RadioButton) root.findViewById(R.id.rb_other_no);

        // The listener is registered before the cached value is read, so a refresh requested just
        // below can report back to this fragment through onHealthHistoryFetched.
        healthHistoryManager = HealthHistoryManager.getInstance(getActivity());
        healthHistoryManager.addOnDataChangedListener(healthHistoryChangedListener);
        healthHistory = healthHistoryManager.getHealthHistory();
        // With nothing cached, a refresh is requested and only the progress bar is shown. Both the
        // form and the empty view stay hidden until the listener calls showHealthHistory.
        if (healthHistory == null) {
            healthHistoryManager.healthHistoryChanged();
            pbMain.setVisibility(View.VISIBLE);
            svMain.setVisibility(View.GONE);
            tvEmptyView.setVisibility(View.GONE);
        } else {
            // When the form is filled here, the radio listeners are not attached yet because
            // onActivityCreated runs after onCreateView. Checking buttons therefore does not call
            // onCheckedChanged, and the stored values are simply displayed.
            showHealthHistory();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the menu callbacks below would not be invoked for this fragment.
        setHasOptionsMenu(true);
        // This fragment is the single listener for all twenty-four groups. It tells them apart by
        // group id in onCheckedChanged, so a new group needs both a line here and a case there.
        rgHeartDisease.setOnCheckedChangeListener(this);
        rgHighBloodPressure.setOnCheckedChangeListener(this);
        rgChestPain.setOnCheckedChangeListener(this);
        rgGlaucoma.setOnCheckedChangeListener(this);
        rgThyroidDisease.setOnCheckedChangeListener(this);
        rgAsthma.setOnCheckedChangeListener(this);
        rgEpilepsy.setOnCheckedChangeListener(this);
        rgUlcers.setOnCheckedChangeListener(this);
        rgColitis.setOnCheckedChangeListener(this);
        rgHivAids.setOnCheckedChangeListener(this);
        rgHepatitis.setOnCheckedChangeListener(this);
        rgKidneyStones.setOnCheckedChangeListener(this);
        rgVeneralDisease.setOnCheckedChangeListener(this);
        rgArthritis.setOnCheckedChangeListener(this);
        rgDepression.setOnCheckedChangeListener(this);
        rgDiabetes.setOnCheckedChangeListener(this);
        rgStroke.setOnCheckedChangeListener(this);
        rgBloodDiseaseAnemia.setOnCheckedChangeListener(this);
        rgGallBladderDisease.setOnCheckedChangeListener(this);
        rgRecentTickBites.setOnCheckedChangeListener(this);
        rgCancerLocation.setOnCheckedChangeListener(this);
        rgOther.setOnCheckedChangeListener(this);
        rgBackDisorder.setOnCheckedChangeListener(this);
        rgLungDisease.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu resource supplies the save and skip items that onPrepareOptionsMenu and
        // onOptionsItemSelected look up by id.
        inflater.inflate(R.menu.menu_patient_medical_history, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // In registration mode the save item is retitled "next" and skip is made visible. In other
        // modes both items keep whatever the inflated menu defines.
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
        switch (item.getItemId()) {
            // Up hides the keyboard, leaves the screen without saving and returns true. The save
            // and skip cases break instead and return whatever the superclass returns.
            case android.R.id.home:
                helper.hideKeyboard();
                getActivity().getSupportFragmentManager().popBackStack();
                return true;
            case R.id.item_save:
                saveMedicalHistory();
                break;
            case R.id.item_skip:
                // Skip moves on to the personal habits screen without saving anything, passing the
                // registration flag along so that screen continues the same flow.
                Bundle bundle = new Bundle();
                bundle.putString("from", "registration");
                interactionListener.launchPatientPersonalHabitsFragment(bundle, false);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The manager outlives this view. Removing the listener stops fetch results from reaching
        // views that have been destroyed; the listener is added back only when initInstances runs.
        healthHistoryManager.removeOnDataChangedListener(healthHistoryChangedListener);
    }

    /**
     * Reacts to the manager's fetch results. On success it re-reads the cache and redraws. By then
     * the radio listeners are attached, so each setChecked in showHealthHistory also fires
     * onCheckedChanged. Because medicalHistory is reassigned before the buttons are set, those
     * calls write the same values back into it.
     */
    private HealthHistoryManager.HealthHistoryChangedListener healthHistoryChangedListener = new HealthHistoryManager.HealthHistoryChangedListener() {
        @Override
        public void onHealthHistoryFetched() {
            healthHistory = healthHistoryManager.getHealthHistory();
            showHealthHistory();
        }

        @Override
        public void onHealthHistoryFailed() {

        }
    };

    /**
     * Three states. If healthHistory is null, only the empty view is shown. If healthHistory is
     * present but has no MedicalHistory, the form is shown with no radio checked and a new
     * MedicalHistory takes the answers. Otherwise each group is set from the stored values. Every
     * boolean ends up as either Yes or No, never unchecked.
     */
    private void showHealthHistory() {
        // Any non-null health history hides the progress bar and shows the form, even when it
        // carries no MedicalHistory.
        if (healthHistory != null) {
            pbMain.setVisibility(View.GONE);
            svMain.setVisibility(View.VISIBLE);
            tvEmptyView.setVisibility(View.GONE);
            // Assigned before any button is checked, so listener calls triggered by setChecked
            // update this object rather than an older one.
            medicalHistory = healthHistory.getMedicalHistory();
            if (medicalHistory != null) {

                if(medicalHistory.isArthritis()){
                    rbArthritisYes.setChecked(true);
                }else{
                    rbArthritisNo.setChecked(true);
                }

                if(medicalHistory.isAsthma()){
                    rbAsthmaYes.setChecked(true);
                }else{
                    rbAsthmaNo.setChecked(true);
                }

                if(medicalHistory.isBackDisorder()){
                    rbBackDisorderYes.setChecked(true);
                }else{
                    rbBackDisorderNo.setChecked(true);
                }

                if(medicalHistory.isBloodDiseaseAnemia()){
                    rbBloodDiseaseAnemiaYes.setChecked(true);
                }else{
                    rbBloodDiseaseAnemiaNo.setChecked(true);
                }

                // The cancer text is copied into the field only when the flag is set. With the
                // flag clear, the field keeps whatever text it already had.
                if(medicalHistory.isCancer()){
                    rbCancerLocationYes.setChecked(true);
                    etCancerLocation.setText(medicalHistory.getCancerTxt());
                }else{
                    rbCancerLocationNo.setChecked(true);
                }

                if(medicalHistory.isColitis()){
                    rbColitisYes.setChecked(true);
                }else{
                    rbColitisNo.setChecked(true);
                }

                if(medicalHistory.isDepression()){
                    rbDepressionYes.setChecked(true);
                }else{
                    rbDepressionNo.setChecked(true);
                }

                if(medicalHistory.isDiabetes()){
                    rbDiabetesYes.setChecked(true);
                }else{
                    rbDiabetesNo.setChecked(true);
                }

                if(medicalHistory.isEpilepsy()){
                    rbEpilepsyYes.setChecked(true);
                }else{
                    rbEpilepsyNo.setChecked(true);
                }


                if(medicalHistory.isGallbladderDisease()){
                    rbGallBladderDiseaseYes.setChecked(true);
                }else{
                    rbGallBladderDiseaseNo.setChecked(true);
                }

                if(medicalHistory.isGlaucoma()){
                    rbGlaucomaYes.setChecked(true);
                }else{
                    rbGlaucomaNo.setChecked(true);
                }

                if(medicalHistory.isHeartDisease()){
                    rbHeartDiseaseYes.setChecked(true);
                }else{
                    rbHeartDiseaseNo.setChecked(true);
                }

                if(medicalHistory.isHepatitis()){
                    rbHepatitisYes.setChecked(true);
                }else{
                    rbHepatitisNo.setChecked(true);
                }

                if(medicalHistory.isHighBloodPressure()){
                    rbHighBloodPressureYes.setChecked(true);
                }else{
                    rbHighBloodPressureNo.setChecked(true);
                }

                if(medicalHistory.isHighBloodPressureChestPain()){
                    rbChestPainYes.setChecked(true);
                }else{
                    rbChestPainNo.setChecked(true);
                }

                if(medicalHistory.isHivAids()){
                    rbHivAidsYes.setChecked(true);
                }else{
                    rbHivAidsNo.setChecked(true);
                }

                if(medicalHistory.isKidneyStones()){
                    rbKidneyStonesYes.setChecked(true);
                }else{
                    rbKidneyStonesNo.setChecked(true);
                }

                if(medicalHistory.isLungDisease()){
                    rbLungDiseaseYes.setChecked(true);
                }else{
                    rbLungDiseaseNo.setChecked(true);
                }

                // Same pattern as cancer: the other text is shown only when the other flag is set.
                if(medicalHistory.isOther()){
                    rbOtherYes.setChecked(true);
                    etOther.setText(medicalHistory.getOtherTxt());
                }else{
                    rbOtherNo.setChecked(true);
                }

                if(medicalHistory.isRecentTickBites()){
                    rbRecentTickBitesYes.setChecked(true);
                }else{
                    rbRecentTickBitesNo.setChecked(true);
                }

                if(medicalHistory.isStroke()){
                    rbStrokeYes.setChecked(true);
                }else{
                    rbStrokeNo.setChecked(true);
                }

                if(medicalHistory.isThyroidDisease()){
                    rbThyroidDiseaseYes.setChecked(true);
                }else{
                    rbThyroidDiseaseNo.setChecked(true);
                }

                if(medicalHistory.isUlcers()){
                    rbUlcersYes.setChecked(true);
                }else{
                    rbUlcersNo.setChecked(true);
                }

                if(medicalHistory.isColitis()){
                    rbColitisYes.setChecked(true);
                }else{
                    rbColitisNo.setChecked(true);
                }

                if(medicalHistory.isDepression()){
                    rbDepressionYes.setChecked(true);
                }else{
                    rbDepressionNo.setChecked(true);
                }

                if(medicalHistory.isVenerealDisease()){
                    rbVeneralDiseaseYes.setChecked(true);
                }else{
                    rbVeneralDiseaseNo.setChecked(true);
                }
            } else {
                // No answers are stored yet: the radio groups and the save write into a new one.
                medicalHistory = new MedicalHistory();
            }
        } else {
            // A null health history, reached when a fetch reports back with nothing cached, shows
            // only the empty view.
            pbMain.setVisibility(View.GONE);
            svMain.setVisibility(View.GONE);
            tvEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Validates the two free-text answers, stamps the logged-in patient's id onto medicalHistory
     * and posts it. The loading dialog opens first, so every early return below dismisses it
     * before leaving. Validation errors return without sending anything.
     */
    private void saveMedicalHistory(){
        try {
            helper.hideKeyboard();
            helper.showLoadingDialog("", getString(R.string.please_wait));
            // No network: stop before any validation. If the fragment is detached, getActivity is
            // null and this check is skipped.
            if (getActivity() != null && !ConnectionDetector.isConnectedToNet(getActivity())) {
                helper.dismissLoadingDialog();
                Snackbar.make(root, R.string.no_internet_connection, Snackbar.LENGTH_LONG).show();
                return;
            }
            // Null when no health history was ever loaded, so the radio groups had nothing to
            // write into and there is nothing to send.
            if (medicalHistory == null) {
                helper.dismissLoadingDialog();
                Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                return;
            }
            // Cancer text is required only when Yes is checked, and surrounding spaces are trimmed
            // first. For example, "  " trims to "", so the error is shown and the save stops.
            // "lung " is stored as "lung". When No is checked the text is neither validated nor
            // written, so medicalHistory keeps any cancer text it already had.
            if(rbCancerLocationYes.isChecked()){
                String strCancerLocation = etCancerLocation.getText().toString().trim();
                if(strCancerLocation != null && strCancerLocation.isEmpty()){
                    helper.dismissLoadingDialog();
                    tilCancerLocation.setError(getString(R.string.enter_cancer_location));
                    return;
                }
                // Clears an error left by an earlier failed attempt once the text is valid.
                tilCancerLocation.setErrorEnabled(false);
                medicalHistory.setCancerTxt(strCancerLocation);
            }

            // Same rule for the other condition: Yes with empty trimmed text blocks the save with
            // an error on tilOther.
            if(rbOtherYes.isChecked()){
                String strOther = etOther.getText().toString().trim();
                if(strOther != null && strOther.isEmpty()){
                    helper.dismissLoadingDialog();
                    tilOther.setError(getString(R.string.enter_text));
                    return;
                }
                tilOther.setErrorEnabled(false);
                medicalHistory.setOtherTxt(strOther);
            }

            Patient curPatient = null;
            // A patient is taken only from a logged-in session whose user type equals "Patient"
            // exactly, a case-sensitive match. Any other session leaves curPatient null and ends
            // the save with an error.
            if (LoginManager.getInstance(getActivity()).isUserLoggedIn() && LoginManager.getInstance(getActivity()).getLoginDetails().getUserType().equals("Patient")) {

                curPatient = LoginManager.getInstance(getActivity()).getLoginDetails().getPatient();
            }
            if (curPatient == null) {
                helper.dismissLoadingDialog();
                Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                return;
            }
            // The patient id is written onto the shared object just before sending, so the request
            // always carries the current login's id.
            medicalHistory.setPatientId(curPatient.getPatientID());
            // enqueue returns at once and Retrofit delivers the result later on the Android main
            // thread. The callbacks below therefore run after this method, and the catch block,
            // have finished.
            Call<JsonObject> call = RestClient.getPatientBaseApiServiceInstance().savePastMedicalHistory(medicalHistory);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // If the fragment is no longer attached to an activity, all UI work is
                    // skipped, including dismissing the dialog and showing snackbars.
                    if (getActivity() == null) return;
                    // Once the screen is known to be attached, the dialog is dismissed first, so it
                    // closes on every branch of the response.
                    helper.dismissLoadingDialog();
                    // Success needs an HTTP 2xx status and a body that has a "message" key. A 2xx
                    // response without that key is treated as a failure.
                    if (response != null && response.isSuccessful()) {
                        JsonObject jsonObject = response.body();
                        if (jsonObject != null && jsonObject.has("message")) {
                            if (healthHistoryManager != null) {
                                // Asks the manager to refresh its cache so other screens, and this
                                // one if it is reopened, see the saved answers.
                                healthHistoryManager.healthHistoryChanged();
                            }
                            // Registration flow: the server message is shown as a toast and the
                            // flow moves on to personal habits with the same flag. Otherwise a
                            // dialog shows the message and leaves the screen only when OK is
                            // pressed.
                            if (strFrom != null && strFrom.equals("registration")) {
                                helper.showToast(jsonObject.get("message").getAsString());
                                Bundle bundle = new Bundle();
                                bundle.putString("from", "registration");
                                interactionListener.launchPatientPersonalHabitsFragment(bundle, false);
                            } else {
                                new android.app.AlertDialog.Builder(getActivity())
                                        .setTitle(getString(R.string.message))
                                        .setMessage(jsonObject.get("message").getAsString())
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                                // Popping the back stack in the click handler keeps
                                                // the screen open until the user has read the server
                                                // message.
                                                getActivity().getSupportFragmentManager().popBackStack();
                                            }
                                        })
                                        .create().show();
                            }

                        } else {
                            // The body had no "message" key: the user gets the same generic error
                            // as for a non-2xx response.
                            Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                    }
                }
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Network or conversion failure. As in onResponse, the views are touched only
                    // while the fragment is attached.
                    if (getActivity() != null) {
                        helper.dismissLoadingDialog();
                        Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                    }
                }
            });

        } catch (final Exception e) {
            // Reached only for exceptions thrown before enqueue returns, such as those from
            // validation, login lookup or building the call. Failures inside the callbacks occur
            // later and are not caught here.
            helper.dismissLoadingDialog();
            Log.d(TAG, String.valueOf(e.getMessage()));
            Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Copies each radio change into medicalHistory. The outer switch picks the group by its id,
     * and the inner switch sets true for its Yes button or false for its No button. Changes made
     * while medicalHistory is null are dropped. When a group is cleared, RadioGroup passes -1,
     * which matches no inner case and leaves the stored value unchanged.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

        if(medicalHistory != null){
            switch (radioGroup.getId()) {
                case R.id.rg_heart_disease:
                    switch (checkedId) {
                        case R.id.rb_heart_disease_yes:
                            medicalHistory.setHeartDisease(true);
                            break;
                        case R.id.rb_heart_disease_no:
                            medicalHistory.setHeartDisease(false);
                            break;
                    }
                    break;
                case R.id.rg_high_blood_pressure:
                    switch (checkedId) {
                        case R.id.rb_high_blood_pressure_yes:
                            medicalHistory.setHighBloodPressure(true);
                            break;
                        case R.id.rb_high_blood_pressure_no:
                            medicalHistory.setHighBloodPressure(false);
                            break;
                    }
                    break;
                // The chest pain group is stored through setHighBloodPressureChestPain, the same
                // flag showHealthHistory reads back through isHighBloodPressureChestPain.
                case R.id.rg_chest_pain:
                    switch (checkedId) {
                        case R.id.rb_chest_pain_yes:
                            medicalHistory.setHighBloodPressureChestPain(true);
                            break;
                        case R.id.rb_chest_pain_no:
                            medicalHistory.setHighBloodPressureChestPain(false);
                            break;
                    }
                    break;
                case R.id.rg_glaucoma:
                    switch (checkedId) {
                        case R.id.rb_glaucoma_yes:
                            medicalHistory.setGlaucoma(true);
                            break;
                        case R.id.rb_glaucoma_no:
                            medicalHistory.setGlaucoma(false);
                            break;
                    }
                    break;
                case R.id.rg_thyroid_disease:
                    switch (checkedId) {
                        case R.id.rb_thyroid_disease_yes:
                            medicalHistory.setThyroidDisease(true);
                            break;
                        case R.id.rb_thyroid_disease_no:
                            medicalHistory.setThyroidDisease(false);
                            break;
                    }
                    break;
                case R.id.rg_asthma:
                    switch (checkedId) {
                        case R.id.rb_asthma_yes:
                            medicalHistory.setAsthma(true);
                            break;
                        case R.id.rb_asthma_no:
                            medicalHistory.setAsthma(false);
                            break;
                    }
                    break;
                case R.id.rg_epilepsy:
                    switch (checkedId) {
                        case R.id.rb_epilepsy_yes:
                            medicalHistory.setEpilepsy(true);
                            break;
                        case R.id.rb_epilepsy_no:
                            medicalHistory.setEpilepsy(false);
                            break;
                    }
                    break;
                case R.id.rg_ulcers:
                    switch (checkedId) {
                        case R.id.rb_ulcers_yes:
                            medicalHistory.setUlcers(true);
                            break;
                        case R.id.rb_ulcers_no:
                            medicalHistory.setUlcers(false);
                            break;
                    }
                    break;
                case R.id.rg_colitis:
                    switch (checkedId) {
                        case R.id.rb_colitis_yes:
                            medicalHistory.setColitis(true);
                            break;
                        case R.id.rb_colitis_no:
                            medicalHistory.setColitis(false);
                            break;
                    }
                    break;
                case R.id.rg_hiv_aids:
                    switch (checkedId) {
                        case R.id.rb_hiv_aids_yes:
                            medicalHistory.setHivAids(true);
                            break;
                        case R.id.rb_hiv_aids_no:
                            medicalHistory.setHivAids(false);
                            break;
                    }
                    break;
                case R.id.rg_hepatitis:
                    switch (checkedId) {
                        case R.id.rb_hepatitis_yes:
                            medicalHistory.setHepatitis(true);
                            break;
                        case R.id.rb_hepatitis_no:
                            medicalHistory.setHepatitis(false);
                            break;
                    }
                    break;
                case R.id.rg_kidney_stones:
                    switch (checkedId) {
                        case R.id.rb_kidney_stones_yes:
                            medicalHistory.setKidneyStones(true);
                            break;
                        case R.id.rb_kidney_stones_no:
                            medicalHistory.setKidneyStones(false);
                            break;
                    }
                    break;
                case R.id.rg_veneral_disease:
                    switch (checkedId) {
                        case R.id.rb_veneral_disease_yes:
                            medicalHistory.setVenerealDisease(true);
                            break;
                        case R.id.rb_veneral_disease_no:
                            medicalHistory.setVenerealDisease(false);
                            break;
                    }
                    break;
                case R.id.rg_arthritis:
                    switch (checkedId) {
                        case R.id.rb_arthritis_yes:
                            medicalHistory.setArthritis(true);
                            break;
                        case R.id.rb_arthritis_no:
                            medicalHistory.setArthritis(false);
                            break;
                    }
                    break;
                case R.id.rg_depression:
                    switch (checkedId) {
                        case R.id.rb_depression_yes:
                            medicalHistory.setDepression(true);
                            break;
                        case R.id.rb_depression_no:
                            medicalHistory.setDepression(false);
                            break;
                    }
                    break;
                case R.id.rg_diabetes:
                    switch (checkedId) {
                        case R.id.rb_diabetes_yes:
                            medicalHistory.setDiabetes(true);
                            break;
                        case R.id.rb_diabetes_no:
                            medicalHistory.setDiabetes(false);
                            break;
                    }
                    break;
                case R.id.rg_stroke:
                    switch (checkedId) {
                        case R.id.rb_stroke_yes:
                            medicalHistory.setStroke(true);
                            break;
                        case R.id.rb_stroke_no:
                            medicalHistory.setStroke(false);
                            break;
                    }
                    break;
                case R.id.rg_blood_disease_anemia:
                    switch (checkedId) {
                        case R.id.rb_blood_disease_anemia_yes:
                            medicalHistory.setBloodDiseaseAnemia(true);
                            break;
                        case R.id.rb_blood_disease_anemia_no:
                            medicalHistory.setBloodDiseaseAnemia(false);
                            break;
                    }
                    break;
                case R.id.rg_gallBladder_disease:
                    switch (checkedId) {
                        case R.id.rb_gallBladder_disease_yes:
                            medicalHistory.setGallbladderDisease(true);
                            break;
                        case R.id.rb_gallBladder_disease_no:
                            medicalHistory.setGallbladderDisease(false);
                            break;
                    }
                    break;
                case R.id.rg_back_disorder:
                    switch (checkedId) {
                        case R.id.rb_back_disorder_yes:
                            medicalHistory.setBackDisorder(true);
                            break;
                        case R.id.rb_back_disorder_no:
                            medicalHistory.setBackDisorder(false);
                            break;
                    }
                    break;
                case R.id.rg_recent_tick_bites:
                    switch (checkedId) {
                        case R.id.rb_recent_tick_bites_yes:
                            medicalHistory.setRecentTickBites(true);
                            break;
                        case R.id.rb_recent_tick_bites_no:
                            medicalHistory.setRecentTickBites(false);
                            break;
                    }
                    break;
                case R.id.rg_lung_disease:
                    switch (checkedId) {
                        case R.id.rb_lung_disease_yes:
                            medicalHistory.setLungDisease(true);
                            break;
                        case R.id.rb_lung_disease_no:
                            medicalHistory.setLungDisease(false);
                            break;
                    }
                    break;
                // Only the cancer flag is set here. The location text is read from
                // etCancerLocation, and validated, at save time.
                case R.id.rg_cancer_location:
                    switch (checkedId) {
                        case R.id.rb_cancer_location_yes:
                            medicalHistory.setCancer(true);
                            break;
                        case R.id.rb_cancer_location_no:
                            medicalHistory.setCancer(false);
                            break;
                    }
                    break;
                // Only the other flag is set here. Its text is read from etOther at save time,
                // under the same non-empty rule as the cancer location.
                case R.id.rg_other:
                    switch (checkedId) {
                        case R.id.rb_other_yes:
                            medicalHistory.setOther(true);
                            break;
                        case R.id.rb_other_no:
                            medicalHistory.setOther(false);
                            break;
                    }
                    break;

            }
        }
    }
}
