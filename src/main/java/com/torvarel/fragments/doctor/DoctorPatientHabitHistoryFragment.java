/*
 * Shows a patient's four yes/no habits (exercise, drinking, smoking, drugs) as radio button pairs
 * and writes each change back into the HabitHistory read from the fragment arguments. onCreateView
 * inflates the layout once and calls initInstances, which sets the toolbar as action bar with an
 * up arrow, looks up the radio views, reads the record and checks the matching buttons. Listeners
 * are attached later in onActivityCreated, so on first creation these initial checks do not reach
 * onCheckedChanged. Selecting the up arrow pops the fragment back stack.
 */
package com.torvarel.fragments.doctor;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.torvarel.R;
import com.torvarel.activity.doctor.DoctorHomeActivity;
import com.torvarel.model.HabitHistory;

/**
 * A simple {@link Fragment} subclass.
 */
public class DoctorPatientHabitHistoryFragment extends DoctorBaseFragment implements RadioGroup.OnCheckedChangeListener {
    public static String TAG = DoctorPatientHabitHistoryFragment.class.getSimpleName();
    private Toolbar toolbar;

    private RadioGroup rgExerciseRegularly;
    private RadioGroup rgDoYouDrink;
    private RadioGroup rgDoYouSmoke;
    private RadioGroup rgDoYouTakeDrugs;

    private RadioButton rbExerciseRegularlyYes;
    private RadioButton rbExerciseRegularlyNo;
    private RadioButton rbDoYouDrinkYes;
    private RadioButton rbDoYouDrinkNo;
    private RadioButton rbDoYouSmokeYes;
    private RadioButton rbDoYouSmokeNo;
    private RadioButton rbDoYouTakeDrugsYes;
    private RadioButton rbDoYouTakeDrugsNo;

    /**
     * Record shown and edited in place; null when the arguments lack "habitHistory", in which case
     * no button is pre-checked and every change is ignored.
     */
    private HabitHistory habitHistory;

    public DoctorPatientHabitHistoryFragment() {
        // Required empty public constructor
    }

    /**
     * Sets no arguments, yet initInstances calls getArguments(), so the caller must attach a
     * Bundle holding the "habitHistory" parcelable before the view is created.
     */
    public static DoctorPatientHabitHistoryFragment newInstance() {
        DoctorPatientHabitHistoryFragment fragment = new DoctorPatientHabitHistoryFragment();
        return fragment;
    }

    @Override
    public DoctorBaseFragment.FragmentId getFragmentId()
    {
        return DoctorBaseFragment.FragmentId.DOCTOR_PATIENT_HABIT_HISTORY_FRAGMENT;
    }

    /**
     * Inflates only while the inherited root is null, so a later view creation returns the same
     * view with its current checks, and initInstances runs once per root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (root == null) {
            root = (ViewGroup) inflater.inflate(
                    R.layout.fragment_doctor_patient_habits, container, false);
            initInstances();
        }
        return root;
    }

    /**
     * Casts the host to DoctorHomeActivity, so this fragment can only be shown inside that
     * activity.
     */
    private void initInstances() {
        // Init 'View' instance(s) with root.findViewById here
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        ((DoctorHomeActivity)getActivity()).setSupportActionBar(toolbar);
        // Turns off the drawer indicator so the up arrow enabled on the next lines is shown in its
        // place.
        DoctorHomeActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
        ((DoctorHomeActivity)getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((DoctorHomeActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((DoctorHomeActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((DoctorHomeActivity)getActivity()).getSupportActionBar().setTitle("Personal Habits");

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

        // Read here, after the buttons are found, because showHabitHistory needs both the record
        // and the views.
        habitHistory = getArguments().getParcelable("habitHistory");

        // Runs before onActivityCreated attaches the listeners, so on first creation these
        // programmatic checks do not call the setters.
        showHabitHistory();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);

        // on check change listener
        rgExerciseRegularly.setOnCheckedChangeListener(this);
        // One listener serves all four groups; onCheckedChanged tells them apart by the group id.
        rgDoYouDrink.setOnCheckedChangeListener(this);
        rgDoYouSmoke.setOnCheckedChangeListener(this);
        rgDoYouTakeDrugs.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_doctor_patient_habit_history, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {

            // The home item is the up arrow enabled in initInstances; popping the back stack
            // returns to the previous fragment.
            case android.R.id.home:
                getActivity().getSupportFragmentManager().popBackStack();
                handled = true;
                break;

            default:
                // Other items go to the superclass, whose return value decides whether the item
                // counts as handled.
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Checks exactly one button per pair: a true flag checks Yes, false checks No, and checking
     * one button in a RadioGroup unchecks the other; for example isSmoke() false checks
     * rbDoYouSmokeNo.
     */
    private void showHabitHistory()
    {
        if(habitHistory!=null)
        {
            // exercise regularly
            if(habitHistory.isExerciseRegularly())
            {
                rbExerciseRegularlyYes.setChecked(true);
            }
            else
            {
                rbExerciseRegularlyNo.setChecked(true);
            }
            // drink
            if(habitHistory.isDrink())
            {
                rbDoYouDrinkYes.setChecked(true);
            }
            else
            {
                rbDoYouDrinkNo.setChecked(true);
            }
            // smoke
            if(habitHistory.isSmoke())
            {
                rbDoYouSmokeYes.setChecked(true);
            }
            else
            {
                rbDoYouSmokeNo.setChecked(true);
            }
            // take drugs
            if(habitHistory.isTakeDrugs())
            {
                rbDoYouTakeDrugsYes.setChecked(true);
            }
            else
            {
                rbDoYouTakeDrugsNo.setChecked(true);
            }
        }
    }

    /**
     * Updates one flag per event: the outer switch picks the field by group id, the inner switch
     * picks true or false by the newly checked button id. For example, tapping rb_do_you_drink_yes
     * in rg_do_you_drink calls setDrink(true). A checkedId of -1, which RadioGroup passes when its
     * selection is cleared, matches no inner case, so the flag keeps its old value.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Edits are dropped when no record was supplied, since there is nothing to write to.
        if(habitHistory!=null)
        {
            switch (radioGroup.getId())
            {
                case R.id.rg_exercise_regularly:
                    switch (checkedId)
                    {
                        case R.id.rb_exercise_regularly_yes:
                            habitHistory.setExerciseRegularly(true);
                            break;
                        case R.id.rb_exercise_regularly_no:
                            habitHistory.setExerciseRegularly(false);
                            break;
                    }
                    break;

                case R.id.rg_do_you_drink:
                    switch (checkedId)
                    {
                        case R.id.rb_do_you_drink_yes:
                            habitHistory.setDrink(true);
                            break;
                        case R.id.rb_do_you_drink_no:
                            habitHistory.setDrink(false);
                            break;
                    }
                    break;

                case R.id.rg_do_you_smoke:
                    switch (checkedId)
                    {
                        case R.id.rb_do_you_smoke_yes:
                            habitHistory.setSmoke(true);
                            break;
                        case R.id.rb_do_you_smoke_no:
                            habitHistory.setSmoke(false);
                            break;
                    }
                    break;

                case R.id.rg_do_you_take_drugs:
                    switch (checkedId)
                    {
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
}
