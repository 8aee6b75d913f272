/*
 * Supplies a two-page tab pager: page 0 is a LoginFragment and page 1 a RegistrationFragment, and
 * each page's title comes from tabTitles at the same index.
 */
package com.torvarel.adapter.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torvarel.fragments.app.LoginFragment;
import com.torvarel.fragments.app.RegistrationFragment;

public class SignInSignUpHomeAdapter extends FragmentPagerAdapter
{
	final int	PAGE_COUNT		= 2;

	private String	[]tabTitles	= new String[] { "Login", "Registration" };

	public SignInSignUpHomeAdapter(FragmentManager fm)
	{
		super(fm);
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	@Override
	public Fragment getItem(int position) 
	{
		Fragment frag = null;
		switch(position)
		{
		// The pager asks only for positions below getCount(), which is 2, so cases 0 and 1 cover
		// every page; each call builds a new fragment.
		case 0:
			frag = new LoginFragment();
			break;
		case 1:
			frag = new RegistrationFragment();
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
