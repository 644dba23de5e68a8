/*
 * Serves a caller-supplied list of fragments to a ViewPager: getItem returns the fragment at the
 * requested position and getCount is the list size, so valid positions run from 0 to size - 1.
 */
package com.elbenor.unlimit.viewPage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class IntroducePagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> pageFragments= new ArrayList<Fragment>();
	public IntroducePagerAdapter(FragmentManager fm,List<Fragment> pageFragments) {
		super(fm);
		this.pageFragments=pageFragments;
	}
	@Override
	public Fragment getItem(int position) {		
		return this.pageFragments.get(position);
	}
	@Override
	public int getCount() {		
		return this.pageFragments.size();
	}
    
}
