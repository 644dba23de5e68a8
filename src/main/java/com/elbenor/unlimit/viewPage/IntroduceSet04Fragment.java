/*
 * Page fragment that inflates introduce_set04 using the container only for layout parameters,
 * without attaching it, and wires no listeners of its own.
 */
package com.elbenor.unlimit.viewPage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elbenor.WiOn.R;

public class IntroduceSet04Fragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view =inflater.inflate(R.layout.introduce_set04,container,false);
		return view;
	}
}
