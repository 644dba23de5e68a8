package com.elbenor.unlimit.viewPage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.elbenor.WiOn.R;

public class IntroduceSet03Fragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view =inflater.inflate(R.layout.introduce_set03,container,false);
		// A tap anywhere on this last page of set A calls finish() on getActivity(), ending the intro.
		view.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		return view;
	}
}
