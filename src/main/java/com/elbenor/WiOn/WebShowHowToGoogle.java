/*
 * Help screen with no title bar that shows a different bundled HTML page from the app's assets in
 * a WebView with JavaScript enabled. Its back button finishes the activity.
 */
package com.elbenor.WiOn;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

public class WebShowHowToGoogle extends Activity {

	private WebView webView;
	private ImageButton backButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// This must run before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_show);
		
		backButton = (ImageButton) findViewById(R.id.imageButtonMoreWebShowBack);
		
		webView = (WebView) findViewById(R.id.MoreWebShow);
		
		backButton.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		webView.loadUrl("file:///android_asset/HowToGoogle.htm");
	}
}
