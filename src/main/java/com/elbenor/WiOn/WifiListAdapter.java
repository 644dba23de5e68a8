/*
 * Adapts scanned Wi-Fi networks, given as MainActivity.NetworkItem entries, to list rows. Each row
 * shows the SSID and an icon chosen from the network's security type and signal strength. Row ids
 * are list positions.
 */
package com.elbenor.WiOn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class WifiListAdapter extends BaseAdapter {
	private Context context;
	private List<MainActivity.NetworkItem> networkItems;

	public WifiListAdapter(Context context, List<MainActivity.NetworkItem> networkItems) {
		this.context = context;
		this.networkItems = networkItems;
	}

	@Override
	public int getCount() {
		return networkItems.size();
	}

	@Override
	public Object getItem(int position) {
		return networkItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// inflates a new row view each time getView is called
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		MainActivity.NetworkItem networkItem = networkItems.get(position);
		
		// A fresh row is inflated on every call with no parent, and convertView is ignored.
		View v = inflater.inflate(R.layout.choose_network_wifi_ltem, null);
		TextView ssidText = (TextView) v.findViewById(R.id.WiFiSSIDtextView1);
		ImageView img = (ImageView) v.findViewById(R.id.WiFiAuthimageView1);
		
		ssidText.setText( networkItem.ssid );
		
		// Only the exact string "OPEN" counts as unsecured; any other value gets a lock icon.
		if ( networkItem.security.equals("OPEN") ) {
			// Signal is bucketed into four levels: below 20, 20 to 29, 30 to 39, and 40 or more.
			// For example, a signal of 35 shows wifi2_hd.
			if ( networkItem.signal < 20 ) {
	    		img.setImageResource( R.drawable.wifi0_hd );
	    	} else if ( networkItem.signal < 30 ) {
	    		img.setImageResource( R.drawable.wifi1_hd );
	    	} else if ( networkItem.signal < 40 ) {
	    		img.setImageResource( R.drawable.wifi2_hd );
	    	} else {
	    		img.setImageResource( R.drawable.wifi3_hd );
	    	} 
		} else {
			// Uses the same thresholds as the open-network icons, mapped to the lock variants.
			if ( networkItem.signal < 20 ) {
	    		img.setImageResource( R.drawable.wifilock0_hd );
	    	} else if ( networkItem.signal < 30 ) {
	    		img.setImageResource( R.drawable.wifilock1_hd );
	    	} else if ( networkItem.signal < 40 ) {
	    		img.setImageResource( R.drawable.wifilock2_hd );
	    	} else {
	    		img.setImageResource( R.drawable.wifilock3_hd );
	    	} 
		}

		return v;
	}
}
