/*
 * Shows the activity_hello layout without a title bar and finishes itself half a second after
 * creation through a delayed handler post.
 */
package com.elbenor.hello;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.elbenor.WiOn.R;

public class HelloActivity extends Activity {

	Handler handler = new Handler();
	
	Runnable finishRunnable = new Runnable() {

		@Override
		public void run() {
			finish();
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState){
		// The window feature has to be requested before setContentView for it to take effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hello);
		handler.postDelayed(finishRunnable, 500); // run this runnable after 500 ms
	}

	
}
