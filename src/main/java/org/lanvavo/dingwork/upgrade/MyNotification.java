/*
 * Builds and updates one notification, identified by notificationId, whose RemoteViews layout
 * shows download progress. showCustomizeNotification must run first, because it creates
 * contentView and notification. The change methods then alter those same objects and call notify
 * again with the same id, which replaces the notification on screen. On API 26 and later the
 * constructor creates the "upgrade" channel before any notification uses it.
 */
package org.lanvavo.dingwork.upgrade;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import org.lanvavo.dingwork.R;

/**
 * The status-bar notification of the new version's download: title, percentage and progress bar
 * in a custom layout, and a cancel button that broadcasts "org.lanvavo.dingwork.upgrade.cancel".
 */
public class MyNotification {
	private static final String CHANNEL_ID = "upgrade";

	private final Context context;
	private final PendingIntent contentIntent;
	private final int notificationId;
	private final NotificationManager manager;
	private RemoteViews contentView;
	public Notification notification;

	public MyNotification(Context context, PendingIntent contentIntent, int notificationId) {
		this.context = context;
		this.contentIntent = contentIntent;
		this.notificationId = notificationId;
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			// IMPORTANCE_LOW shows the notification without sound, so repeated progress updates
			// stay silent.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "升级", NotificationManager.IMPORTANCE_LOW));
		}
	}

	public void showCustomizeNotification(int icon, String title, int layoutId) {
		contentView = new RemoteViews(context.getPackageName(), layoutId);
		contentView.setTextViewText(R.id.notification_title, title);
		contentView.setTextViewText(R.id.notification_percent, "0%");
		// A maximum of 100 matches the 0 to 100 range changeProgressStatus takes, and false makes
		// the bar determinate.
		contentView.setProgressBar(R.id.notification_progress, 100, 0, false);
		PendingIntent cancel = PendingIntent.getBroadcast(context, 0,
				new Intent("org.lanvavo.dingwork.upgrade.cancel"), 0);
		contentView.setOnClickPendingIntent(R.id.notification_cancel, cancel);
		// setOngoing stops the user from swiping the notification away during the download. A
		// negative changeProgressStatus and changeNotificationText both clear that flag.
		notification = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(icon)
				.setTicker(title)
				.setContent(contentView)
				.setContentIntent(contentIntent)
				.setOngoing(true)
				.build();
		manager.notify(notificationId, notification);
	}

	/** percent 0 to 100; -1 marks the download as failed. */
	public void changeProgressStatus(int percent) {
		// Any negative value counts as failure, not only -1. The ongoing flag is cleared so a
		// failed download can be dismissed, and the bar stays where it last was.
		if (percent < 0) {
			contentView.setTextViewText(R.id.notification_percent, "下载失败");
			notification.flags &= ~Notification.FLAG_ONGOING_EVENT;
		} else {
			contentView.setTextViewText(R.id.notification_percent, percent + "%");
			contentView.setProgressBar(R.id.notification_progress, 100, percent, false);
		}
		manager.notify(notificationId, notification);
	}

	public void changeContentIntent(PendingIntent intent) {
		// Replaces the tap action without rebuilding the notification; the new intent applies from
		// this notify on.
		notification.contentIntent = intent;
		manager.notify(notificationId, notification);
	}

	public void changeNotificationText(String text) {
		contentView.setTextViewText(R.id.notification_percent, text);
		notification.flags &= ~Notification.FLAG_ONGOING_EVENT;
		// Auto-cancel makes a tap dismiss the notification once the final text is set.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		manager.notify(notificationId, notification);
	}

	public void removeNotification() {
		manager.cancel(notificationId);
	}
}
