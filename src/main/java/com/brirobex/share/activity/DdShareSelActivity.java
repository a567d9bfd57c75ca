/*
 * Lets the user pick a person or group to share or forward a message to, or, when there is no
 * message, returns the picked target to the caller. Contacts load off the main thread from local
 * databases through LoadDBTask. If no contacts are stored locally, they are fetched from the
 * server as request 38, and the group list may instead arrive by a local broadcast. The list is
 * filled only once neither source is pending. Typing runs SearchDBTask against the same databases,
 * and picking a row asks for confirmation before sendMsg sends the content passed in, built from
 * shared text or a link, or held by the application.
 */
package com.brirobex.share.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirobex.commonview.dialog.ConfirmDialog;
import com.brirobex.share.DdShareManager;
import com.brirobex.share.adapter.DdShareSelAdapter;
import com.brirobex.share.linkpreview.LinkPreviewCallback;
import com.brirobex.share.linkpreview.SourceContent;
import com.brirobex.share.linkpreview.TextCrawler;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;
import io.rong.sight.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.activity.FirstPageActivity;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.ChangUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.db.PersionDBClient;
import org.lanvavo.dingwork.entity.EventBusShareLinkSuccess;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.rongIM.RongImConnect;
import org.lanvavo.dingwork.rongIM.widget.provider.ForwardOrShareMessagecontent;
import org.lanvavo.dingwork.rongIM.widget.provider.ShareMessageContent;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.ActivityRegistry;
import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * 分享/转发
 * 可以是文字和图文
 */
public class DdShareSelActivity extends BaseCompatActivity implements View.OnClickListener,TextView.OnEditorActionListener
{

	private ImageButton back;
	private TextView title_txt;
	private ImageView titleline;
	private EditText editText;
	private ProgressBar progressbar;
	private RecyclerView mrecyclerView;
	private DdShareSelAdapter mAdapter;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;

	private View search_rootlay;
	private TextView emptyview;
	private View emptylay;
	private AppBarLayout appBarLayout;

	private String keyword;
	private ArrayList<SimpleUser> dd_userList;
	private ArrayList<Group> groupList;
	private ArrayList<SimpleUser> search_dd_userList;
	private ArrayList<Group> search_groupList;
	private ArrayList<NoteName> note_names;
	/**
	 * True while the server request for contacts is pending; together with getting_group it
	 * decides when filllist may run, and it keeps getDBList_done from starting a second request.
	 */
	private boolean getting_users;
	/**
	 * Taken from the application in onCreate; while true the group list is expected from the
	 * mygrouplist broadcast, so LoadDBTask skips reading groups and the list waits for
	 * handleEvent.
	 */
	private boolean getting_group;
	/**
	 * When fromrecrnt or rightin is set, the back button keeps its icon and finish skips the
	 * bottom-out animation.
	 */
	private boolean fromrecrnt;
	private boolean rightin;
	/**
	 * When set, no success dialog is shown, finish skips checkfinish, and a successful send posts
	 * EventBusShareLinkSuccess.
	 */
	private boolean fromShareLink;

	private PersionDBClient mDdClient;
	private GroupListDBClient mGroupClient;
	/**
	 * Content to send; if it is still null when sendMsg runs and the application holds none, the
	 * selected target is returned to the caller instead.
	 */
	private MessageContent messageContent;
	private String sharedurl;
	private String mhtmlTitle;
	/**
	 * Target read from the clicked row's tag; sendMsg either sends to it or returns it as a Group
	 * or SimpleUser result.
	 */
	private BaseRequest seled_Object;
	private String share_title;
	private String share_word;
	private String finalUri;
	private String description;
	private String titlestr;
	private String titleString;
	private String imageString;
	private String fromString;

	private boolean mIsPlainNormalText;

	//等待融云连接成功
	private boolean wait_rong = false;

	private TextWatcher watcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			log_w("afterTextChanged   --");
			// Each edit either restores the full lists or starts a new database search; clearing
			// the box from onEditorAction also ends up here.
			keyword = s.toString();

			if (isNull(keyword))
			{
				fill_All_List();
			}
			else
			{
				searchDBList();
			}
		}
	};

	private Comparator<Group> comparator_pinyin = new Comparator<Group>()
	{
		@Override
		public int compare(Group o1, Group o2)
		{
			// Orders groups ascending by the pinyin set in sortgroupsbypinyin, e.g. a group with
			// pinyin "a" sorts before one with "b".
			if (o2.getPinyin().compareTo(o1.getPinyin()) > 0) return -1;
			else if (o2.getPinyin().compareTo(o1.getPinyin()) == 0) return 0;
			else return 1;
		}
	};
	private View.OnClickListener seluserClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(isNull(share_word))
			{
				share_word = "分享";
			}

			// Rows carry the target object as their default tag and its display name under
			// R.id.name, so the prompt and sendMsg refer to the same target.
			seled_Object = (BaseRequest) v.getTag();
			String name = (String) v.getTag(R.id.name);
			// The second dialog button calls sendMsg through commonDialogInterface; the first only
			// dismisses.
			String content = "确定" + share_word + "给"+name+"吗?";
			new ConfirmDialog(mContext, content, null, "取消", "确定",
					-7697782, -13777735, false,
					commonDialogInterface).show();
		}
	};
	private ConfirmDialog.ConfirmListener commonDialogInterface = new ConfirmDialog.ConfirmListener()
	{

		@Override
		public void sel_button_1()
		{
		}

		@Override
		public void sel_button_2()
		{
			log_w("sel_button_2");
			sendMsg();
		}
	};

	/**
	 * Set once the message is handed to the forwarder; finish uses it to decide whether to run
	 * checkfinish.
	 */
	boolean sended = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The layout is set before super.onCreate, and the code below relies on findView and
		// getExras having filled the view fields and extras by the time it returns.
		setContentView(org.lanvavo.dingwork.R.layout.ddshare_recent);
		super.onCreate(savedInstanceState);
		// When checkLoginStatus returns true, the rest of setup is skipped.
		if(checkLoginStatus())
		{
			return;
		}
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mrecyclerView.setLayoutManager(layoutManager);

		note_names = getApplicationContext().getnote_names();
		getting_group = getApplicationContext().getting_group();
		log_w("getting_group =" + getting_group);
		mDdClient = PersionDBClient.get(mappContext);
		mGroupClient = GroupListDBClient.get(mappContext);
		// 广播接收器
		mFilter = new IntentFilter("org.lanvavo.dingwork.mygrouplist");
		mReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				handleEvent(intent);
			}
		};

		// Delivers a group list loaded elsewhere to handleEvent; unregistered in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
				mFilter);

		// Loading starts before the connection check, so the data may be ready before the IM
		// client connects.
		getDBList();
		// Only a launch that is not from the recent list and carries no message content treats
		// sharedurl as incoming shared content.
		if (!fromrecrnt && messageContent==null)
		{
			// 系统分享进来的链接
			if (getIntent().getExtras() != null && sharedurl != null)
			{
				// Clears the content stored in the application, so the shared string starts with
				// no content left over for sendMsg to fall back to.
				getApplicationContext().setSharemessageContent(null);
				//检测是否包含http或https
				if(!sharedurl.toLowerCase().contains("http://")
						&&
					!sharedurl.toLowerCase().contains("https://")
				)
				{
					mIsPlainNormalText = true;
					description = sharedurl;
					setWebShareMessage();
				}
				else
				{
					// The preview runs asynchronously; messageContent stays null until
					// callback.onPos builds it, so confirming a target earlier takes the
					// no-content branch of sendMsg.
					new TextCrawler().makePreview(callback, sharedurl);
				}
			}
		}

		// While not connected, the list is hidden behind the progress bar and the activity
		// subscribes to connection status; wait_rong keeps both fill methods from hiding the
		// progress bar until CONNECTED arrives.
		if (!RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED))
		{
			RongContext.getInstance().getEventBus().register(this);
			wait_rong = true;
			RongImConnect.connect_RongIM(this, getCurrentUser().getRc_token());
			appBarLayout.setVisibility(View.INVISIBLE);
			mrecyclerView.setVisibility(View.INVISIBLE);
			progressbar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Delivered through the Rong event bus registered in onCreate. The progress bar is hidden here
	 * if a list is already shown, and the empty layout is refilled here if it is showing; otherwise
	 * fill_All_List hides it once data arrives.
	 */
	public void onEventMainThread(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus)
	{
		// Other statuses are ignored, so the screen keeps waiting.
		if (connectionStatus.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED))
		{
			// 表示已连接成功
			wait_rong = false;
			appBarLayout.setVisibility(View.VISIBLE);
			mrecyclerView.setVisibility(View.VISIBLE);
			if(mAdapter!=null) progressbar.setVisibility(View.GONE);
			else if(emptylay.getVisibility() == View.VISIBLE) fill_All_List();
		}
	}

	@Override
	protected void onDestroy()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
		// Cancels the pending dismiss-and-finish from success_dialog so it cannot run after
		// destruction.
		try {
			if(handler != null && runnable != null) {
				handler.removeCallbacks(runnable);
			}
		}catch (Exception e){

		}

		RongContext.getInstance().getEventBus().unregister(this);
		if(dlg != null) dlg.dismiss();
		dlg = null;
		super.onDestroy();
	}

	private void handleEvent(Intent intent)
	{
		String what = intent.getAction();
		if ("org.lanvavo.dingwork.mygrouplist".equals(what))
		{
			log_w("org.lanvavo.dingwork.mygrouplist"+"  ---");
			// The broadcast list replaces whatever LoadDBTask set, and clearing getting_group lets
			// later loads read groups from the database.
			groupList = intent.getParcelableArrayListExtra("grouplist");
			getting_group = false;
			filllist();
		}
	}

	private void filllist()
	{
		log_w("filllist"+"  --");
		sortgroupsbypinyin(groupList);
		fill_All_List();
	}

	/**
	 * Shows the full lists, reusing the adapter once created; with no groups and no users, the
	 * empty layout replaces the list and app bar.
	 */
	private void fill_All_List()
	{
		int glen = 0;
		int ulen = 0;

		if (groupList != null) glen = groupList.size();
		if (dd_userList != null) ulen = dd_userList.size();

		if (glen + ulen == 0)
		{
			emptylay.setVisibility(View.VISIBLE);
			((AppBarLayout) findViewById(com.brirobex.selectuser.R.id.app_bar)).setVisibility(View.INVISIBLE);
			mrecyclerView.setVisibility(View.INVISIBLE);
		}
		else
		{
			emptylay.setVisibility(View.GONE);
			if (mAdapter == null)
			{
				mAdapter = new DdShareSelAdapter(mContext, groupList, dd_userList);
				mAdapter.setnote_names(note_names);
				mAdapter.setSearchStr(null);
				mAdapter.setSeluserClickListener(seluserClickListener);

				mrecyclerView.setAdapter(mAdapter);
			}
			else
			{
				mAdapter.setSearchStr(null);
				mAdapter.setGroupList(groupList);
				mAdapter.setUserList(dd_userList);
				mAdapter.notifyDataSetChanged();
			}
			mrecyclerView.setVisibility(View.VISIBLE);
		}

		// While wait_rong is set, the progress bar stays up until the connection event hides it.
		if(!wait_rong)progressbar.setVisibility(View.GONE);
	}

	/**
	 * Same display steps as fill_All_List, but for search results: the keyword is handed to the
	 * adapter, and a no-results message is shown when both lists are empty.
	 */
	private void fill_Search_List()
	{
		sortgroupsbypinyin(search_groupList);

		int glen = 0;
		int ulen = 0;

		if (search_groupList != null) glen = search_groupList.size();
		if (search_dd_userList != null) ulen = search_dd_userList.size();

		if (glen + ulen == 0)
		{
			emptyview.setText("未找到结果，换个姿势再来~");
			emptyview.setCompoundDrawablesWithIntrinsicBounds(0, xtom.frame.R.drawable.empty_search, 0, 0);
			emptylay.setVisibility(View.VISIBLE);
			mrecyclerView.setVisibility(View.INVISIBLE);
		}
		else
		{
			emptylay.setVisibility(View.GONE);
			if (mAdapter == null)
			{
				mAdapter = new DdShareSelAdapter(mContext, search_groupList, search_dd_userList);
				mAdapter.setnote_names(note_names);
				mAdapter.setSearchStr(keyword);
				mAdapter.setSeluserClickListener(seluserClickListener);
				mrecyclerView.setAdapter(mAdapter);
			}
			else
			{
				mAdapter.setSearchStr(keyword);
				mAdapter.setGroupList(search_groupList);
				mAdapter.setUserList(search_dd_userList);
				mAdapter.notifyDataSetChanged();
			}
			mrecyclerView.setVisibility(View.VISIBLE);
		}

		if(!wait_rong)progressbar.setVisibility(View.GONE);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request)
	{
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result)
	{
		// 38 is the id given to the contacts request in getClientList; other ids are ignored here.
		if (request.getId() == 38)
		{
			MResult sib = (MResult) result;
			dd_userList = sib.getObjects();
			// An empty answer goes back to getDBList while getting_users is still true, so
			// getDBList_done takes its else branch, clears the flag and fills the list instead of
			// asking the server again.
			if (dd_userList == null || dd_userList.size() == 0)
			{
				getDBList();
				return;
			}
			sortddusers(dd_userList);
			addChangUsers();

			int supcount = 0;
			try
			{
				// workmate_time is stored only when it parses as an integer; otherwise the
				// exception is swallowed and nothing is saved.
				supcount = Integer.parseInt(sib.getWorkmate_time());
				PreferenceUtil.putInt2(mappContext, "workmate_time", supcount);
			}
			catch (NumberFormatException e)
			{
			}
			getting_users = false;

			// If the group broadcast is still pending, handleEvent fills the list when it arrives.
			if (!getting_group)
			{
				filllist();
			}
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request)
	{
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result)
	{
		// Falls back to the database load; because getting_users is still true, that load fills
		// the list without asking the server again.
		if (request.getId() == 38)
		{
			ToastUtil.showToast(this, result.getMsg());
			getDBList();
		}
	}

	@Override
	protected void callBackForGetDataFailed(int status, int taskID)
	{
		super.callBackForGetDataFailed(status, taskID);
		// A network failure of the contacts request ends the same way.
		if (taskID == 38)
		{
			getDBList();
		}
	}

	private void getDBList()
	{
		new LoadDBTask().execute();
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == xtom.frame.R.id.button_title_left)
		{
			onKeyBack();
		}
	}

	@Override
	protected boolean onKeyMenu() {

		return false;
	}

	@Override
	protected boolean onKeyBack() {

		finish();
		return false;
	}

	@Override
	protected void findView() {

		mrecyclerView = (RecyclerView) findViewById(org.lanvavo.dingwork.R.id.teammember_listview);
		progressbar = (ProgressBar) findViewById(org.lanvavo.dingwork.R.id.teammember_progress);
		appBarLayout = (AppBarLayout) findViewById(com.brirobex.selectuser.R.id.app_bar);

		back = (ImageButton) findViewById(xtom.frame.R.id.button_title_left);
		title_txt = (TextView) findViewById(org.lanvavo.dingwork.R.id.title_txt);
		titleline = (ImageView) findViewById(org.lanvavo.dingwork.R.id.titleline);
		editText = (EditText) findViewById(org.lanvavo.dingwork.R.id.exittxt);
		search_rootlay = findViewById(org.lanvavo.dingwork.R.id.search_rootlay);
		emptyview = (TextView) findViewById(org.lanvavo.dingwork.R.id.emptyview);
		emptylay = findViewById(org.lanvavo.dingwork.R.id.emptylay);
	}

	@Override
	protected void getExras() {

		messageContent = (MessageContent) getIntent().getParcelableExtra("messageContent");
		share_title = getIntent().getStringExtra("share_title");
		share_word = getIntent().getStringExtra("share_word");
		fromrecrnt = getIntent().getBooleanExtra("fromrecrnt", false);
		sharedurl = getIntent().getStringExtra("sharedurl");
		mhtmlTitle = getIntent().getStringExtra("mhtmlTitle");
		rightin = getIntent().getBooleanExtra("rightin",false);
		fromShareLink = getIntent().getBooleanExtra("fromShareLink",false);
	}

	@Override
	protected void setListener() {

		back.setOnClickListener(this);
		search_rootlay.setOnClickListener(this);

		if(TextUtils.isEmpty(share_title))
		{
			title_txt.setText("分享");
		}
		else
		{
			title_txt.setText(share_title);
		}

		editText.setOnEditorActionListener(this);
		editText.addTextChangedListener(watcher);

		// A screen launched neither from the recent list nor with rightin gets a close icon,
		// matching the bottom-out animation in finish.
		if (!fromrecrnt &&!rightin)
		{
			back.setImageResource(org.lanvavo.dingwork.R.drawable.dd_close);
		}
	}

	private void searchDBList()
	{
		new SearchDBTask().execute(keyword);
	}

	public void getClientList()
	{
		// Sends the user's token to the workmate endpoint as request 38; each object in the answer
		// is parsed into a SimpleUser, and the result reaches callBackForServerSucess or a failure
		// callback.
		String settingUrl = addSysWebService("system_service.php?action=get_workmate_data");

		HashMap<String, String> map = new HashMap<>();
		map.put("token", getCurrentUser().getToken());

		getDataFromServer(new HttpRequest(38, settingUrl, map)
		{
			@Override
			public Object parse(JSONObject response) throws DataParseException
			{
				return new MResult<SimpleUser>(response)
				{
					@Override
					public SimpleUser parse(JSONObject response)
							throws DataParseException
					{
						return new SimpleUser(response);
					}
				};
			}
		});
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		// Search and go both run the search; an empty keyword only hides the keyboard and clears
		// the box, and the text watcher then restores the full lists.
		if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO)
		{
			keyword = v.getText().toString();
			if (isNull(keyword))
			{
				mInputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				editText.setText("");
				return true;
			}
			progressbar.setVisibility(View.VISIBLE);
			searchDBList();
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			return true;
		}
		return false;
	}


	/**
	 * Reads users and groups on a background thread; getDBList_done then decides on the main
	 * thread whether a server request or the list fill comes next.
	 */
	private class LoadDBTask extends AsyncTask<Void, Void, Void>
	{
		private ArrayList<Group> loadedGroups;

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// dd_userList is assigned on the background thread and sorted and merged below before
			// onPostExecute runs.
			dd_userList = mDdClient.select();

			// This local list shadows the field; the field is replaced only in onPostExecute and
			// only when groups were read, so a list delivered by broadcast while getting_group is
			// true is kept.
			ArrayList<Group> groupList = null;
			if (!getting_group)
			{
				groupList = getRealDepartment();
			}

			if (groupList != null && groupList.size() > 0) {
				//剔除第一个类型为2且成员状态为3的群组
				boolean remove = false;
				int i = 0;
				// The loop stops at the first match, so at most one group is removed: if entries 1
				// and 3 both match, entry 3 stays.
				for (i = 0; i < groupList.size(); i++)
				{
					Group group=groupList.get(i);
					if(group.getGroup_type()==2&&group.getMember_status()==3) {
						remove=true;
						break;
					}

				}

				if(remove)
				{
					groupList.remove(i);
				}
			}

			loadedGroups = groupList;

			sortddusers(dd_userList);
			addChangUsers();


			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			if (loadedGroups != null) groupList = loadedGroups;
			getDBList_done();
		}
	}

	/**
	 * Searches the user and group databases for the keyword on a background thread, with the same
	 * single-group removal and user sorting as the full load; groups are sorted later in
	 * fill_Search_List.
	 */
	private class SearchDBTask extends AsyncTask<String, Void, Void>
	{

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(String... params) {

			String g_userid = getCurrentUser().getId();
			String keyword = params[0];
			// Results go only into the search fields, leaving the full lists untouched for when
			// the box is cleared.
			search_dd_userList = mDdClient.select(keyword);
			search_groupList = mGroupClient.select(g_userid, keyword, true);

			if (search_groupList != null && search_groupList.size() > 0) {
				//剔除第一个类型为2且成员状态为3的群组
				boolean remove = false;
				int i = 0;
				for (i = 0; i < search_groupList.size(); i++)
				{
					Group group=search_groupList.get(i);
					if(group.getGroup_type()==2&&group.getMember_status()==3) {
						remove=true;
						break;
					}

				}

				if(remove)
				{
					search_groupList.remove(i);
				}
			}

			sortddusers(search_dd_userList);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// This keyword is the field, not the task parameter: if the box was cleared while the
			// search ran, the results are dropped so the full list already shown is not replaced.
			if (!isNull(keyword)) fill_Search_List();
		}
	}

	/**
	 * Starts the server request only when the database had no users and none is pending; e.g. an
	 * empty database with getting_users false starts request 38, sets the flag, and skips filling
	 * until the answer arrives.
	 */
	private void getDBList_done()
	{
		if ((dd_userList == null || dd_userList.size() == 0) && !getting_users)
		{
			getClientList();
			getting_users = true;
		}
		else
		{
			getting_users = false;
		}

		if (!(getting_group || getting_users))
		{
			filllist();
		}

	}

	/**
	 * Merges the frequently used contacts stored for the current user into dd_userList so they
	 * come first.
	 */
	private void addChangUsers() {

		ArrayList<SimpleUser> changList = ChangUserDBClient.get(mappContext, getCurrentUser().getId()).select(getCurrentUser().getId(), 0);
		if (changList == null || changList.size() == 0)
		{

		}
		else
		{
			//add change user to ddlist;
			if (dd_userList == null || dd_userList.size() == 0)
			{
				dd_userList = changList;
			}
			else
			{
				// For each frequently used contact, one entry with the same client id is removed
				// from dd_userList, and the whole list is then inserted at the front; e.g. users
				// [B, C] and frequent list [C] give [C, B].
				for (SimpleUser user : changList)
				{
					int i = 0;
					boolean exist = false;
					for (SimpleUser user2 : dd_userList)
					{
						if (user2.getClient_id().equals(user.getClient_id()))
						{
							exist = true;;
							break;
						}
						i++;
					}

					if (exist)
					{
						dd_userList.remove(i);
					}
				}

				dd_userList.addAll(0, changList);
			}
		}
	}

	/**
	 * 移除未激活的用户和自己，其余按拼音排序
	 **/
	private void sortddusers(ArrayList<SimpleUser> dd_userList) {
		if (dd_userList == null || dd_userList.size() <= 0) {
			return;
		}

		// add(0, i) puts later indices first, e.g. matches at 1 and 4 give [4, 1].
		ArrayList<Integer> toplist = new ArrayList<Integer>();
		String self_uid = getCurrentUser().getId();
		int len = dd_userList.size();
		for (int i = 0; i < len; i++)
		{
			SimpleUser user = (SimpleUser) dd_userList.get(i);
			if (user.getis_activated() == 0)
			{
				//要从大到小来移除，不然下标就错了
				toplist.add(0, i);
			}
			else if (user.getClient_id().equals(self_uid))
			{
				//移除自己
				toplist.add(0, i);
			}
			else
			{
				String nickname = user.getnote_nickname();
				if (isNull(nickname))
				{
					nickname = user.getNickname();
				}
				// The sort key is the first letter of the note nickname if set, otherwise of the
				// nickname; users being removed get no key.
				user.setCharindex(BaseUtil.getLetter(nickname));
			}
		}

		if (toplist.size() > 0)
		{
			for (Integer pos : toplist)
			{
				// intValue() selects remove(int); passing the Integer would remove by object
				// equality instead of by index.
				dd_userList.remove(pos.intValue());
			}
		}

		//根据拼音进行排序
		sortusersbypinyin(dd_userList);
	}

	/**
	 * 根据拼音进行排序好友列表
	 **/
	private void sortusersbypinyin(List<SimpleUser> list)
	{
		if (list == null)
		{
			return;
		}

		// Swaps only on a strictly greater key, so users with equal letters keep their order, e.g.
		// three users under "L" stay in database order.
		int len = list.size();
		//用冒泡法吧
		for (int i = 0; i < len - 1; i++)
		{
			//内循环是 外循环一次比一次多排除一个数
			for (int j = 0; j < len - 1 - i; j++)
			{
				String nicknameCur = list.get(j).getCharindex();
				String nicknameNext = list.get(j + 1).getCharindex();
				if (nicknameCur.compareTo(nicknameNext) > 0)
				{
					SimpleUser tempFriend = list.get(j);
					list.set(j, list.get(j + 1));
					list.set(j + 1, tempFriend);

				}
			}
		}
	}

	private void sortgroupsbypinyin(ArrayList<Group> search_groupList)
	{
		// Lists with zero or one group are left unsorted, and their pinyin is not set.
		if (search_groupList != null && search_groupList.size() > 1)
		{
			for (Group group : search_groupList)
			{
				group.setPinyin(BaseUtil.getLetter2(group.getNickname()));
			}
			Collections.sort(search_groupList, comparator_pinyin);
		}
	}

	/**
	 * 获取自己已加入的组
	 *
	 * @return
	 */
	private ArrayList<Group> getRealDepartment()
	{
		// Reads the groups stored for the current user, then keeps those that AllUserDBClient
		// reports as joined.
		ArrayList<Group> groupList = mGroupClient.select(getCurrentUser().getId());

		groupList = getRealDepartmentFromAllGroups(groupList);

		return groupList;
	}

	/**
	 * 从所有组中筛选出自己已加入的组
	 *
	 * @param groups
	 *         所有组
	 */
	@SuppressWarnings("Duplicates")
	private ArrayList<Group> getRealDepartmentFromAllGroups(
			ArrayList<Group> groups)
	{
		return AllUserDBClient.get(mappContext, getCurrentUser().getId()).getJoinedGroups(getCurrentUser().getId(), groups);
	}

	private void sendMsg() {
		// Falls back to content held by the application when none came with the intent or from
		// shared text.
		if(messageContent==null)
		{
			messageContent = getApplicationContext().getSharemessageContent();
		}
		if(messageContent!=null)
		{
			// Apart from share-link launches, the success dialog also schedules finish after 1500
			// ms, whatever the send result.
			if(!fromShareLink) {
				success_dialog("分享成功!");
			}
			if (DdShareManager.getDdShareCallBack() != null)
			{
				DdShareManager.getDdShareCallBack().onSendMessage();
			}

			ForwardOrShareMessagecontent forwardmessage = new ForwardOrShareMessagecontent(this);
			forwardmessage.setFromShareLink(fromShareLink);
			forwardmessage.setSendStatusListener(new ForwardOrShareMessagecontent.onSendStatusListener() {

				@Override
				public void sendStatus(boolean success) {
					if (success)
					{
						// On success, checkfinish returns system shares to the home screen before
						// this screen closes; a failure closes it through onKeyBack.
						checkfinish();
						finish();

						if(fromShareLink){
							EventBus.getDefault().post(new EventBusShareLinkSuccess());
						}
					}
					else
					{
						onKeyBack();
					}
				}

				@Override
				public void errormsg(String msg) {
					ToastUtil.showToast(getApplicationContext(), msg);
				}
			});


			forwardmessage.onMessageForwardOrShare(messageContent
					, seled_Object, getCurrentUser().getNickname());

			// The recent-share screen, if open, is closed too, so the user does not land back on
			// it.
			Activity forwardactivity = ActivityRegistry.findActivity(DdShareRecentActivity.class);
			if(forwardactivity!=null) forwardactivity.finish();
			sended = true;
		}
		else
		{
			//没有消息内容时把选中的对象返回给调用方
			if (seled_Object instanceof Group)
			{
				// Without content, the target goes back through setResult under selgroup or
				// seluser; any other tag type finishes with no result set.
				Intent intent = new Intent();
				intent.putExtra("selgroup", (Group) seled_Object);
				setResult(RESULT_OK, intent);
			}
			else if (seled_Object instanceof SimpleUser)
			{
				Intent intent = new Intent();
				intent.putExtra("seluser", (SimpleUser) seled_Object);
				setResult(RESULT_OK, intent);
			}
			finish();
		}
	}

	private void checkfinish() {
		// Only system shares, marked by a non-empty sharedurl, get this: FirstPageActivity is
		// started when not registered, otherwise this task is moved to the front with the home
		// screen.
		if (!TextUtils.isEmpty(sharedurl))
		{
			//如果是从分享关闭的，如果首页已打开，则置前，否则打开首页
			Activity mainth = ActivityRegistry.findActivity(FirstPageActivity.class);
			if (mainth == null)
			{
				startActivity(new Intent(mContext,
						FirstPageActivity.class));
			}
			else
			{
				final ActivityManager activtyManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				activtyManager.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
			}
		}
	}

	@Override public void finish() {

		// A sent system share returns to the home screen, unless it came from a share link.
		if(!TextUtils.isEmpty(sharedurl) && sended && !fromShareLink) {
			checkfinish();
		}
		super.finish();
		// Same condition as the close icon in setListener.
		if(!fromrecrnt && !rightin) overridePendingTransition(xtom.frame.R.anim.none,xtom.frame.R.anim.bottom_out);
	}

	private AlertDialog dlg;
	/**
	 * The dialog is kept in dlg so the runnable or onDestroy can dismiss it; 1500 ms after
	 * showing, the runnable dismisses it and finishes the screen.
	 */
	protected void success_dialog(String title_string)
	{
		dlg = new AlertDialog.Builder(this, xtom.frame.R.style.defdialog)
				.create();

		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(xtom.frame.R.style.dialog_style);
		window.setContentView(org.lanvavo.dingwork.R.layout.dialog_add_success);
		TextView title = (TextView) window.findViewById(xtom.frame.R.id.title);
		title.setText(title_string);

		handler.postDelayed(runnable, 1500);
	}

	private Handler handler= new Handler();
	private Runnable runnable=new Runnable() {
		@Override
		public void run() {
			if(dlg != null) dlg.dismiss();
			finish();
		}
	};

	private void setWebShareMessage()
	{
		// Plain text becomes a TextMessage of description; a link becomes a ShareMessageContent
		// titled mhtmlTitle when given, otherwise with the preview title, plus finalUri and the
		// first image.
		if(mIsPlainNormalText)
		{
			messageContent = TextMessage.obtain(description);
		}
		else
		{
			messageContent = TextUtils.isEmpty(mhtmlTitle)
					? ShareMessageContent.obtain(titleString, finalUri, imageString)
					: ShareMessageContent.obtain(mhtmlTitle, finalUri, imageString);
		}
	}

	private LinkPreviewCallback callback = new LinkPreviewCallback()
	{
		//预览后回调，预览的内容通过该接口返回
		@Override
		public void onPos(SourceContent content, boolean b)
		{
			// A null preview leaves messageContent null, so confirming a target returns it as the
			// activity result instead of sending.
			if (content != null)
			{
				//链接预览也可能有多个图片url取第一个
				if (content.getImages().size() > 0)
				{
					// Only the first image url is used.
					imageString = content.getImages().get(0);
				}
				fromString = content.getCannonicalUrl();//原始链接
				description = content.getDescription();//原始链接说明文字
				titleString = content.getTitle();//原始链接标题
				finalUri = content.getFinalUrl();//最终打开链接

				setWebShareMessage();
			}
		}

		//预览之前回调
		@Override
		public void onPre()
		{
		}
	};
}
