/*
 * Supplies a two-page pager of past appointments: a consultation fragment at position 0 and a
 * refill fragment at position 1, with titles taken from tabTitles at the same index.
 */
package com.torvarel.adapter.doctor;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torvarel.fragments.doctor.DoctorPastAppointmentConsultationFragment;
import com.torvarel.fragments.doctor.DoctorPastAppointmentRefillFragment;

public class DoctorPastAppointmentsHomeAdapter extends FragmentPagerAdapter
{
	final int	PAGE_COUNT		= 2;

	private String	[]tabTitles	= new String[] { "Consultation", "Refill" };

	public DoctorPastAppointmentsHomeAdapter(FragmentManager fm)
	{
		super(fm);
	}

	@Override
	public Fragment getItem(int position)
	{
		Fragment frag = null;
		// The order of the cases must match tabTitles, so that position 0 is titled "Consultation"
		// and position 1 "Refill".
		switch (position)
		{
			case 0:
				frag = new DoctorPastAppointmentConsultationFragment();
				break;
			case 1:
				frag = new DoctorPastAppointmentRefillFragment();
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
