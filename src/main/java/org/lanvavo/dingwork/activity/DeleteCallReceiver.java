/*
 * Hands every broadcast it receives to the activity's handleEvent, which checks the action itself
 * and removes the matching call record from the list.
 */
package org.lanvavo.dingwork.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DeleteCallReceiver extends BroadcastReceiver {
	private final HomeDingCallActivity activity;


	DeleteCallReceiver(HomeDingCallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.handleEvent(intent);
	}

}
