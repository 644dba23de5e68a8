/*
 * Page fragment inflating introduce_set15, whose IntroduceCancel view calls getActivity().finish()
 * to leave the introduction. The layout must contain that id, or the setOnClickListener call
 * throws.
 */
package com.elbenor.unlimit.viewPage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.elbenor.WiOn.R;

public class IntroduceSet15Fragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view =inflater.inflate(R.layout.introduce_set15,container,false);
		view.findViewById(R.id.IntroduceCancel).setOnClickListener(new OnClickListener() {	
			public void onClick(View v) {
				getActivity().finish();				
			}
		});
		return view;
	}

}
