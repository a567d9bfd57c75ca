/*
 * Shows the current user's teams as a list and sends a tapped team to a destination chosen by the
 * "fromtype" extra, the widget flags or the sign-rule flag. The list comes from the caller's
 * "comGroups" extra, or from a background read of the local group database. Local broadcasts also
 * deliver refreshed lists, and each list is passed through the all-user database client before it
 * is shown. filllist then prepares groupList in place: it can drop type-1 groups, sorts by pinyin
 * letter, and for approval-process selection strips expired ids. Finally it binds groupList to the
 * adapter, while getting_group tracks whether a fetch is pending.
 */
package org.lanvavo.dingwork.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirobex.share.entity.Recent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.GroupListAdapter;
import org.lanvavo.dingwork.approve.activity.ApproveTypeListActivity;
import org.lanvavo.dingwork.attendance.AttendanceManagementActivity;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.db.RecentDbClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.rxbus.RxBus;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.view.OptionPopupMenu_New;
import org.lanvavo.dingwork.view.RefreshLoadmoreLayout;

import xtom.frame.ActivityRegistry;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class SelGroupActivity extends BaseActivity {

	private XtomListView userListView;
	private View emptyview;
	private ProgressBar progressbar;
	private GroupListAdapter adapter;
	private RefreshLoadmoreLayout layout;
	/**
	 * The list currently shown and clicked. Loads replace it wholesale, and filllist removes and
	 * reorders its entries in place.
	 */
	private ArrayList<Group> groupList;
	/**
	 * Last unfiltered list received from the mygrouplist broadcast. It is kept so the alluserlist
	 * broadcast can filter it again once user data has arrived.
	 */
	private ArrayList<Group> tempAllGroupList;
	/**
	 * Groups supplied by the caller. When present, the database load is skipped and
	 * pull-to-refresh is turned off.
	 */
	private ArrayList<Group> comGroups;
	private boolean from_widget_sign;
	private boolean from_widget_report;
	private boolean from_widget;
	private boolean fromSetSignRule;
	private int signRuleType;
	private GroupListDBClient mGroupClient;
	private AllUserDBClient alluserClient; 
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private LocalBroadcastManager broadcastManager;

	private ImageButton back, right;
	private TextView title;
	private String fromtype;
	private String approve_title; // 审批类型
	private int approve_type;
	private SimpleUser user;
	private String entry;
	private OptionPopupMenu_New mPopupMenu;

	/**
	 * When true, filllist removes type-1 groups and builds the adapter with type 1 instead of 0.
	 */
	private boolean noDepartment;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate, and the fields used below (layout,
		// comGroups and the flags) are filled by findView and getExras, which this class never
		// calls itself.
		setContentView(R.layout.activity_selgroup);
		super.onCreate(savedInstanceState);

		// A true result ends setup early, so no receiver is registered and onDestroy's null check
		// skips unregistering.
		if(checkLoginStatus()){
			return;
		}

		mGroupClient = GroupListDBClient.get(mappContext);

		// 初始化频道广播
		mFilter = new IntentFilter(
				"org.lanvavo.dingwork.mygrouplist");
		// mygrouplist carries a fresh group list, closelastpage closes this screen, and
		// alluserlist signals that user data finished loading.
		mFilter.addAction("org.lanvavo.dingwork.closelastpage");
		mFilter.addAction("org.lanvavo.dingwork.alluserlist");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};

		broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.registerReceiver(mReceiver, mFilter);
		
		alluserClient = AllUserDBClient.get(mappContext, getCurrentUser().getId());

		// With no caller-supplied groups, a database load starts only if the application reports
		// no group fetch in progress. Otherwise the list is filled later by the mygrouplist
		// broadcast.
		if (comGroups == null) {
			layout.setRefreshable(true) ;
			getting_group = getApplicationContext().getting_group();
			if (!getting_group) {
				getting_group = true;
				LoadGroupDBTask t = new LoadGroupDBTask() ;
				t.execute() ;
			}
		} else {
			// The caller's list is shown as given, so refresh is disabled to keep it from being
			// replaced.
			layout.setRefreshable(false) ;
			groupList = comGroups;
			getGroupDBList_done();

		}
		
		// The sign-rule path also loads from the database even when comGroups was given. The
		// application flag is read again here, overwriting the local value set above.
		if (fromSetSignRule) {
			layout.setRefreshable(true);
			getting_group = getApplicationContext().getting_group();
			if (!getting_group) {
				getting_group = true;
				LoadGroupDBTask t = new LoadGroupDBTask();
				t.execute();
			}
		}

	}

	@Override
	protected boolean onKeyBack() {
		checkfinish();
		finish();
		return true;
	}

	private void checkfinish() {
		// When opened from a widget with no FirstPageActivity registered, the main page is started
		// first so closing this screen does not leave the app without it.
		if (from_widget && ActivityRegistry.findActivity(FirstPageActivity.class) == null) {
			Intent intent = new Intent(mContext, FirstPageActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void getExras() {
		from_widget_sign = mIntent.getBooleanExtra("from_widget_sign", false);
		from_widget_report = mIntent
				.getBooleanExtra("from_widget_report", false);
		from_widget = mIntent.getBooleanExtra("from_widget", false);
		comGroups = mIntent.getParcelableArrayListExtra("comGroups");
		fromtype = mIntent.getStringExtra("fromtype");
		// Default "1" makes a tap return the chosen group to the caller as a result.
		if (fromtype == null) {
			fromtype = "1";
		}
		// Default 7; a value of 8 changes the title and makes a tap return a result whatever
		// fromtype is.
		approve_type = mIntent.getIntExtra("approve_type", 7);
		approve_title = mIntent.getStringExtra("approve_title");
		user = mIntent.getParcelableExtra("user");
		entry = mIntent.getStringExtra("entry");
		fromSetSignRule = mIntent.getBooleanExtra("fromSetSignRule", false);
		signRuleType = mIntent.getIntExtra("SignRuleType", 0);
		noDepartment = mIntent.getBooleanExtra("noDepartment", false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (broadcastManager != null && mReceiver != null) {
			broadcastManager.unregisterReceiver(mReceiver);
		}
	}

	private boolean getting_group;

	/**
	 * Two fetches can finish in either order, so each event renders only when the other fetch is
	 * no longer running. mygrouplist stores the list and renders unless users are still loading;
	 * alluserlist renders the stored list unless groups are still loading. Whichever arrives last
	 * therefore fills the screen.
	 */
	private void handleEvent(Intent intent) {
		String action = intent.getAction();
		if ("org.lanvavo.dingwork.mygrouplist".equals(action)) {
			log_w("org.lanvavo.dingwork.mygrouplist  ---") ;
			tempAllGroupList = intent.getParcelableArrayListExtra("grouplist");
			if (!getApplicationContext().isGettingUser()) {	
				groupList = getRealDepartmentFromAllGroups(tempAllGroupList);
				filllist();
			}
			
			// Cleared even when rendering was deferred, because the group fetch itself has
			// finished.
			getting_group = false;
		}

		if ("org.lanvavo.dingwork.closelastpage".equals(action)) {
			finish();
		}
		
		if ("org.lanvavo.dingwork.alluserlist".equals(action)) {
			if (tempAllGroupList != null && !getApplicationContext().isGettingGroup()) {	
				groupList = getRealDepartmentFromAllGroups(tempAllGroupList);
				filllist();
			}
		}

	}

	/**
	 * Reads the database off the main thread and renders in onPostExecute on the main thread.
	 */
	private class LoadGroupDBTask extends AsyncTask<Void, Void, Void> {

		boolean loading = false ;
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (!loading) {
				// groupList is written on the background thread, and the UI reads it only after
				// onPostExecute.
				groupList = getRealDepartment() ;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void list) {
			loading = false;
			getGroupDBList_done() ;
		}
	}

	private void getGroupDBList_done() {
		getting_group = false;
		log_w("getGroupDBList_done  --") ;
		// A null or empty result shows the empty view and hides both the list and the progress
		// bar.
		if (groupList != null && !groupList.isEmpty()) {			
			filllist();
		}else{
			emptyview.setVisibility(View.VISIBLE);
			layout.setVisibility(View.GONE);
			progressbar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The order of steps matters: type-1 removal runs before sorting, and expired-group removal
	 * runs after it. The adapter is created once, so the type chosen on the first fill stays for
	 * later fills, which only swap the list.
	 */
	private void filllist(){
		int type = 0;
		if (noDepartment) {
			removeDepartment();
			type = 1;
		}
		log_w("filllist  --") ;
		layout.setVisibility(View.VISIBLE);
		progressbar.setVisibility(View.GONE);
		layout.refreshSuccess();
		sortgroupsbypinyin();
		// Expired groups are hidden only in the three approval-process selection modes.
		if ( fromtype.equals("event_approve_process_sel_sender_group")
				|| fromtype.equals("event_approve_process_sel_approver_group") || fromtype.equals("event_approve_process_sel_cc_group")) {			
			removeExpireGroup();
		}
		if (adapter == null) {
			adapter = new GroupListAdapter(this, groupList, type, approve_type);
			adapter.setseloneclicklistener(seloneclickListener);
			userListView.setAdapter(adapter);
		} else {
			adapter.setgroupList(groupList);
			adapter.notifyDataSetChanged();
		}
		// The empty view also covers lists emptied by the removals above.
		userListView.setEmptyView(emptyview);
	}

	/**
	 * The preference "expireGroupId" holds group ids joined by '-'. For example, "12-40" removes
	 * the groups whose id equals "12" or "40". Each group is compared with every id until one
	 * matches.
	 */
	private void removeExpireGroup() {
		String str = PreferenceUtil.getString2(this, "expireGroupId");
		if (!TextUtils.isEmpty(str)) {
			String[] ids = str.split("-");
			if (ids.length > 0) {
				if (groupList != null && groupList.size() > 0) {
					Iterator<Group> iterator = groupList.iterator();
					while (iterator.hasNext()) {
						Group group = (Group) iterator.next();
						for (int i = 0; i < ids.length; i++) {
							// iterator.remove is used because removing through the list during
							// iteration would throw ConcurrentModificationException.
							if (group.getGroup_id().equals(ids[i])) {
								iterator.remove();
								break;
							}
							
						}
						
					}
				}
				
			}
		}
	}
	
	private void removeDepartment() {
		if (groupList != null && groupList.size() > 0) {
			Iterator<Group> iterator = groupList.iterator();
			while (iterator.hasNext()) {
				Group group = (Group) iterator.next();
				// Type-1 groups are removed when noDepartment is set.
				if (group.getGroup_type() == 1) {
					iterator.remove();
				}
			}
		}
	}

	private void sortgroupsbypinyin() {
		// Lists of zero or one entry are left alone. Otherwise each group's pinyin is recomputed
		// from its nickname before sorting.
		if (groupList != null && groupList.size() > 1) {
			for (Group group : groupList) {
				group.setPinyin(BaseUtil.getLetter2(group.getNickname()));
			}
			Collections.sort(groupList, comparator_pinyin);
		}

	}

	/**
	 * Sorts in ascending pinyin order: the sign of b.compareTo(a) is inverted. For a="b" and
	 * b="c", "c".compareTo("b") is positive, so -1 is returned and a comes first.
	 */
	private Comparator<Group> comparator_pinyin = new Comparator<Group>() {
		public int compare(final Group a, final Group b) {
			if (b.getPinyin().compareTo(a.getPinyin()) > 0)
				return -1;
			else if (b.getPinyin().compareTo(a.getPinyin()) == 0)
				return 0;
			else
				return 1;
		}

	};

	@Override
	protected void findView() {
		userListView = (XtomListView) findViewById(R.id.listview);
		emptyview = findViewById(R.id.emptyview);
		progressbar = (ProgressBar) findViewById(R.id.teammember_progress);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);

	}

	@Override
	protected void setListener() {
		// A refresh hides the list, shows progress and asks the application to fetch groups. The
		// result comes back through the mygrouplist broadcast.
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout contentView) {
				layout.setVisibility(View.GONE) ;
				progressbar.setVisibility(View.VISIBLE) ;
				getApplicationContext().get_workgroup_list() ;
				getting_group = true ;
			}


			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout contentView) {
			}
		});

		layout.setLoadmoreable(false) ;

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				checkfinish();
				finish();
			}
		});

		right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showPopupMenu();
			}
		});
		// The right button stays hidden, so the popup menu wired to it is never shown from this
		// screen.
		right.setVisibility(View.GONE) ;
		
		if (approve_type == 8) {
			title.setText("选择需要设置的团队");
		} else {
			title.setText("选择团队");
		}
		userListView.setLoadmoreable(false) ;
		userListView.init() ;
		
	}

	/**
	 * Every tap records the group as recent, then runs the widget shortcuts if flagged. After that
	 * it either opens attendance management for the sign-rule path or dispatches on fromtype, so a
	 * widget launch can start two screens.
	 */
	private OnClickListener seloneclickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Group clickgroup = (Group) v.getTag(R.id.TAG);
			RecentDbClient.inserRecent(mappContext, new Recent(clickgroup),
					getCurrentUser().getId());
			if (from_widget_report) {
				check_widget_report(clickgroup);
			}
			if (from_widget_sign) {
				check_widget_sign(clickgroup);
			}
			if (fromSetSignRule) {
				boolean fromtoday = mIntent.getBooleanExtra("fromtoday",
						false);
				Intent intent = new Intent(mappContext, AttendanceManagementActivity.class);						
				intent.putExtra("groupinfo", clickgroup);
				// CLEAR_TOP with SINGLE_TOP reuses an existing AttendanceManagementActivity and
				// removes the activities above it instead of stacking a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} else {

				// Returns both the whole group and its id to the caller, then closes.
				if (fromtype.equals("1") || approve_type == 8) {
					Intent intent = new Intent();
					intent.putExtra("selgroup", clickgroup);
					intent.putExtra("group_id", clickgroup.getGroup_id());
					setResult(RESULT_OK, intent);
					finish();

				} else if (fromtype.equals("report")) {
					goToReportTypeActivity(clickgroup);

				} else if (fromtype.equals("approve")) {
					geToSendApproveNewActivity(clickgroup, approve_type,
							approve_title);

				} else if (fromtype.equals("approveHomePage")) {
					goToApproveTypeActivity(clickgroup);
				} else if (fromtype.equals("sendGongGao")) {
					Intent intent = new Intent(mContext,
							SendGonggaoActivity.class);
					intent.putExtra("workgroup_id", clickgroup.getGroup_id());
					intent.putExtra("easemob_groupid",
							clickgroup.geteasemob_groupid());
					intent.putExtra("groupname", clickgroup.getNickname());
					intent.putExtra("groupavatar",
							clickgroup.getgroup_avatar());
					startActivity(intent);
				} else if (fromtype.equals("sendOKR")) {
					Intent intent = new Intent(mappContext,
							SendOKRActivity.class);
					intent.putExtra("workgroup_id", clickgroup.getGroup_id());
					intent.putExtra("entry", "1");
					startActivity(intent);
				} else if (fromtype.equals("sendVote")) {
					Intent intent = new Intent(mappContext,
							SendTouPiaoActivity.class);
					intent.putExtra("workgroup_id", clickgroup.getGroup_id());
					intent.putExtra("entry", "1");
					startActivity(intent);
				} else if (fromtype.equals("qiandao")) {
					Intent intent = new Intent(mContext, QianDaoActivity.class);
					intent.putExtra("groupname", clickgroup.getShort_nameOrNick_name());
					intent.putExtra("groupid", clickgroup.getGroup_id());
					startActivity(intent);
				} else if (fromtype.equals("choosegroupmember")) {
					Intent intent = new Intent(mContext,
							SelMemberFragmentActivity.class);
					intent.putExtra("list_type", 1);
					intent.putExtra("choiceType", 1);
					// The current user is excluded from the member picker. Its result, request
					// code 12, is relayed by onActivityResult.
					ArrayList<String> filterUidList = new ArrayList<String>(1);
					filterUidList.add(getCurrentUser().getId());
					intent.putStringArrayListExtra("filterUidList",
							filterUidList);
					intent.putExtra("groupinfo", clickgroup);
					startActivityForResult(intent, 12);
				} else {
					// Any other fromtype is posted on RxBus with fromtype as the tag, so
					// subscribers for that string receive the group. This screen stays open.
					RxBus.getInstance().post(fromtype, clickgroup);
				}

			}

		}
	};

	private void goToReportTypeActivity(Group groupinfo) {
		Intent intent = new Intent(mappContext, ReportTypeActivity.class);
		if (user != null) {
			intent.putExtra("user", user);
		}
		intent.putExtra("title", "汇报类型");
		// entry defaults to "3" when the caller gave none.
		if (entry == null) {
			intent.putExtra("entry", "3");
		} else {
			intent.putExtra("entry", entry);
		}
		intent.putExtra("fromgroup", false);

		intent.putExtra("groupinfo", groupinfo);
		intent.putExtra("workgroup_id", groupinfo.getGroup_id());
		intent.putExtra("workgroup_name", groupinfo.getNickname());

		startActivity(intent);
	}

	private void goToApproveTypeActivity(Group groupinfo) {
		Intent intent = new Intent(mappContext, ApproveTypeListActivity.class);
		if (user != null) {
			intent.putExtra("user", user);
		}
		intent.putExtra("title", "审批类型");
		if (entry == null) {
			intent.putExtra("entry", "3");
		} else {
			intent.putExtra("entry", entry);
		}
		intent.putExtra("fromgroup", false);
		intent.putExtra("groupinfo", groupinfo);
		intent.putExtra("workgroup_id", groupinfo.getGroup_id());
		intent.putExtra("workgroup_name", groupinfo.getNickname());

		// contentstr is forwarded only when the caller supplied it.
		String contentstr = mIntent.getStringExtra("contentstr");
		if (!isNull(contentstr)) {
			intent.putExtra("contentstr", contentstr);
		}
		startActivity(intent);
	}

	private void geToSendApproveNewActivity(Group groupinfo, int type,
			String title) {
		// Unlike goToApproveTypeActivity, this path sets fromgroup to true, always uses entry "3"
		// and passes no user.
		Intent intent = new Intent(mContext, ApproveTypeListActivity.class);
		intent.putExtra("fromgroup", true);
		intent.putExtra("groupinfo", groupinfo);
		intent.putExtra("workgroup_id", groupinfo.getGroup_id());
		intent.putExtra("workgroup_name", groupinfo.getNickname());
		intent.putExtra("entry", "3");
		String contentstr = mIntent.getStringExtra("contentstr");
		if (!isNull(contentstr)) {
			intent.putExtra("contentstr", contentstr);
		}
		startActivity(intent);
	}

	private void check_widget_sign(Group groupinfo) {
		if (from_widget_sign) {
			Intent intent = new Intent(mappContext, QianDaoActivity.class);
			intent.putExtra("groupid", groupinfo.getGroup_id());
			// The short name is preferred, with the nickname as the fallback when it is empty.
			String short_name = groupinfo.getShort_name();
			if (isNull(short_name)) {
				intent.putExtra("groupname", groupinfo.getNickname());
			} else {
				intent.putExtra("groupname", short_name);
			}
			startActivity(intent);
		}
	}

	private void check_widget_report(Group groupinfo) {
		if (from_widget_report) {
			Intent intent = new Intent(mappContext, ReportTypeActivity.class);
			intent.putExtra("title", "汇报类型");
			intent.putExtra("entry", "3");
			intent.putExtra("fromgroup", false);
			intent.putExtra("groupinfo", groupinfo);
			intent.putExtra("workgroup_id", groupinfo.getGroup_id());
			intent.putExtra("workgroup_name", groupinfo.getNickname());

			startActivity(intent);
		}

	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request_code) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest request_code) {

	}

	@Override
	protected void callBackForGetDataFailed(int responseCode, int request_code) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest request_code,
			BaseResult result) {

	}

	@Override
	public void callBackForServerSucess(HttpRequest request_code,
			BaseResult result) {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Request 100 comes from the camera request in qrcodeListener. If granted, the scanner
		// opens; otherwise a toast explains the denied camera permission.
		if (requestCode == 100) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent(mContext, CaptureActivity.class);
				mContext.startActivity(intent);
			} else {
				//权限被拒绝
				ToastUtil.showToast(mappContext, "您现在禁止了盯盯应用的拍照权限，请在安全设置中开启!");
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}

	}

	private OnClickListener jointeamListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			jointeam();

		}
	};

	private void jointeam() {
		Intent intent = new Intent(mappContext, AddTeamActivity.class);
		startActivity(intent);
	}

	private OnClickListener creatteamListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			creatteam();

		}
	};

	/**
	 * Counts the groups whose back1 equals the current user id, stopping at 3. For example, two
	 * matches pass cancreatnum 1 on, while three show a toast and return without opening the next
	 * screen.
	 */
	public void creatteam() {
		MobclickAgent.onEvent(mContext, "743_createteam");
		String uid = getCurrentUser().getId();
		int num = 0;
		if (groupList != null && groupList.size() > 0) {
			for (Group g : groupList) {
				String back1 = g.getback1();
				if (uid.equals(back1)) {
					num += 1;
					if (num >= 3) {
						break;
					}
				}
			}
		}
		if (num >= 3) {
			ToastUtil.showLongToast(mappContext, "最多只能创建3个团队!");
			return;
		}
		Intent intent = new Intent(mappContext, CreatTeamNameActivity.class);
		intent.putExtra("cancreatnum", 3 - num);
		startActivity(intent);
	}
	
	private OnClickListener qrcodeListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			int permission = ContextCompat.checkSelfPermission(mContext,
					Manifest.permission.CAMERA);
			if (permission != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat
						.requestPermissions(
								mContext,
								new String[] { Manifest.permission.CAMERA },
								100);
			} else {
				Intent intent = new Intent(mappContext, CaptureActivity.class);
				startActivity(intent);
			}
		}
	};

	private void showPopupMenu() {
		
		if(mPopupMenu == null) {
			mPopupMenu = new OptionPopupMenu_New(this, 3);
			mPopupMenu.setoptiontxt_1(R.string.join_team);
			mPopupMenu.setoptiontxt_2(R.string.add_team);
			mPopupMenu.setoptiontxt_3(R.string.cap_qrcode2);
			mPopupMenu.setop1lisner(jointeamListener);
			mPopupMenu.setop2lisner(creatteamListener);
			mPopupMenu.setop3lisner(qrcodeListener);
		}
		
		PopupWindow  mPopupWindow = mPopupMenu.getpopwindow();
		// Converts 10dp to pixels with rounding. At density 2.0 it becomes 20.5, cast to 20, and
		// the popup is shown 20px higher than a plain drop-down.
		int xOff = (int) (getResources().getDisplayMetrics().density*10 + 0.5f);
		int yOff = 0 - xOff;
		mPopupWindow.showAsDropDown(right, 0, yOff);
	}
	
	
	private ArrayList<Group> getRealDepartment() {
		// Reads the current user's groups from the group database, then passes them through the
		// same filter as the broadcast lists.
		return getRealDepartmentFromAllGroups(mGroupClient.select(getCurrentUser().getId()));
	}
	
	private ArrayList<Group> getRealDepartmentFromAllGroups(ArrayList<Group> grouplist) {
		// The client is created on demand if it is still null, so this method does not depend on
		// onCreate having assigned it.
		if(alluserClient == null ) {
			alluserClient = AllUserDBClient.get(mappContext, getCurrentUser().getId());
		}
		return alluserClient.getJoinedGroups(getCurrentUser().getId(),grouplist);
	}
	
	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result from the member picker (request 12) is relayed: the added users
		// and the group go back to this screen's caller, and the screen closes. On cancel it stays
		// open.
		if (requestCode == 12) {
			if (resultCode == RESULT_OK) {
				ArrayList<SimpleUser> add_users = data.getParcelableArrayListExtra("add_users");
				Group groupinfo = data.getParcelableExtra("groupinfo");
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("add_users", add_users);
				intent.putExtra("groupinfo", groupinfo);
				setResult(RESULT_OK,intent);
				finish();
			}
		}
		
	}

}
