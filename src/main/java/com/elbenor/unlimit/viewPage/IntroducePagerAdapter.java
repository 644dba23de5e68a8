package com.elbenor.unlimit.viewPage;

import android.support.v4.app.e;
import android.support.v4.app.j;
import android.support.v4.app.n;

import java.util.ArrayList;
import java.util.List;

public class IntroducePagerAdapter extends n {
	private List<e> pageFragments= new ArrayList<e>();
	public IntroducePagerAdapter(j fm,List<e> pageFragments) {
		super(fm);
		// Keeps the caller's list itself, so changes to it change the pages; positions must stay
		// below its size.
		this.pageFragments=pageFragments;
	}
	@Override
	public e a(int position) {		
		return this.pageFragments.get(position);
	}
	@Override
	public int b() {		
		return this.pageFragments.size();
	}
    
}
