/*
 * Keeps a shared record of incoming official calls (公务通) for the current user: it stores each call
 * through DingCallDBClient, tells the rest of the app through local broadcasts, and opens
 * IncomingCallActivity when no call screen is already showing. Start and re-call events insert or
 * update the database first, then broadcast, then check the call_incoming and call_outgoing flags
 * before launching the screen. Stop, acknowledge and delete events only send broadcasts; delete
 * also recomputes reminders. Reminders are worked out on background tasks that read the pending
 * alarms from the database and set a single wake-up alarm for the earliest next reminder time.
 */
package org.lanvavo.dingwork;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.lanvavo.dingwork.activity.IncomingCallActivity;
import org.lanvavo.dingwork.db.DingCallDBClient;
import org.lanvavo.dingwork.entity.DingCallData;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.FrameConstants;
import xtom.frame.util.Logger;
import xtom.frame.BaseRequest;

public class DingCallManager extends BaseRequest{
	/**
	 * The context from the first construction, used for the database client, broadcasts, activity
	 * launches and AlarmManager.
	 */
	protected Context appContext = null;
	private static DingCallManager mdingcallManager;
	protected DingdingApplication mapplication;
	/**
	 * Static, so every instance and both background tasks use the same user id; it stays null
	 * until a current user exists, and the database and alarm calls pass it as is.
	 */
	private static String myid = null;

	private boolean call_incoming = false;// 记录当前是否有公务通传入（就是IncomingCallActivity启动后尚未挂断） 防止公务通来电通知弹出多个来电GG通界面
	private boolean call_outgoing = false;// 记录当前是否有呼叫公务通（就是啊IncomingCallActivity启动后尚未挂断） 防止公务通外呼通知弹出多个来电GG通界面

	public DingCallManager(Context context) {
		this.appContext = context;
		mapplication = (DingdingApplication) appContext
				.getApplicationContext();
		User u = mapplication.getCurrentUser();
		if (u != null)
			myid = u.getId();
	}

	/**
	 * There is one shared instance, and the context from the first call is kept. myid is re-read
	 * on every call, so a user who logs in after the instance was created is
	 * still picked up.
	 */
	public synchronized static DingCallManager get(Context context) {
		if (mdingcallManager == null) {
			mdingcallManager = new DingCallManager(context);
		}
		DingdingApplication mapplication_get = (DingdingApplication) context.getApplicationContext();
		User u = mapplication_get.getCurrentUser();
		if (u != null)
			myid = u.getId();
		return mdingcallManager;
	}

	public boolean getcall_incoming() {
		return call_incoming;
	}

	public void setcall_incoming(boolean getcall_incoming) {
		this.call_incoming = getcall_incoming;
	}

	public boolean getcall_outgoing() {
		return call_outgoing;
	}

	public void setcall_outgoing(boolean getcall_outgoing) {
		this.call_outgoing = getcall_outgoing;
	}

	// 添加公务通
	public void Add_DingCall(int add_callid, String callname, String callunit,
			String callstaffId, String callinfo,
			String callidentificationfromSvr, String callfromUid,
			long callstartTimeStamp, long callstopTimeStamp) {
		// Unlike Start_DingCall, this only stores and broadcasts the call and never opens the call
		// screen.
		DingCallDBClient mdingcall_client = DingCallDBClient.get(appContext,
				myid);
		String s = null;
		// The start timestamp is formatted once and passed for both string fields of the record.
		s = BaseUtil.TransLongTimeAndDate(callstartTimeStamp);
		DingCallData in_call = new DingCallData(add_callid, callname,
				callunit, callstaffId, callinfo, callidentificationfromSvr,
				callfromUid, callstartTimeStamp, callstopTimeStamp, s, s, 1,
				4, 0);
		mdingcall_client.insert(in_call, myid);

		// 刷新
		recive_call_breadcast(in_call);
	}

	// 启动公务通
	public void Start_DingCall(int add_callid, String callname,
			String callunit, String callstaffId, String callinfo,
			String callidentificationfromSvr, String callfromUid,
			long callstartTimeStamp, long callstopTimeStamp) {
		DingCallDBClient mdingcall_client = DingCallDBClient.get(appContext,
				myid);
		String s = null;
		s = BaseUtil.TransLongTimeAndDate(callstartTimeStamp);
		DingCallData in_call = new DingCallData(add_callid, callname,
				callunit, callstaffId, callinfo, callidentificationfromSvr,
				callfromUid, callstartTimeStamp, callstopTimeStamp, s, s, 1,
				4, 0);
		// The record is inserted before the screen is considered, so the row already exists when
		// IncomingCallActivity opens.
		mdingcall_client.insert(in_call, myid);

		// 刷新
		recive_call_breadcast(in_call);
		// 第一次弹出
		// 如果还没有公务通传入 还没有公务通呼出 则启动IncomingCallActivity
		if ((call_incoming == false) && (call_outgoing == false)) {
			// 启动
			Intent intent = new Intent(appContext, IncomingCallActivity.class);
			intent.putExtra("incall", in_call);
			// NEW_TASK is needed because appContext may not be an Activity context, and starting
			// an activity from one without this flag throws.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(intent);
		}

	}

	// 停止公务通
	public void Stop_DingCall(int stop_callid, long stoptime) {
		// Only a broadcast is sent here; the database is not touched, so any receiver registered
		// for this action must do the stopping.
		LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager
				.getInstance(appContext);
		Intent dingcall_intent = new Intent(
				"org.lanvavo.dingwork.stopdingcall");
		dingcall_intent.putExtra("callid", stop_callid);
		dingcall_intent.putExtra("stoptime", stoptime);
		mLocalBroadcastManager.sendBroadcast(dingcall_intent);
	}

	// 公务通已知晓
	public void Knowed_DingCall(int knowed_callid, String knowed_fromUid) {
		LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager
				.getInstance(appContext);
		Intent dingcall_intent = new Intent(
				"org.lanvavo.dingwork.knoweddingcall");
		dingcall_intent.putExtra("callid", knowed_callid);
		dingcall_intent.putExtra("fromuid", knowed_fromUid);
		mLocalBroadcastManager.sendBroadcast(dingcall_intent);
	}

	// 公务通删除
	public void Delete_DingCall(int delete_callid, String delete_fromUid) {
		LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager
				.getInstance(appContext);
		// Receivers must use this exact action string; it has a different form from the other
		// three actions.
		Intent dingcall_intent = new Intent("org.lanvavo.dingwork.delete.dingcall");
		dingcall_intent.putExtra("callid", delete_callid);
		dingcall_intent.putExtra("fromuid", delete_fromUid);
		mLocalBroadcastManager.sendBroadcast(dingcall_intent);
		
		// Runs asynchronously, so the delete broadcast may be handled before the reminder alarm is
		// recomputed.
		canceloneCallAlarm(delete_callid);
		
	}
	
	
	// 重新公务通呼出信息
	public void ReCall_DingCall(int add_callid, String callname,
			String callunit, String callstaffId, String callinfo,
			String callidentificationfromSvr, String callfromUid,
			long callstartTimeStamp, long callstopTimeStamp) {
		
		DingCallDBClient mdingcall_client = DingCallDBClient.get(appContext,
				myid);
		String s = null;
		s = BaseUtil.TransLongTimeAndDate(callstartTimeStamp);
		// 解析呼叫信息
		DingCallData in_call = new DingCallData(add_callid, callname,
				callunit, callstaffId, callinfo, callidentificationfromSvr,
				callfromUid, callstartTimeStamp, callstopTimeStamp, s, s, 1,
				100, 0);

		// 来电记录
		DingCallData existed_in_call = mdingcall_client.selectone(add_callid,myid);
			
		if (existed_in_call != null) {
			// An existing call gets its missed-user count set to 1 and is not broadcast again;
			// only a new insert refreshes the list.
			existed_in_call.missed_user_num = 1;
			mdingcall_client.updateMissCallNum(existed_in_call, myid);
		} else {
			mdingcall_client.insert(in_call, myid);
			//刷新界面
			recive_call_breadcast(in_call);
		}	
		
		// 第一次弹出
		// 如果还没有公务通传入 还没有公务通呼出 则启动IncomingCallActivity
		if ((call_incoming == false) && (call_outgoing == false)) {
			// 启动
			Intent intent = new Intent(appContext, IncomingCallActivity.class);
			// The screen gets the freshly built record, not the one read from the database.
			intent.putExtra("incall", in_call);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(intent);
		}
	}

	// 发出公务信息来电 刷新广播消息
	private void recive_call_breadcast(DingCallData incall) {
		// 广播
		LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager
				.getInstance(appContext);
		Intent dingcall_intent = new Intent(
				"org.lanvavo.dingwork.recived.dingcall");
		dingcall_intent.putExtra("recivecall", incall);
		// 发送广播
		mLocalBroadcastManager.sendBroadcast(dingcall_intent);
	}
	
	//读取和数据库后唤醒闹钟
	public void loadandsetCallAlarm() {		
		// Runs the database read and alarm scheduling on an AsyncTask background thread rather
		// than on the caller's thread.
		new LoadPrecessAlarmTask().execute();
	}
	
	public void canceloneCallAlarm(int callid){
		new CancelOnePrecessAlarmTask().execute(callid);
	}
	
	
	private class CancelOnePrecessAlarmTask extends AsyncTask<Integer, Void, Void> {

		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Void doInBackground(Integer... params) {
			// With no user id there is nothing to look up, so the alarm is left as it was.
			if(myid == null)
				return null;
			int callid = params[0];
			DingCallDBClient mdingcall_client = DingCallDBClient.get(appContext,myid);
			DingCallData e_dingcall = mdingcall_client.selectone(callid,myid);
			// The alarm count is cleared and the schedule rebuilt only when the call is gone or
			// was sent by someone other than this user; a call whose fromid equals myid changes
			// nothing.
			if(e_dingcall == null || (!e_dingcall.fromid.equals(myid))){
				mdingcall_client.clear_alarmnum(callid,myid);
				
				ArrayList<DingCallData> data = null;
				data = mdingcall_client.selectalarms(myid);
				// Recomputes the single alarm from the remaining rows, which may cancel it if none
				// are left.
				setnextalarm(data);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}
	}
	
	
	private class LoadPrecessAlarmTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
	
			DingCallDBClient mdingcall_client = DingCallDBClient.get(
					appContext, myid);
			// 刷新
			ArrayList<DingCallData> data = null;
			data = mdingcall_client.selectalarms(myid);
			setnextalarm(data);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}
	}
	
	/**
	 * Called on a background thread; it sets or cancels one AlarmManager alarm, so later calls
	 * replace the earlier schedule.
	 */
	private void setnextalarm(ArrayList<DingCallData> data){
		if(data == null || data.size() == 0){			
			// 取消定时
			AlarmManager am_alarm = (AlarmManager) appContext
					.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(appContext, IncomingCallActivity.class);
			// The cancel intent carries no extras, but extras are ignored when matching
			// PendingIntents, so this matches the alarm set below with the same class and request
			// code 0.
			am_alarm.cancel(PendingIntent.getActivity(appContext, 0, intent,
					0));
		}
		else{
			
			long nexttime = 0;
			long nexttimestamp = 0;
			long currenttime = System.currentTimeMillis();
			DingCallData nextcall_alarm = null;
			for (DingCallData in_call : data){
				// 在开始后2分钟、10分钟、30分钟、60分钟提醒，取最早的一个
				long dtime = currenttime - in_call.starttimetamp;
				if(dtime > 0){
					if(dtime <= (60 * 60 * 1000)){
						
						// Each band picks the next reminder after now: for example a call that
						// started 12 minutes ago falls in (10, 30] minutes, so its next reminder
						// is start + 30 minutes, 18 minutes from now.
						if(dtime > (30 * 60 * 1000) ){
							nexttimestamp = in_call.starttimetamp + (60 * 60 * 1000); 
							// nexttime == 0 marks no candidate yet; otherwise only an earlier
							// reminder replaces the current one, so the earliest across all calls
							// wins.
							if(nexttimestamp < nexttime || nexttime == 0){
								nexttime = nexttimestamp;
								in_call.alarmnum = 100;
								nextcall_alarm = in_call;
							}
						}
						else if(dtime > (10 * 60 * 1000) ){
							nexttimestamp = in_call.starttimetamp + (30 * 60 * 1000); 
							if(nexttimestamp < nexttime || nexttime == 0){
								nexttime = nexttimestamp;
								in_call.alarmnum = 100;
								nextcall_alarm = in_call;
							}
						}
						else if(dtime > (2 * 60 * 1000) ){
							nexttimestamp = in_call.starttimetamp + (10 * 60 * 1000); 
							if(nexttimestamp < nexttime || nexttime == 0){
								nexttime = nexttimestamp;
								in_call.alarmnum = 100;
								nextcall_alarm = in_call;
							}
						 }
						else if(dtime > 0  ){
							nexttimestamp = in_call.starttimetamp + (2 * 60 * 1000); 
							if(nexttimestamp < nexttime || nexttime == 0){
								nexttime = nexttimestamp;
								in_call.alarmnum = 100;
								nextcall_alarm = in_call;
							}
						 }
						
					}

				}
			}
		
			if(nextcall_alarm != null){
				// 闹钟
				AlarmManager am_alarm = (AlarmManager) appContext
						.getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent(appContext, IncomingCallActivity.class);
				intent.putExtra("incall", nextcall_alarm);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// RTC_WAKEUP uses wall-clock time and wakes the device; FLAG_UPDATE_CURRENT swaps
				// the extras into the existing PendingIntent so the screen opens with the chosen
				// call.
				am_alarm.set(AlarmManager.RTC_WAKEUP, nexttime,
						PendingIntent.getActivity(appContext, 0, intent,
								PendingIntent.FLAG_UPDATE_CURRENT));
				// Log the chosen time only when the FrameConstants.DEBUG flag is set.
				if (FrameConstants.DEBUG) {
					java.util.Date d = new Date();
					d.setTime(nexttime);
					SimpleDateFormat format = new SimpleDateFormat(
							"yyyy/MM/dd HH:mm:ss");
					Logger.logDebug("DingCallAlarm", "set alarm time = " + format.format(d));
				}

			}
			else{			
				// 取消定时
				AlarmManager am_alarm = (AlarmManager) appContext
						.getSystemService(Context.ALARM_SERVICE);
				// No call is within an hour of its start, so any earlier reminder is removed.
				Intent intent = new Intent(appContext, IncomingCallActivity.class);
				am_alarm.cancel(PendingIntent.getActivity(appContext, 0, intent,
						0));
			}
		}
	}
}
