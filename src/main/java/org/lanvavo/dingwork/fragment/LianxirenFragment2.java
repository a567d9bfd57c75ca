/*
 * Shows the contacts screen: frequently used contacts, workmates from the server and the user's
 * joined teams and companies, all fed to one LianxirenRecyclerAdapter. onCreate copies three
 * loading flags from the application and, when none is set, runs LoadGroupAndChangDBTask, which
 * chains into LoadDBTask and then getDBList_done. That last step may start the workmate request
 * (id 38); its success path saves the rows and calls filllist. Local broadcasts handled in
 * handleEvent clear the flags as the application's fetches finish, and filllist runs only once
 * getting_group, getting_users and gettingMyCusromer are all false. While no adapter exists,
 * checkRunnable keeps re-checking those flags and starts the load once they clear.
 */
package org.lanvavo.dingwork.fragment;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.brirobex.commonview.dialog.ConfirmDialog;
import com.google.zxing.WriterException;
import com.guideview.BasePronoum;
import com.guideview.GuideShape;
import com.guideview.GuideView;
import com.guideview.GuideViewBuilder;
import com.guideview.component.BottomGuideComponent;
import com.guideview.component.TopGuideComponent;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.analytics.MobclickAgent;
import com.zxing.encoding.QrCodeEncoder;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.lanvavo.dingwork.BasePullFragment;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.AddLianxirenActivity;
import org.lanvavo.dingwork.activity.AddTeamActivity;
import org.lanvavo.dingwork.activity.CaptureActivity;
import org.lanvavo.dingwork.activity.CreatTeamNameActivity;
import org.lanvavo.dingwork.activity.CreateCompany1Activity;
import org.lanvavo.dingwork.activity.DdFriendActivity;
import org.lanvavo.dingwork.activity.FirstPageActivity;
import org.lanvavo.dingwork.activity.MyContactsActivity;
import org.lanvavo.dingwork.activity.MyNewFriendActivity;
import org.lanvavo.dingwork.activity.SearchLianxirenActivity;
import org.lanvavo.dingwork.adapter.LianxirenRecyclerAdapter;
import org.lanvavo.dingwork.crm.ActivityCRMSelectCompany;
import org.lanvavo.dingwork.crm.AddCustomerChooseActivity;
import org.lanvavo.dingwork.crm.CRMActivity;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.ChangUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.db.PersionDBClient;
import org.lanvavo.dingwork.dialog.MyNewDialog;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.OneUser;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.interface2.AutoChanageSelectionListener;
import org.lanvavo.dingwork.interface2.IGuideViewShowListener;
import org.lanvavo.dingwork.parent_son_company.activity.ParentSonCompanyListActivity;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.view.OptionPopupMenu_New;
import org.lanvavo.dingwork.view.PullRefreshView;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ParamUtil;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * A fragment under FirstPageActivity; several callbacks cast getActivity() to that class, so it
 * must be hosted there.
 */
public class LianxirenFragment2 extends BasePullFragment {

	public static final int DIRECTIONBOTTOM = 2;
	public static final int DIRECTIONTOP = 1;

	/**
	 * Stays null until the first filllist; many event branches use this null check to choose
	 * between refreshing rows and starting a full load.
	 */
	private LianxirenRecyclerAdapter adapter;
	/**
	 * Workmates, from request 38 or from the PersionDBClient table; sortddusers keeps activated
	 * users first, ordered by letter index, and not-activated users last.
	 */
	private ArrayList<SimpleUser> dd_userList;
	/**
	 * Rows from ChangUserDBClient for the current user with category 0; this is the list handed to
	 * the adapter, and filllist copies names and avatars into it from dd_userList.
	 */
	private ArrayList<SimpleUser> chang_userList;
	private Drawable progressdrawable;

	private Handler handler;

	private ImageButton addbtn;
	private ImageButton qrcode;
	private ImageView addNewImg;
	private AlertDialog dlg;
	private PersionDBClient mDdClient;
	private OptionPopupMenu_New mPopupMenu;
	private ProgressBar progressbar;
	private ArrayList<Group> groupList = new ArrayList<Group>();

	private View mFloatView;
	private int op_y;
	private GroupListDBClient mGroupClient;

	/**
	 * getting_users, getting_group and gettingMyCusromer are each true while that data is still
	 * loading; filllist is only reached when all three are false.
	 */
	private boolean getting_users;
	/**
	 * Set by getClientList, so getDBList_done fetches from the server at most once when the local
	 * workmate table is empty.
	 */
	private boolean requested_users;
	private boolean getting_group;
	private boolean gettingMyCusromer;

	private MyNewDialog nogroupdialog;

	private LocalBroadcastManager broadcastManager;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private Set<String> hascustomer_group;
	private ChangUserDBClient mClient;
	/**
	 * Nickname of the group from the last creatgroup broadcast; it goes into the invite text in
	 * showShare.
	 */
	private String addedteam;
	/**
	 * Read from the fragment arguments; while true, dismissing the popup menu logs one analytics
	 * event and then clears it.
	 */
	private boolean fromreg;
	private IGuideViewShowListener iGuideViewShowListener;
	/**
	 * Marks a guide listener registered before the adapter existed; filllist hands it over once
	 * and clears the flag.
	 */
	private boolean showGuideView;
	public static final int NONETYPE=0;
	public static final int INDIVIDUALCSTTYPE=1;
	public static final int ENTERPRISECSTTYPE=2;
	private boolean showCustomerCompany;
	private boolean showMyCustomer=true;
	/**
	 * True when groupList holds a company (type 2) whose member status is not 3; recomputed in
	 * LoadDBTask and sortgroupsbypinyin.
	 */
	private boolean hasCompany=false;
	private AllUserDBClient alluserClient;
	/**
	 * Static, so it is shared by all instances; the guide area click uses 1 for personal customers
	 * and 2 for company customers, and a click outside resets it to 0.
	 */
	public static int guideType;
	/**
	 * The last full group list before it was narrowed to joined groups; the readdb branch reuses
	 * it instead of reading the database again.
	 */
	private ArrayList<Group> tempallgroupList1;
	private PopupWindow guide_popwin;
	private LinearLayoutManager layoutManager;
	private XRecyclerView mrecyclerView;
	private View app_bar;
	private View titleRightLay;
	private View titleTxt;
	private View titleLay;
	private View erweimalay;
	private View mfootview;
	private int adapter_list_type = 0;
	/**
	 * Computed lazily in onScrolled as 58dp in pixels; 0 means not computed yet.
	 */
	private int title_move_threshold = 0;
	
	/**
	 * The layout must be chosen before super.onCreate. mrecyclerView, progressbar and handler,
	 * used right below, are only assigned in findView and setListener, so those must have run by
	 * the time super.onCreate returns.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The host activity decides whether the info layout is shown, which also decides which
		// view handles pull-to-refresh.
		bshowInfoLay=((FirstPageActivity)getActivity()).isBshowInfoLay();
		if(bshowInfoLay) {
			setContentView(R.layout.frag_lianxiren2);	
		}else {
			setContentView(R.layout.frag_lianxiren2_noinfo);
		}
		
		super.onCreate(savedInstanceState);

		layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mrecyclerView.setLayoutManager(layoutManager);
		
		// Both refresh modes do the same work: refetch workmates and ask the application for
		// groups, all users and customers.
		if(bshowInfoLay) {
			pullRefreshView.setOnStartListener(new PullRefreshView.OnStartListener() {

				@Override
				public void onStartRefresh(PullRefreshView view) {
					getClientList();
					getApplicationContext().get_workgroup_list();
					getApplicationContext().get_alluser();
					getApplicationContext().get_mycustomer();
					// Set so that filllist waits for the mygrouplist or alluserlist broadcast
					// before redrawing.
					getting_group = true;
				}

			});
			pullRefreshView.setOnMoveListener(onMoveListener);
		}else {
			mrecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
				
				@Override
				public void onRefresh() {
					getClientList();
					getApplicationContext().get_workgroup_list();
					getApplicationContext().get_alluser();
					getApplicationContext().get_mycustomer();
					getting_group = true;
				}
				
				@Override
				public void onLoadMore() {
					
				}
			});
			// The base class's pull handling is turned off because XRecyclerView's own loading
			// listener takes over in this layout.
			setBasePullDisable(true);
		
		}
		
		setNo_show_cache_toast(true);
		// Pull-to-refresh stays off until filllist turns it on, so the user cannot refresh before
		// the first fill.
		mrecyclerView.setPullRefreshEnabled(false);
		mrecyclerView.setLoadingMoreEnabled(true);

		progressdrawable = getResources().getDrawable(R.anim.progress);
		progressbar.setIndeterminateDrawable(progressdrawable);
		progressbar.setIndeterminate(true);

		mGroupClient = GroupListDBClient.get(mappContext);

		mFilter = new IntentFilter("org.lanvavo.dingwork.mygrouplist");
		mFilter.addAction("org.lanvavo.dingwork.alluserlist");
		mFilter.addAction("org.lanvavo.dingwork.creatgroup");
		mFilter.addAction("org.lanvavo.dingwork.deletecontact");
		mFilter.addAction("org.lanvavo.dingwork.teamchanged");
		mFilter.addAction("org.lanvavo.dingwork.teamavatar.changed");
		mFilter.addAction("org.lanvavo.dingwork.addteam");
		mFilter.addAction("org.lanvavo.dingwork.workmate.changed");
		mFilter.addAction("org.lanvavo.dingwork.workgroup.changed");
		mFilter.addAction("org.lanvavo.dingwork.workgroup.readdb");
		mFilter.addAction("org.lanvavo.dingwork.change.notename");
		mFilter.addAction("org.lanvavo.dingwork.changdb.changed");
		mFilter.addAction("org.lanvavo.dingwork.changemyinfo");
		mFilter.addAction("org.lanvavo.dingwork.removegroup");
		mFilter.addAction("org.lanvavo.dingwork.newfriend.freshunread");
		mFilter.addAction("org.lanvavo.dingwork.companychanged");
		mFilter.addAction("org.lanvavo.dingwork.companycustomeradd");
		mFilter.addAction("org.lanvavo.dingwork.update.company.log");
		mFilter.addAction("org.lanvavo.dingwork.update.personal.log");
		mFilter.addAction("org.lanvavo.dingwork.mycustomer");
		mFilter.addAction("org.lanvavo.dingwork.client.list");
		mFilter.addAction("org.lanvavo.dingwork.lianxiren.check");
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}

		};
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		broadcastManager.registerReceiver(mReceiver, mFilter);
		// Copying the application's flags means that if it is already fetching, the fragment waits
		// for the completion broadcasts instead of reading stale tables now.
		getting_group = getApplicationContext().getting_group();
		log_w("getting_group =" + getting_group);
		getting_users = getApplicationContext().getting_client();
		gettingMyCusromer= getApplicationContext().isGetting_mycustomer();
		mDdClient = PersionDBClient.get(mappContext);
		mClient = ChangUserDBClient.get(mappContext, getUser().getId());

		int temptime = PreferenceUtil.getInt2(mappContext, "workmate_time");
		try {
			temptime = Integer.parseInt(getUser().getworkmate_time());
		} catch (NumberFormatException e) {
		}
		// onSaveInstanceState stores this flag; after a restore the group task is skipped and
		// LoadDBTask runs straight away with getting_group cleared.
		boolean onSaveInstanceState = false;
		if (savedInstanceState != null) {
			onSaveInstanceState = savedInstanceState.getBoolean("onSaveInstanceState",
					false);
		}
		log_w("onSaveInstanceState =" +onSaveInstanceState);
		if (!onSaveInstanceState) {
			// When any fetch is still running nothing is loaded here; the matching broadcast or
			// checkRunnable starts the load later.
			if (!getting_group && !getting_users&&!gettingMyCusromer) {
				new LoadGroupAndChangDBTask().execute();
			}
		} else {
			getting_group = false;
			getDBList();
		}

		if (getArguments() != null)
			fromreg = getArguments().getBoolean("fromreg", false);
		float scale = getResources().getDisplayMetrics().density;
		// Density-independent pixels to pixels with rounding: at density 3, op_y is 10*3+0.5
		// truncated to 30 and pullDownDistance is 85*3+0.5 truncated to 255.
		op_y = (int) (10 * scale + 0.5f);
		pullDownDistance = (int) (85 * scale + 0.5f);

		// A watchdog in case no completion broadcast arrives; it only acts while the adapter is
		// still null.
		handler.postDelayed(checkRunnable, 3000);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Read back in onCreate to take the direct database path after recreation.
		outState.putBoolean("onSaveInstanceState", true);
		log_w("onSaveInstanceState ");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		log_w("onResume   onHiddenChanged");
		this.hidden = hidden;
		if (hidden) {
			if(guide_popwin!=null&&guide_popwin.isShowing()) {
				guide_popwin.dismiss();
			}
		} else {
			showGuideView();
		}
	}
	
	private boolean hidden = false;

	@Override
	public void onResume() {
		super.onResume();
		freshRedPotin();
		log_w("lianxi -- onResume");
		showGuideView();
		animateUpFromCreat();
	}

	/**
	 * Both the dismiss listener and the click listener store guide_creatcompany as true, so this
	 * guide counts as seen however it closes, and both restore full window brightness.
	 */
	private PopupWindow.OnDismissListener mDismissListener_Guide_Company = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			setwindowalpha(1f);
			PreferenceUtil.putBoolean2(mappContext, "guide_creatcompany", true);
		}
	};

	private View.OnClickListener guide_company_Listener = new View.OnClickListener() {

		@Override
		public void onClick(View mview) {
			PreferenceUtil.putBoolean2(mappContext, "guide_creatcompany", true);
			setwindowalpha(1f);
			if(guide_popwin!=null){
				guide_popwin.dismiss();
			}
		}
	};

	/**
	 * Same pattern for the contacts guide under the guide_lianxiren key.
	 */
	private PopupWindow.OnDismissListener mDismissListener_Guide = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			setwindowalpha(1f);
			PreferenceUtil.putBoolean2(mappContext, "guide_lianxiren", true);
		}
	};
	
	private View.OnClickListener guide_Listener = new View.OnClickListener() {

		@Override
		public void onClick(View mview) {
			PreferenceUtil.putBoolean2(mappContext, "guide_lianxiren", true);
			setwindowalpha(1f);
			if(guide_popwin!=null){
				guide_popwin.dismiss();
			}
		}
	};
	
	private void showGuideView() {
	}

	/**
	 * 窗口变暗或恢复原来
	 * 
	 * @param alpha
	 *            取值0-1。alpha为1时恢复原来亮度。
	 */
	private void setwindowalpha(float alpha) {
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = alpha;
		getActivity().getWindow().setAttributes(lp);
		// Below 1 the window is dimmed with FLAG_DIM_BEHIND; at 1 the flag is cleared so nothing
		// stays dimmed.
		if (alpha < 1) {
			getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} else {
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
	}

	/**
	 * The red point on the add button and on popup option 5 stays visible until action.addcustomer
	 * is stored as true, which happens in addCustomerListener.
	 */
	private void freshRedPotin() {
		addNewImg.setVisibility(PreferenceUtil.getBoolean2(getActivity(), "action.addcustomer") ? View.GONE : View.VISIBLE);
		if(mPopupMenu!=null) {
			mPopupMenu.freshOption5Redpoint(PreferenceUtil.getBoolean2(getActivity(), "action.addcustomer"));
		}
	}

	/**
	 * Runs only while no adapter exists; it sends the lianxiren.check broadcast, whose handler
	 * re-posts this runnable every 2 seconds while loading continues.
	 */
	private Runnable checkRunnable=new Runnable() {
		
		@Override
		public void run() {
			if(adapter==null){
				Intent intent=new Intent();
				intent.setAction("org.lanvavo.dingwork.lianxiren.check");
				// Falls back to a manager built from the application context if the one from
				// onCreate is not set.
				if(broadcastManager==null){
					broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
				}
				broadcastManager.sendBroadcast(intent);
			}
		}
	};
	
	/**
	 * Set once the group task has started; while it is true, the check branch keeps rescheduling
	 * instead of starting another task, and filllist removes the pending check.
	 */
	private boolean loadedGroupTask = false;
	/**
	 * Reads joined groups and frequent contacts and updates activation in the background, then
	 * getGroupDBList_done chains into LoadDBTask, so a full load is two tasks in sequence.
	 */
	private class LoadGroupAndChangDBTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			loadedGroupTask=true;
		}

		@Override
		protected Void doInBackground(Void... params) {

			groupList = getRealDepartment();
			chang_userList = mClient.select(getUser().getId(), 0);
			changeFromAll();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			getGroupDBList_done();
		}
	}
	@Override
	public void onDestroy() {
		if (mReceiver != null)
			broadcastManager.unregisterReceiver(mReceiver);
		log_w("onDestroy  ---" );
		super.onDestroy();
	}

	/**
	 * Dispatches on the action string; LocalBroadcastManager delivers on the main thread, so the
	 * list fields are changed on the UI thread here.
	 */
	private void handleEvent(Intent intent) {
		String act = intent.getAction();
		// The group list comes from the intent extra; it is only narrowed to joined groups once
		// the application has finished loading users, since that filtering reads the all-user
		// table.
		if ("org.lanvavo.dingwork.mygrouplist".equals(act)) {
			log_w("org.lanvavo.dingwork.mygrouplist  ---");
			tempallgroupList1 = intent
					.getParcelableArrayListExtra("grouplist");
			
			if(!getApplicationContext().isGettingUser()){
				groupList = getRealDepartmentFromAllGroups(tempallgroupList1);
				getting_group = false;
				if (getting_group==false&&!getting_users && !gettingMyCusromer) {
					if (adapter != null) {
						filllist();
					}else{
						new LoadGroupAndChangDBTask().execute();
					}
				}
			}
			
		}else if("org.lanvavo.dingwork.alluserlist".equals(act)){
			tempallgroupList1 =GroupListDBClient.get(mappContext).select(getUser().getId());
			changeFromAll();
			if(!getApplicationContext().isGettingGroup()){
				groupList = getRealDepartmentFromAllGroups(tempallgroupList1);
				getting_group = false;
				if (getting_group==false&&!getting_users && !gettingMyCusromer) {
					if (adapter != null) {
						filllist();
					}else{
						new LoadGroupAndChangDBTask().execute();
					}
				}
			}
			
		}
		else if ("org.lanvavo.dingwork.creatgroup".equals(act)) {
			// An id already in the list is not added twice; a new group goes to the front, but the
			// sort that follows moves it to its pinyin position.
			Group tempgroup = intent.getParcelableExtra("addedgroup");
			boolean has = false;
			if (groupList == null) {
				groupList = new ArrayList<Group>();
			}
			for (Group group1 : groupList) {
				if (groupList.size() > 0
						&& tempgroup.getGroup_id()
								.equals(group1.getGroup_id())) {
					has = true;
					break;
				}
			}
			if (!has) {
				groupList.add(0, tempgroup);
			}
			sortgroupsbypinyin();
			if (adapter != null) {
				adapter.setgroupList(groupList);
				adapter.setShowCustomerCompany(hasCompany);
				adapter.notifyDataSetChanged();
			}
			addedteam = tempgroup.getNickname();
			return;
		} else if ("org.lanvavo.dingwork.deletecontact".equals(act)) {
			boolean has = false;
			String tempuser_id = intent.getStringExtra("useridstr");
			if (chang_userList != null && chang_userList.size() > 0) {
				int index = 0;
				for (SimpleUser user : chang_userList) {
					if (!isNull(user.getClient_id())
							&& user.getClient_id().equals(tempuser_id)) {
						has = true;
						break;
					}
					index++;
				}
				if (has)
				{
					chang_userList.remove(index);
					adapter.setList(chang_userList);
				}
			}
			has = false;
			if (dd_userList != null && dd_userList.size() > 0) {
				int index = 0;
				for (SimpleUser user : dd_userList) {
					if (!isNull(user.getClient_id())
							&& user.getClient_id().equals(tempuser_id)) {
						has = true;
						break;
					}
					index++;
				}
				if (has)
					dd_userList.remove(index);
			}
			adapter.notifyDataSetChanged();
			if (tempuser_id.length() > 0)
				getApplicationContext().delete_work_chang_db(tempuser_id);
		} else if ("org.lanvavo.dingwork.teamchanged".equals(act)
				|| "org.lanvavo.dingwork.teamavatar.changed".equals(act)) {
			boolean teamchanged = intent.getBooleanExtra("teamchanged", false);
			String teamid = intent.getStringExtra("teamid");
			if (teamchanged && !isNull(teamid)) {
				Group mGroup = mGroupClient.select(teamid, getUser().getId());
				if(mGroup.getGroup_type()==0){
					adapter.setgroupinfo(mGroup, teamid);
				}else {
					adapter.setCompanyInfo(mGroup, teamid);	
				}
				adapter.notifyDataSetChanged();
			}
		} else if ("org.lanvavo.dingwork.companychanged".equals(act)) {
			boolean teamchanged = intent.getBooleanExtra("teamchanged", false);
			String teamid = intent.getStringExtra("teamid");
			if (teamchanged && !isNull(teamid)) {
				Group mGroup = mGroupClient.select(teamid, getUser().getId());
				adapter.setCompanyInfo(mGroup, teamid);
				adapter.notifyDataSetChanged();
			}
		} else if ("org.lanvavo.dingwork.addteam".equals(act)) {
			creatteam();
		} else if ("org.lanvavo.dingwork.workmate.changed".equals(act)) {
			if (!getting_users) {
				getClientList();
			}
		} else if ("org.lanvavo.dingwork.workgroup.changed".equals(act)) {
			if (!getApplicationContext().getting_group()) {
				getApplicationContext().get_alluser();
				getApplicationContext().get_workgroup_list();
			}
		} 
		else if ("org.lanvavo.dingwork.workgroup.readdb".equals(act)) {
			if(tempallgroupList1 == null||tempallgroupList1.size()==0){
				tempallgroupList1 = GroupListDBClient.get(mappContext).select(getUser().getId());
			}
			groupList = getRealDepartmentFromAllGroups(tempallgroupList1);
			filllist();
		} else if ("org.lanvavo.dingwork.change.notename".equals(act)) {
			String tempuid = intent.getStringExtra("to_uid");
			String mynotename = intent.getStringExtra("note_nickname");
			if (chang_userList != null && chang_userList.size() > 0) {
				for (SimpleUser temp_user : chang_userList) {
					if (!isNull(temp_user.getClient_id())
							&& temp_user.getClient_id().equals(tempuid)) {
						temp_user.setnote_nickname(mynotename);
						break;
					}
				}
			}
			if (dd_userList != null && dd_userList.size() > 0) {
				for (SimpleUser temp_user : dd_userList) {
					if (!isNull(temp_user.getClient_id())
							&& temp_user.getClient_id().equals(tempuid)) {
						temp_user.setnote_nickname(mynotename);
						break;
					}
				}
			}
			adapter.setList(chang_userList);
			adapter.notifyDataSetChanged();
		} else if ("org.lanvavo.dingwork.changdb.changed".equals(act)) {
			new LoadChangDBTask().execute();
		} else if ("org.lanvavo.dingwork.changemyinfo".equals(act)) {
			User tempuser = getUser();
			String temp_user_id = tempuser.getId();
			if (dd_userList != null && dd_userList.size() > 0) {
				for (SimpleUser temp_user : dd_userList) {
					if (!isNull(temp_user.getClient_id())
							&& temp_user.getClient_id().equals(temp_user_id)) {
						temp_user.setNickname(tempuser.getNickname());
						temp_user.setAvatar(tempuser.getAvatar());
						temp_user.setjob(tempuser.getUserjob());
						temp_user.setcompany(tempuser.getcompany());
						break;
					}
				}
				adapter.notifyDataSetChanged();
			}
		} 
		else if ("org.lanvavo.dingwork.removegroup".equals(act)) {
			String teamid = intent.getStringExtra("teamid");
			boolean has = false;
			boolean isThisCompany=false;
			Group deleteGroup=null;
			if(isNull(teamid)){
				return;
			}
			if (groupList != null && groupList.size() > 0) {
				for (Group group1 : groupList) {
					if (teamid.equals(group1.getGroup_id())) {
						has = true;
						deleteGroup=group1;
						if(deleteGroup.getGroup_type()==2){
							isThisCompany=true;
						}
						break;
					}
				}
			}
			// The company's own company id is set to its group id so the comparison below matches
			// its teams by that id.
			if(deleteGroup!=null&&deleteGroup.getGroup_type()==2){
				deleteGroup.setCompany_id(deleteGroup.getGroup_id());
			}
			
			// 删除企业时一并去掉其下属团队
			if (isThisCompany&&groupList != null&&groupList.size()>0) {
				Iterator<Group> iterator = groupList.iterator();
				while (iterator.hasNext()) {
					Group group1 = iterator.next();
					if(group1.getGroup_type()==1&&deleteGroup.getCompany_id().equals(group1.getCompany_id())){
						iterator.remove();
					}
				}

			}
			if (has) {
				groupList.remove(deleteGroup);
				adapter.setgroupList(groupList);
				adapter.setShowCustomerCompany(hasCompany);
				adapter.notifyDataSetChanged();
			}
			getApplicationContext().get_workgroup_list();
		}else if("org.lanvavo.dingwork.newfriend.freshunread".equals(act)){
			freshLastNewFriend();
		}
		else if("org.lanvavo.dingwork.update.personal.log".equals(act)){
			PreferenceUtil.putBoolean2(getActivity(), "action.udate.log.personal"+getUser().getId(), true);
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
		}
		else if("org.lanvavo.dingwork.update.company.log".equals(act)){
			PreferenceUtil.putBoolean2(getActivity(), "action.udate.log.company"+getUser().getId(), true);
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
		}
		else if("org.lanvavo.dingwork.companycustomeradd".equals(act)){
		}
		else if("org.lanvavo.dingwork.mycustomer".equals(act)){
			gettingMyCusromer=false;
			if (!getting_group&&!getting_users && !gettingMyCusromer) {
				if (adapter != null) {
					filllist();
				}else{
					new LoadGroupAndChangDBTask().execute();
				}
			}
		}
		else if("org.lanvavo.dingwork.client.list".equals(act)){
			getting_users = false;
			if (!getting_group&&!getting_users && !gettingMyCusromer) {
				if (adapter != null) {
					getDBList();
				}else{
					new LoadGroupAndChangDBTask().execute();
				}
			}
		}
		else if("org.lanvavo.dingwork.lianxiren.check".equals(act)){
			 getting_group = getApplicationContext().getting_group();
			 getting_users = getApplicationContext().getting_client();
			 gettingMyCusromer= getApplicationContext().isGetting_mycustomer();
			 if(getting_group||getting_users||gettingMyCusromer||loadedGroupTask){
				 handler.postDelayed(checkRunnable, 2000);
			 }else{
				 if(adapter==null){
					 new LoadGroupAndChangDBTask().execute(); 
				 }
			 }
		}
	}

	/**
	 * The adapter badge counts new-friend plus new-group unread items. The tip header is shown
	 * when new-friend plus new-customer unread items exceed 0 and a last nickname is stored; for
	 * example, 0 friends and 2 customer messages still show the header.
	 */
	private void freshLastNewFriend() {
		int unreadfriend = PreferenceUtil.getInt2(mappContext,
				"newfriend_unread_" + getUser().getId());
		int unreadnewgroup = PreferenceUtil.getInt2(mappContext,
				"newgroup_unread_" + getUser().getId());
		
		int newCustomerUnread = PreferenceUtil.getInt2(mappContext,
				"newgroup_msg_unread_" + getUser().getId());
		
		freshNewFriendCount(unreadnewgroup + unreadfriend);
		String last_friend_nickname = PreferenceUtil.getString2(mappContext,
				"last_friend_nickname_" + getUser().getId());
		String last_friend_type = PreferenceUtil.getString2(mappContext,
				"last_friend_type_" + getUser().getId());
		
		if ((unreadfriend+newCustomerUnread > 0) && !isNull(last_friend_nickname)) {
			// A placeholder SimpleUser with id "0" only carries the stored nickname and avatar
			// into addHeaderView.
			addHeaderView(new SimpleUser("0", last_friend_nickname,
					PreferenceUtil.getString2(mappContext,
							"last_friend_avatar_" + getUser().getId()), false,
					0), last_friend_type);
		} else {
			// mHeaderView is set only after addHeaderView has run once, so before that there is no
			// tip to hide.
			if (mHeaderView != null){
				rootView.findViewById(R.id.float_tips_layout).setVisibility(View.GONE);
				PreferenceUtil.putInt2(mappContext,
						"last_friend_contact_number_" + getUser().getId(), 0);
				}
		}

	}

	private void freshNewFriendCount(int newFriendCount) {
		if (adapter != null) {
			adapter.setUnreadcount(newFriendCount);
			adapter.notifyDataSetChanged();

		}
	}

	private class SaveDBTask extends AsyncTask<Void, Void, Void> {
		// The answer's own list: a load of the local table may replace dd_userList (even with
		// null) on another thread meanwhile.
		private final ArrayList<SimpleUser> users;

		SaveDBTask(ArrayList<SimpleUser> users) {
			this.users = users;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Clearing before the insert makes the table hold exactly the latest answer rather
			// than piling up rows.
			mDdClient.clear();
			mDdClient.insert(users);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

	/**
	 * Reads both user tables. Groups are recomputed only when no group fetch is running, otherwise
	 * the pending broadcast supplies them; companies with member status 3 do not count toward
	 * hasCompany.
	 */
	private class LoadDBTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			dd_userList = mDdClient.select();
			chang_userList = mClient.select(getUser().getId(), 0);
			
			if(!getting_group){
				groupList=getRealDepartment();
				hasCompany=false;
				if(groupList!=null&&groupList.size()>0){
					for(Group tempg:groupList){
						if(tempg.getGroup_type()!=2)
							continue;
						if(tempg.getMember_status()==3){
							continue;
						}
						hasCompany=true;
						break;
					}
				}
			}
			
			// May rewrite the frequent-contact table before the workmates are sorted.
			changeFromAll();
			sortddusers();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			getDBList_done();
		}
	}

	private void getDBList() {
		new LoadDBTask().execute();
	}

	private class LoadChangDBTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			chang_userList = mClient.select(getUser().getId(), 0);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			getDBList_done();
		}
	}

	private void saveDBList(ArrayList<SimpleUser> users) {
		new SaveDBTask(users).execute();
	}

	/**
	 * 加载数据库后，无工友数据时从服务器获取
	 */
	private void getDBList_done() {
		log_w("getDBList_done  --");
		// A workmate table with no rows triggers a server fetch, if the server was not asked yet,
		// and the fill waits for it.
		if ((dd_userList != null && dd_userList.size() != 0) || requested_users)
			getting_users = false;
		else {
			getClientList();
			getting_users = true;
		}
		// If any flag is still set, the pending broadcast or the request 38 response calls
		// filllist instead.
		if (!getting_group && !getting_users&&!gettingMyCusromer)
			filllist();
	}

	/**
	 * 获取团队数据库后，加载联系人数据库
	 */
	private void getGroupDBList_done() {
		getting_group = false;
		log_w("getGroupDBList_done  --");
		getDBList();
	}

	/**
	 * Sends request 38 with the user token; each object in the answer becomes a SimpleUser, and
	 * the result arrives in callBackForServerSucess or callBackForServerFailed.
	 */
	public void getClientList() {
		requested_users = true;
		String url = addSysWebService("system_service.php?action=get_workmate_data");
		HashMap params = new HashMap();
		params.put("token", getUser().getToken());
		getDataFromServer(new HttpRequest(38, url, params) {

			@Override
			public Object parse(JSONObject jo) throws DataParseException {
				return new MResult<SimpleUser>(jo) {

					@Override
					public SimpleUser parse(JSONObject o) throws DataParseException {
						return new SimpleUser(o);
					}
				};
			}

		});
	}

	/**
	 * Stops the watchdog first. Each frequent contact then takes the nickname, avatar and note
	 * name of the workmate with the same client id; for example, a frequent row with client id 7
	 * and an old avatar takes the avatar from workmate 7. The double loop costs frequent times
	 * workmate rows.
	 */
	private void filllist() {
		log_w("filllist  --");
		handler.removeCallbacks(checkRunnable);
		if (chang_userList != null && chang_userList.size() > 0) {
			if (dd_userList != null && dd_userList.size() > 0) {
				for (SimpleUser temp_user : chang_userList) {
					for (SimpleUser temp_user2 : dd_userList) {
						if (!isNull(temp_user2.getClient_id())
								&& !isNull(temp_user.getClient_id())
								&& temp_user.getClient_id().equals(
										temp_user2.getClient_id())) {
							temp_user.setNickname(temp_user2.getNickname());
							temp_user.setAvatar(temp_user2.getAvatar());
							temp_user.setnote_nickname(temp_user2
									.getnote_nickname());
							break;
						}
					}
				}
			}
		}
		// Also recomputes hasCompany before the adapter is updated.
		sortgroupsbypinyin();
		// The indeterminate animation is dropped and the bar hidden once there is data to show.
		progressdrawable = null;
		progressbar.setIndeterminateDrawable(null);
		progressbar.setIndeterminate(false);
		progressbar.setVisibility(View.GONE);
		int fromType=2;
		String tempuser_id = getUser().getId();
		hascustomer_group = PreferenceUtil.getStringSet2(mappContext, "hascustomer_group" + tempuser_id);
		
		// The first fill builds the adapter and wires every listener; later fills only push new
		// lists and flags into it.
		if (adapter == null) {
			adapter = new LianxirenRecyclerAdapter(getActivity(), chang_userList,
					adapter_list_type,fromType);
			adapter.setHascustomer_group(hascustomer_group);
			// A guide listener registered before the adapter existed is handed over once.
			if(showGuideView) {
				adapter.setGuideViewListener(iGuideViewShowListener);
				showGuideView=false;
			}
			ArrayList<NoteName> tempnames = getApplicationContext().getnote_names();

			adapter.setnote_names(tempnames);
			FirstPageActivity fp = (FirstPageActivity) getActivity();
			adapter.setnewcontactimg(fp.getnewcontact_num());
			adapter.setmycontactlisener(mycontactListener);
			adapter.setuseFragment(this);
			
			adapter.setShowCustomerCompanyNew(true);
			adapter.setgroupList(groupList);
			adapter.setShowCustomerCompany(showCustomerCompany);
			adapter.setShowCustomerMine(showMyCustomer);
			adapter.setddhylisener(mddgyClickListener);
			adapter.setAddclicklistener(addListener);
			adapter.setQrcodelistener(qrcodeListener);
			adapter.setSearchlistener(searchListener);
			adapter.setHidecomtopline(true);
			// refreshType 1 draws the guide component above the target and any other value draws
			// it below. A click on the area opens customer screens by guideType: with 2, more than
			// one company opens the company picker, exactly one opens it directly, and none does
			// nothing.
			adapter.setAutoChangeListener(new AutoChanageSelectionListener() {
				
				@Override
				public void autoChange(int adapterposition, View v,
						 View realCustomerView, int refreshType) {
					BasePronoum component;
					if(refreshType==1){
						 component=new TopGuideComponent(realCustomerView);
					}else{
						 component=new BottomGuideComponent(realCustomerView);
					}
					new GuideViewBuilder(getActivity())
					        .addTarget(v, component).setShape(GuideShape.Rectangle).withDefaultStyle().create()
					        .setOnAreaClickListener(new GuideView.OnAreaClickListener() {
				
							@Override
							public void areaClick(boolean isAreaView) {
								if (isAreaView) {
									if(guideType==1){
										CRMActivity.startAction(getActivity(), null, getActivity().getResources().getString(R.string.customer_mine), "1", "2", "person");
									}else if(guideType==2){
										 ArrayList<Group> groups = mGroupClient.getAllCompany(getUser().getId());
										 if(groups!=null&&!groups.isEmpty()){
											 if(groups.size()>1){
											    	startActivity(new Intent(mappContext, ActivityCRMSelectCompany.class).putExtra("fromindex", true));
											    }
											    else{
											    	 CRMActivity.startAction(getActivity(), groups.get(0), getActivity().getResources().getString(R.string.customer_company), "1", "2", "company");
											    }
										    }
									}
								} else {
									guideType=0;
								}
							}
				
							@Override
							public void dismiss() {
							}
						}).show();
				}
			});
			// With first visible 5 and last visible 12: section 3 scrolls it into view; section 8
			// is child 3 on screen, so the list scrolls by that child's top to bring it to the
			// top; section 20 is placed at the top with offset 0.
			adapter.setScrollToSelectionListener(new LianxirenRecyclerAdapter.ScrollToSelectionListener() {
				
				@Override
				public void setSection(int section) {
					int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
					int lastItemPosition = layoutManager.findLastVisibleItemPosition();
					if (section <= firstItemPosition) {
						mrecyclerView.scrollToPosition(section);
					} else if (section <= lastItemPosition){
					     // 目标项已可见，滚动到其顶部
					     int movePosition = section - firstItemPosition;
					     // getChildAt counts from the first visible child, so the position is made
					     // relative to firstItemPosition.
					     int top = mrecyclerView.getChildAt(movePosition).getTop();
					     mrecyclerView.scrollBy(0, top);
					} else {
						((LinearLayoutManager)mrecyclerView.getLayoutManager()).scrollToPositionWithOffset(section, 0);
					}
					
				}
			});
			
			// Adds the footer only on the first fill.
			addFootView();
			
			mrecyclerView.setAdapter(adapter);
		}else {
			adapter.setHascustomer_group(hascustomer_group);
			adapter.setShowCustomerCompany(showCustomerCompany);
			adapter.setShowCustomerMine(showMyCustomer);
			adapter.setList(chang_userList);
			adapter.setgroupList(groupList);
			adapter.notifyDataSetChanged();
		}
		
		// Ends whichever refresh indicator this layout uses; in recycler mode pull-to-refresh is
		// turned on here for the first time.
		if(bshowInfoLay) {
			pullRefreshView.refreshSuccess();
			
		}else {
			mrecyclerView.refreshSuccess();
			mrecyclerView.setPullRefreshEnabled(true);
		}
		freshLastNewFriend();
		notifyDataToShowGuideView();
	}

	private View.OnClickListener mddgyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			gotoddfriend();
		}
	};

	private void gotoddfriend() {
		startActivity(new Intent(getActivity(), DdFriendActivity.class));
		rightInLeftOut();
	}
	
	/**
	 * Inflated and attached once; later calls keep the same footer.
	 */
	private void addFootView() {
		if(mfootview==null){
			mfootview = LayoutInflater.from(mappContext).inflate(R.layout.emptyfootview2, null);
			mrecyclerView.setFootView(mfootview);
		}
		
	}

	/**
	 * Default only; onCreate overwrites it from the host activity before any layout is chosen.
	 */
	boolean bshowInfoLay=true;
	private void setPullViewsStatus(int mDy) {
		setGradientTopView(mDy);
	}
	private View.OnClickListener addpersionListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			invitemember();
		}
	};

	private View.OnClickListener creatteamListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			creatteam();
		}
	};
	
	/**
	 * Marks the add-customer action as seen, which clears both red points, then branches on the
	 * user's company count: more than one opens the picker, one opens customer creation for it,
	 * and none offers a dialog to create or join a company.
	 */
	private View.OnClickListener addCustomerListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
		    PreferenceUtil.putBoolean2(getActivity(),
					"action.addcustomer", true);

			freshRedPotin();
			if (adapter != null)
				adapter.notifyDataSetChanged();
			BaseUtil.setUmengEvent(mappContext, "crm_linkman_add_customer");
		    ArrayList<Group> groups = mGroupClient.getAllCompany(getUser().getId());
		    if(groups!=null&&!groups.isEmpty()){
		    if(groups.size()>1){
		    	startActivity(new Intent(mappContext, ActivityCRMSelectCompany.class));
		    }
		    else{
		    	AddCustomerChooseActivity.startAction(getActivity(),groups.get(0), "company", 1);
		    }
		    }else{
		    	nogroupdialog = new MyNewDialog(getActivity(), "",
						getResources().getString(R.string.tips_no_company),
						"创建", "加入", new MyNewDialog.MySelListener() {

							@Override
							public void confirmmydialog() {
								creatCompany();

							}

							@Override
							public void cancelmydialog() {
								Intent intent = new Intent(
										mappContext,
										AddTeamActivity.class);
								startActivity(intent);
							}
						});
				nogroupdialog.show();
			}
		}
	};
	/**
	 * Counts only teams (type 0) in groupList whose id is among the groups the user administers,
	 * stopping at 3. For example, administering 2 teams passes cancreatnum 1; at 3 a toast is
	 * shown and no screen opens.
	 */
	public void creatteam() {
		MobclickAgent.onEvent(mappContext, "743_createteam");
		getUser().getId();
		if (alluserClient == null)
			alluserClient = AllUserDBClient.get(mappContext, getUser().getId());
		ArrayList<String> average_groups = alluserClient.getAdminGroupId(getUser().getId());
		int createdgroupnum = 0;
		if (groupList != null&&groupList.size()>0) {
			for (Group tempgroup : groupList) {
				if(tempgroup.getGroup_type()!=0)
				  continue;
				if (average_groups != null && average_groups.size() > 0) {
					for (String adminid : average_groups) {
						if (adminid.equals(tempgroup.getGroup_id())) {
							createdgroupnum++;
							break;
						}
					}
				}
				if (createdgroupnum >= 3)
					break;
			}
		}
		if (createdgroupnum >= 3) {
		     ToastUtil.showToast(mappContext, "最多只能创建3个团队!");
		     return;
	    } else {
	    	Intent intent = new Intent(mappContext, CreatTeamNameActivity.class);
			intent.putExtra("cancreatnum", 3 - createdgroupnum);
		    startActivity(intent);
		}
	}
	
	   /**
	    * Counts every company (type 2) in groupList, with no admin check, against a limit of 99.
	    */
	   public void creatCompany() {
		MobclickAgent.onEvent(getActivity(), "757_lianxiren_create_company_step1");
		int createdgroupnum = 0;
		if (groupList != null&&groupList.size()>0) {
			for (Group tempgroup : groupList) {
				if(tempgroup.getGroup_type()!=2)
				  continue;
				else{
					createdgroupnum++;
				}
			}
		}
		if (createdgroupnum >= 99) {
		     ToastUtil.showToast(mappContext, "最多只能创建或加入99个企业!");
		     return;
	    } else {
	    	Intent intent = new Intent(mappContext, CreateCompany1Activity.class);
			intent.putExtra("from", "2");
		    startActivity(intent);
		}
	}

	/**
	 * The custom layout is set on the window after show(), so it replaces the dialog's default
	 * content; exit calls quit_company for that group.
	 */
	public void show_exit_dialog(final Group group) {
		dlg = new AlertDialog.Builder(getActivity(), R.style.defdialog)
				.create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my2);
		TextView tipstypetv = (TextView) window.findViewById(R.id.msg);
		tipstypetv.setText("你已从" + group.getNickname() + "离职，\n是否退出该公司？");
		TextView mcancel = (TextView) window.findViewById(R.id.cancel);
		mcancel.setText("继续保留");
		mcancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		
		TextView mok = (TextView) window.findViewById(R.id.ok);
		mok.setText("退出");
		mok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				quit_company(group);
			}
		});
	}

	/**
	 * erweimalay is kept in a field because showShare shares that view as the picture.
	 */
	private void creatteamdialog(String qrcode_url, String avatarurl) {
		dlg = new AlertDialog.Builder(getActivity(), R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_creatteamsuc);
		ImageView qr_image = (ImageView) window.findViewById(R.id.iv_qr_image);
		ImageView iv_q_head = (ImageView) window.findViewById(R.id.avatar);
		View mwxsharebtn = window.findViewById(R.id.sharelay);
        erweimalay=window.findViewById(R.id.erweimalay);
		// On an encoding failure the stack trace is printed and the QR image is left empty.
		try {
			Bitmap erweima = QrCodeEncoder.createQrCode(
					new String(qrcode_url.getBytes(), "utf-8"), 165, 37);
			qr_image.setImageBitmap(erweima);
		} catch (WriterException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (!isNull(avatarurl)) {
			loadRoundImage(avatarurl, R.drawable.small_launcher, iv_q_head);
		}
		mwxsharebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showShare(false, null, true,false);
			}
		});
	}

	/**
	 * Both branches share the erweimalay view and hide WechatFavorite; isshareapp uses the system
	 * share text, otherwise the invite names the current user and addedteam.
	 */
	private void showShare(boolean silent, String platform,
			boolean showContentEditPage,boolean isshareapp) {
		if(isshareapp){
			OnekeyShare oks = new OnekeyShare();
	    	String summary=getSysInitInfo().getsys_share_content();
	    	oks.setTitle(summary);
			oks.setTitleUrl("http://www.teamapp.example/");
			oks.setText(summary);
			oks.setUrl("http://www.teamapp.example/");
			oks.setVenueName("ShareSDK");
			oks.setVenueDescription("This is a beautiful place!");
			oks.setSilent(silent);
			oks.setViewToShare(erweimalay);
			oks.setTheme(OnekeyShareTheme.CLASSIC);
			if (platform != null) {
				oks.setPlatform(platform);
			}
			oks.setDialogMode(true);
			oks.addHiddenPlatform("WechatFavorite");
			oks.setInstallUrl("http://www.mob.com");
			oks.setExecuteUrl("kakaoTalkTest://starActivity");
	        oks.show(getActivity());
		}else{
			 OnekeyShare oks = new OnekeyShare();
	    	String summary="盯盯小伙伴 \"" + getUser().getNickname()
					+ "\"邀请你加入团队 \"" + addedteam
					+ "\"，抓紧扫描加入吧~";
	    	oks.setTitle(summary);
			oks.setTitleUrl("http://www.teamapp.example/");
			oks.setText(summary);
			oks.setUrl("http://www.teamapp.example/");
			oks.setSilent(silent);
			oks.setViewToShare(erweimalay);
			oks.setTheme(OnekeyShareTheme.CLASSIC);
			oks.addHiddenPlatform("WechatFavorite");
			if (platform != null) {
				oks.setPlatform(platform);
			}
			oks.setDialogMode(true);
	        oks.show(getActivity());
		}
		
	}

	/**
	 * Forwards pull movement to the host activity and updates the gradient top view.
	 */
	private PullRefreshView.OnMoveListener onMoveListener = new PullRefreshView.OnMoveListener() {

		@Override
		public void onMove(int mDy) {
			((FirstPageActivity) getActivity()).getOnMoveListener().onMove(
					mDy);
			setPullViewsStatus(mDy);
		}

		// On release the title views come back and the gradient resets to 0 before the refresh
		// view is masked.
		@Override
		public void onDown() {
			((FirstPageActivity) getActivity()).getOnMoveListener().onDown();
			titleRightLay.setVisibility(View.VISIBLE);
			titleTxt.setVisibility(View.VISIBLE);
			qrcode.setVisibility(View.VISIBLE);
			titleFront.setVisibility(View.GONE);
			setGradientTopView(0);
			pullRefreshView.maskRefreshView();
			hideMe();
		}

		@Override
		public void onRefreshFinish() {
			if (titleTxt.getVisibility() != View.VISIBLE) {
				titleTxt.setVisibility(View.VISIBLE);
				titleRightLay.setVisibility(View.VISIBLE);
				qrcode.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Runs on background tasks and also on the main thread from the alluserlist branch. Each
	 * frequent contact with is_activated 0 is looked up in the all-user table and takes that
	 * record's fields when it is activated "1"; if any row changed, the user's frequent table is
	 * rewritten.
	 */
	private void changeFromAll() {
		boolean ch = false;
		if (chang_userList != null && chang_userList.size() > 0) {
			if (alluserClient == null)
				alluserClient = AllUserDBClient.get(mappContext, getUser()
						.getId());
			OneUser tempuser;
			for (SimpleUser user : chang_userList) {
				if (user.getis_activated() == 0) {
					tempuser = alluserClient.getOnesUer(getUser().getId(),
							user.getClient_id());
					if (tempuser != null
							&& "1".equals(tempuser
									.getis_activated())) {
						user.setFromOther(tempuser);
						ch = true;
					}
				}
			}
			if (ch) {
				mClient.clear(getUser().getId());
				mClient.insert(chang_userList, getUser().getId(), 0);
			}
		}

	}

	private void invitemember() {
		Intent intent = new Intent(mappContext, AddLianxirenActivity.class);
	    startActivity(intent);
	}

	/**
	 * Reads all groups for the user from the database and narrows them to joined ones.
	 */
	private ArrayList<Group> getRealDepartment() {
		return getRealDepartmentFromAllGroups(mGroupClient.select(getUser().getId()));
	}
	
	/**
	 * 从全部团队中筛选出已加入的团队
	 * @param mGroupList
	 * @return
	 */
	private ArrayList<Group> getRealDepartmentFromAllGroups(ArrayList<Group> mGroupList) {
		if(mGroupList==null||mGroupList.size()==0)
			return null;
		
		if (alluserClient == null)
			alluserClient = AllUserDBClient.get(mappContext, getUser()
					.getId());
		return alluserClient.getJoinedGroups(getUser().getId(),mGroupList);
	}

	/**
	 * companyNum is 1 when groupList holds any company and 0 otherwise.
	 */
	private void jointeam() {
		getUser().getId();
		int companynum=0;
		if (groupList != null&&groupList.size()>0) {
			for (Group tempgroup : groupList) {
				if(tempgroup.getGroup_type()==2){
					companynum=1;
					break;
				}
			}
		}
		Intent intent = new Intent(mappContext, AddTeamActivity.class);
		intent.putExtra("companyNum", companynum);
	    startActivity(intent);
	}
    //离职 退出公司
	public void quit_company(Group group) {
		String url = addSysWebService("members/leave");
		HashMap params = new HashMap();
		params.put("token", getUser().getToken());
		params.put("workgroup_id", group.getGroup_id());
		String v = "1.0.0";
		try {
			v = ParamUtil.getVersionName(getApplicationContext());
		} catch (PackageManager.NameNotFoundException e) {
		}
		params.put("v", v);
		getDataFromServer(new HttpRequest(327, url, params) {
			@Override
			public Object parse(JSONObject jo) throws DataParseException {
				return new MResult<BaseResult>(jo) {
					@Override
					public BaseResult parse(JSONObject o)
							throws DataParseException {
						return new BaseResult(o);
					}
				};
			}
		});
	}
	
	
	/**
	 * pullRefreshView exists only in the info layout, so it is looked up and tagged only then.
	 */
	@Override
	protected void findView() {
		addbtn = (ImageButton) rootView.findViewById(R.id.button_title_right);
		qrcode = (ImageButton) rootView.findViewById(R.id.qrcode);
		addNewImg = (ImageView) rootView.findViewById(R.id.newcontactimg);
		if(bshowInfoLay) {
			pullRefreshView = (PullRefreshView) rootView.findViewById(R.id.frag_pull_view);
			rootView.findViewById(R.id.pullview).setTag(pullRefreshView);
		}
		progressbar = (ProgressBar) rootView
				.findViewById(R.id.teammember_progress);
		mrecyclerView = (XRecyclerView) rootView.findViewById(R.id.list);
		app_bar = rootView.findViewById(R.id.app_bar);
		titleFront = rootView.findViewById(R.id.title_front);
		gradientTopView = rootView.findViewById(R.id.gradientTopView);
		titleRightLay = rootView.findViewById(R.id.temp0);
		titleTxt = rootView.findViewById(R.id.title_txt);
		titleLay=rootView.findViewById(R.id.lianxiren_title);
		contentView=rootView.findViewById(R.id.contentView);
	}

	/**
	 * The handler is created here, and onCreate's postDelayed needs it.
	 */
	@Override
	protected void setListener() {
		handler = new Handler();
		addbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopupMenu(v);
			}
		});
		qrcode.setOnClickListener(qrcodeListener);
		
		mrecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			// 列表上滑超过阈值后显示标题栏
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				
				if(layoutManager==null)
			    	layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
				int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
				if(firstVisibleItemPosition==1){
					int lastItemTop = layoutManager.findViewByPosition(1).getTop();
					log_w("onScrolled top ="+lastItemTop);
					if(title_move_threshold==0) {
						title_move_threshold = BaseUtil.dip2px(mappContext, 58);
					}
					int top=0;
					if(top - lastItemTop>title_move_threshold) {
						titleLay.setVisibility(View.VISIBLE);
					}else {
						titleLay.setVisibility(View.GONE);
					}
				}
				else
				{
					if(firstVisibleItemPosition < 1) {
						titleLay.setVisibility(View.GONE);
					}else {
						titleLay.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}
	
	private View.OnClickListener addListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showPopupMenu(v);
		}
	};
	private android.view.View.OnClickListener searchListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			gotosearch();
		}
	};
	private View.OnClickListener mycontactListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			 Intent intent = new Intent(mappContext, MyContactsActivity.class);

			startActivity(intent);
			rightInLeftOut();
			FirstPageActivity fp = (FirstPageActivity) getActivity();
			HashMap<String, String> hashmap = new HashMap<String, String>();
			if (fp.getnewcontact_num() > 0) {
				hashmap.put("recommend","yes");
			} else {
				hashmap.put("recommend","no");
			}
			MobclickAgent
			.onEvent(mappContext, "view_phone_address_book",hashmap);
		}
	};

	private void gotosearch() {
		Intent mintent = new Intent(mappContext, SearchLianxirenActivity.class);
		startActivity(mintent);
	}
	
	/**
	 * Without camera permission an explanation dialog is shown first; its allow button requests
	 * the permission with code 100.
	 */
	private View.OnClickListener qrcodeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (ContextCompat.checkSelfPermission(getActivity(),android.Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
				cameraDialog();
			}else{
			Intent intent = new Intent(mappContext, CaptureActivity.class);

			startActivity(intent);
			}
		}
	};
	
	private void cameraDialog() {
		new ConfirmDialog(getActivity(),
				"为了向您提供“扫一扫”功能，“盯盯”需要使用您的相机功能",
				"", "不允许", "允许", -7697782, -13777735, false, commonDialogInterface).show();
	}
	
	private ConfirmDialog.ConfirmListener commonDialogInterface = new ConfirmDialog.ConfirmListener() {
		
		@Override
		public void sel_button_1() {
			
		}
		
		@Override
		public void sel_button_2() {
			// Both branches send the same request; only the log differs.
			if (shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA)) {
				log_w("shouldShowRequestPermissionRationale");
				requestPermissions(new String[] { android.Manifest.permission.CAMERA },
						100);
			} else {
				requestPermissions(new String[] { android.Manifest.permission.CAMERA },
						100);
			}
		}
	};
	

	/**
	 * Code 100 is handled fully and returns without calling super; any other code goes to the base
	 * class.
	 */
	@Override
	public void onRequestPermissionsResult(int resultCode,
			String[] permissions, int[] resultCodes) {
		switch (resultCode) {
		case 100:
			if (resultCodes.length > 0 && resultCodes[0] == PackageManager.PERMISSION_GRANTED) {
				 Intent mintent = new Intent(mappContext, CaptureActivity.class);
				 startActivity(mintent);
			} 
			else {
				ToastUtil.showToast(mappContext,"您现在禁止了盯盯应用的拍照权限，请在安全设置中开启!");
			}
			return;
		default:
			break;
		}
		super.onRequestPermissionsResult(resultCode, permissions, resultCodes);
	}

	/**
	 * Marks workmates as loading as soon as request 38 is sent.
	 */
	@Override
	protected void callBeforeDataBack(HttpRequest httpRequest) {
		if (httpRequest.getId() == 38)
			getting_users = true;
	}

	@Override
	protected void callAfterDataBack(HttpRequest httpRequest) {
		httpRequest.getId();
	}

	/*
	 * 显示提示小红点
	 */
	public void showcontact_newimg(int show_num) {
		if (adapter != null) {
			adapter.setnewcontactimg(show_num);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest httpRequest,
			BaseResult baseResult) {

		switch (httpRequest.getId()) {
		// An empty answer falls back to the local table. Otherwise the list is sorted,
		// workmate_time is stored if numeric, the rows are saved in the background and the list is
		// filled if groups are ready. Each user with a client id then refreshes the RongIM cache,
		// using the note name or else the nickname.
		case 38:
			MResult<SimpleUser> m = (MResult<SimpleUser>) baseResult;
			dd_userList = m.getObjects();
			if (dd_userList == null || dd_userList.size() == 0) {
				getDBList();
				return;
			}
			sortddusers();
			
			try {
				int temptime = Integer.parseInt(m.getWorkmate_time());
				PreferenceUtil.putInt2(mappContext, "workmate_time", temptime);
			} catch (NumberFormatException e) {

			}
			getting_users = false;
			saveDBList(m.getObjects());
			if (getting_group==false)
				filllist();
			
			Set<String> uidsets=new HashSet<String>();
			for(SimpleUser tempuser: m.getObjects()){
				Uri iconUri=null;
				if(!isNull(tempuser.getAvatar()))
					iconUri=Uri.parse(tempuser.getAvatar());
				String nickname=tempuser.getnote_nickname();
				if(isNull(nickname))
					nickname=tempuser.getNickname();
				if(isNull(tempuser.getClient_id()))
					continue;
				UserInfo userInfo = new UserInfo(tempuser.getClient_id(),nickname,iconUri);  
				//刷新缓存
				RongIM.getInstance().refreshUserInfoCache(userInfo);
				if(tempuser.getAuth_flag()==1){
					uidsets.add(tempuser.getClient_id());
				}
			}
			// Users with auth flag 1 are stored as a set only when at least one exists, so an
			// answer without any leaves the earlier set in place.
			if(uidsets.size()>0)
				PreferenceUtil.putStringSet2(mappContext, "auth_user_ids", uidsets);
			break;
		// Leaving a company succeeded, so the group list is refetched to drop it.
		case 327: {
			ToastUtil.showToast(mappContext, R.string.quit_success);
			getApplicationContext().get_workgroup_list();
		}
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int request_id, int errorcode) {
		super.callBackForGetDataFailed(request_id, errorcode);
	}

	@Override
	public void callBackForServerFailed(HttpRequest httpRequest,
			BaseResult baseResult) {
		httpRequest.getId();
		// A failed workmate request falls back to the local database, as an empty answer does.
		if (httpRequest.getId() == 38)
			getDBList();
	}

	@Override
	public void callBackForServerData(HttpRequest httpRequest, String data) {
		super.callBackForServerData(httpRequest, data);
		httpRequest.getId();
	}

	/**
	 * Indexes of not-activated users are inserted at the front, so they are removed from the
	 * highest first. For indexes 1 and 3 the list is [3, 1]: removing 3 first keeps index 1 valid.
	 * The rest are sorted and the removed users are appended in their original order.
	 */
	private void sortddusers() {
		List<SimpleUser> templist2 = new ArrayList<SimpleUser>();
		List<Integer> index = new ArrayList<Integer>();
		if (dd_userList != null && dd_userList.size() > 0) {
			int i = 0;
			for (SimpleUser tempuser : dd_userList) {
				if (tempuser.getis_activated() == 0) {
					index.add(0, i);
					templist2.add(tempuser);
				}
				String temp_nickname = tempuser.getnote_nickname();
				if (isNull(temp_nickname)) {
					temp_nickname = tempuser.getNickname();
				}
				// The letter index comes from the note name, or from the nickname when there is no
				// note.
				tempuser.setCharindex(BaseUtil.getLetter(temp_nickname));
				i++;
			}
			if(index.size()>0) {
				for (Integer temp_index : index) {
					// The cast makes this remove(int) by position rather than remove(Object).
					dd_userList.remove((int) temp_index);
				}
			}
			
			sortusersbypinyin(dd_userList);
			if (templist2.size() > 0)
				dd_userList.addAll(templist2);
		}
	}

	/**
	 * A bubble sort on the letter index: each pass moves the largest remaining value to the end,
	 * equal values keep their order, and the cost grows with the square of the size.
	 */
	private void sortusersbypinyin(List<SimpleUser> tempList) {
		if (tempList == null) {
			return;
		}
		int lenght = tempList.size();
		for (int i = 0; i < lenght - 1; i++) {
			for (int j = 0; j < lenght - i - 1; j++) {
				if (tempList.get(j).getCharindex()
						.compareTo(tempList.get(j + 1).getCharindex()) > 0) {
					SimpleUser temp = tempList.get(j);
					tempList.set(j, tempList.get(j + 1));
					tempList.set(j + 1, temp);
				}
			}
		}
	}

	/**
	 * With one group or none, this returns before touching hasCompany or any pinyin.
	 */
	private void sortgroupsbypinyin() {
		if (groupList == null || groupList.size() <= 1) {
			return;
		}
		hasCompany=false;
		for (Group group : groupList) {
			group.setPinyin(BaseUtil.getLetter2(group.getNickname()));
			if(group.getGroup_type()==2&&group.getMember_status()!=3){
				hasCompany=true;
			}
		}
		Collections.sort(groupList, comparator_pinyin);
	}

	/**
	 * Orders groups by ascending pinyin, giving the same sign as
	 * lhs.getPinyin().compareTo(rhs.getPinyin()).
	 */
	private Comparator<Group> comparator_pinyin = new Comparator<Group>() {
		@Override
		public int compare(Group lhs, Group rhs) {
			if (rhs.getPinyin().compareTo(lhs.getPinyin()) > 0) {
				return -1;
			} else if (rhs.getPinyin().compareTo(lhs.getPinyin()) == 0) {
				return 0;
			} else {
				return 1;
			}
		}
	};

	/**
	 * Type "10" picks the text by stored category: empty or "3" cuts names longer than 4
	 * characters to 2 plus "...", while "5" and "6" cut them to 4, and "6" also hides the arrow.
	 * Type "14" uses the plural text when more than 1 contact is stored.
	 */
	private void addHeaderView(SimpleUser uzer, String type) {
		findHeadView(mFloatView);
		mHeaderView = rootView.findViewById(R.id.float_tips_layout);
		rootView.findViewById(R.id.float_tips_layout).setVisibility(View.VISIBLE);
		TextView nickname_tv = (TextView) rootView.findViewById(R.id.tips_msg);
		ImageView arrow_img = (ImageView) rootView.findViewById(R.id.tips_arrow);
		arrow_img.setVisibility(View.VISIBLE);
		if ("10".equals(type)) {
			String last_friend_category_type = PreferenceUtil.getString2(
					mappContext, "last_friend_category_type_" + getUser().getId());
			if (isNull(last_friend_category_type)||"3".equals(last_friend_category_type)) {
				String namestr = uzer.getNickname();
				if (namestr.length() > 4)
					namestr = namestr.substring(0, 2) + "...";
				nickname_tv.setText(String.format(
						getString(R.string.new_friend_add_you), namestr));
			}else if("5".equals(last_friend_category_type)){
					String namestr = uzer.getNickname();
					if (namestr.length() > 4)
						namestr = namestr.substring(0, 4) + "...";
					nickname_tv.setText(namestr+"申请添加企业");
			}else if("6".equals(last_friend_category_type)){
				String namestr = uzer.getNickname();
				if (namestr.length() > 4)
					namestr = namestr.substring(0, 4) + "...";
				nickname_tv.setText(namestr+"已同意添加企业");
				arrow_img.setVisibility(View.GONE);
			}else{
				nickname_tv.setText("你有新的请求");
			}
			
		} else if ("13".equals(type)) {
			nickname_tv.setText(R.string.new_friend_other_user);
		} else if ("14".equals(type)) {
			String namestr = uzer.getNickname();
			if (namestr.length() > 4)
				namestr = namestr.substring(0, 2) + "...";
			nickname_tv
					.setText(PreferenceUtil
							.getInt2(
									mappContext,
									"last_friend_contact_number_"
											+ getUser().getId()) > 1 ? String.format(
											getString(R.string.new_friend_invite_user_etc),
											namestr)
											: String.format(
													getString(R.string.new_friend_invite_user),
													namestr));
		} else {
			nickname_tv.setText("你有新的请求");
		}
	
	}
	private View mHeaderView;

	/**
	 * The menu is built once with five options. The drop-down is raised by op_y pixels, or by 30
	 * if op_y was never computed.
	 */
	private void showPopupMenu(View view) {
		if (mPopupMenu == null) {
			mPopupMenu = new OptionPopupMenu_New(getActivity(), 5);
			mPopupMenu.setoptiontxt_1(R.string.add_persion3);
			mPopupMenu.setoptiontxt_2(R.string.join_team);
			mPopupMenu.setoptiontxt_3(R.string.create_company);
			mPopupMenu.setoptiontxt_4(R.string.add_team);
			mPopupMenu.setoptiontxt_5(R.string.add_customer);
			mPopupMenu.setop1lisner(addpersionListener);
			mPopupMenu.setop2lisner(jointeamListener);
			mPopupMenu.setop3lisner(creatcompanyListener);
			mPopupMenu.setop4lisner(creatteamListener);
			mPopupMenu.setop5lisner(addCustomerListener);
		}
		freshRedPotin();
		PopupWindow mpopwindow = mPopupMenu.getpopwindow();
		if (fromreg){
			mpopwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					MobclickAgent.onEvent(getActivity(),
							"lianxi_showpop");
					fromreg = false;
				}
			});
		}
		// op_y is 0 only before onCreate has computed it.
		if (op_y == 0)
			mpopwindow.showAsDropDown(view, 0, -30);
		else
			mpopwindow.showAsDropDown(view, 0, 0 - op_y);
	}
	private View.OnClickListener jointeamListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			jointeam();
		}
	};
	private View.OnClickListener creatcompanyListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			creatCompany();
		}
	};

	/**
	 * For type "10" with category "6" and a stored node id above 0, a tap opens that company list,
	 * cancels the notification with the id shown below and resets the unread counters; any other
	 * tap opens the new-friend screen.
	 */
	private void findHeadView(View mView) {
		rootView.findViewById(R.id.float_tips_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String last_friend_type = PreferenceUtil.getString2(
								mappContext, "last_friend_type_" + getUser().getId());
						String last_friend_category_type = PreferenceUtil.getString2(
								mappContext, "last_friend_category_type_" + getUser().getId());
						if("10".equals(last_friend_type)&&"6".equals(last_friend_category_type)){
							// 企业已同意时进入企业列表
						     int fromNodeId=PreferenceUtil.getInt2(mappContext, "last_friend_fromNodeId_" + getUser().getId());
						      if(fromNodeId>0){
				  				 Intent intent2 = new Intent(getActivity(), ParentSonCompanyListActivity.class);
								 intent2.putExtra("type", ParentSonCompanyListActivity.TYPE_MY_COMPANY);
								 intent2.putExtra("companyid", fromNodeId+"");
								 startActivity(intent2);
								 NotificationManager nm = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
								 nm.cancel(1342177281);
								 rootView.findViewById(R.id.float_tips_layout).setVisibility(View.GONE);
								 PreferenceUtil.putInt2(mappContext, "newgroup_msg_unread_" + getUser().getId(),0);
								 PreferenceUtil.putInt2(mappContext,"last_friend_contact_number_" + getUser().getId(), 0);
								 return;
				  			}
						}
						Intent intent = new Intent(mappContext,
								MyNewFriendActivity.class);
						startActivity(intent);
						rootView.findViewById(R.id.float_tips_layout).setVisibility(View.GONE);
						PreferenceUtil
								.putInt2(mappContext,
										"last_friend_contact_number_" + getUser().getId(), 0);
					}
				});

	}

	/**
	 * Redraws the list and asks the adapter to scroll to where the guide should appear.
	 */
	public void notifyDataToShowGuideView() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			adapter.scrollToShowGuideView();
		}
	}

	/**
	 * With an adapter the listener is set at once; otherwise it is stored for filllist. A null
	 * listener with no adapter changes nothing.
	 */
	public void notifyDataToShowGuideView_register(IGuideViewShowListener iGuideViewShowListener) {
		if (adapter != null) {
			adapter.setGuideViewListener(iGuideViewShowListener);
			adapter.notifyDataSetChanged();
		} else if (iGuideViewShowListener != null) {
			this.iGuideViewShowListener = iGuideViewShowListener;
			showGuideView = true;
		}
	}

	/**
	 * With an adapter this clears its guide listener; otherwise it only sets the flag, so filllist
	 * hands over whatever listener was stored before.
	 */
	public void notifyDataToShowGuideView_register() {
		if (adapter != null) {
			adapter.setGuideViewListener(null);
			adapter.notifyDataSetChanged();
		} else {
			showGuideView = true;
		}
	}

	private void filterData(String filterStr) {
	}

	public boolean backsearch() {
		return false;
	}
}
