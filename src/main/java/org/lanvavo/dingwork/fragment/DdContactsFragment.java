/*
 * Shows the user's workmates as a selectable list, taken either from a server request with task id
 * 38 or from a local load task started by fetchWorkmates. onCreate picks the source by comparing
 * the login time with the workmate_time saved from the last server list. A successful reply saves
 * that time, starts the save task and calls fillList; a failure or an empty reply falls back to
 * the local load. onDbListLoaded then shows the local list, ends loading or turns to the server.
 * fillList sorts the list and binds it to one WorkmateAdapter, local broadcasts delete, reload or
 * rename users, and filterUsers narrows the shown list.
 */
package org.lanvavo.dingwork.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.lanvavo.dingwork.ApiResponse;
import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.ListResponse;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.WorkmateAdapter;
import org.lanvavo.dingwork.db.ContactDao;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.listener.ContactsCallback;
import org.lanvavo.dingwork.listener.ContactsView;
import org.lanvavo.dingwork.view.RefreshLoadmoreLayout;

import xtom.frame.net.RequestTask;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;

public class DdContactsFragment extends BaseFragment  implements ContactsView {

	/**
	 * The list bound to the adapter; fillList sorts it and removes entries in place, so broadcast
	 * indexes refer to this order.
	 */
	ArrayList<SimpleUser> workmates;
	/**
	 * Copy of the server list taken before fillList reorders and trims workmates.
	 */
	ArrayList<SimpleUser> workmatesCopy ;
	ContactDao database;
	RefreshLoadmoreLayout refreshLayout;
	ProgressBar progressBar;
	private ArrayList<SimpleUser> selectedUsers;
	/**
	 * Set in onCreate and when task 38 starts; while true, a workmate-changed broadcast does not
	 * start another request.
	 */
	private boolean loading;
	private XtomListView memberListView;
	/**
	 * From the list_type argument; 3 makes fillList drop status-0 users instead of moving them to
	 * the end, and it is also passed to the adapter.
	 */
	int listType = 0;
	private boolean createTeam = false;
	private BroadcastReceiver receiver;
	private IntentFilter intentFilter;
	private LocalBroadcastManager broadcastManager;
	private ContactsCallback callback;
	private ImageButton backButton;
	/**
	 * Result of the last filterUsers call; for an empty key it is the same list object as
	 * workmates, not a copy.
	 */
	private ArrayList<SimpleUser> filteredUsers;
	private boolean filtering=false;
	/**
	 * Set before every server request so that an empty local result afterwards ends loading
	 * instead of requesting again, which would otherwise loop between the two sources.
	 */
	private boolean serverRequested = false;
	
	private EditText searchText;
	private WorkmateAdapter adapter;
	
	private void handleBroadcast(Intent intent) {
		String action = intent.getAction();
		if ("org.lanvavo.dingwork.deletecontact".equals(action)) {
			String user_id_str = intent.getStringExtra("useridstr");
			int index = intent.getIntExtra("index", -1);
			// The row is removed only if the index is in range and the user there still has the
			// broadcast id, so a stale index leaves the list alone. The adapter is then pointed
			// back at the full list, even if a filter was shown.
			if (index >= 0 && index < this.workmates.size()) {
				if (this.workmates.get(index).getId().equals(user_id_str)) {
					this.workmates.remove(index);
					
					this.adapter.setUsers(workmates);
					this.adapter.notifyDataSetChanged();
				}
			}
		} else if ("org.lanvavo.dingwork.workmate.changed".equals(action)) {
			// Skipped while loading so a reload is not started on top of one in progress.
			if (!loading) {
				requestWorkmates();
			}
		} else if ("org.lanvavo.dingwork.change.notename".equals(action)) {
			String userid_str = intent.getStringExtra("to_uid");
			String note_name = intent.getStringExtra("note_nickname");
			if ((this.workmates != null) && (this.workmates.size() > 0)) {
				// Only the first user with the id is renamed in each list; when filteredUsers is
				// the same object as workmates, the second pass finds that same user again.
				Iterator iterator = this.workmates.iterator();
				while (iterator.hasNext()) {
					SimpleUser user = (SimpleUser) iterator.next();
					if (user.getId().equals(userid_str)) {
						user.setNoteName(note_name);
						break;
					}
				}
			}
			if ((this.filteredUsers != null) && (this.filteredUsers.size() > 0)) {
				Iterator<SimpleUser> iterator1 = this.filteredUsers.iterator();
				while (iterator1.hasNext()) {
					SimpleUser user = iterator1.next();
					if (user.getId().equals(userid_str)) {
						user.setNoteName(note_name);
						break;
					}
				}
			}
			if (this.adapter != null) {
				this.adapter.notifyDataSetChanged();
			}
		}
	}
	
		
	/**
	 * Bubble sort in place by ascending pinyin, swapping only strictly greater neighbours, so
	 * users with equal pinyin keep their order. E.g. [c, a, b]: the first pass gives [a, c, b]
	 * then [a, b, c]; the second pass swaps nothing. Every pinyin must be non-null; a null list is
	 * left alone.
	 */
	private void sortUsers(List<SimpleUser> workmateList) {
		if (workmateList != null) {
			SimpleUser temp;
			int i;
			int j;
			int size = workmateList.size();
			for (i = 0; i < size - 1; i++) {
				for (j = 0; j < size - 1 - i; j++)
					if (workmateList.get(j).getPinyin()
							.compareTo(workmateList.get(j + 1).getPinyin()) > 0) {
						temp = workmateList.get(j);
						workmateList.set(j, workmateList.get(j + 1));
						workmateList.set(j + 1, temp);
					}
			}
		}
	}

	/**
	 * Static bridge to the private handleBroadcast for other classes in this package.
	 */
	static void callHandleBroadcast(DdContactsFragment fragment, Intent intent) {
		fragment.handleBroadcast(intent);
	}
	
	/**
	 * A user matches when the nickname contains the key as typed (case-sensitive) or the
	 * lowercased pinyin starts with the lowercased key. E.g. key "Zh" matches pinyin "Zhangsan"
	 * and any nickname containing "Zh". Nickname and pinyin must be non-null.
	 */
	final void filterUsers(String key)
	{
		this.filteredUsers = new ArrayList<SimpleUser>();
		this.filteredUsers.clear();
		
		// With no workmates it returns before touching the adapter or the refresh switch, leaving
		// filteredUsers empty and filtering false.
		if (this.workmates == null || this.workmates.size() == 0) {
			this.filtering = false;
			return;
		}
		
		if (TextUtils.isEmpty(key)) {
			// An empty key restores the full list and turns pull-to-refresh back on.
			this.filteredUsers = this.workmates;
			this.filtering = false;
			this.refreshLayout.setRefreshable(true);
		} else {
			for (SimpleUser user : (this.workmates)) {
				String nickName = user.getNickname();
				String pinyin = user.getPinyin().toLowerCase();
				if ((nickName.indexOf(key.toString()) != -1) ||
						(pinyin.startsWith(key.toString().toLowerCase()))) {
					filteredUsers.add(user);
				}
			}
			this.filtering = true;
			// Refresh stays disabled until the key is cleared.
			this.refreshLayout.setRefreshable(false);
		}
		if (this.adapter != null) {
			this.adapter.setUsers(this.filteredUsers);
			this.adapter.notifyDataSetChanged();
		}
	}
	
	private void fetchWorkmates() {
		new DdContactsLoadWorkmatesTask(this).execute();
	}
	
	private void saveWorkmates() {
		new DdContactsSaveWorkmatesTask(this).execute();
	}
	
	
	/**
	 * Created with the field and attached to the search box in setListener.
	 */
	private TextWatcher textWatcher = new DdContactsSearchWatcher(this);
	
	final void onDbListLoaded() {
		// An empty local list falls back to a server request unless one was already made.
		if (this.workmates != null && this.workmates.size() != 0) {
			log("getDBList_done  --");

			this.loading = false;

			this.fillList();
		} else if (this.serverRequested) {
			this.loading = false;
			this.refreshLayout.setVisibility(View.VISIBLE);
			this.progressBar.setVisibility(View.GONE);
			this.refreshLayout.refreshSuccess();
		} else
			this.requestWorkmates();
	}
		
	private void fillList() {
		log("filllist  --");
			// The progress bar is hidden and the list layout shown before any sorting.
			this.refreshLayout.setVisibility(View.VISIBLE);
			this.progressBar.setVisibility(View.GONE);		
			this.refreshLayout.refreshSuccess();

		// Users with status 0 are dropped in list type 3, otherwise moved behind the sorted rest
		if(this.listType == 3)
		{
			ArrayList<Integer> indexes = new ArrayList<Integer>();
			
			if (this.workmates != null && this.workmates.size() > 0) {
				int size = this.workmates.size();
				for (int i = 0; i < size; i++) {
					SimpleUser workmate = this.workmates.get(i);
					if (workmate.getStatus() == 0) {
						// Inserting each index at the front keeps them in descending order, so one
						// removal never shifts a later one. E.g. status 0 at positions 1 and 4
						// gives [4, 1]: removing 4 then 1 removes the right two users.
						indexes.add(0, i);
						
					}
				}
				if (indexes.size() > 0)
				{
					for (int index : indexes) {
						// index is an int, so this is remove(int) by position, not remove(Object).
						this.workmates.remove(index);
					}
					
				}
			}
			this.sortUsers(this.workmates);
		}
		else
		{
			ArrayList<SimpleUser> outWorkmates=new ArrayList<SimpleUser>();
			ArrayList<Integer> indexes = new ArrayList<Integer>();
			
			if (this.workmates != null && this.workmates.size() > 0) {
				int size = this.workmates.size();
				for (int i = 0; i < size; i++) {
					SimpleUser workmate = this.workmates.get(i);
					if (workmate.getStatus() == 0) {
						// Descending order again; the removed users are kept in outWorkmates in
						// their original relative order.
						indexes.add(0, i);
						
						outWorkmates.add(workmate);
					}
				}
				if (indexes.size() > 0)
				{
					for (int index : indexes) {
						this.workmates.remove(index);
					}
					
				}
			}
			this.sortUsers(this.workmates);
			if (outWorkmates.size() > 0) {
				// Status-0 users go after the sorted list, unsorted among themselves.
				this.workmates.addAll(outWorkmates);
			}
		}
		
		// The adapter is created on the first fill only; later fills just hand it the current
		// list, so selectedUsers, createTeam and the user id are fixed at that point.
		if (this.adapter == null) {
			this.adapter = new WorkmateAdapter(this.getActivity(),
					this.workmates, this.memberListView, this.listType);
			this.adapter.setSelectedUsers(this.selectedUsers);
			this.adapter.setCreateTeam(this.createTeam);
			this.adapter.setMyId(this.getUser().getId());
			// Row selection changes come back through onSelectChanged and go on to the host
			// activity.
			this.adapter.setListener(this);
			
			this.memberListView.setAdapter(this.adapter);
		} else {
			this.adapter.setUsers(this.workmates);
			this.adapter.notifyDataSetChanged();
		}
	}
		
	@Override
	protected void onRequestFailed(int failedType, int taskId) {
		super.onRequestFailed(failedType, taskId);
		switch (taskId) {
		// A failed request for the workmate list falls back to the local load.
		case 38:
			fetchWorkmates();
			break;
	
		default:
			break;
		}

	}

	@Override
	protected void onTaskFinish(RequestTask task) {
		switch (task.getId()) {
		case 38:
			
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onTaskStart(RequestTask task) {
		switch (task.getId()) {
		case 38:
			// Cleared again once a list has been shown or loading has ended.
			this.loading = true;
			break;

		default:
			break;
		}
	}
	

	@Override
	protected void findView() {
		memberListView = ((XtomListView) this.rootView.findViewById(R.id.teammember_listview));
		progressBar = ((ProgressBar) this.rootView.findViewById(R.id.teammember_progress));
		this.searchText = (EditText)this.rootView.findViewById(R.id.exittxt);//搜索条
		
		refreshLayout = (RefreshLoadmoreLayout) this.rootView.findViewById(R.id.refreshLoadmoreLayout);
		this.backButton = ((ImageButton) this.rootView.findViewById(R.id.button_title_left));
		
	}
	
	@Override
	protected void setListener() {
		if (this.getArguments() != null) {
			// Without arguments listType stays 0 and createTeam false.
			this.listType = this.getArguments().getInt("list_type", 0);
			this.createTeam = this.getArguments().getBoolean("creat_team", false);
		}
		this.backButton.setOnClickListener(new DdContactsBackClickListener(this));

		
		this.searchText.addTextChangedListener(this.textWatcher);
		
		// Load-more is turned off on both the list and the refresh layout.
		this.memberListView.init();
		this.memberListView.setLoadmoreable(false);
		this.refreshLayout.setOnStartListener(new DdContactsRefreshListener(this));
		this.refreshLayout.setLoadmoreable(false);
	}

	/**
	 * Sends the user's token to the workmate endpoint as task 38, handled by the task-38 cases in
	 * the callbacks of this class.
	 */
	public void requestWorkmates() {
		String url = buildUrl("system_service.php?action=get_workmate_data");
		HashMap parameters = new HashMap();
		parameters.put("token", this.getUser().getToken());
		RequestTask task = new DdContactsWorkmateRequestTask(this, 38, url, parameters);
		this.serverRequested = true;
		this.executeRequest(task);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement ContactsCallback, or this cast throws
		// ClassCastException.
		this.callback = (ContactsCallback) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_ddcontact);
		super.onCreate(savedInstanceState);
		 
		// The receiver is registered for three actions here and unregistered in onDestroy.
		this.intentFilter = new IntentFilter(
				"org.lanvavo.dingwork.deletecontact");
		this.intentFilter.addAction("org.lanvavo.dingwork.workmate.changed");
		this.intentFilter.addAction("org.lanvavo.dingwork.change.notename");
		this.receiver = new DdContactsBroadcastReceiver(this);
		this.broadcastManager = LocalBroadcastManager.getInstance(this.context);
		this.broadcastManager.registerReceiver(this.receiver,
				this.intentFilter);
		loading = true;
		database = ContactDao.getInstance(context);
		
		int last_gettime = PreferenceUtil.getInt(context,"workmate_time");
		
		int new_login_gettime_n = 0;
		
		try {
			// A login time that is not a number leaves 0, which sends the flow to the server
			// request below.
			new_login_gettime_n = Integer.parseInt(this.getUser().getLoginTime());
		} catch (NumberFormatException e) {
		}
		
		boolean onSaveInstanceState = false;
		if (savedInstanceState != null)
		{
			onSaveInstanceState =   savedInstanceState.getBoolean("onSaveInstanceState", false);
		}
		log("onSaveInstanceState =" + onSaveInstanceState);
		// After a saved state the list is loaded locally instead of requested.
		if(!onSaveInstanceState)
		{
			// The server list is requested when no cached list matches the current login
			if (new_login_gettime_n != 0 && new_login_gettime_n < last_gettime) {
				fetchWorkmates();
			} else if (new_login_gettime_n == 0 || last_gettime == 0
					|| new_login_gettime_n > last_gettime) {
				log("new_login_gettime_n =" + new_login_gettime_n + ", last_gettime="
						+ last_gettime);
				requestWorkmates();
			} else {
				// Reached when both times are non-zero and equal. E.g. login 1400 with saved 1400
				// loads locally; login 1500 with saved 1400 requests from the server.
				fetchWorkmates();
			}
		}
		else
		{
			fetchWorkmates();
		}
	}
	
	
	@Override
	public void onDestroy() {
		if (this.receiver != null) {
			this.broadcastManager.unregisterReceiver(this.receiver);
		}
		super.onDestroy();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onServerSuccess(RequestTask task, ApiResponse apiResponse) {
		switch (task.getId()) {
		case 38:
			ListResponse listResponse = (ListResponse) apiResponse;
			// The server reply replaces workmates entirely.
			this.workmates = listResponse.getList();
			
			if (this.workmates == null || this.workmates.size() == 0) {
				// An empty reply falls back to the local list; serverRequested is already set, so
				// an empty local list then ends loading instead of asking again.
				this.fetchWorkmates();
			} else {
				try {
					// The reply time becomes workmate_time, which the next onCreate compares with
					// the login time; an unparseable time keeps the old value.
					int last_gettime = Integer.parseInt(listResponse
							.getTime());
					PreferenceUtil.saveInt(
							this.context,
							"workmate_time",
							last_gettime);
				} catch (NumberFormatException e) {
				}
				this.loading = false;
				this.workmatesCopy = new ArrayList<SimpleUser>();
				this.workmatesCopy.addAll(this.workmates);
				
				
				// The save task is started before fillList reorders and trims the same list.
				this.saveWorkmates();
				this.fillList();
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onServerFailed(RequestTask task, ApiResponse apiResponse) {
		switch (task.getId()) {
		case 38:
			// Shows the server's message, then falls back to the local load.
			ToastUtil.showToast(context, apiResponse.getMessage());
			this.fetchWorkmates();
			break;

		default:
			break;
		}
	}

	/**
	 * Reaches the adapter only if called before the first fillList, since the adapter takes the
	 * selection once, when it is created.
	 */
	public void setSelectedUsers(ArrayList<SimpleUser> user) {
		this.selectedUsers = user;
	}

	@Override
	public void onSelectChanged(boolean select, int index) {
		this.callback.onSelectChanged(select, index);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Read back in onCreate so a recreated fragment loads locally.
		outState.putBoolean("onSaveInstanceState", true);
		log("onSaveInstanceState ");
		super.onSaveInstanceState(outState);
	}

}
