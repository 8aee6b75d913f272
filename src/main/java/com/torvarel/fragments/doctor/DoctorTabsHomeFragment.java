package com.torvarel.fragments.doctor;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.torvarel.R;
import com.torvarel.activity.doctor.DoctorHomeActivity;

/**
 * A doctor's screen of two tabs under a toolbar with Up: the notification, upcoming and past
 * appointment screens differ only in their title and pager adapter.
 */
public abstract class DoctorTabsHomeFragment extends DoctorBaseFragment {

    protected abstract int getTitleId();

    protected abstract PagerAdapter createPagerAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the list screens, the view is inflated anew each time: the pager gets a new adapter
        // on the child fragment manager, which re-attaches the tab fragments it already holds, and
        // the toolbar becomes the action bar again when this screen comes back from the back stack.
        root = (ViewGroup) inflater.inflate(R.layout.fragment_doctor_tabs_home, container, false);
        initInstances();
        return root;
    }

    private void initInstances() {
        Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        ((DoctorHomeActivity) getActivity()).setSupportActionBar(toolbar);
        DoctorHomeActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
        ((DoctorHomeActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((DoctorHomeActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((DoctorHomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((DoctorHomeActivity) getActivity()).getSupportActionBar().setTitle(getString(getTitleId()));

        ViewPager viewPager = (ViewPager) root.findViewById(R.id.view_pager);
        TabLayout tabLayout = (TabLayout) root.findViewById(R.id.tab_layout);
        // The child fragment manager keeps the tabs inside this screen; they still attach to
        // DoctorHomeActivity as their interaction listener.
        viewPager.setAdapter(createPagerAdapter());
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed for the Up arrow to reach onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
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
}
