/*
 * Handles the broadcasts for the work-list home-screen widget. Depending on the intent action, it
 * opens the app, starts a data refresh, or launches one of several activities; for list taps, the
 * target is chosen from the category and ids in the extras. The refresh action and the four create
 * actions first check the stored "automaticlogin" preference, and an empty or "off" value counts
 * as logged out. onUpdate builds a WorksRemoteViews with click intents, the list adapter and the
 * right empty-state text, then pushes it to the given widget ids. onEnabled and onDisabled report
 * widget add and remove analytics events.
 */
package org.lanvavo.dingwork.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.ApproveDetailNewActivity;
import org.lanvavo.dingwork.activity.GongGaoInfoActivity;
import org.lanvavo.dingwork.activity.MultiworkListActivity;
import org.lanvavo.dingwork.activity.MultiworkListActivity2;
import org.lanvavo.dingwork.activity.NoteActivity;
import org.lanvavo.dingwork.activity.OKRInfoActivity;
import org.lanvavo.dingwork.activity.ReportInfoNewActivity;
import org.lanvavo.dingwork.activity.ReportListActivity2;
import org.lanvavo.dingwork.activity.SelGroupActivity;
import org.lanvavo.dingwork.activity.SelMemberFragmentActivity;
import org.lanvavo.dingwork.activity.TouPiaoActivity;
import org.lanvavo.dingwork.attendance.AttendanceManagementActivity;
import org.lanvavo.dingwork.crm.AddCustomerActivity;
import org.lanvavo.dingwork.crm.CRMActivity;
import org.lanvavo.dingwork.crm.StoreCRMFollowListActivity;
import org.lanvavo.dingwork.task.TaskInfoNewActivity;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class WorksAppWidgetProvider extends AppWidgetProvider {

	private static final String TAG = "WorksAppWidgetProvider";

	// Action
	public static final String ACTION_REFRESH_MANUAL = "org.lanvavo.dingwork.action.APPWIDGET_REFRESH_MANUAL";
	public static final String ACTION_REFRESH_AUTO = "org.lanvavo.dingwork.action.APPWIDGET_REFRESH_AUTO";
	public static final String ACTION_JUMP_LISTITEM = "org.lanvavo.dingwork.action.APPWIDGET_JUMP_LISTITEM";
	public static final String ACTION_JUMP_LOGO = "org.lanvavo.dingwork.action.APPWIDGET_JUMP_LOGO";
	public static final String ACTION_CREATE_SIGN = "org.lanvavo.dingwork.action.APPWIDGET_CREATE_SIGN";
	public static final String ACTION_CREATE_CALL = "org.lanvavo.dingwork.action.APPWIDGET_CREATE_CALL";
	public static final String ACTION_CREATE_TASK = "org.lanvavo.dingwork.action.APPWIDGET_CREATE_TASK";
	public static final String ACTION_CREATE_REPORT = "org.lanvavo.dingwork.action.APPWIDGET_CREATE_REPORT";
	public static final String EXT_DATA = "ext_data";

	/**
	 * Dispatches on the intent action. Any branch that does not return early falls through to
	 * super.onReceive. That is how standard widget broadcasts such as update, enable and disable
	 * reach onUpdate, onEnabled and onDisabled after being printed as unknown below.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_JUMP_LOGO.equalsIgnoreCase(intent.getAction())) {
			gotoApp(context);
		} else if (ACTION_REFRESH_MANUAL.equals(intent.getAction())) { // 刷新操作
			// An empty or "off" automatic-login preference means no session. The same test is
			// repeated in each branch that needs one.
			String automaticLogin = PreferenceUtil.getString2(context, "automaticlogin");
			boolean notlogin = (TextUtils.isEmpty(automaticLogin) || "off"
					.equals(automaticLogin)) ? true : false;
			if (notlogin) {
				// Without a session, refresh only shows a toast and skips both the loading state
				// and the fetch.
				ToastUtil.showToast(context, "\u767b\u9646\u540e\uff0c\u624d\u53ef\u540c\u6b65\u6570\u636e");
				return;
			}

			// loading() shows the progress view, hides the refresh button and pushes that state to
			// every placed instance before the fetch is requested.
			WorksRemoteViews views = new WorksRemoteViews(context);
			views.loading();

			DingdingApplication app = (DingdingApplication) context
					.getApplicationContext();
			app.getTodayWork(true);

		} else if (ACTION_CREATE_CALL.equals(intent.getAction())) {
			String automaticLogin = PreferenceUtil.getString2(context, "automaticlogin");
			boolean notlogin = (TextUtils.isEmpty(automaticLogin) || "off"
					.equals(automaticLogin)) ? true : false;
			if (notlogin) {
				// Without a session, create actions open the app's launcher activity instead of
				// the picker.
				gotoApp(context);
				return;
			}

			Intent attIntent = new Intent(context, SelMemberFragmentActivity.class);
			// Call and task creation both open SelMemberFragmentActivity; they differ by list_type
			// (1 here, 2 for tasks) and their own flags.
			attIntent.putExtra("list_type", 1);
			attIntent.putExtra("choiceType", 1);
			attIntent.putExtra("titlestr", "\u9009\u62e9\u8f7b\u547c\u5bf9\u8c61");
			attIntent.putExtra("hide_noactive", true);
			attIntent.putExtra("from_widget_call", true);
			attIntent.putExtra("from_widget", true);
			// NEW_TASK is required because a receiver's context is not an Activity. CLEAR_TOP
			// reuses an existing instance of the target by clearing the activities above it.
			// Launches built in this method add the same pair, except the follow-list intent,
			// which adds NEW_TASK only.
			attIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			attIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(attIntent);
		} else if (ACTION_CREATE_REPORT.equals(intent.getAction())) {
			String automaticLogin = PreferenceUtil.getString2(context, "automaticlogin");
			boolean notlogin = (TextUtils.isEmpty(automaticLogin) || "off"
					.equals(automaticLogin)) ? true : false;
			if (notlogin) {
				gotoApp(context);
				return;
			}

			// Report creation and sign creation both open SelGroupActivity; report passes fromtype
			// "report", while sign passes from_widget_sign.
			Intent projectIntent1 = new Intent(context, SelGroupActivity.class);
			projectIntent1.putExtra("fromtype", "report");
			projectIntent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			projectIntent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(projectIntent1);
		} else if (ACTION_CREATE_TASK.equals(intent.getAction())) {
			
			String automaticLogin = PreferenceUtil.getString2(context, "automaticlogin");
			boolean notlogin = (TextUtils.isEmpty(automaticLogin) || "off".equals(automaticLogin)) ? true : false ;
			if (notlogin) {
				gotoApp(context);
				return;
			}
			
			Intent intentparticipants = new Intent(context, SelMemberFragmentActivity.class);
			intentparticipants.putExtra("list_type", 2);
			intentparticipants.putExtra("selme", true);
			intentparticipants.putExtra("first_me", false);
			intentparticipants.putExtra("for_task", true);
			intentparticipants.putExtra("entry", "1");
			intentparticipants.putExtra("titlestr", "\u6267\u884c\u4eba");
			intentparticipants.putExtra("from_widget", true);
			intentparticipants.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentparticipants.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intentparticipants);

		} else if (ACTION_CREATE_SIGN.equals(intent.getAction())) {
			String automaticLogin = PreferenceUtil.getString2(context, "automaticlogin");
			boolean notlogin = (TextUtils.isEmpty(automaticLogin) || "off".equals(automaticLogin)) ? true : false ;
			if (notlogin) {
				gotoApp(context);
				return;
			} 	
			
			Intent projectIntent = new Intent(context, SelGroupActivity.class);
			projectIntent.putExtra("from_widget_sign", true);
			projectIntent.putExtra("from_widget", true);
			projectIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			projectIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(projectIntent);
		} else if (ACTION_REFRESH_AUTO.equals(intent.getAction())) {
			Log.d(TAG, "-- " + "APPWIDGET_REFRESH_AUTO" + " --");

		} else if (ACTION_JUMP_LISTITEM.equals(intent.getAction())) {
			Log.d(TAG, "-- " + "ACTION_JUMP_LISTITEM" + " --");
			int work_id = 0;
			// A list-row tap with no extras is ignored.
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				return;
			}

			// Missing extras take defaults: ints and longs become 0, strings null and booleans
			// false.
			String category = bundle.getString("category");
			work_id = bundle.getInt("id", 0);
			long work_creattime = bundle.getLong("work_creattime", 0);
			boolean bmultiwork = bundle.getBoolean("bmultiwork");
			int multiWorkId = bundle.getInt("multi_task_id", 0);

			String workcontent = bundle.getString("workcontent");
			String workgroup_id = bundle.getString("workgroup_id");
			String team_id = bundle.getString("team_id");
			String period_summary_name = bundle.getString("period_summary_name");
			boolean bmultireport = bundle.getBoolean("bmultireport");
			// A row with neither an id nor a creation time cannot be opened, so the tap is
			// dropped. For example, id 0 with creation time 0 returns here, but id 0 with a
			// nonzero time continues.
			if(work_id == 0 && work_creattime == 0) {return;}
			
			// Category strings are checked before bmultiwork. A row in category 6, 7, 8, 9, 11,
			// 12, 16, 17 or 18 therefore never reaches the merged-task branches, whatever its
			// multi-work flag says.
			if ("6".equals(category)) {
				Intent intent2 = new Intent(context, ApproveDetailNewActivity.class);
				intent2.putExtra("approve_id", work_id);
				intent2.putExtra("work_creattime", work_creattime);
				// copy_from_uid is added only for a positive multi_task_id, and as a string. For
				// example, 42 becomes "42", while 0 leaves the extra unset.
				if (multiWorkId > 0) intent2.putExtra("copy_from_uid", String.valueOf(multiWorkId));
				intent2.putExtra("from_widget", true);
				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent2);
			} else if ("7".equals(category)) {
				// A merged report row opens ReportListActivity2 with multi_wait_report and type 1,
				// ignoring the row's id and creation time.
				if (bmultireport) { // 合并汇报
					Intent intentReportlist = new Intent(context, ReportListActivity2.class);
					intentReportlist.putExtra("titlestr", "\u65b0\u7684\u6c47\u62a5");
					intentReportlist.putExtra("multi_wait_report", true);
					intentReportlist.putExtra("type", 1);
					intentReportlist.putExtra("from_widget", true);
					intentReportlist.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intentReportlist.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intentReportlist);
				} else { // 单条汇报
					Intent intent2 = new Intent(context, ReportInfoNewActivity.class);
					intent2.putExtra("report_id", work_id);
					intent2.putExtra("work_creattime", work_creattime);
					if (multiWorkId > 0)
						intent2.putExtra("copy_from_uid",String.valueOf(multiWorkId));
					intent2.putExtra("from_widget", true);
					intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent2);
				}

			} else if ("8".equals(category)) {
				Intent noteintent = new Intent(context, NoteActivity.class);
				noteintent.putExtra("entry", "1");
				// NoteActivity, OKRInfoActivity and TouPiaoActivity receive the id as a string.
				// The approval, report and GongGaoInfoActivity screens get the int.
				noteintent.putExtra("nId", String.valueOf(work_id));
				noteintent.putExtra("type", "3");
				noteintent.putExtra("work_creattime", work_creattime);
				noteintent.putExtra("from_widget", true);
				noteintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				noteintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(noteintent);
			} else if ("11".equals(category)) {
				Intent okrintent = new Intent(context, OKRInfoActivity.class);
				okrintent.putExtra("entry", "1");
				okrintent.putExtra("okr_id", String.valueOf(work_id));
				okrintent.putExtra("work_creattime", work_creattime);
				okrintent.putExtra("from_widget", true);
				okrintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				okrintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(okrintent);
			} else if ("12".equals(category)) {
				Intent voteintent = new Intent(context, TouPiaoActivity.class);
				voteintent.putExtra("vote_id", String.valueOf(work_id));
				voteintent.putExtra("work_creattime", work_creattime);
				voteintent.putExtra("from_widget", true);
				voteintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				voteintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(voteintent);
			} else if ("9".equals(category)) {
				Intent projectIntent1 = new Intent(context, GongGaoInfoActivity.class);
				projectIntent1.putExtra("id", work_id);
				// groupid comes straight from workgroup_id and is null when the row carries none.
				projectIntent1.putExtra("groupid", workgroup_id);
				projectIntent1.putExtra("work_creattime", work_creattime);
				projectIntent1.putExtra("from_widget", true);
				projectIntent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				projectIntent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(projectIntent1);
				
			} else if ("16".equals(category)) {
				
				Intent intent2 = new Intent(context, AttendanceManagementActivity.class);
				intent2.putExtra("id", String.valueOf(work_id));
				// Categories 16 and 17 open the same attendance screen with sign_type 10 or 9.
				// Only 17 also passes team_id, has_bottom_line and entrance "0", and records an
				// analytics event first.
				intent2.putExtra("sign_type", 10);
				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent2);
				
			} else if ("17".equals(category)) {
				
				BaseUtil.setUmengEvent(context, "480_kaoqin_jinru");
				Intent intent2 = new Intent(context, AttendanceManagementActivity.class);
				intent2.putExtra("id", String.valueOf(work_id));
				intent2.putExtra("team_id", team_id);
				intent2.putExtra("has_bottom_line", true);
				intent2.putExtra("sign_type", 9);
				intent2.putExtra("entrance", "0");
				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent2);
				
			} else if ("18".equals(category)) {
				
				// Only a period_summary_name of exactly "customer_manager" takes the customer
				// path. Null or any other value opens StoreCRMFollowListActivity.
				if (period_summary_name !=null && period_summary_name.equals("customer_manager")) {
					PreferenceUtil.putBoolean2(context, "customer_manager_v3_red", true);
					// The company flag is stored per user under the userId preference plus
					// "hascompany"; for example, userId "42" reads key "42hascompany". If true,
					// AddCustomerActivity opens; otherwise CRMActivity opens with the add-customer
					// title.
					if (PreferenceUtil.getBoolean2(context, PreferenceUtil.getString2(context, "userId")+"hascompany")) {
						AddCustomerActivity.startActionFromService(context, null, "today");
					} else {
						CRMActivity.startActionFromservie(context, null,
								context.getResources().getString(R.string.add_customer), "today", "1", "person", "");
					}
				} else {
					Intent followIntent = new Intent(context, StoreCRMFollowListActivity.class);
					followIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(followIntent);
				}
				
			} else if (bmultiwork) {
				// With a positive row id, the merged list is opened by multi_task_id. Otherwise
				// (for example, id 0 with a nonzero creation time), MultiworkListActivity is asked
				// to load the group from the local database by creation time.
				if (work_id > 0) { // 合并任务
					Intent taskintent = new Intent(context, MultiworkListActivity2.class);
					taskintent.putExtra("multi_work_id", String.valueOf(multiWorkId));
					taskintent.putExtra("workcontent", workcontent);
					taskintent.putExtra("from_widget", true);
					taskintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					taskintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(taskintent);
				} else {
					Intent intentmultilist2 = new Intent(context, MultiworkListActivity.class);
					intentmultilist2.putExtra("work_creattime", work_creattime);
					intentmultilist2.putExtra("load_db", true);
					intentmultilist2.putExtra("from_widget", true);
					intentmultilist2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intentmultilist2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intentmultilist2);
				}
			} else {
				// Open the task details
				TaskInfoNewActivity.startActionService(context,
						String.valueOf(work_id), true);
			}

		} else {
			System.out.println("Unknown Recevicer: " + intent.getAction());
		}
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// The set_empty_* calls below already push the view to every placed instance. The final
		// updateAppWidget then pushes it again to the ids given for this update.
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		Log.d(TAG, "onUpdate()");
		// Listview not supoort version less than 14.
		if (Build.VERSION.SDK_INT < 14) {
			Log.e(TAG, "Not support version less than 14!!!");
			return;
		}

		// Click intents and the adapter are set before set_empty_*, because that call sends the
		// view with whatever actions it holds at that moment.
		WorksRemoteViews views = new WorksRemoteViews(context);
		views.setOnLogoClickPendingIntent();
		views.setOnRefreshClickPendingIntent();
		views.setOnWorkTypeClickPendingIntent();
		views.bindListViewAdapter();

		String automaticLogin = PreferenceUtil.getString2(context, "automaticlogin");
		boolean notlogin = (TextUtils.isEmpty(automaticLogin) || "off".equals(automaticLogin)) ? true : false;
		if (notlogin) {
			views.set_empty_notlogin();
		} else {
			views.set_empty_nowork();
		}

		appWidgetManager.updateAppWidget(appWidgetIds, views);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		// onEnabled runs when the first instance is placed, and onDisabled when the last is
		// removed. Both log the same event id and are told apart only by the action value.
		HashMap<String, String> umengMap = new HashMap<String, String>();
		umengMap.put("action", "widget_add");
		MobclickAgent.onEvent(context, "add_android_widget", umengMap);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		HashMap<String, String> umengMap = new HashMap<String, String>();
		umengMap.put("action", "widget_delete");
		MobclickAgent.onEvent(context, "add_android_widget", umengMap);
	}

	/**
	 * 启动主页
	 */
	private void gotoApp(Context context) {
		try {
			// getLaunchIntentForPackage returns null when the package has no launcher entry. The
			// exception that follows is caught and only logged, so the tap then does nothing.
			Intent intent = context.getPackageManager()
					.getLaunchIntentForPackage(
							"org.lanvavo.dingwork");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// 打开应用程序
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			context.startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, "Exception e =" + e);
		}
	}

}
