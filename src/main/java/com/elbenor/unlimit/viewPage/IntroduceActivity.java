/*
 * Shows a swipeable introduction built from fragments in a ViewPager. onCreate reads a
 * List<String> extra named user and checks whether its first entry contains CancelFlag_YES. That
 * check selects either set B, pages 11 to 13, whose layouts carry a cancel button, or set A, pages
 * 01 to 03. The chosen fragments go into pageFragments, which IntroducePagerAdapter reads by
 * position.
 */
package com.elbenor.unlimit.viewPage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.elbenor.WiOn.R;

import java.util.ArrayList;
import java.util.List;

public class IntroduceActivity extends FragmentActivity {

	private ViewPager      viewPager;
	private PagerAdapter pagerAdapter;
	
	private IntroduceSet01Fragment set01Page;
	private IntroduceSet02Fragment set02Page;
	private IntroduceSet03Fragment set03Page;
	private IntroduceSet04Fragment set04Page;
	private IntroduceSet05Fragment set05Page;
	private IntroduceSet06Fragment set06Page;
	private IntroduceSet07Fragment set07Page;
	
	private IntroduceSet11Fragment set11Page;
	private IntroduceSet12Fragment set12Page;
	private IntroduceSet13Fragment set13Page;
	private IntroduceSet14Fragment set14Page;
	private IntroduceSet15Fragment set15Page;
	private IntroduceSet16Fragment set16Page;
	private IntroduceSet17Fragment set17Page;

	/**
	 * Handed to the adapter, which keeps this same list object, so insertion order here is the
	 * page order on screen.
	 */
	private List<Fragment> pageFragments= new ArrayList<Fragment>();
	
	boolean cancelEnabled;
	List<String> userInfo = new ArrayList<String>();
	
	private void setupPagesA(){
		  viewPager = (ViewPager) findViewById(R.id.vp_activity);
		  set01Page=new IntroduceSet01Fragment();
		  set02Page=new IntroduceSet02Fragment();
		  set03Page=new IntroduceSet03Fragment();
		  
		  set04Page=new IntroduceSet04Fragment();
		  set05Page=new IntroduceSet05Fragment();
		  set06Page=new IntroduceSet06Fragment();
		  set07Page=new IntroduceSet07Fragment();
		 
		  // Position 0 is set01Page and the last position is set03Page, whose tap-anywhere
		  // listener closes the activity.
		  pageFragments.add(set01Page);
		  pageFragments.add(set02Page);
		  pageFragments.add(set03Page);
		  pagerAdapter = new IntroducePagerAdapter(getSupportFragmentManager(),pageFragments);
		  viewPager.setAdapter(pagerAdapter);
	}
	private void setupPagesB(){
		  viewPager = (ViewPager) findViewById(R.id.vp_activity);
		  set11Page=new IntroduceSet11Fragment();
		  set12Page=new IntroduceSet12Fragment();
		  set13Page=new IntroduceSet13Fragment();
		  set14Page=new IntroduceSet14Fragment();		 
		  set15Page=new IntroduceSet15Fragment();
		  set16Page=new IntroduceSet16Fragment();
		  set17Page=new IntroduceSet17Fragment();
		 
		  pageFragments.add(set11Page);
		  pageFragments.add(set12Page);
		  pageFragments.add(set13Page);
		  pagerAdapter = new IntroducePagerAdapter(getSupportFragmentManager(),pageFragments);
		  viewPager.setAdapter(pagerAdapter);
	}
	  @Override
	    protected void onCreate(Bundle savedInstanceState) {
		  Intent intent=getIntent();
			// A missing user extra gives null and an empty list has no entry 0, so the caller must
			// always supply at least one string.
			userInfo=(List<String>) intent.getSerializableExtra("user");
			// indexOf finds the marker anywhere in the first string, so a value such as "x
			// CancelFlag_YES" also enables cancel.
			if(userInfo.get(0).indexOf("CancelFlag_YES")==-1)
			    cancelEnabled=false;
			else
				cancelEnabled=true;

	        // requestWindowFeature has to run before setContentView, which is why it comes ahead
	        // of the layout call.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.introduce_main);
	        
	       // Exactly one setup runs, so pageFragments ends up holding three fragments from a
	       // single set.
	       if(cancelEnabled)
	        	setupPagesB();
	        else
	        	setupPagesA();
	    }
}
