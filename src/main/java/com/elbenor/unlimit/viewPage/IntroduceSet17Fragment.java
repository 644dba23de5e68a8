/*
 * Page fragment inflating introduce_set17 using the container only for layout parameters. Its
 * cancel and enter buttons have the same effect on the host, and neither listener sets a result
 * for the caller before the activity finishes.
 */
package com.elbenor.unlimit.viewPage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.elbenor.WiOn.R;

public class IntroduceSet17Fragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view =inflater.inflate(R.layout.introduce_set17,container,false);
		// introduce_set17 must contain both IntroduceCancel and IntroduceEnter; both buttons call
		// finish() on getActivity().
		view.findViewById(R.id.IntroduceCancel).setOnClickListener(new OnClickListener() {	
			public void onClick(View v) {
				getActivity().finish();				
			}
		});
		view.findViewById(R.id.IntroduceEnter).setOnClickListener(new OnClickListener() {	
			public void onClick(View v) {
				getActivity().finish();				
			}
		});
		return view;
	}

}
