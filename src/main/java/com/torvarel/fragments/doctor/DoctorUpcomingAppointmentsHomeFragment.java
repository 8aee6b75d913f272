package com.torvarel.fragments.doctor;

import android.support.v4.view.PagerAdapter;

import com.torvarel.R;
import com.torvarel.adapter.doctor.DoctorUpcomingAppointmentsHomeAdapter;

/**
 * Upcoming appointments: tabs "Consultation" and "Refill" under a toolbar with Up.
 */
public class DoctorUpcomingAppointmentsHomeFragment extends DoctorTabsHomeFragment {

    public static DoctorUpcomingAppointmentsHomeFragment newInstance() {
        DoctorUpcomingAppointmentsHomeFragment fragment = new DoctorUpcomingAppointmentsHomeFragment();
        return fragment;
    }

    @Override
    public FragmentId getFragmentId() {
        return FragmentId.DOCTOR_UPCOMING_APPOINTMENTS_HOME_FRAGMENT;
    }

    @Override
    protected int getTitleId() {
        return R.string.doctor_title_upcoming_appointments;
    }

    @Override
    protected PagerAdapter createPagerAdapter() {
        return new DoctorUpcomingAppointmentsHomeAdapter(getChildFragmentManager());
    }
}
