package com.torvarel.fragments.doctor;

import android.support.v4.view.PagerAdapter;

import com.torvarel.R;
import com.torvarel.adapter.doctor.DoctorNotificationHomeAdapter;

/**
 * Notification screen: tabs "All Requests" and "Accepted Requests" under a toolbar with Up.
 */
public class DoctorNotificationHomeFragment extends DoctorTabsHomeFragment {

    /**
     * Set to true after the doctor accepts a request from the profile. The accepted tab reloads
     * on its next resume while it is true, then resets it.
     */
    public static boolean blnState = false;

    public static DoctorNotificationHomeFragment newInstance() {
        DoctorNotificationHomeFragment fragment = new DoctorNotificationHomeFragment();
        return fragment;
    }

    @Override
    public FragmentId getFragmentId() {
        return FragmentId.DOCTOR_NOTIFICATION_HOME_FRAGMENT;
    }

    @Override
    protected int getTitleId() {
        return R.string.doctor_title_notifications;
    }

    @Override
    protected PagerAdapter createPagerAdapter() {
        return new DoctorNotificationHomeAdapter(getChildFragmentManager(), getActivity());
    }
}
