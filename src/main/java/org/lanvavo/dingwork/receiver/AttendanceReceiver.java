/*
 * Shows a reminder that work starts in a given number of minutes. Tapping it opens attendance
 * management with the sign-in details from the broadcast. The app's foreground state is not
 * checked, so the notification is posted every time. Once it is posted, the next attendance
 * reminder is scheduled from the current user's early-tip records in the local database.
 */
package org.lanvavo.dingwork.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Random;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.FirstPageActivity;
import org.lanvavo.dingwork.attendance.AttendanceManagementActivity;
import org.lanvavo.dingwork.db.AttendanceClockDBClient;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.util.PreferenceUtil;

public class AttendanceReceiver extends BroadcastReceiver {

	/**
	 * Seeded with the current time and shared across instances; it supplies the random
	 * notification ids in mynotify.
	 */
	private static final Random random = new Random(System.currentTimeMillis());
	
	/**
	 * Looked up on the first mynotify call and cached after that.
	 */
	private NotificationManager notificationManager = null;

    @Override
    public void onReceive(Context context, Intent intent) {
    	boolean isonforeground= false;
    	Log.w("AlarmReceiver", "onReceive ---isonforeground ="+isonforeground);
    	try {
    		// A failure here leaves the flag false; in this receiver the value is only logged.
    		isonforeground=(((DingdingApplication)(context.getApplicationContext())).getisonforground());
		} catch (Exception e) {}
    	Log.w("AlarmReceiver", "onReceive 222 isonforeground ="+isonforeground);
    	String id = intent.getStringExtra("id");
    	String team_id = intent.getStringExtra("team_id");
    	// sign_type falls back to 0 when the broadcast omits it.
    	int signType = intent.getIntExtra("sign_type", 0);
    	String entrance = intent.getStringExtra("entrance");
    	String min = intent.getStringExtra("min");
    	String applicationName = (String) context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
    	int smallIcon = BaseUtil.getSmallIcon();
    	NotificationCompat.Builder builder = BaseUtil.getONotificationBuidler(context).setSmallIcon(smallIcon).setWhen(System.currentTimeMillis()).setAutoCancel(true);
		if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)||(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O))
    	{
    		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.small_appicon_128);
    		builder.setLargeIcon(icon);
    	}

		String title="盯盯";
		builder.setContentTitle(title);
		// min is inserted as text; for example "10" fills the blank to give ten minutes, and a
		// missing extra prints "null" in the message.
		String content =String.format("还有%s分钟就要上班啦，请记得打卡哟~", min);
		builder.setContentText(content);
		builder.setTicker(content);
		final boolean enableSound = !PreferenceUtil.getBoolean2(context, "disable_msg_sound");
		final boolean enableVibrate = !PreferenceUtil.getBoolean2(context, "disable_msg_vibrate");
		
		// Vibration and lights are always requested here; only the custom sound below depends on
		// the user's sound preference.
		builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
		
		Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/2131623937");
		if (enableSound) {
			builder.setSound(sound);
		}

		Intent mIntent = new Intent(context, AttendanceManagementActivity.class);
		// Carries the broadcast's sign type, id, team and entrance through to the activity, so it
		// opens on the same attendance entry.
		mIntent.putExtra("sign_type", signType);
		mIntent.putExtra("id", id);
		mIntent.putExtra("team_id", team_id);
		mIntent.putExtra("entrance", entrance);
		mIntent.putExtra("from", 1);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);          
		// A fixed id, so each new attendance reminder replaces the previous one, and
		// FLAG_UPDATE_CURRENT refreshes the extras in the existing PendingIntent.
		int REQUEST_CODE = 1107296256;
		PendingIntent contentIntent = PendingIntent.getActivity(context,REQUEST_CODE, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(contentIntent);
		Notification n = builder.build();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(REQUEST_CODE, n);
		
		
		// 设置下一次的考勤提醒
		DingdingApplication app = ((DingdingApplication)(context.getApplicationContext()));
		// Not guarded by try: if there is no current user or the context is not
		// DingdingApplication, this throws after the notification has already been posted, and no
		// next reminder is set.
		app.setnextAttendanceAlarms(AttendanceClockDBClient.get(context.getApplicationContext(),app.getCurrentUser().getId()).getEarlyTips(app.getCurrentUser().getId()));

    }
    
    /**
     * Same plain-notification helper as in the alarm receiver; a non-numeric requestCode leaves
     * the notification with no tap action.
     */
    public void mynotify(Context context, String notifyinfo,String title,String requestCode,String messageid)
    {
    	if (notificationManager == null) {
             notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
         }
    	Intent mIntent = new Intent(context, FirstPageActivity.class);
       
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
   
        PendingIntent contentIntent = null;
        try {
            contentIntent = PendingIntent.getActivity(context, Integer.parseInt(requestCode), mIntent, 0);
        } catch (NumberFormatException e) {
        }
        
        Notification.Builder mBuilder=new Notification.Builder(context)
        .setContentTitle(title)
        .setContentText(notifyinfo)
        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
        .setSmallIcon(R.drawable.small_launcher)
        .setAutoCancel(true)
        .setWhen(System.currentTimeMillis())
        .setContentIntent(contentIntent);
      
       // A random id keeps each call's notification separate instead of overwriting an earlier
       // one.
       notificationManager.notify(random.nextInt(),mBuilder.getNotification());
    }

}
