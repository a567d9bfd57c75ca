/*
 * Handles the push SDK's notification callbacks. On arrival, it drops messages from muted users or
 * groups. Otherwise, if reminders are enabled and auto-login is on, it rebroadcasts the message to
 * RongPushReceiver. On a tap, it parses the JSON push data and tests routes in a fixed order,
 * opening the first matching screen and returning true. A payload that fits several rules
 * therefore goes to the earliest one. Payloads matching no route fall through to an attendance
 * parser, which either schedules alarms through the application or shows an expiry toast.
 */
package org.lanvavo.dingwork.rongIM.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import io.rong.push.PushType;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.activity.FirstPageActivity;
import org.lanvavo.dingwork.activity.LoginActivity;
import org.lanvavo.dingwork.activity.MyNewFriendActivity;
import org.lanvavo.dingwork.activity.ReportInfoNewActivity;
import org.lanvavo.dingwork.activity.SchoolWebActivity;
import org.lanvavo.dingwork.activity.StartActivity;
import org.lanvavo.dingwork.coupon.activity.MyCouponActivity;
import org.lanvavo.dingwork.infostream.activity.InfoStreamVideoActivity;
import org.lanvavo.dingwork.infostream.activity.InfoStreamWebActivity;
import org.lanvavo.dingwork.master_community.activity.MasterCommunityMessageListActivity;
import org.lanvavo.dingwork.mediaaccount.MediaPushUtil;
import org.lanvavo.dingwork.parent_son_company.activity.ParentSonCompanyListActivity;
import org.lanvavo.dingwork.qyxy.QyxyWebActivity;
import org.lanvavo.dingwork.qyxy.SchoolCoursePlayerActivity;
import org.lanvavo.dingwork.rewardpoints.activity.RewardPointsActivity;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.H5UrlFactory;
import org.lanvavo.dingwork.util.ShowUserAvatarUtil;

import xtom.frame.util.Logger;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class RongNotificationReceiver extends PushMessageReceiver{
	protected static int notifyID = 341 ;
	/**
	 * Returns true on every path, including when reminders are off or the conversation is muted,
	 * so this callback never returns false.
	 */
	@Override
	public boolean onNotificationMessageArrived(Context context, PushType pushType,
			PushNotificationMessage message) {
		Logger.logWarn("MessageArrived", "extra =" + message.getPushData()
				+ ", pushcontent =" + message.getPushContent() 
				+ ", targargetId ="+message.getTargetId());
		// The rebroadcast happens only if the disable flag is false and the "automaticlogin" value
		// passes ShowUserAvatarUtil.isNull and is not "off". The click handler applies the same
		// login test.
		boolean hx_disable_msg_remind = PreferenceUtil.getBoolean2(context, "disable_msg_remind");
		String auto_login = PreferenceUtil.getString2(context, "automaticlogin");
		boolean auto_login_off = ShowUserAvatarUtil.isNull(auto_login) || "off".equals(auto_login);

		if (!hx_disable_msg_remind && !auto_login_off) {
			RongPushClient.ConversationType conversationType = message.getConversationType();
			DingdingApplication application = getApplicationContext(context);
			if(application != null){
				String[] ids = null;
				String fromUserId = null;
				// Private chats match the sender id against the muted users, and group chats match
				// the target id against the muted groups. Any other conversation type leaves ids
				// null, so nothing is filtered.
				if(conversationType == RongPushClient.ConversationType.PRIVATE){
					fromUserId = message.getSenderId();
					ids = application.getHxDisabledIds();
				}else if(conversationType == RongPushClient.ConversationType.GROUP){
					fromUserId = message.getTargetId();
					ids = application.getHxDisabledGroups();
				}

				boolean issend = false;
				// Linear scan for an exact match. For example, with ids {"a","b"} and fromUserId
				// "b", issend becomes true. A null fromUserId never matches because equals is
				// called on the list entry.
				if (ids != null && ids.length > 0){
					for (String userId : ids) {
						if (userId.equals(fromUserId)) {
							issend = true;
							break;
						}
					}
				}

				// Here issend means "muted": the method returns before broadcasting anything.
				if (issend) {
					return true;
				}
			}

			Logger.logWarn("Push", "ispush =" + message.getPushFlag()+",pushdata =" + message.getPushData()+ ", pushcontent =" + message.getPushContent());
			// The explicit component sends the broadcast only to RongPushReceiver. The whole
			// message travels under "pushmsg", and "fromClass" tells the receiver which callback
			// sent it.
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(application, RongPushReceiver.class));
			intent.setAction("org.lanvavo.dingwork.rong.push");
			intent.putExtra("pushmsg", message);
			intent.putExtra("fromClass", "RongNotificationReceiver");
			context.sendBroadcast(intent);
		}
		return true;
	}

	/**
	 * Returns true once a route has started an activity. It returns false only after the
	 * attendance fallback runs, which happens when the data is empty, fails to parse, or matches
	 * no route.
	 */
	@Override
	public boolean onNotificationMessageClicked(Context context, PushType pushType,
			PushNotificationMessage message) {
		Logger.logWarn("Pushclick", "extra =" + message.getPushData()
		+ ", pushcontent =" + message.getPushContent()
		+ ", targargetId ="+message.getTargetId());

		String extra = message.getPushData();
		if(!TextUtils.isEmpty(extra)){
			JSONObject jsonobj = null;
			try {
				// A parse failure is swallowed, leaving jsonobj null, so control drops straight to
				// the attendance fallback.
				jsonobj = new JSONObject(extra);
			} catch (Exception e) {
			}

			if(jsonobj != null && !TextUtils.isEmpty(jsonobj.toString())){
				String targetId = message.getTargetId();
				// The media target is checked before the login test, so it opens even when
				// auto-login is off.
				if("media_message".equals(targetId)){
					Intent intent = MediaPushUtil.getPushClickIntent(context, jsonobj);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					return true;
				}

				// Every field is read up front even though each route uses only a few of them.
				String target_url = BaseUtil.jsonget_str(jsonobj, "target_url");
				String broadcast_id = BaseUtil.jsonget_str(jsonobj, "broadcast_id");
				String info_id = BaseUtil.jsonget_str(jsonobj, "info_id");
				String notify_type = BaseUtil.jsonget_str(jsonobj, "type");
				String type = BaseUtil.jsonget_str(jsonobj, "info_type");
				String notifytitle = BaseUtil.jsonget_str(jsonobj, "notify_title");
				String cid = BaseUtil.jsonget_str(jsonobj, "cid");
				String sid = BaseUtil.jsonget_str(jsonobj, "sid");
				String title = BaseUtil.jsonget_str(jsonobj, "title");
				String is_audio = BaseUtil.jsonget_str(jsonobj, "isaudio");
				String is_ebook = BaseUtil.jsonget_str(jsonobj, "isebook");
				String workid = BaseUtil.jsonget_str(jsonobj, "workid");
				String category = BaseUtil.jsonget_str(jsonobj, "category");
				int fromNodeId = BaseUtil.jsonget_int(jsonobj,"fromNodeId");
				String workmate_notice_type = BaseUtil.jsonget_str(jsonobj, "workmate_notice_type");
				String auto_login = PreferenceUtil.getString2(context, "automaticlogin");
				// When logged out, any parseable payload opens the login screen instead of its
				// deep link.
				if(ShowUserAvatarUtil.isNull(auto_login) || "off".equals(auto_login)){
					Intent it = new Intent(context,LoginActivity.class);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(it);
					return true;
				}else {
					String senderId = message.getSenderId();
					// The "message_friends" sender is tested before any field-based rule, so it
					// wins over the rest of the payload.
					if(!TextUtils.isEmpty(senderId)){
						if(senderId.equals("message_friends")){
							MasterCommunityMessageListActivity.start(context,"大咖圈小助手");
							return true;
						}
					}

					//消息推送普通资讯类型
					if ("2".equals(notify_type) && !TextUtils.isEmpty(info_id)) {
						// An info_type of "2" selects the video screen, and any other value
						// selects the web screen. An empty info_id skips this rule and lets later
						// rules run.
						if ("2".equals(type)) {
							InfoStreamVideoActivity.startActivityFromPush(context, info_id, "", broadcast_id);
						} else {
							InfoStreamWebActivity.startActivityFromPush(context, info_id, "", broadcast_id);
						}
						return true;
					}else if("3".equals(notify_type) && !TextUtils.isEmpty(info_id)){
						//自媒体消息推送-资讯类型
						if ("2".equals(type)) {
							InfoStreamVideoActivity.startMediaActivityFromPush(context, info_id, "", broadcast_id);
						} else {
							InfoStreamWebActivity.startMediaActivityFromPush(context, info_id, "", broadcast_id);
						}
						return true;
					}

					//微官网消息推送类型 只要此类型优先跳转
					if(!TextUtils.isEmpty(target_url)){
						//微课堂
						if(TextUtils.equals("3",type)){
							// The course ids come from target_url's query string, so an absent
							// parameter becomes a null extra. For example,
							// "...?id=5&sid=9&order=push" yields cId "5", sId "9", order "push"
							// and a null cTitle.
							Uri uri = Uri.parse(target_url);
							String id = uri.getQueryParameter("id");
							String sId = uri.getQueryParameter("sid");
							String cTitle = uri.getQueryParameter("title");
							String order=uri.getQueryParameter("order");
							Intent intent = new Intent(context, SchoolCoursePlayerActivity.class);
							intent.putExtra("cId", id);
							intent.putExtra("sId", sId);
							intent.putExtra("cTitle", cTitle);
							intent.putExtra("order", order);
							intent.putExtra("fromPush", true);
							intent.putExtra("broadcast_id", broadcast_id);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}else{
							Intent it = new Intent(context,
									SchoolWebActivity.class);
							it.putExtra("weburl", target_url);
							it.putExtra("broadcast_id", broadcast_id);
							it.putExtra("fromPush", true);
							it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(it);
						}

						return true;
					}

					//企业消息推送类型   只要是企业类型,后续逻辑就不继续跳转
					if ("18".equals(category)) {
						String company_id=BaseUtil.jsonget_str(jsonobj, "company_id");
						String userId = PreferenceUtil.getString2(context, "userId");
						Intent it = new Intent(context, QyxyWebActivity.class);
						// company_id and the stored userId are appended to the path unencoded
						// before H5UrlFactory builds the full URL.
						it.putExtra("weburl", H5UrlFactory.getH5QyxyFullHttpUrl("index/index.html?company_id="+company_id+"&user_id="+userId));
						it.putExtra("from_notify", true);
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(it);
						return true;
					}

					// 办公消息推送,只要是关于办公消息，均跳转到工作Tab
					if ("新审批".equals(notifytitle)||"新汇报".equals(notifytitle)||"新任务".equals(notifytitle)) {
						Intent telIt = new Intent(context,FirstPageActivity.class);
						telIt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(telIt);
						return true;
					}

					// 汇报提醒，跳转汇报详情
					if ("7".equals(category)&& !TextUtils.isEmpty(workid)) {
						Intent it = new Intent(context,	ReportInfoNewActivity.class);
						it.putExtra("report_id",workid);
						String copy_from_uid=BaseUtil.jsonget_str(jsonobj, "copy_from_uid");
						if(!TextUtils.isEmpty(copy_from_uid)){
							it.putExtra("copy_from_uid", copy_from_uid);
						}
						it.putExtra("from_notification", true);
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(it);
						return true;
					}

					//课程消息推送类型
					if ("66".equals(category)&&!TextUtils.isEmpty(cid)) {
						//直接跳人ebook详情
						if("1".equals(is_ebook)){
							// is_ebook is tested before is_audio, so a payload with both set to
							// "1" opens the ebook page.
							Intent intent=new Intent(context, SchoolWebActivity.class);
							intent.putExtra("fromPush", true);
							intent.putExtra("weburl", "http://ebook-host.example/ebook/v1/cover.html?id="+cid+"&order=push");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}else if ("1".equals(is_audio)) {
							Intent intent = new Intent(context,
									SchoolCoursePlayerActivity.class);
							intent.putExtra("cId", cid);
							intent.putExtra("sId", sid);
							intent.putExtra("cTitle", title);
							intent.putExtra("order", "push");
							intent.putExtra("fromPush", true);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context, SchoolWebActivity.class);
							intent.putExtra("fromPush", true);

							// Only the title is URI-encoded here; cid and sid are inserted as-is.
							intent.putExtra("weburl", H5UrlFactory.getH5SchoolFullHttpUrl("playAudio/playVideo2.html?id="+cid+"&sid="+sid+"&title="+Uri.encode(title)));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
						return true;

					}

					//优惠券消息推送类型
					if ("67".equals(category)) {
						Intent intent = new Intent(context, MyCouponActivity.class);
						intent.putExtra("fromPush", true);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						return true;
					}

					//主页消息推送类型
					if ("23".equals(category)) {
						Intent intent = new Intent(context,StartActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						return true;
					}

					//积分推送类型
					if ("68".equals(category)){
						Intent intent = new Intent(context, RewardPointsActivity.class);
						intent.putExtra("fromPush", true);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						return true;
					}

					//大咖圈
					if ("30".equals(category)) {
						MasterCommunityMessageListActivity.start(context,"大咖圈小助手");
						return true;
					}

					// The targetId checks come after every category rule. A "task_message" payload
					// that also carries category "67" therefore opens the coupon screen.
					if("task_message".equals(targetId)){
						context.startActivity(new Intent(context,FirstPageActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						return true;
					}

					if("workmate_notice".equals(targetId)){

						// A notice type of "6" with a positive fromNodeId opens the company list,
						// passing the id as a string, for example 42 becomes "42". Every other
						// workmate notice opens the new-friend screen.
						if("6".equals(workmate_notice_type) && fromNodeId > 0){

							Intent intent = new Intent(context,ParentSonCompanyListActivity.class);
							intent.putExtra("companyid",String.valueOf(fromNodeId));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
							return true;

						}
						context.startActivity(new Intent(context,MyNewFriendActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						return true;
					}

				}
			}
		}

		// Reached with empty data, unparseable data, or a payload no route matched.
		pareseAttendancePushClick(context, message);
		return false;
	}

	//解析考勤Push点击
	private void pareseAttendancePushClick(Context context,PushNotificationMessage message) {

		// The push data is parsed again here because this path also runs when the click handler
		// never parsed it.
		String extra=message.getPushData();
		if(!ShowUserAvatarUtil.isNull(extra)){
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(extra);
			} catch (Exception e) {

			}
			JSONObject ext = null;
			// "extra" may arrive as a nested object or as a JSON string. Both forms end up in ext.
			// A string that is not valid JSON throws JSONException, which is printed, and ext
			// stays null.
			if(jsonObject != null && jsonObject.has("extra")){
				try {
					Object object = jsonObject.get("extra");
					if(object instanceof JSONObject){
						ext = jsonObject.getJSONObject("extra");
					}else if(object instanceof String){
						ext = new JSONObject(jsonObject.getString("extra"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(ext != null){
				String category = BaseUtil.jsonget_str(ext, "category");
				if ("20".equals(category)) {
					String notify_content = BaseUtil.jsonget_str(ext, "notify_content");
					// isNeedSetAlarm also writes the first task time to preferences, so it has to
					// run before this branch is chosen.
					if(isNeedSetAlarm(context,notify_content)){
						DingdingApplication application = getApplicationContext(context);
						application.setAttendanceAlarms(notify_content);
					}else {
						ToastUtil.showToast(context, "任务已过期");
					}
				}
			}
		}

	}

	//根据当前时间判断是否需要设置考勤提醒，并保存第一次任务时间
	private boolean isNeedSetAlarm(Context context, String taskjson) {
		// Compares each task time against the current time string with String.compareTo. This is a
		// lexical comparison, so it gives time order only when both strings share the same
		// fixed-width format. For example, now "09:30" versus "11:00" gives a negative result,
		// meaning a future task exists.
		boolean isNeedSet = false;
		String workTime = "";//单次任务或当天第一次任务时间
		String nowTime = BaseUtil.getnowdaytimestr();
		try {
			JSONArray jsonArray = new JSONArray(taskjson);
			List<JSONObject> tasks = new ArrayList<JSONObject>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject task = jsonArray.getJSONObject(i);
				// If a task has no "times" array, getJSONArray throws. The catch below then keeps
				// whatever isNeedSet had reached so far.
				JSONArray times  = task.getJSONArray("times");
				if(times != null){
					for (int j = 0; j < times.length(); j++) {
						String time = times.getString(j);
						// workTime comes only from the first time of the first task. A value
						// longer than 10 characters loses its first 10, so a 16-character value
						// keeps its last 6.
						if(i==0 && j==0){//组装单次或者第一次打卡的时间
							if(time.length()>10){
								workTime = time.substring(10);
							}else {
								workTime = time;
							}
						}

						int restand = nowTime.compareTo(time);
						if(restand<0){//大于当前时间
							isNeedSet = true;
							// The break exits only the inner loop. Later tasks are still scanned,
							// but isNeedSet stays true.
							break;
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even after a JSON error. It stores workTime only when an alarm is needed and clears
		// the key to "" otherwise.
		PreferenceUtil.putString2(context, "push_attendance_click_data", isNeedSet?workTime:"");

		return isNeedSet;
	}

	/**
	 * Casts the application context directly, so it throws ClassCastException if the application
	 * is not a DingdingApplication.
	 */
	private DingdingApplication getApplicationContext(Context context){
		DingdingApplication application = (DingdingApplication)context.getApplicationContext();
		
		return application;
	}
	
}
