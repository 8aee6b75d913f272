/*
 * Supplies a two-page pager of upcoming appointments: position 0 builds
 * DoctorUpcomingAppointmentConsultationFragment, and position 1 builds
 * DoctorUpcomingAppointmentRefillFragment. The titles are "Consultation" and "Refill" from
 * tabTitles.
 */
package com.torvarel.adapter.doctor;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torvarel.fragments.doctor.DoctorUpcomingAppointmentConsultationFragment;
import com.torvarel.fragments.doctor.DoctorUpcomingAppointmentRefillFragment;

public class DoctorUpcomingAppointmentsHomeAdapter extends FragmentPagerAdapter
{
	final int	PAGE_COUNT		= 2;

	private String	[]tabTitles	= new String[] { "Consultation", "Refill" };

	public DoctorUpcomingAppointmentsHomeAdapter(FragmentManager fm)
	{
		super(fm);
	}

	@Override
	public Fragment getItem(int position)
	{
		Fragment frag = null;
		// The case order matches tabTitles by index; the pager asks only for positions 0 and 1
		// because getCount returns 2.
		switch (position)
		{
			case 0:
				frag = new DoctorUpcomingAppointmentConsultationFragment();
				break;
			case 1:
				frag = new DoctorUpcomingAppointmentRefillFragment();
				break;

		}

		return frag;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}


	@Override
	public CharSequence getPageTitle(int position)
	{
		return tabTitles[position];
	}
}
