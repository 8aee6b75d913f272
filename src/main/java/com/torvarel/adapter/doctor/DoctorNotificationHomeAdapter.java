/*
 * Supplies a two-page pager for doctor notifications: page 0 builds
 * DoctorNotificationAllRequestsFragment, and page 1 builds
 * DoctorNotificationAcceptedRequestsFragment. The tab labels "All Requests" and "Accepted
 * Requests" come from tabTitles at the same index.
 */
package com.torvarel.adapter.doctor;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torvarel.fragments.doctor.DoctorNotificationAcceptedRequestsFragment;
import com.torvarel.fragments.doctor.DoctorNotificationAllRequestsFragment;

public class DoctorNotificationHomeAdapter extends FragmentPagerAdapter
{
	final int	PAGE_COUNT		= 2;

	private Context context;
	private String	[]tabTitles	= new String[] { "All Requests", "Accepted Requests" };

	public DoctorNotificationHomeAdapter(FragmentManager fm, Context context)
	{
		super(fm);
		this.context = context;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	@Override
	public Fragment getItem(int position) 
	{
		Fragment frag = null;
		// Positions 0 and 1 are the only ones the pager requests while getCount returns 2; each
		// call creates a new fragment instance.
		switch(position)
		{
		case 0:
			frag = new DoctorNotificationAllRequestsFragment();
			break;
		case 1:
			frag = new DoctorNotificationAcceptedRequestsFragment();
			break;
		}
		
		return frag;
	}

	@Override
	public CharSequence getPageTitle(int position) 
	{
		return tabTitles[position];
	}
}
