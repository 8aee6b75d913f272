/*
 * Shows the questions of one symptom handed in through the "symptom" argument. onCreate reads that
 * argument, onCreateView inflates the layout once, and initInstances turns the toolbar into an
 * up-navigation bar titled with the symptom name before building the list. showSymptomDetail then
 * shows either an adapter over the questions or the empty-state text. The hosting activity must be
 * a DoctorHomeActivity, because each toolbar call casts getActivity() to it, and the home item
 * pops the back stack.
 */
package com.torvarel.fragments.doctor;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvarel.R;
import com.torvarel.activity.doctor.DoctorHomeActivity;
import com.torvarel.adapter.doctor.DoctorSymptomDetailRVAdapter;
import com.torvarel.model.QuestionD;
import com.torvarel.model.SymptomD;
import com.torvarel.utils.Helper;

import java.util.ArrayList;
import java.util.List;

public class DoctorSymptomDetailFragment extends DoctorBaseFragment {
    public static String TAG = DoctorSymptomDetailFragment.class.getSimpleName();
    /**
     * Stays null when no arguments were set; initInstances then skips the list step, so neither
     * the adapter nor the empty text is shown.
     */
    private SymptomD symptom;
    private RecyclerView rvSymptomDetail;
    private ProgressBar pbSymptomDetail;
    private TextView tvEmptySymptomDetail;
    /**
     * Replaced in initInstances by symptom.getQuestions(), which may return null, so
     * showSymptomDetail checks for null as well as for size.
     */
    private List<QuestionD> questions =new ArrayList<>();
    private DoctorSymptomDetailRVAdapter doctorSymptomDetailRVAdapter;
    private Toolbar toolbar;
    private Helper helper;

    public static DoctorSymptomDetailFragment newInstance() {
        DoctorSymptomDetailFragment fragment = new DoctorSymptomDetailFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Bundle.getParcelable returns null for a missing key, leaving symptom null.
            symptom = getArguments().getParcelable("symptom");
        }
    }

    @Override
    public FragmentId getFragmentId() {
        return FragmentId.DOCTOR_SYMPTOM_DETAIL_FRAGMENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A kept root is returned as is, so the toolbar setup and the adapter are not rebuilt when
        // the view is recreated from the back stack.
        if (root == null) {
            root = (ViewGroup) inflater.inflate(R.layout.fragment_doctor_symptom_detail, container, false);
            initInstances();
        }
        return root;
    }

    // Initialize the instances with Data
    private void initInstances() {
        // Every cast to DoctorHomeActivity below throws ClassCastException if the fragment is
        // hosted by any other activity.
        helper = new Helper(getActivity());
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        ((DoctorHomeActivity) getActivity()).setSupportActionBar(toolbar);
        // Turning the drawer indicator off lets the up arrow enabled in the next three calls show
        // in place of the drawer icon.
        DoctorHomeActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
        ((DoctorHomeActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((DoctorHomeActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((DoctorHomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The fallback title also covers a symptom whose name is null, not only a missing symptom.
        if (symptom != null && symptom.getSymptomName() != null) {
            ((DoctorHomeActivity) getActivity()).getSupportActionBar().setTitle(symptom.getSymptomName());
        } else {
            ((DoctorHomeActivity) getActivity()).getSupportActionBar().setTitle("Symptom Detail");
        }
        rvSymptomDetail = (RecyclerView) root.findViewById(R.id.rv_symptom_detail);
        rvSymptomDetail.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        pbSymptomDetail = (ProgressBar) root.findViewById(R.id.pb_symptom_detail);
        tvEmptySymptomDetail = (TextView) root.findViewById(R.id.tv_empty_symptom_detail);

        if (symptom != null) {
            // The data is already in memory, so showSymptomDetail, called two lines below, hides
            // the bar again in the same pass.
            pbSymptomDetail.setVisibility(View.VISIBLE);
            questions = symptom.getQuestions();
            showSymptomDetail();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the framework never calls onCreateOptionsMenu or onOptionsItemSelected
        // for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_doctor_symptom_detail, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The home id is the up arrow enabled in initInstances; popping the back stack returns
            // to the previous fragment.
            case android.R.id.home:
                getActivity().getSupportFragmentManager().popBackStack();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    // show Symptom detail from response
    private void showSymptomDetail() {
        pbSymptomDetail.setVisibility(View.GONE);
        // For example, a symptom with zero questions or a null question list gets the empty text
        // and no adapter.
        if (questions != null && questions.size() > 0) {
            doctorSymptomDetailRVAdapter = new DoctorSymptomDetailRVAdapter(getActivity(), questions);
            rvSymptomDetail.setAdapter(doctorSymptomDetailRVAdapter);
        } else {
            tvEmptySymptomDetail.setVisibility(View.VISIBLE);
        }
    }
}
