/*
 * Shows the workmate and group list, with a search box, and doubles as a picker that returns a
 * chosen user or group. Users and groups load independently. getting_users and getting_group track
 * the two loads, and filllist fills the adapter only when the second one finishes. Users come from
 * the local database when the cached workmate_time is current, otherwise from server request 38,
 * which then rewrites the local table. Groups arrive either from the
 * "org.lanvavo.dingwork.mygrouplist" broadcast or from GroupListDBClient. list_type selects the
 * full team list (0), cc picker (1) or executor picker (2).
 */
package org.lanvavo.dingwork.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.LianxirenListAdapter;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.db.PersionDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.view.DDPopupMenu;
import org.lanvavo.dingwork.view.RefreshLoadmoreLayout;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class MyTeamActivity extends BaseActivity{
	private TextView title;
	private ImageButton addbtn,back;
	private XtomListView userListView;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressbar;
	private LianxirenListAdapter adapter;
	private PersionDBClient mClient;
	private GroupListDBClient mGroupClient;
	private ArrayList<SimpleUser> userList;
	private EditText exittxt;
	private ArrayList<SimpleUser> filterDateList;
	private ArrayList<Group> filtergroupList;
	private ArrayList<Group> groupList;
	/**
	 * Each of these flags is true while its list is still loading; filllist is called only once
	 * the other flag is false.
	 */
	private boolean getting_group;
	private boolean getting_users;
	private DDPopupMenu mPopupMenu;
	private boolean isAdmin;
	private boolean noData;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	/**
	 * Set by filterData: true while a non-empty keyword narrows a non-empty user list.
	 */
	private boolean showfilter = false;
	private int list_type = 0;
	/**
	 * Same as list_type except that 2 becomes 1, so both picker modes use the same adapter layout.
	 */
	private int adapter_list_type = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_myteam);
		super.onCreate(savedInstanceState);
		// With list_type 2 no group receiver or group database client is set up, and group loading
		// is skipped below.
		if (list_type != 2) {
			mGroupClient = GroupListDBClient.get(this);
			mFilter = new IntentFilter("org.lanvavo.dingwork.mygrouplist");
			mReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					handleEvent(intent);
				}

			};
			registerReceiver(mReceiver, mFilter);
		}
		getting_group = list_type != 2 && getApplicationContext().getting_group();//取的群组信息
		log_w("getting_group ="+getting_group);
		// A user load always starts below, either from the database or the server, so this starts
		// true.
		getting_users = true;
		mClient = PersionDBClient.get(this);
		int time_ls = PreferenceUtil.getInt2(mappContext, "workmate_time");
		int time_server = 0;
		try {
			time_server = Integer.parseInt(getCurrentUser().getworkmate_time());
		} catch (NumberFormatException e) {
		}
		// Example: cached time 100, server time 120, so the server is newer and the list is
		// refetched. At 120 and 120, the local database is used. A zero on either side, including
		// an unparsable server value, also forces a refetch.
		if (time_server == 0 || time_ls == 0 || time_server > time_ls) {
			getClientList();//获取最新数据
			if (list_type != 2) {
				// Forces the flag on so that LoadGroupDBTask's onPostExecute accepts the groups it
				// read.
				getting_group = true;
				new LoadGroupDBTask().execute();
			}
		}else {
			//读取本地数据库
			getDBList();
		}
		
		
	}
	@Override
	protected void onDestroy() {
		// The receiver exists only when it was registered in onCreate, hence the null check.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
	/**
	 * Takes the group list from the broadcast extra "grouplist" and marks groups done. It fills
	 * the list now only if users have already finished.
	 */
	private void handleEvent(Intent intent){
		String action = intent.getAction();
		if ("org.lanvavo.dingwork.mygrouplist".equals(action)) {
			log_w("org.lanvavo.dingwork.mygrouplist"+"  ---");
			groupList = intent.getParcelableArrayListExtra("grouplist");
			getting_group = false;
			if (!getting_users) {
				filllist();
			}
		}
	}
	private void getDBList(){
		new LoadDBTask().execute();
	}
	private void saveDBList(){
		new SaveDBTask().execute();
	}
	
	/**
	 * A null or empty local user table falls back to the server request.
	 */
	private void getDBList_done(){
		if (userList != null && userList.size() != 0) {
			getting_users = false;
			if (!getting_group) {
				filllist();
			}
		}else {
			getClientList();//读取不到 取服务器数据
		}
	}
	private void getGroupDBList_done() {
		getting_group = false;
		if (!getting_users) {
			filllist();
		}
	}
	/**
	 * Requests the workmate list as request 38, parsing each object as a SimpleUser.
	 */
	public void getClientList() {
		String url = addSysWebService("system_service.php?action=get_workmate_data");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
		getDataFromServer(new HttpRequest(38, url, params) {

			@Override
			public Object parse(JSONObject obj) throws DataParseException {
				return new MResult<SimpleUser>(obj) {
					@Override
					public SimpleUser parse(JSONObject obj) throws DataParseException {
						return new SimpleUser(obj);
					}
				};
			}
		});
	}

	/**
	 * Builds the adapter on the first call and afterwards only swaps its lists and refreshes.
	 * Either way it ends the refresh state and shows the list.
	 */
	private void filllist() {
		layout.setVisibility(View.VISIBLE);
		progressbar.setVisibility(View.GONE);
		layout.refreshSuccess();
		if (adapter == null) {
			adapter = new LianxirenListAdapter(this,userList, userListView,adapter_list_type);
			adapter.setgroupList(groupList);
			userListView.setAdapter(adapter);
		}else {
			adapter.setList(userList);
			adapter.setgroupList(groupList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest req, BaseResult result) {
		switch (req.getId()) {
		case 38:// 获得数据
			MResult<SimpleUser> res = (MResult<SimpleUser>) result;
			userList = res.getObjects();
			try {
				// Stores the server's workmate_time, so the next open can compare it in onCreate
				// and read the database instead. A non-numeric value leaves the stored time
				// unchanged.
				int workmateTime = Integer.parseInt(res.getWorkmate_time());
				PreferenceUtil.putInt2(mappContext, "workmate_time", workmateTime);
			} catch (NumberFormatException e) {
			}
			// Replaces the stored user table in the background with the list just received.
			saveDBList();
			if (!getting_group) {
				filllist();
			}
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest req, BaseResult result) {
		switch (req.getId()) {
		case 38:// 获得数据
			ToastUtil.showToast(mappContext, result.getMsg());
			layout.setVisibility(View.VISIBLE);
			progressbar.setVisibility(View.GONE);
			layout.refreshFailed();
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int errCode, int request_code) {
		super.callBackForGetDataFailed(errCode, request_code);
		if (request_code == 38) {
			layout.setVisibility(View.VISIBLE);
			progressbar.setVisibility(View.GONE);
			layout.refreshFailed();
		}
	}

	@Override
	protected boolean onKeyBack() {
		// Back closes the popup menu first. Otherwise it returns false and leaves the key to the
		// base class.
		if (mPopupMenu != null && mPopupMenu.isShowing()) {
			mPopupMenu.dimiss();
			return true;
		}
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		back = (ImageButton) findViewById(R.id.button_title_left);
		addbtn = (ImageButton) findViewById(R.id.button_title_right);
		userListView = (XtomListView) findViewById(R.id.teammember_listview);
		progressbar = (ProgressBar) findViewById(R.id.teammember_progress);
		exittxt = (EditText) findViewById(R.id.exittxt);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
	}

	@Override
	protected void getExras() {
		list_type = getIntent().getIntExtra("list_type", 0);
		adapter_list_type = list_type;
		if (list_type == 2)
			adapter_list_type = 1;
	}

	@Override
	protected void setListener() {
		if (list_type == 2) {//选择执行人
			title.setText(R.string.write_execute);
			back.setVisibility(View.INVISIBLE);
		}else if (list_type == 1) {//选择抄送人
			title.setText(R.string.write_cc);
			back.setVisibility(View.INVISIBLE);
		}else {//默认全部显示
			title.setText(R.string.team);
		}
		addbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupMenu();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		exittxt.addTextChangedListener(watcher);
		userListView.init();
		userListView.setLoadmoreable(false);
		// Pull-to-refresh reloads users from the server and asks the application context for the
		// group list again.
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout refreshLayout) {
				getClientList();
				getApplicationContext().get_workgroup_list();
			}
			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout refreshLayout) {
			}
		});
		layout.setLoadmoreable(false);
		// In both picker modes, a tap returns the row's tagged item in mIntent as uid, uname,
		// uavator and bgroup, then finishes. Rows tagged with neither type are ignored.
		if (list_type == 1 || list_type == 2) {//选择执行人或抄送人
			userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					Object obj = view.getTag();
					if (obj instanceof SimpleUser) {
						SimpleUser user = (SimpleUser) obj;
						mIntent.putExtra("uid", user.getClient_id());
						mIntent.putExtra("uname", user.getNickname());
						mIntent.putExtra("uavator", user.getAvatar());
						mIntent.putExtra("bgroup", false);
						// For a user, any "group" extra is removed.
						mIntent.removeExtra("group");
						setResult(RESULT_OK, mIntent);
						finish();
					}else if (obj instanceof Group) {
						Group group = (Group) obj;
						mIntent.putExtra("uid", group.getGroup_id());
						mIntent.putExtra("uname", group.getNickname());
						mIntent.putExtra("uavator", group.getgroup_avatar());
						mIntent.putExtra("bgroup", true);
						setResult(RESULT_OK, mIntent);
						finish();
					}
				}
			});
			// Creating users or teams is not offered while picking.
			addbtn.setVisibility(View.GONE);
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest req) {
		switch (req.getId()) {
		case 38:
			layout.setVisibility(View.GONE);
			progressbar.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest req) {
		switch (req.getId()) {
		case 38:
			// Users are marked done once request 38 returns. The success callback has already
			// called filllist if groups were ready.
			getting_users = false;
			break;
		}
	}

	/**
	 * Re-filters on every text change.
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String keyword = s.toString();
			filterData(keyword);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	/**
	 * A user or group matches when its nickname contains the keyword (case-sensitive) or its
	 * charindex starts with the lowercased keyword. For example, "zh" matches charindex
	 * "zhangsan". An empty keyword restores the full lists. With no users loaded, nothing is
	 * filtered and the adapter is left untouched.
	 */
	private void filterData(String keyword) {
		filterDateList = new ArrayList<SimpleUser>();
		filterDateList.clear();
		if (userList != null && userList.size() != 0) {
			if (TextUtils.isEmpty(keyword)) {
				filterDateList = userList;
				showfilter = false;
			} else {
				for (SimpleUser po : userList) {
					String name = po.getNickname();
					String charidx = po.getCharindex().toLowerCase();
					if (name.indexOf(keyword.toString()) != -1
							|| charidx
									.startsWith(keyword.toString().toLowerCase())) {
						filterDateList.add(po);
					}
				}
				showfilter = true;
			}
			filtergroupList = new ArrayList<Group>();
			filtergroupList.clear();
			// With no groups, the adapter receives the empty filtered list.
			if (groupList != null && groupList.size() > 0) {
				if (TextUtils.isEmpty(keyword)) {
					filtergroupList = groupList;
				} else {
					for (Group group : groupList) {
						String name = group.getNickname();
						String charidx = group.getCharindex().toLowerCase();
						if (name.indexOf(keyword.toString()) != -1
								|| charidx
										.startsWith(keyword.toString()
												.toLowerCase())) {
							filtergroupList.add(group);
						}
					}
				}
			}
			if (adapter != null) {
				adapter.setList(filterDateList);
				adapter.setgroupList(filtergroupList);
				adapter.notifyDataSetChanged();
			}
		}else {
			showfilter =false;
		}
	}
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 1://删除
			String del_userid = data.getStringExtra("useridstr");
			int index = data.getIntExtra("index", -1);
			// The delete result is applied only when the returned index still points at the same
			// client id. A missing index arrives as -1 and is ignored.
			if (index < 0 || !userList.get(index).getClient_id().equals(del_userid)) {
				return;
			}
			userList.remove(index);
			adapter.setList(userList);
			adapter.notifyDataSetChanged();
			break;
		case 2://新加群组
			// A team created through addteam (request 2) is inserted at the top of the list.
			Group group = data.getParcelableExtra("addedgroup");
			if (groupList == null) {
				groupList = new ArrayList<Group>();
			}
			groupList.add(0,group);
			if (adapter != null) {
				adapter.setgroupList(groupList);
				adapter.notifyDataSetChanged();
			}
			break;
		case 3://删除群组或修改群组名称
			boolean teamchanged = data.getBooleanExtra("teamchanged", false);
			String teamid = data.getStringExtra("teamid");
			if (teamchanged && !isNull(teamid)) {
				// Re-reads the changed group from the local database by team id and current user
				// id, and hands it to the adapter to update in place.
				Group changedGroup = mGroupClient.select(teamid,getCurrentUser().getId());
				adapter.setgroupinfo(changedGroup,teamid);
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}
	private void showPopupMenu() {
		// The popup menu is built once and reused.
		if (mPopupMenu == null) {
			mPopupMenu = new DDPopupMenu(mContext);
			mPopupMenu.setbt1text(R.string.add_persion2);
			mPopupMenu.setbt2text(R.string.add_team);
			mPopupMenu.setbt1lisner(addpersionListener);
			mPopupMenu.setbt2lisner(addteamListener);
		}
		mPopupMenu.show();
	}
	private View.OnClickListener addpersionListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			invitemember();
		}
	};
	private View.OnClickListener addteamListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			addteam();
		}
	};
	private void invitemember() {
		Intent intent = new Intent(this,InviteMemberActivity.class);
		startActivity(intent);
	}
	/**
	 * Counts groups whose back1 equals the current user id, stopping at 5. Example: if 5 such
	 * groups already exist, a toast is shown and CreatTeamActivity is not opened. With 4, creation
	 * proceeds with request code 2.
	 */
	private void addteam(){
		String clid = getCurrentUser().getId();
		int count = 0;
		if (groupList != null && groupList.size() > 0) {
			for (Group group : groupList) {
				if (clid.equals(group.getback1())) {
					count++;
					if (count >= 5) {
						break;
					}
				}
			}
		}
		if (count >= 5) {
			ToastUtil.showToast(mappContext, "最多只能创建5个团队!");
			return;
		}
		Intent intent = new Intent(this,CreatTeamActivity.class);
		startActivityForResult(intent, 2);
	}
	/**
	 * Reads the current user's groups off the main thread. The result is applied only if
	 * getting_group is still true, so groups that a broadcast has already delivered are not
	 * overwritten.
	 */
	private class LoadGroupDBTask extends AsyncTask<Void,Void,Void>{
		boolean loading = false;
		ArrayList<Group> dbGroupList;
		@Override
		protected Void doInBackground(Void... params) {
			if (!loading) {
				dbGroupList = mGroupClient.select(getCurrentUser().getId());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loading = false;
			if (getting_group) {
				groupList = dbGroupList;
			}
			getGroupDBList_done();
		}

		@Override
		protected void onPreExecute() {
			
		}
	}
	/**
	 * Reads all stored users. Groups are read only outside executor mode and when no group load is
	 * pending. getDBList_done then decides whether to fill the list or fall back to the server.
	 */
	private class LoadDBTask extends AsyncTask<Void,Void,Void>{
		boolean loading = false;
		@Override
		protected Void doInBackground(Void... params) {
			if (!loading) {
				loading = true;
				userList = mClient.select();
				if (list_type != 2) {
					if (!getting_group) {
						groupList = mGroupClient.select(getCurrentUser().getId());
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loading = false;
			getDBList_done();
		}

		@Override
		protected void onPreExecute() {
			
		}
	}
	/**
	 * Clears the stored user table and inserts the current userList.
	 */
	private class SaveDBTask extends AsyncTask<Void,Void,Void>{

		@Override
		protected Void doInBackground(Void... params) {
			mClient.clear();
			mClient.insert(userList);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}

		@Override
		protected void onPreExecute() {
			
		}
	}
}
