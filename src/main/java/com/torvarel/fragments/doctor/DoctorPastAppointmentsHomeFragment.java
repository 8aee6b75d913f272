package com.torvarel.fragments.doctor;

import android.support.v4.view.PagerAdapter;

import com.torvarel.R;
import com.torvarel.adapter.doctor.DoctorPastAppointmentsHomeAdapter;

/**
 * Past appointments: tabs "Consultation" and "Refill" under a toolbar with Up.
 */
public class DoctorPastAppointmentsHomeFragment extends DoctorTabsHomeFragment {

    public static DoctorPastAppointmentsHomeFragment newInstance() {
        DoctorPastAppointmentsHomeFragment fragment = new DoctorPastAppointmentsHomeFragment();
        return fragment;
    }

    @Override
    public FragmentId getFragmentId() {
        return FragmentId.DOCTOR_PAST_APPOINTMENTS_HOME_FRAGMENT;
    }

    @Override
    protected int getTitleId() {
        return R.string.doctor_title_past_consultations;
    }

    @Override
    protected PagerAdapter createPagerAdapter() {
        return new DoctorPastAppointmentsHomeAdapter(getChildFragmentManager());
    }
}
