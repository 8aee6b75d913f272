package com.torvarel.fragments.app;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvarel.R;
import com.torvarel.adapter.app.SignInSignUpHomeAdapter;

/**
 * Root screen of SignInSignUpActivity: the Login and Registration tabs over a ViewPager.
 */
public class SignInSignUpHomeFragment extends SignInSignUpBaseFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    public static SignInSignUpHomeFragment newInstance() {
        SignInSignUpHomeFragment fragment = new SignInSignUpHomeFragment();
        return fragment;
    }

    public SignInSignUpHomeFragment() {
        // Required empty public constructor
    }

    @Override
    public FragmentId getFragmentId() {
        return FragmentId.SIGN_IN_SIGN_UP_HOME_FRAGMENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated on every view creation: a pager whose view outlived its child fragments' views
        // would not show them again on return from the back stack. The tab fragments themselves
        // stay in the child fragment manager and are re-attached by the adapter.
        root = (ViewGroup) inflater.inflate(R.layout.fragment_sign_in_sign_up_home, container, false);
        initInstances();
        return root;
    }

    private void initInstances() {
        tabLayout = (TabLayout) root.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) root.findViewById(R.id.view_pager);
        viewPager.setAdapter(new SignInSignUpHomeAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
    }
}
