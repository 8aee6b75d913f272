/*
 * Shows the terms screen inside SignInSignUpActivity and installs its own toolbar as that
 * activity's support action bar, with the up arrow and title. The view is built once and kept in
 * root, so a return from the back stack reuses it. Options menu participation is switched on in
 * onActivityCreated, which routes the up arrow to onOptionsItemSelected, where it pops the back
 * stack.
 */
package com.torvarel.fragments.app;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.torvarel.R;
import com.torvarel.activity.app.SignInSignUpActivity;

/**
 * Terms and conditions screen, opened from registration. The text comes from a string resource;
 * the up arrow returns to the previous screen.
 */
public class TermsAndConditionFragment extends SignInSignUpBaseFragment {

    private Toolbar toolbar;

    public static TermsAndConditionFragment newInstance() {
        TermsAndConditionFragment fragment = new TermsAndConditionFragment();
        return fragment;
    }

    public TermsAndConditionFragment() {
        // Required empty public constructor
    }

    @Override
    public FragmentId getFragmentId() {
        return FragmentId.TERMS_AND_CONDITION_FRAGMENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (root == null) {
            // Built only while root is null, so a re-created view reuses the same views and skips
            // initInstances; the toolbar is not set as the action bar again on return.
            root = (ViewGroup) inflater.inflate(R.layout.fragment_terms_and_condition, container, false);
            initInstances();
        }
        return root;
    }

    private void initInstances() {
        // Each cast below needs the host to be SignInSignUpActivity; any other host throws
        // ClassCastException.
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        ((SignInSignUpActivity) getActivity()).setSupportActionBar(toolbar);
        ((SignInSignUpActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((SignInSignUpActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((SignInSignUpActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((SignInSignUpActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_terms_and_conditions);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Routes the up arrow to onOptionsItemSelected of this fragment
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isProcessed;
        switch (item.getItemId()) {
            case android.R.id.home:
                isProcessed = true;
                // Pops the top back stack entry, asynchronously, and reports the item as handled.
                getActivity().getSupportFragmentManager().popBackStack();
                break;

            default:
                // Any other item goes to the default handling, which does not consume it.
                isProcessed = super.onOptionsItemSelected(item);
                break;
        }
        return isProcessed;
    }
}
