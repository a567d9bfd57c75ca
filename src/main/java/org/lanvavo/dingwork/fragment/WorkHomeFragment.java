/*
 * Shows one user's works as a paged list and keeps it current with local broadcasts and with
 * results from screens it opens. onCreate reads the user id and follow mode from the arguments,
 * starts a "refresh" load and, outside follow mode, registers a receiver for new-work broadcasts.
 * Each load sends the token, uid and page to one of two service actions. The callbacks for task
 * ids 118 and 155 then replace or extend workList, pass it to the adapter, and switch the progress
 * bar, load-more state and empty view.
 */
package org.lanvavo.dingwork.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.lanvavo.dingwork.ApiResponse;
import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.ListResponse;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.WorkAdapter;
import org.lanvavo.dingwork.entity.WorkDo;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.util.DateUtils;
import org.lanvavo.dingwork.view.RefreshLoadmoreLayout;

import xtom.frame.net.RequestTask;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;

public class WorkHomeFragment extends BaseFragment {
	/**
	 * Sent as the "page" parameter on every load; handleBroadcast sets it back to 0 before a
	 * refresh.
	 */
	int page = 0;

	private Activity activity;
	private WorkAdapter adapter;
	private XtomListView listView;
	private String userId;
	private boolean isFollowMode;
	private ProgressBar progressBar;
	private RefreshLoadmoreLayout refreshLayout;
	private TextView emptyView;
	private String today;
	private LocalBroadcastManager broadcastManager;
	private IntentFilter filter;
	private BroadcastReceiver receiver;
	/**
	 * The one list instance the adapter shows; a refresh clears and refills it, and a load-more
	 * appends to it.
	 */
	private ArrayList<WorkDo> workList = new ArrayList<WorkDo>();
	final int pageSize = 3;
	
	private View.OnClickListener itemClickListener = new WorkItemClickListener(this);

	// Reloads the list when a newly sent work belongs to the shown user
	private void handleBroadcast(Intent intent) {
		String action = intent.getAction();
		if ("org.lanvavo.dingwork.newworksend".equals(action)) {
			ArrayList<WorkList> works = intent
					.getParcelableArrayListExtra("sendwork");
			// Only the first entry is checked; a null or empty extra is ignored.
			if (works != null && works.size() > 0) {
				WorkList work = works.get(0);
				if (work.userId.equals(userId)) {
					page = 0;
					loadWorkList("refresh");
				}
			}
		}
	}

	/**
	 * The tag is carried on the task, and the callbacks use it to decide the outcome: "refresh"
	 * replaces the list, and any other value appends to it.
	 */
	final void loadWorkList(String tag) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("token", getToken());
		param.put("uid", userId);
		param.put("page", String.valueOf(page));
		RequestTask task = null;

		// Follow mode uses the follow-list action under id 155, and otherwise the task list under
		// id 118; the callbacks handle both ids the same way.
		if (isFollowMode) {
			String url = getServiceUrl("system_service.php?action=get_user_task_follow_list");
			task = new FollowTaskListRequest(this, 155, url, param, tag);
		} else {
			String url = getServiceUrl("system_service.php?action=get_user_task_list");
			task = new TaskListRequest(this, 118, url, param, tag);
		}
		executeRequest(task);
	}

	@Override
	public void onRequestSuccess(RequestTask task, ApiResponse response) {
		switch (task.getId()) {
		case 118:
		case 155:
			ArrayList<WorkDo> works = ((ListResponse<WorkDo>) response).getList();
			if ("refresh".equals(task.getTag())) {
				refreshLayout.stopRefresh();
				workList.clear();
				workList.addAll(works);
				// The adapter is created on the first successful refresh; later refreshes reuse it
				// and only swap in the list and the date.
				if (adapter == null) {
					adapter = new WorkAdapter(activity, workList);
					adapter.setOnItemClickListener(itemClickListener);
					adapter.setToday(today);
					listView.setAdapter(adapter);
				} else {
					adapter.setToday(today);
					adapter.setWorks(workList);
					adapter.notifyDataSetChanged();
				}
			} else {
				refreshLayout.stopLoadmore();
				listView.stopLoadmore();
				if (works.size() > 0) {
					workList.addAll(works);
				}
				if (adapter == null) {
					adapter = new WorkAdapter(activity, workList);
					adapter.setToday(today);
					listView.setAdapter(adapter);
				} else {
					adapter.setToday(today);
					adapter.setWorks(workList);
					adapter.notifyDataSetChanged();
				}
			}
			// "More" is judged from this response alone: with a page size of 10, a reply of 10
			// items enables load-more, while 7 shows "no more" and disables it.
			if (works.size() >= getAppSettings().getPageSize()) {
				listView.showHasMore();
				listView.setLoadmoreable(true);
			} else {
				listView.showNoMore();
				listView.setLoadmoreable(false);
			}
			// This checks the combined list, so a load-more that returns 0 items after a non-empty
			// refresh keeps the list visible.
			if (workList == null || workList.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
		
	}

	@Override
	protected void onRequestStart(RequestTask task) {
		switch (task.getId()) {
		case 118:
		case 155:
			progressBar.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	@Override
	public void onRequestFailed(RequestTask task, ApiResponse response) {
		switch (task.getId()) {
		case 118:
		case 155:
			// The server message is shown and only the matching indicator is stopped; workList
			// stays as it was.
			ToastUtil.show(context, response.getMessage());
			if ("refresh".equals(task.getTag())) {
				refreshLayout.stopRefresh();
			} else {
				refreshLayout.stopLoadmore();
				listView.stopLoadmore();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onRequestEnd(RequestTask task) {
		switch (task.getId()) {
		case 118:
		case 155:
			// Reveals the refresh layout and hides the progress bar that onRequestStart made
			// visible.
			refreshLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		
	}

	@Override
	protected void findViews() {
		this.listView = (XtomListView) rootView.findViewById(R.id.listview);
		this.emptyView = (TextView) rootView.findViewById(R.id.emptyview);
		this.refreshLayout = (RefreshLoadmoreLayout) rootView
				.findViewById(R.id.refreshLoadmoreLayout);
		this.progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);

	}

	@Override
	protected void initListeners() {
		this.refreshLayout.setOnStartListener(new RefreshStartListener(this));
		// Pull-to-refresh belongs to the layout, while loading more is driven by the list view's
		// own listener.
		this.refreshLayout.setLoadmoreable(false);
		this.listView.setOnStartLoadListener(new LoadmoreStartListener(this));
		this.refreshLayout.setRefreshable(true);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// For request code 3 with "delete" set, a linear search finds the first work whose id
			// matches "workid" and removes it; if nothing matches, the list is left unchanged.
			case 3:
				String workno = data.getStringExtra("workid");
				boolean delete = data.getBooleanExtra("delete", false);
				if (delete) {
					int index = 0;
					boolean find = false;
					for (WorkDo work : workList) {
						if (work.getId().equals(workno)) {
							find = true;
							break;
						}
						index++;
					}
					if (find) {
						workList.remove(index);
						adapter.setWorks(workList);
						adapter.notifyDataSetChanged();
					}
				}
				break;

			default:
				break;
			}
			// The superclass only sees results that came back with RESULT_OK.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = getActivity();
		setContentView(R.layout.work_home_fragment);
		super.onCreate(savedInstanceState);

		userId = getArguments().getString("useridstr");
		isFollowMode = getArguments().getBoolean("guantype", false);
		Calendar cal = Calendar.getInstance();
		// The date string is worked out once, at creation, and handed to the adapter on every
		// update.
		today = DateUtils.getDateString(cal);

		loadWorkList("refresh");

		// Only the user's own list, not follow mode, listens for newly sent works.
		if (!isFollowMode) {
			filter = new IntentFilter("org.lanvavo.dingwork.newworksend");
			receiver = new NewWorkReceiver(this);
			broadcastManager = LocalBroadcastManager.getInstance(getActivity());
			broadcastManager.registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		// broadcastManager is set only when the receiver was registered, so this check pairs the
		// unregister with that registration.
		if (broadcastManager != null) {
			broadcastManager.unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
