// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.rong.push.PushType;

/**
 * Hears push broadcasts: action io.rong.push.intent.MESSAGE_ARRIVED or MESSAGE_CLICKED with the
 * PushNotificationMessage in extra "message". No push service sends them here.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
	public static final String ACTION_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";

	@Override
	public void onReceive(Context context, Intent intent) {
		PushNotificationMessage message = intent.getParcelableExtra("message");
		if (message == null) return;
		if (ACTION_ARRIVED.equals(intent.getAction())) onNotificationMessageArrived(context, PushType.RONG, message);
		else if (ACTION_CLICKED.equals(intent.getAction())) onNotificationMessageClicked(context, PushType.RONG, message);
	}

	public abstract boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage message);

	public abstract boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage message);
}
