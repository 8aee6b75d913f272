/*
 * Shows a patient's medical history as Yes/No radio groups plus two free-text fields, and writes
 * the doctor's changes back into the MedicalHistory object found in the arguments under
 * "medicalHistory". onCreateView inflates the layout once and, through initInstances, binds every
 * view and copies each model flag into its radio pair with showHealthHistory. onActivityCreated
 * then registers this fragment as the listener of each group, so onCheckedChanged turns a tapped
 * button into the matching model setter. The cancer location and Other texts reach the model only
 * in onPause, and the toolbar's home button pops the fragment off the back stack.
 */
package com.torvarel.fragments.doctor;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.torvarel.R;
import com.torvarel.activity.doctor.DoctorHomeActivity;
import com.torvarel.model.MedicalHistory;
import com.torvarel.utils.Helper;

/**
 * The fragment is its own RadioGroup listener, so a single onCheckedChanged serves every group and
 * tells them apart by the group's view id.
 */
public class DoctorPatientMedicalHistoryFragment extends DoctorBaseFragment implements
        RadioGroup.OnCheckedChangeListener {

    /**
     * Holds the simple class name, "DoctorPatientMedicalHistoryFragment"; the field is public,
     * static and not final, so any code can reassign it.
     */
    public static String TAG = DoctorPatientMedicalHistoryFragment.class
            .getSimpleName();

    /**
     * Built from the host activity in initInstances; in this fragment it is used only to hide the
     * keyboard before leaving through the home button.
     */
    private Helper helper;

    /**
     * The layout's own toolbar, installed as the host activity's support action bar so the home
     * button and title belong to this screen.
     */
    private Toolbar toolbar;

    /**
     * The model being shown and edited, read from the arguments in initInstances and changed in
     * place by onCheckedChanged and onPause. Each of the three methods that use it checks for null
     * first, so without it the form stays blank and taps are not recorded.
     */
    private MedicalHistory medicalHistory;

    //RadioGroups
    private RadioGroup rgHeartDisease, rgHighBloodPressure, rgChestPain, rgGlaucoma,
            rgThyroidDisease, rgAsthma, rgEpilepsy, rgUlcers, rgColitis,
            rgHivAids, rgHepatitis, rgKidneyStones, rgVeneralDisease,
            rgArthritis, rgDepression, rgDiabetes, rgStroke, rgBloodDiseaseAnemia,
            rgGallBladderDisease, rgBackDisorder, rgRecentTickBites,
            rgCancerLocation, rgLungDisease, rgOther;

    //RadioButtons
    private RadioButton rbHeartDiseaseYes, rbHeartDiseaseNo, rbHighBloodPressureYes,
            rbHighBloodPressureNo, rbChestPainYes, rbChestPainNo, rbGlaucomaYes,
            rbGlaucomaNo, rbThyroidDiseaseYes, rbThyroidDiseaseNo,
            rbAsthmaYes, rbAsthmaNo, rbEpilepsyYes, rbEpilepsyNo, rbUlcersYes,
            rbUlcersNo, rbColitisYes, rbColitisNo, rbHivAidsYes, rbHivAidsNo,
            rbHepatitisYes, rbHepatitisNo, rbKidneyStonesYes, rbKidneyStonesNo,
            rbVeneralDiseaseYes, rbVeneralDiseaseNo, rbArthritisYes, rbArthritisNo,
            rbDepressionYes, rbDepressionNo, rbDiabetesYes, rbDiabetesNo, rbStrokeYes,
            rbStrokeNo, rbBloodDiseaseAnemiaYes, rbBloodDiseaseAnemiaNo,
            rbGallBladderDiseaseYes, rbGallBladderDiseaseNo, rbBackDisorderYes,
            rbBackDisorderNo, rbRecentTickBitesYes, rbRecentTickBitesNo,
            rbCancerLocationYes, rbCancerLocationNo, rbLungDiseaseYes,
            rbLungDiseaseNo, rbOtherYes, rbOtherNo;

    // TextInputLayout
    private TextInputLayout tilCancerLocation, tilOther;

    // EditText
    private EditText etCancerLocation, etOther;

    /**
     * Empty public constructor: the framework re-creates fragments through it, so all input has to
     * come from the arguments Bundle rather than from constructor parameters.
     */
    public DoctorPatientMedicalHistoryFragment() {
    }

    /**
     * Sets no arguments itself; before the view is created the caller must attach a Bundle holding
     * a MedicalHistory under "medicalHistory", because initInstances calls getParcelable on
     * getArguments() without a null check.
     */
    public static DoctorPatientMedicalHistoryFragment newInstance() {
        DoctorPatientMedicalHistoryFragment fragment = new DoctorPatientMedicalHistoryFragment();
        return fragment;
    }

    /**
     * Overrides the base class's getFragmentId and returns the constant for this screen.
     */
    @Override
    public FragmentId getFragmentId() {
        return FragmentId.DOCTOR_PATIENT_MEDICAL_HISTORY_FRAGMENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // root is a field inherited from DoctorBaseFragment. While it is non-null the existing
        // view tree is returned as is, so initInstances, and with it the initial filling of the
        // form, runs only on a call that finds root null.
        if (root == null) {

            // attachToRoot is false because the framework adds the returned view to container
            // itself; passing container still lets the layout's root parameters be resolved
            // against it.
            root = (ViewGroup) inflater
                    .inflate(
                            R.layout.fragment_doctor_patient_medical_history,
                            container, false);

            // Has to come after root is assigned, since every lookup in initInstances goes through
            // root.findViewById.
            initInstances();
        }
        return root;
    }


    /**
     * Binds the toolbar and all form views, loads the model from the arguments and then fills the
     * form. The host must be a DoctorHomeActivity, otherwise the casts below throw
     * ClassCastException.
     */
    private void initInstances() {

        this.helper = new Helper(getActivity());

        // The toolbar becomes the support action bar before getSupportActionBar is used. The next
        // call disables the drawer indicator on DoctorHomeActivity's static mDrawerToggle, and the
        // home-as-up flags after it make the home button send android.R.id.home to
        // onOptionsItemSelected.
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        ((DoctorHomeActivity) getActivity()).setSupportActionBar(toolbar);
        DoctorHomeActivity.mDrawerToggle
                .setDrawerIndicatorEnabled(false);
        ((DoctorHomeActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(
                true);
        ((DoctorHomeActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((DoctorHomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((DoctorHomeActivity) getActivity()).getSupportActionBar().setTitle("Medical History");

        // Has to precede showHealthHistory, which reads this field. When the key is absent the
        // result is null, which the later null checks treat as nothing to show or record.
        medicalHistory = getArguments().getParcelable("medicalHistory");

        // These ids are the same ones onCheckedChanged switches on; renaming a group id in the
        // layout means changing it in both places, or that group's taps stop reaching the model.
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


        // The two text fields go with the cancer location and Other groups; nothing listens to
        // them, and their contents are read back only in onPause.
        etCancerLocation = (EditText) root.findViewById(R.id.et_cancer_location);
        etOther = (EditText) root.findViewById(R.id.et_other);
        tilCancerLocation = (TextInputLayout) root.findViewById(R.id.til_cancer_location);
        tilOther = (TextInputLayout) root.findViewById(R.id.til_other);


        // Each condition has a Yes and a No button. showHealthHistory checks one of each pair, and
        // onPause reads only rbCancerLocationYes and rbOtherYes to decide whether to save the
        // typed text.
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

        // Runs inside onCreateView, before onActivityCreated registers the change listeners, so
        // the setChecked calls that fill the form do not pass back through onCheckedChanged.
        showHealthHistory();
    }

    /**
     * Runs after onCreateView, so every radio group is already bound when the listeners are
     * attached here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this flag the framework would not call onCreateOptionsMenu, and menu selections,
        // including the home button, would not reach onOptionsItemSelected in this fragment.
        setHasOptionsMenu(true);

        // A RadioGroup keeps a single OnCheckedChangeListener, so each call installs this fragment
        // as that group's only listener. The 24 groups registered here match the 24 group cases in
        // onCheckedChanged; a group added to the layout needs both a registration here and a case
        // there.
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

    /**
     * The cancer location and Other texts have no listener, so what was typed into them is
     * written back into the model when the screen is left, for each condition answered Yes.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Text is trimmed before storing, so "  left lung " becomes "left lung". When the matching
        // No button is checked nothing is written, and any earlier cancerTxt or otherTxt stays in
        // the model unchanged.
        if (medicalHistory != null) {
            if (rbCancerLocationYes.isChecked()) {
                medicalHistory.setCancerTxt(etCancerLocation.getText().toString().trim());
            }
            if (rbOtherYes.isChecked()) {
                medicalHistory.setOtherTxt(etOther.getText().toString().trim());
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the items of menu_doctor_patient_medical_history to the action bar; choosing one of
        // them goes to the default branch of onOptionsItemSelected and so to the base class.
        inflater.inflate(R.menu.menu_doctor_patient_medical_history, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // flag carries the result back to the framework: true for home marks the event as
        // consumed, and any other item returns whatever the superclass decides.
        boolean flag = false;

        switch (item.getItemId()) {

            case android.R.id.home:
                // The keyboard is hidden first because one of the text fields may still hold
                // focus. The pop then returns to the previous screen; if that removes this
                // fragment, onPause runs and saves the typed text.
                helper.hideKeyboard();
                getActivity().getSupportFragmentManager().popBackStack();
                flag = true;
                break;

            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

    /**
     * Copies each model flag into its radio pair: true checks Yes and false checks No, so every
     * group ends with one checked button. Example: isAsthma() returning false checks rbAsthmaNo.
     * Text is loaded only for Yes answers; on No a text field keeps whatever the layout gave it.
     */
    private void showHealthHistory() {

        // With no model nothing is checked, both text fields stay as inflated, and the later
        // listeners ignore taps, so the screen is read-only in effect.
        if (medicalHistory != null) {

            if (medicalHistory.isArthritis()) {
                rbArthritisYes.setChecked(true);
            } else {
                rbArthritisNo.setChecked(true);
            }

            if (medicalHistory.isAsthma()) {
                rbAsthmaYes.setChecked(true);
            } else {
                rbAsthmaNo.setChecked(true);
            }

            if (medicalHistory.isBackDisorder()) {
                rbBackDisorderYes.setChecked(true);
            } else {
                rbBackDisorderNo.setChecked(true);
            }

            if (medicalHistory.isBloodDiseaseAnemia()) {
                rbBloodDiseaseAnemiaYes.setChecked(true);
            } else {
                rbBloodDiseaseAnemiaNo.setChecked(true);
            }

            // The cancer_location group is driven by isCancer, and its text field is filled from
            // getCancerTxt only when that flag is true; onPause writes the field back under the
            // same condition.
            if (medicalHistory.isCancer()) {
                rbCancerLocationYes.setChecked(true);
                etCancerLocation.setText(medicalHistory.getCancerTxt());
            } else {
                rbCancerLocationNo.setChecked(true);
            }

            if (medicalHistory.isColitis()) {
                rbColitisYes.setChecked(true);
            } else {
                rbColitisNo.setChecked(true);
            }

            if (medicalHistory.isDepression()) {
                rbDepressionYes.setChecked(true);
            } else {
                rbDepressionNo.setChecked(true);
            }

            if (medicalHistory.isDiabetes()) {
                rbDiabetesYes.setChecked(true);
            } else {
                rbDiabetesNo.setChecked(true);
            }

            if (medicalHistory.isEpilepsy()) {
                rbEpilepsyYes.setChecked(true);
            } else {
                rbEpilepsyNo.setChecked(true);
            }

            if (medicalHistory.isGallbladderDisease()) {
                rbGallBladderDiseaseYes.setChecked(true);
            } else {
                rbGallBladderDiseaseNo.setChecked(true);
            }

            if (medicalHistory.isGlaucoma()) {
                rbGlaucomaYes.setChecked(true);
            } else {
                rbGlaucomaNo.setChecked(true);
            }

            if (medicalHistory.isHeartDisease()) {
                rbHeartDiseaseYes.setChecked(true);
            } else {
                rbHeartDiseaseNo.setChecked(true);
            }

            if (medicalHistory.isHepatitis()) {
                rbHepatitisYes.setChecked(true);
            } else {
                rbHepatitisNo.setChecked(true);
            }

            if (medicalHistory.isHighBloodPressure()) {
                rbHighBloodPressureYes.setChecked(true);
            } else {
                rbHighBloodPressureNo.setChecked(true);
            }

            // The chest_pain radio pair reflects isHighBloodPressureChestPain, the same property
            // onCheckedChanged sets for rg_chest_pain.
            if (medicalHistory.isHighBloodPressureChestPain()) {
                rbChestPainYes.setChecked(true);
            } else {
                rbChestPainNo.setChecked(true);
            }

            if (medicalHistory.isHivAids()) {
                rbHivAidsYes.setChecked(true);
            } else {
                rbHivAidsNo.setChecked(true);
            }

            if (medicalHistory.isKidneyStones()) {
                rbKidneyStonesYes.setChecked(true);
            } else {
                rbKidneyStonesNo.setChecked(true);
            }

            if (medicalHistory.isLungDisease()) {
                rbLungDiseaseYes.setChecked(true);
            } else {
                rbLungDiseaseNo.setChecked(true);
            }

            // Works like the cancer pair: the Other text is shown only when isOther() is true and
            // is written back in onPause only while rbOtherYes is checked.
            if (medicalHistory.isOther()) {
                rbOtherYes.setChecked(true);
                etOther.setText(medicalHistory.getOtherTxt());
            } else {
                rbOtherNo.setChecked(true);
            }

            if (medicalHistory.isRecentTickBites()) {
                rbRecentTickBitesYes.setChecked(true);
            } else {
                rbRecentTickBitesNo.setChecked(true);
            }

            if (medicalHistory.isStroke()) {
                rbStrokeYes.setChecked(true);
            } else {
                rbStrokeNo.setChecked(true);
            }

            if (medicalHistory.isThyroidDisease()) {
                rbThyroidDiseaseYes.setChecked(true);
            } else {
                rbThyroidDiseaseNo.setChecked(true);
            }

            if (medicalHistory.isUlcers()) {
                rbUlcersYes.setChecked(true);
            } else {
                rbUlcersNo.setChecked(true);
            }

            if (medicalHistory.isColitis()) {
                rbColitisYes.setChecked(true);
            } else {
                rbColitisNo.setChecked(true);
            }

            if (medicalHistory.isDepression()) {
                rbDepressionYes.setChecked(true);
            } else {
                rbDepressionNo.setChecked(true);
            }

            // The veneral ids in the layout map to the model's VenerealDisease property, here and
            // in onCheckedChanged.
            if (medicalHistory.isVenerealDisease()) {
                rbVeneralDiseaseYes.setChecked(true);
            } else {
                rbVeneralDiseaseNo.setChecked(true);
            }

        }


    }


    /**
     * The outer switch picks the condition by the group's id and the inner one picks the value by
     * the checked button's id. Example: tapping rb_stroke_no inside rg_stroke calls
     * setStroke(false). A checkedId of -1, which RadioGroup reports when its check is cleared,
     * matches no inner case and leaves the model unchanged; a group id that is not listed is
     * ignored too.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

        // Without a model, taps change only the radio buttons on screen and nothing is recorded.
        if (medicalHistory != null) {

            // Switching on R.id values compiles only while those ids are compile-time constants,
            // as they are in an application module; in a library module these cases would have to
            // become if/else comparisons.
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

                // Answers for chest pain are stored with setHighBloodPressureChestPain, matching
                // what showHealthHistory reads for this pair.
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


                // The layout ids are spelled veneral, while the model setter is
                // setVenerealDisease; both spellings must stay as they are for the lookup and the
                // call to match.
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

                // The back disorder group is registered after the Other group in
                // onActivityCreated, but the order of registration has no effect here because each
                // tap is routed by group id alone.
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

                // Only the cancer flag is updated here. Text typed into the cancer location field
                // is copied into the model in onPause.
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

                // Only the Other flag is updated here. The Other text field is read in onPause.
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
