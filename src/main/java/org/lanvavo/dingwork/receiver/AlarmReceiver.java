/*
 * Turns a scheduled reminder broadcast into either a system notification or a full-screen alarm,
 * then asks the application to arm the next reminder. A notice of type "12" that arrives while the
 * app is in the background becomes a notification that opens the voting screen. Otherwise a
 * workinfo_id of "0" becomes a plain notification through mynotify, and any other id starts an
 * alarm activity, using the lock-screen variant when the keyguard restricts input. The
 * rescheduling call runs after whichever branch completes.
 */
package org.lanvavo.dingwork.receiver;

import android.app.KeyguardManager;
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
import org.lanvavo.dingwork.activity.AlarmActivity;
import org.lanvavo.dingwork.activity.AlarmLockActivity;
import org.lanvavo.dingwork.activity.FirstPageActivity;
import org.lanvavo.dingwork.activity.TouPiaoActivity;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.util.PreferenceUtil;

public class AlarmReceiver extends BroadcastReceiver {

	    /**
	     * Seeded once per process and shared by all instances; mynotify draws notification ids
	     * from it, so successive plain notifications usually get different ids and sit side by
	     * side.
	     */
	    private static final Random random = new Random(System.currentTimeMillis());
	
	    /**
	     * Filled lazily on the first mynotify call and reused after that.
	     */
	    private NotificationManager notificationManager = null;

    @Override
    public void onReceive(Context context, Intent intent) 
    {
    	boolean isonforeground=false;
    	Log.w("AlarmReceiver", "onReceive ---isonforeground ="+isonforeground);
    	try {
    		// Kept inside try so a context that is not DingdingApplication, or a failing getter,
    		// leaves the flag false and the alarm still goes out; only AlarmActivity receives this
    		// value.
    		isonforeground=(((DingdingApplication)(context.getApplicationContext())).getisonforground());
		} catch (Exception e) {
		}
    	Log.w("AlarmReceiver", "onReceive 222 isonforeground ="+isonforeground);
    	
    	KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    	String workinfo_id = intent.getStringExtra("workinfo_id");
    	String workinfo_conte = intent.getStringExtra("workinfo_content");
    	String notice_type = intent.getStringExtra("notice_type");
    	String post_nickname = intent.getStringExtra("post_nickname");
    	String post_uid = intent.getStringExtra("post_uid");
    	// Set once the vote notification is posted, so the activity and plain-notification branch
    	// below is skipped for that broadcast.
    	boolean isSystem =false;
    	
    	// 投票即将截止且应用不在前台时，以系统通知提醒
    	if ("12".equals(notice_type)&&!BaseUtil.isAppOnForeground(context))
    	{
    		String applicationName = (String) context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
	    	int smallIcon = BaseUtil.getSmallIcon();
	    	NotificationCompat.Builder builder = BaseUtil.getONotificationBuidler(context).setSmallIcon(smallIcon).setWhen(System.currentTimeMillis()).setAutoCancel(true);
			// Only API levels below 21 or at 26 and above get the bitmap large icon; levels 21 to
			// 25 show the small icon alone.
			if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)||(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O))
	    	{
	    		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.small_appicon_128);
	    		builder.setLargeIcon(icon);
	    	}
			String content ="你有投票即将截止，快去投上一票吧";
			String title="盯盯";
			builder.setContentTitle(title);
			builder.setContentText(content);
			builder.setTicker(content);
			
			final boolean enableSound = !PreferenceUtil.getBoolean2(context, "disable_msg_sound");
			final boolean enableVibrate = !PreferenceUtil.getBoolean2(context, "disable_msg_vibrate");
			// Maps the two preferences onto default flags; for example, sound off and vibrate on
			// gives DEFAULT_VIBRATE | DEFAULT_LIGHTS, and both off gives 0.
			int defaultValue = Notification.DEFAULT_ALL;
			if (!enableSound && !enableVibrate) {
				defaultValue = 0;
			} else if (!enableSound) {// 只有震动
				defaultValue = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
			} else if (!enableVibrate) { // 只有声音
				defaultValue = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
			}
			// 声音由 setSound 单独指定
			builder.setDefaults(defaultValue & (~Notification.DEFAULT_SOUND));
			
			Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/2131623937");
			// The custom sound is attached only when message sound is enabled; otherwise the
			// notification has no sound at all, because the default-sound bit was already cleared.
			if (enableSound) {
				builder.setSound(sound);
			}

			Intent mIntent = new Intent(context, TouPiaoActivity.class);
			// For this notice type, workinfo_id carries the vote id that the voting screen
			// expects.
			mIntent.putExtra("vote_id", workinfo_id); 
			
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        mIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	        mIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);          
			// Used both as the PendingIntent request code and as the notification id, so a newer
			// vote reminder replaces the shown one, and FLAG_UPDATE_CURRENT rewrites vote_id in
			// the existing PendingIntent.
			int REQUEST_CODE = 1090519040;
			PendingIntent contentIntent = PendingIntent.getActivity(context,REQUEST_CODE, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(contentIntent);
			Notification n = builder.build();
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(REQUEST_CODE, n);
    		isSystem =true;
    	}
    	
    				
		if(!isSystem)
		{
	    	Intent mIntentself ;
	        // An id of "0" means text only: no activity starts, and a notification appears only
	        // when busetxmsg is true and disable_msg_remind is false; otherwise nothing is shown.
	        if ("0".equals(workinfo_id))
	    	{//显示提醒消息
	    		if(PreferenceUtil.getBoolean2(context, "busetxmsg") && !PreferenceUtil.getBoolean2(context, "disable_msg_remind"))
        		{ 
	    			mynotify(context,workinfo_conte,"盯盯","0","0");
        		}
	    	}
	    	else
	    	{
		    	// When the keyguard is restricting input, the lock-screen activity gets the same
		    	// extras as the other branch except isonforeground.
		    	if(keyguardManager.inKeyguardRestrictedInputMode() )//锁屏状态
		    	{
			    	mIntentself = new Intent(context, AlarmLockActivity.class);
					mIntentself.putExtra("workinfo_id", workinfo_id);
		        	mIntentself.putExtra("workinfo_content", workinfo_conte);
		        	mIntentself.putExtra("notice_type", notice_type);
		        	mIntentself.putExtra("post_nickname", post_nickname);
		        	mIntentself.putExtra("post_uid", post_uid);
		        	// FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an
		        	// activity.
		        	mIntentself.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            context.startActivity(mIntentself);
		    	}
		    	else
	    		{
		    		mIntentself = new Intent(context, AlarmActivity.class);
		        	mIntentself.putExtra("workinfo_id", workinfo_id);
		        	mIntentself.putExtra("workinfo_content", workinfo_conte);
		        	mIntentself.putExtra("notice_type", notice_type);
		        	mIntentself.putExtra("post_nickname", post_nickname);
		        	mIntentself.putExtra("post_uid", post_uid);
		        	mIntentself.putExtra("isonforeground", isonforeground);
		        	mIntentself.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            context.startActivity(mIntentself);
					   
		    	} 
	    		
	    	}
		}
    	// Wrapped so a failure while rescheduling cannot crash the receiver after the reminder has
    	// already been shown.
    	try {
    		((DingdingApplication)(context.getApplicationContext())).loadandsetAlarm();//设置下次的提醒
    	} catch (Exception e) {
    	}
    }
    
    /**
     * Posts a plain notification that opens FirstPageActivity. requestCode is parsed as the
     * PendingIntent request code; a non-numeric value leaves contentIntent null, so tapping does
     * nothing. It uses the system default sound and lights rather than the custom sound or the
     * user's preferences.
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
      
       // A random id means each call adds a new notification instead of replacing an earlier one.
       notificationManager.notify(random.nextInt(),mBuilder.getNotification());
    }

}
