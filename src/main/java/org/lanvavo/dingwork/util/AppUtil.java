/*
 * Static helpers that open the app's feature screens from shortcut entries and map feature labels
 * to icon drawables. Several of the starters first ask GroupListDBClient whether the given id has
 * any group. When it has none, a create/join dialog is shown, and its listener starts the next
 * screen using the static mContext and emptyType stored just before the dialog appeared. Because
 * that state is static and shared by every call, clear() drops it, and the dialog buttons act on
 * whatever context was stored last. Analytics events are logged when the dialog is shown and when
 * each button is pressed.
 */
package org.lanvavo.dingwork.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.AddTeamActivity;
import org.lanvavo.dingwork.activity.CreatTeamNameActivity;
import org.lanvavo.dingwork.activity.CreateCompany1Activity;
import org.lanvavo.dingwork.activity.NoteActivity;
import org.lanvavo.dingwork.activity.SelGroupActivity;
import org.lanvavo.dingwork.activity.SelMemberFragmentActivity;
import org.lanvavo.dingwork.activity.SendTaskActivityNew;
import org.lanvavo.dingwork.approve.activity.ApproveTypeListActivity;
import org.lanvavo.dingwork.crm.ActivityCRMSelectCompany;
import org.lanvavo.dingwork.crm.AddCustomerChooseActivity;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.dialog.MyNewDialog;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.stuffLocation.activity.StuffLocationWebActivity;

import xtom.frame.util.PreferenceUtil;

public class AppUtil {
	/**
	 * Last no-group dialog shown; each empty check replaces it, and only clear() releases it.
	 */
	private static MyNewDialog nogroupdialog;
	/**
	 * Context the dialog listeners use to start activities; the send* methods and customer
	 * overwrite it on every call, while the check helpers set it only when it is still null.
	 */
	private static Context mContext;

	/**
	 * Drops both static references, so listener calls have no context until a later call stores a
	 * new one.
	 */
	public static void clear() {
		if (nogroupdialog != null)
			nogroupdialog = null;
		if (mContext != null)
			mContext = null;
	}

	public static void sendNote(Activity context) {
		NoteActivity.actionStart(context, "2", "", "0");
	}

	/**
	 * Opens the task composer preset to one recipient, passing entry "10", sendtota true and the
	 * user's id, nickname and avatar; user must not be null.
	 */
	public static void sendTask(Context context, User user) {
		Intent intent = new Intent(context, SendTaskActivityNew.class);
		intent.putExtra("entry", "10");
		intent.putExtra("sendtota", true);
		intent.putExtra("sendtouserid", user.getId());
		intent.putExtra("sendtousername", user.getNickname());
		intent.putExtra("sendtouseravatar", user.getAvatar());
		context.startActivity(intent);
	}

	/**
	 * Group-gated starter: it stores the context and runs the no-group check, and only when groups
	 * exist opens SelGroupActivity with a fromtype naming the feature.
	 */
	public static void sendReport(Context context, String id) {
		mContext = context;
		boolean hasclient = hasGroupClient(context, id);
		// When this is false, hasGroupClient has already shown the create/join dialog, so nothing
		// else is started.
		if (hasclient) {
			Intent intent2 = new Intent(mContext, SelGroupActivity.class);
			intent2.putExtra("fromtype", "report");
			intent2.putExtra("entry", "3");
			context.startActivity(intent2);
		}
	}

	public static void sendQianDao(Context context, String id) {
		mContext = context;

		boolean hasclient = hasGroupClient(context, id);
		if (hasclient) {
			Intent intent2 = new Intent(mContext, SelGroupActivity.class);
			intent2.putExtra("fromtype", "qiandao");
			intent2.putExtra("entry", "3");
			context.startActivity(intent2);
		}
	}

	public static void sendGongGao(Context context, String id) {
		mContext = context;

		boolean hasclient = hasGroupClient(context, id);
		if (hasclient) {
			Intent intent = new Intent(context, SelGroupActivity.class);
			intent.putExtra("fromtype", "sendGongGao");
			intent.putExtra("entry", "3");
			context.startActivity(intent);
		}
	}

	public static void sendOKR(Context context, String id) {
		mContext = context;

		boolean hasclient = hasGroupClient(context, id);
		if (hasclient) {
			// Same check as sendReport, but this picker intent carries no entry extra.
			Intent intent2 = new Intent(context, SelGroupActivity.class);
			intent2.putExtra("fromtype", "sendOKR");
			context.startActivity(intent2);
		}
	}

	public static void sendVote(Context context, String id) {
		mContext = context;

		boolean hasclient = hasGroupClient(context, id);
		if (hasclient) {
			Intent intent2 = new Intent(context, SelGroupActivity.class);
			intent2.putExtra("fromtype", "sendVote");
			context.startActivity(intent2);
		}
	}

	/**
	 * Chooses a path by how many companies exist for id: none shows a dialog handled by
	 * oklistener2, more than one opens a company picker, and exactly one goes straight to adding a
	 * customer for that company.
	 */
	public static void customer(Activity context, String id) {
		mContext = context;
		ArrayList<Group> companys = GroupListDBClient.get(context.getApplicationContext()).getAllCompany(id);
		if (companys == null || companys.isEmpty()) {
			new MyNewDialog(context, "", context.getResources().getString(R.string.tips_no_company), "创建", "加入", oklistener2).show();
		} else if (companys.size() > 1) {
			Intent intent2 = new Intent(mContext, ActivityCRMSelectCompany.class);
			context.startActivity(intent2);
		} else {
			AddCustomerChooseActivity.startAction(context, companys.get(0), "company", 1);
		}
	}

	/**
	 * Listener for the no-company dialog: confirm opens company creation, cancel opens team
	 * joining, and both go through the mContext that customer() stored.
	 */
	private static MyNewDialog.MySelListener oklistener2 = new MyNewDialog.MySelListener() {

		@Override
		public void confirmmydialog() {
			Intent intent2 = new Intent(mContext, CreateCompany1Activity.class);
			mContext.startActivity(intent2);
		}

		@Override
		public void cancelmydialog() {
			Intent intent2 = new Intent(mContext, AddTeamActivity.class);
			mContext.startActivity(intent2);
			MobclickAgent.onEvent(mContext, "creat_team_dialog_cancel");
		}
	};

	public static void location(Context context) {
		BaseUtil.setUmengEvent(context, "743_peoplelocation");
		// The flag stays false until the first call, so only that call takes the else branch;
		// every later call opens the member picker with for_location set.
		if (PreferenceUtil.getBoolean2(context, "haslocation")) {
			Intent intent = new Intent(context, SelMemberFragmentActivity.class);
			intent.putExtra("list_type", 2);
			intent.putExtra("selme", false);
			intent.putExtra("first_me", false);
			intent.putExtra("titlestr", "选择需要定位的成员");
			intent.putExtra("entry", "10");
			intent.putExtra("for_location", true);
			intent.putExtra("addtype", "0");
			context.startActivity(intent);
		} else {
			// first use: show the instructions page once
			Intent intent = new Intent(context, StuffLocationWebActivity.class);
			intent.putExtra("weburl", "http://docs.example/guide/instructions.html");
			context.startActivity(intent);
			// The flag is written after the page is started, so the next call goes to the picker
			// even if the user leaves the page at once.
			PreferenceUtil.putBoolean2(context, "haslocation", true);
		}
	}

	public static void chooseApproveGroup(Context context, String id, int approvetype, String approveTitle) {
		mContext = context;
		// Branches on the result type: a Group opens the approval type list for that group
		// directly, and an Integer above 1 opens the group picker. An Integer 0 has already shown
		// the no-group dialog, and any other value opens nothing.
		Object object = getGroupNumberNoDep(context, id, 0);
		if (object instanceof Group) {
			Group group = (Group) object;
			Intent intent = new Intent(mContext, ApproveTypeListActivity.class);
			intent.putExtra("fromgroup", true);
			intent.putExtra("groupinfo", group);
			intent.putExtra("workgroup_id", group.getGroup_id());
			intent.putExtra("workgroup_name", group.getNickname());
			intent.putExtra("entry", "2");
			// For type 100, entry "2" is overwritten with "10" because a later putExtra replaces
			// an earlier value for the same key, and approveTitle is passed as contentstr.
			if (approvetype == 100) {
				intent.putExtra("entry", "10");
				intent.putExtra("contentstr", approveTitle);
			}
			context.startActivity(intent);
		} else if (object instanceof Integer && (int) object > 1) {
			Intent intent = new Intent(mContext, SelGroupActivity.class);
			intent.putExtra("fromtype", "approve");
			intent.putExtra("approve_type", approvetype);
			intent.putExtra("approve_title", approveTitle);
			intent.putExtra("entry", "3");
			intent.putExtra("noDepartment", true);
			if (approvetype == 100) {
				intent.putExtra("entry", "10");
				intent.putExtra("contentstr", approveTitle);
			}
			// Type 8 is started for a result with request code 1, which requires context to be an
			// Activity; otherwise the cast throws ClassCastException.
			if (approvetype == 8) {
				((Activity) context).startActivityForResult(intent, 1);
			} else {
				context.startActivity(intent);
			}

		}
		// Logged on every call, whichever branch ran, including when nothing was opened.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("entry", "today_apps");
		MobclickAgent.onEvent(mContext, "approve", map);
	}

	/**
	 * Uses type 0, which reaches CreatTeamNameActivity as settype if the dialog is confirmed.
	 */
	public static boolean hasGroupClient(Context context, String id) {
		return hasGroupClient(context, id, 0);
	}

	/**
	 * Returns true when the database does not report id as empty. Otherwise it records type in
	 * emptyType, shows the create/join dialog, logs an event and returns false.
	 */
	public static boolean hasGroupClient(Context context, String id, int type) {
		if (mContext == null) {
			mContext = context;
		}
		boolean empty = GroupListDBClient.get(context.getApplicationContext()).isEmpty(id);
		if (empty) {
			emptyType = type;
			nogroupdialog = new MyNewDialog(context, "", context.getResources().getString(R.string.tips_no_group), "创建", "加入",
					oklistener);
			nogroupdialog.show();
			MobclickAgent.onEvent(mContext, "creat_team_dialog");
		}
		return !empty;
	}

	public static Object getGroupNumber(Context context, String id) {
		return getGroupNumber(context, id, 0);
	}

	/**
	 * Returns the getNum result unchanged. Only an Integer equal to 0 shows the dialog, and a
	 * non-Integer result counts as -1 here and shows nothing; for example, getNum returning 3
	 * shows nothing and returns 3.
	 */
	public static Object getGroupNumber(Context context, String id, int type) {
		if (mContext == null) {
			mContext = context;
		}
		Object object = GroupListDBClient.get(context.getApplicationContext()).getNum(id);
		int number = -1;
		if (object instanceof Integer) {
			int num = (int) object;
			number = num;
		}

		if (number == 0) {
			emptyType = type;
			nogroupdialog = new MyNewDialog(context, "", context.getResources().getString(R.string.tips_no_group), "创建", "加入",
					oklistener);
			nogroupdialog.show();
			MobclickAgent.onEvent(mContext, "creat_team_dialog");
		}
		return object;
	}

	/**
	 * Same as getGroupNumber but counts with getNumNoDep; chooseApproveGroup expects either a
	 * Group or an Integer back.
	 */
	public static Object getGroupNumberNoDep(Context context, String id, int type) {
		if (mContext == null) {
			mContext = context;
		}
		Object object = GroupListDBClient.get(context.getApplicationContext()).getNumNoDep(id);
		int number = -1;
		if (object instanceof Integer) {
			int num = (int) object;
			number = num;
		}

		if (number == 0) {
			emptyType = type;
			nogroupdialog = new MyNewDialog(context, "", context.getResources().getString(R.string.tips_no_group), "创建", "加入",
					oklistener);
			nogroupdialog.show();
			MobclickAgent.onEvent(mContext, "creat_team_dialog");
		}
		return object;
	}

	/**
	 * Type from the last empty check that showed a dialog; oklistener forwards it as settype, so
	 * it is set before each show().
	 */
	private static int emptyType = 0;
	/**
	 * Shared by the three no-group checks. Confirm opens team naming with cancreatnum 3 and the
	 * stored settype, logging two extra events when that type is 1, and cancel opens team joining.
	 */
	private static MyNewDialog.MySelListener oklistener = new MyNewDialog.MySelListener() {

		@Override
		public void confirmmydialog() {
			MobclickAgent.onEvent(mContext, "743_createteam");
			Intent intent2 = new Intent(mContext, CreatTeamNameActivity.class);
			intent2.putExtra("cancreatnum", 3);
			intent2.putExtra("settype", emptyType);
			mContext.startActivity(intent2);
			MobclickAgent.onEvent(mContext, "creat_team_dialog_ok");
			if (emptyType == 1) {
				BaseUtil.setUmengEvent(mContext, "743_createteamalert_create");
				BaseUtil.setUmengEvent(mContext, "743_setteaminfor");
			}
		}

		@Override
		public void cancelmydialog() {
			Intent intent2 = new Intent(mContext, AddTeamActivity.class);
			mContext.startActivity(intent2);
			MobclickAgent.onEvent(mContext, "creat_team_dialog_cancel");
		}
	};

	/**
	 * Several labels share one icon, and any unmatched label returns 0; a null label throws
	 * NullPointerException from the string switch.
	 */
	public static int getAppImgId(String type) {
		int imgid = 0;
		switch (type) {
		case "审批":
		case "通用审批":
			imgid = R.drawable.app_approve_ty_new;
			break;
		case "考勤":
		case "设置考勤":
			imgid = R.drawable.app_line_kq_new;
			break;
		case "汇报":
			imgid = R.drawable.app_line_report_new;
			break;
		case "发布公告":
			imgid = R.drawable.app_line_gg_new;
			break;
		case "设置OKR":
			imgid = R.drawable.app_line_okr_new;
			break;
		case "发起投票":
			imgid = R.drawable.app_line_vote_new;
			break;
		case "客户管理":
		case "添加客户":
			imgid = R.drawable.app_line_custome_new;
			break;
		case "人员定位":
			imgid = R.drawable.app_line_location_new;
			break;
		case "签到":
			imgid = R.drawable.app_line_sign_new;
			break;
		case "任务":
			imgid = R.drawable.app_line_task_new;
			break;
		case "盯盘":
			imgid = R.drawable.app_line_dp_new;
			break;
		case "记事":
			imgid = R.drawable.mynote;
			break;
		case "请假":
			imgid = R.drawable.app_approve_qj_new;
			break;
		case "加班":
			imgid = R.drawable.app_approve_jb_new;
			break;
		case "换班":
			imgid = R.drawable.app_approve_hb;
			break;
		case "公出":
			imgid = R.drawable.app_approve_gc;
			break;
		case "出差":
			imgid = R.drawable.app_approve_cc_new;
			break;
		case "报销":
			imgid = R.drawable.app_approve_bx_new;
			break;
		case "采购":
			imgid = R.drawable.app_approve_cg_new;
			break;
		case "请款":
			imgid = R.drawable.app_approve_hk_new;
			break;
		case "办公用品申请":
			imgid = R.drawable.app_approve_bgypsq;
			break;
		case "用章申请":
			imgid = R.drawable.app_approve_yzsq;
			break;
		case "自由类型":
		case "其他类型":
			imgid = R.drawable.app_approve_zy;
			break;
		default:
			break;
		}

		return imgid;
	}
}
