/*
 * Shows the text collected in LocationUploadService.mStringBuider and redraws it each time a
 * broadcast with the action "stufflocaton" arrives, so the screen follows the service's log while
 * the activity is open.
 */
package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.stuffLocation.service.LocationUploadService;

public class TestLocationActivity extends Activity {
	 private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testlocation);
		// Declared final so the anonymous receiver below can capture it and update the same view.
		final TextView tv=(TextView) findViewById(R.id.tv);
		// Fills the view once at start-up, so existing entries show before the first broadcast
		// comes in.
		tv.setText(LocationUploadService.mStringBuider.toString());		
		IntentFilter mFilter = new IntentFilter("stufflocaton");
		
        mReceiver=new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				String location_action = intent.getAction();
	            if (location_action.equals("stufflocaton")) {
				// Re-reads the whole builder rather than appending, so the view always matches the
				// service's current text.
				tv.setText(LocationUploadService.mStringBuider.toString());		
	            }
			}
		};
		this.registerReceiver(mReceiver, mFilter);
	}
}
