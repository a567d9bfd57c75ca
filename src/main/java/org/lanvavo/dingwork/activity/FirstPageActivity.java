package org.lanvavo.dingwork.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseFragmentActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.ApproveDBClient;
import org.lanvavo.dingwork.db.GongGaoDBClient;
import org.lanvavo.dingwork.db.InfoTabDbClient;
import org.lanvavo.dingwork.db.NoteDBClient;
import org.lanvavo.dingwork.db.OKRDBClient;
import org.lanvavo.dingwork.db.ReportDBClient;
import org.lanvavo.dingwork.db.VoteDBClient;
import org.lanvavo.dingwork.db.WorkDBClient;
import org.lanvavo.dingwork.dialog.ShareDialogFragment;
import org.lanvavo.dingwork.entity.InfoTab;
import org.lanvavo.dingwork.entity.NoteInfo;
import org.lanvavo.dingwork.entity.OKRInfo;
import org.lanvavo.dingwork.fragment.AppStoreFragment;
import org.lanvavo.dingwork.fragment.LianxirenFragment2;
import org.lanvavo.dingwork.fragment.SettingsFragment;
import org.lanvavo.dingwork.infostream.activity.ChannelActivity;
import org.lanvavo.dingwork.infostream.fragment.InfoStreamFragment;
import org.lanvavo.dingwork.mediaaccount.entity.MediaAccountInfo;
import org.lanvavo.dingwork.rongIM.fragment.ConversationListExFragment;
import org.lanvavo.dingwork.schoolCollege.fragment.CollegeFragment;
import org.lanvavo.dingwork.util.NoteAttachmentUtils;
import org.lanvavo.dingwork.view.PullRefreshView;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.PreferenceUtil;

/**
 * The home screen: a bottom bar of tabs (messages, info, work, college, contacts, me), each
 * showing its fragment in the content area; above the info tab, a row of its channels and the
 * button to the channel editor. The intent extras "toInfo" and "toCollege" open those tabs first.
 */
public class FirstPageActivity extends BaseFragmentActivity implements View.OnClickListener, org.lanvavo.dingwork.interface2.CollegeShowPointListener {
	public static boolean isshowinfoTabRedPoint = false;

	/**
	 * Counts and latest titles of the work kinds, shown by the work library screens; read from the
	 * device's stores each time the work tab shows (null before).
	 */
	public CaldarWorks caldarWorksFragment;

	public static class CaldarWorks {
		public boolean loadedallworks;
		public int mnote_num, mtask_num, mapprove_num, mreport_num, mokr_num, mgg_num, mvote_num;
		public String mlast_note_str, mlast_task_str, mlast_approve_str, mlast_report_str, mlast_okr_str, mlast_vote_str, mlast_gg_str;
	}

	private static final int TAB_MESSAGE = 0;
	private static final int TAB_INFO = 1;
	private static final int TAB_WORK = 2;
	private static final int TAB_COLLEGE = 3;
	private static final int TAB_CONTACTS = 4;
	private static final int TAB_ME = 5;

	private TextView[] tabViews;
	private Fragment[] fragments = new Fragment[6];
	private int currentTab = -1;
	private LinearLayout infoTabsLay;// 资讯页的频道名
	private int infoTabIndex;// 打开的频道

	/**
	 * The channel editor's broadcast: the channels are read again and the chosen one opens, found
	 * by its name.
	 */
	private BroadcastReceiver channelChange = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getInfoTabs(intent.getStringExtra("selname"));
		}
	};

	private boolean bshowInfoLay = true;
	private boolean infotabExpended = false;
	private int newcontact_num = 0;
	private int moreimg_num = 0;
	private MediaAccountInfo mediaAccountInfo;

	private PullRefreshView.OnMoveListener onMoveListener = new PullRefreshView.OnMoveListener() {
		@Override
		public void onMove(int dis) {
		}

		@Override
		public void onDown() {
		}

		@Override
		public void onRefreshFinish() {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (checkLoginStatus()) {
			return;
		}
		setContentView(R.layout.activity_firstpage);
		tabViews = new TextView[] { (TextView) findViewById(R.id.tab_message), (TextView) findViewById(R.id.tab_info),
				(TextView) findViewById(R.id.tab_work), (TextView) findViewById(R.id.tab_college),
				(TextView) findViewById(R.id.tab_contacts), (TextView) findViewById(R.id.tab_me) };
		for (TextView tv : tabViews) {
			tv.setOnClickListener(this);
		}
		infoTabsLay = (LinearLayout) findViewById(R.id.info_tabs);
		findViewById(R.id.info_channel_btn).setOnClickListener(this);
		LocalBroadcastManager.getInstance(mappContext).registerReceiver(channelChange, new IntentFilter("org.lanvavo.dingwork.infostream.channel.change"));
		FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			fragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
			if (fragments[i] != null) {
				restored.hide(fragments[i]);
			}
		}
		restored.commitAllowingStateLoss();
		showTab(tabFromIntent(getIntent(), TAB_MESSAGE));
		getApplicationContext().get_workmate_data();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (currentTab == TAB_WORK) {
			readWorks();
		}
	}

	/** The user's works of each kind kept on the device: how many, and the latest one's text. */
	private void readWorks() {
		String uid = getCurrentUser().getId();
		CaldarWorks works = new CaldarWorks();
		ArrayList<NoteInfo> notes = NoteDBClient.get(mappContext, uid).select_sorttime(uid);
		if (notes != null && notes.size() > 0) {
			works.mnote_num = notes.size();
			works.mlast_note_str = NoteAttachmentUtils.getFormateNoteContent(notes.get(0).getContent());
		}
		WorkDBClient tasks = WorkDBClient.get(mappContext, uid);
		works.mtask_num = tasks.getnum(uid);
		works.mlast_task_str = tasks.getlast_content(uid);
		ApproveDBClient approves = ApproveDBClient.get(mappContext, uid);
		works.mapprove_num = approves.getnum_nodel(uid);
		works.mlast_approve_str = approves.getlast_content(uid);
		ReportDBClient reports = ReportDBClient.get(mappContext, uid);
		works.mreport_num = reports.getnum_nodel(uid);
		works.mlast_report_str = reports.getlast_content(uid);
		GongGaoDBClient notices = GongGaoDBClient.get(mappContext, uid);
		works.mgg_num = notices.getnum(uid);
		works.mlast_gg_str = notices.getlast_content(uid);
		ArrayList<OKRInfo> okrs = OKRDBClient.get(mappContext, uid).select_sorttime_notfiled(uid);
		if (okrs != null && okrs.size() > 0) {
			works.mokr_num = okrs.size();
			works.mlast_okr_str = okrs.get(0).getObjective();
		}
		VoteDBClient votes = VoteDBClient.get(mappContext, uid);
		works.mvote_num = votes.getnum_nodel(uid);
		works.mlast_vote_str = votes.getlast_content(uid);
		works.loadedallworks = true;
		caldarWorksFragment = works;
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(mappContext).unregisterReceiver(channelChange);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		showTab(tabFromIntent(intent, currentTab));
	}

	private int tabFromIntent(Intent intent, int def) {
		if (intent.getBooleanExtra("toInfo", false)) {
			return TAB_INFO;
		}
		if (intent.getBooleanExtra("toCollege", false)) {
			return TAB_COLLEGE;
		}
		return def < 0 ? TAB_MESSAGE : def;
	}

	private Fragment createFragment(int tab) {
		switch (tab) {
		case TAB_INFO:
			return new InfoStreamFragment();
		case TAB_WORK:
			return new AppStoreFragment();
		case TAB_COLLEGE:
			return new CollegeFragment();
		case TAB_CONTACTS:
			return new LianxirenFragment2();
		case TAB_ME:
			return new SettingsFragment();
		default:
			return new ConversationListExFragment();
		}
	}

	private void showTab(int tab) {
		if (tab == currentTab) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (currentTab >= 0 && fragments[currentTab] != null) {
			ft.hide(fragments[currentTab]);
		}
		if (fragments[tab] == null) {
			fragments[tab] = createFragment(tab);
			ft.add(R.id.firstpage_content, fragments[tab], "tab" + tab);
		} else {
			ft.show(fragments[tab]);
		}
		ft.commitAllowingStateLoss();
		if (tab == TAB_INFO && ((InfoStreamFragment) fragments[tab]).getView() == null) {
			getInfoTabs(null);
		}
		currentTab = tab;
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setSelected(i == tab);
		}
		if (tab == TAB_INFO) {
			isshowinfoTabRedPoint = false;
		}
		if (tab == TAB_WORK) {
			readWorks();
		}
		tabViews[TAB_INFO].setCompoundDrawablesWithIntrinsicBounds(0, 0, isshowinfoTabRedPoint ? R.drawable.bg_oval_red : 0, 0);
		findViewById(R.id.info_channel_lay).setVisibility(tab == TAB_INFO ? View.VISIBLE : View.GONE);
	}

	/** The college tab shows a red point while the college has new courses or news. */
	@Override
	public void doCheck() {
		boolean news = CollegeFragment.COLLEGEHASNEWCOURSE || CollegeFragment.COLLEGEHASNEWDYAMICS;
		tabViews[TAB_COLLEGE].setCompoundDrawablesWithIntrinsicBounds(0, 0, news ? R.drawable.bg_oval_red : 0, 0);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabViews.length; i++) {
			if (v == tabViews[i]) {
				showTab(i);
				return;
			}
		}
		if (v.getParent() == infoTabsLay) {
			((InfoStreamFragment) fragments[TAB_INFO]).setCurrentItem(infoTabsLay.indexOfChild(v));
		} else if (v.getId() == R.id.info_channel_btn) {
			startActivity(new Intent(mContext, ChannelActivity.class).putExtra("selTabIndex", infoTabIndex - 1));
		}
	}

	/**
	 * The home screen has no to-do progress bar of its own; a background clock-in then shows
	 * the ordinary progress dialog.
	 */
	public boolean isTodoProgrssbarVisable() {
		return false;
	}

	/**
	 * Called as the info tab's pages move: the row marks the channel mostly in view and scrolls
	 * to its name.
	 */
	public void onInfoPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		infoTabIndex = position + Math.round(positionOffset);
		for (int i = 0; i < infoTabsLay.getChildCount(); i++) {
			infoTabsLay.getChildAt(i).setSelected(i == infoTabIndex);
		}
		((HorizontalScrollView) infoTabsLay.getParent()).scrollTo(infoTabsLay.getChildAt(infoTabIndex).getLeft(), 0);
	}

	/**
	 * Reloads the work tab, whose entries include the approval offers (their countdown ended).
	 */
	public void getApproveAction() {
		if (fragments[TAB_WORK] != null) {
			getSupportFragmentManager().beginTransaction().remove(fragments[TAB_WORK]).commitAllowingStateLoss();
			fragments[TAB_WORK] = null;
			if (currentTab == TAB_WORK) {
				currentTab = -1;
				showTab(TAB_WORK);
			}
		}
	}

	public boolean isBshowInfoLay() {
		return bshowInfoLay;
	}

	public boolean isInfotabExpended() {
		return infotabExpended;
	}

	public PullRefreshView.OnMoveListener getOnMoveListener() {
		return onMoveListener;
	}

	public int getnewcontact_num() {
		return newcontact_num;
	}

	public int getmoreimg_num() {
		return moreimg_num;
	}

	public void setmoreimg_num(int num) {
		moreimg_num = num;
	}

	public MediaAccountInfo getMediaAccountInfo() {
		return mediaAccountInfo;
	}

	/**
	 * Asks for the user's media account, as the other screens do, and tells the "me" tab.
	 */
	public void getMediaaccount() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", getCurrentUser().getId());
		getDataFromServer("http://flow.app.example/app/company/center", params, new HttpCallback() {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new NewResult<MediaAccountInfo>(json, MediaAccountInfo.class);
			}

			@Override
			public void onBefore() {
			}

			@Override
			public void onAfter() {
			}

			@Override
			public void onFailure(HttpRequest req, NetResponse resp) {
			}

			@Override
			public void onSuccess(HttpRequest req, NetResponse resp) {
				mediaAccountInfo = ((NewResult<MediaAccountInfo>) resp).getData();
				android.support.v4.content.LocalBroadcastManager.getInstance(FirstPageActivity.this).sendBroadcast(new Intent("org.lanvavo.dingwork.mediaaccount.getted"));
			}
		});
	}

	/**
	 * The info tab asks for this after the user picked another city: the tab is built again.
	 */
	public void updateCity() {
		if (fragments[TAB_INFO] != null) {
			getSupportFragmentManager().beginTransaction().remove(fragments[TAB_INFO]).commitAllowingStateLoss();
			fragments[TAB_INFO] = null;
			if (currentTab == TAB_INFO) {
				currentTab = -1;
				showTab(TAB_INFO);
			}
		}
	}

	/**
	 * Shares a lesson opened in a web tab.
	 */
	public void showShareDialog(JSONObject jsonObject) {
		try {
			ShareDialogFragment fragment = new ShareDialogFragment();
			Bundle bundle = new Bundle();
			bundle.putString("lesson_name", jsonObject.getString("lesson_name"));
			bundle.putString("lesson_subtitle", jsonObject.getString("lesson_subtitle"));
			bundle.putString("lesson_img", jsonObject.getString("lesson_img"));
			bundle.putString("lesson_id", jsonObject.getString("lesson_id"));
			bundle.putString("lesson_buyed", jsonObject.getString("lesson_buyed"));
			bundle.putString("lesson_type", jsonObject.optString("lesson_type"));
			bundle.putString("myname", getCurrentUser().getNickname());
			bundle.putString("myuid", getCurrentUser().getId());
			fragment.setArguments(bundle);
			fragment.show(getSupportFragmentManager(), "ShareDialogFragment");
		} catch (JSONException e) {
		}
	}

	/**
	 * The info tab's channels: the user's channels kept in the local db (as the channel editor
	 * leaves them), else the user's channel list from the server, kept the same way; the one
	 * named selname opens.
	 */
	private void getInfoTabs(String selname) {
		String userid = PreferenceUtil.getString2(mContext, "userId");
		ArrayList<InfoTab> infoTabs = InfoTabDbClient.get(mappContext, userid).select(userid, true);
		if (infoTabs != null) {
			getSupportFragmentManager().executePendingTransactions();
			setInfoTabs(infoTabs, selname);
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userid);
		getDataFromServer(new HttpRequest(475, "http://flow.corp.example/app/userchannel/get", params) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new BaseResult(json);
			}
		});
	}

	/**
	 * Shows the channels on the info tab and names them in the row above it, a tap on a name
	 * opening its channel; the one named selname opens, else the first. As the channel editor
	 * counts them, 商讯 (10020) goes third where the user's channels (关注 first) have none.
	 */
	private void setInfoTabs(ArrayList<InfoTab> infoTabs, String selname) {
		int sel = 0;
		boolean business = false;
		for (InfoTab tab : infoTabs) {
			business |= "商讯".equals(tab.getName());
		}
		if (!business) {
			infoTabs.add(Math.min(2, infoTabs.size()), new InfoTab("10020", "商讯", 0));
		}
		// the editor names the local channel as it is stored (本地), not after its city
		for (int i = 0; i < infoTabs.size(); i++) {
			if (infoTabs.get(i).getName().equals(selname)) {
				sel = i;
			}
		}
		infoTabsLay.removeAllViews();
		for (InfoTab tab : withCity(infoTabs)) {
			TextView name = new TextView(mContext);
			name.setText(tab.getName());
			name.setPadding(20, 10, 20, 10);
			name.setTextColor(getResources().getColorStateList(R.color.tab_text));
			name.setOnClickListener(this);
			infoTabsLay.addView(name);
		}
		((InfoStreamFragment) fragments[TAB_INFO]).setInfoTabs(infoTabs, sel);
		onInfoPageScrolled(sel, 0, 0);
	}

	/** The local channel (10010) takes the name of the city the user chose on it, if any. */
	private ArrayList<InfoTab> withCity(ArrayList<InfoTab> infoTabs) {
		String city = PreferenceUtil.getString2(mContext, "currentcity");
		for (InfoTab tab : infoTabs) {
			if ("10010".equals(tab.getChannelid()) && !isNull(city)) {
				tab.setName(city);
			}
		}
		return infoTabs;
	}

	@Override
	public void callBackForServerData(HttpRequest request, String data) {
		if (request.getId() != 475 || fragments[TAB_INFO] == null) {
			return;
		}
		try {
			JSONArray array = new JSONObject(data).getJSONArray("data");
			ArrayList<InfoTab> infoTabs = new ArrayList<InfoTab>();
			for (int i = 0; i < array.length(); i++) {
				infoTabs.add(new InfoTab(array.getJSONObject(i)));
			}
			String userid = PreferenceUtil.getString2(mContext, "userId");
			InfoTabDbClient.get(mappContext, userid).clear(userid, true);
			InfoTabDbClient.get(mappContext, userid).insert(infoTabs, userid, true);
			setInfoTabs(infoTabs, null);
		} catch (JSONException e) {
		} catch (DataParseException e) {
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest taskInfo, BaseResult result) {
	}

	@Override
	public void callBackForServerFailed(HttpRequest taskInfo, BaseResult result) {
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void findView() {
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected boolean onKeyBack() {
		moveTaskToBack(true);
		return true;
	}
}
