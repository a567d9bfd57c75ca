/*
 * Shows the news list of one task and feeds the hosting activity the newest entry. onCreate reads
 * the task arguments and asks for the first page tagged "refresh". When request 57 succeeds, the
 * reply either replaces or extends the shared items list. The adapter is built once over that list
 * and refreshed on later changes, and load-more stays on only after a full page. The first item
 * then goes to the activity, which must implement WorkDetailListener. Request 137 fetches warnings
 * behind a progress dialog, and onAddWorkNews puts locally added news at the top.
 */
package org.lanvavo.dingwork.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.lanvavo.dingwork.ApiResponse;
import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.ListResponse;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.OnWorkNewsAddListener;
import org.lanvavo.dingwork.adapter.WorkReplyAdapter;
import org.lanvavo.dingwork.entity.WorkNews;
import org.lanvavo.dingwork.entity.ZjItem;

import xtom.frame.net.RequestTask;
import xtom.frame.task.RequestHandle;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.OnOvalstollListener;
import xtom.frame.view.XtomListView;

public class WorkReplyFragment extends BaseFragment implements
		OnOvalstollListener, OnWorkNewsAddListener {
	private WorkDetailListener detailListener;
	private Activity activity;

	private XtomListView listView;
	private TextView emptyView;
	WorkReplyAdapter adapter;

	private String workId, doNickname, multiId, workContent;
	int page = 0;
	boolean requesting;

	RequestHandle requestHandle;
	private Handler handler;
	/**
	 * One list backs every load and local insert; the adapter is created over it and given it
	 * again before each redraw.
	 */
	private ArrayList<WorkNews> items = new ArrayList<WorkNews>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.activity = getActivity();
		setContentView(R.layout.work_reply_fragment);

		super.onCreate(savedInstanceState);

		workId = getArguments().getString("work_id");
		doNickname = getArguments().getString("do_nickname");
		multiId = getArguments().getString("multi_id");
		workContent = getArguments().getString("workcontent");

		// The "refresh" tag makes the success handler clear the list instead of appending to it.
		loadNews("refresh");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void findViews() {
		listView = (XtomListView) rootView
				.findViewById(R.id.listview);
		// 如果没有讨论则显示标题为什么没讨论的
		emptyView = (TextView) rootView
				.findViewById(R.id.emptyview);
	}

	@Override
	protected void setListeners() {
		listView.setOnStartLoadListener(new NewsStartLoadListener(this));
		listView.setOnOvalstollListener(this);

		emptyView
				.setText(R.string.nowork_dymatic);
	}

	/**
	 * messageId travels as the task extra: "refresh" replaces the items, and any other value
	 * appends the returned page.
	 */
	final void loadNews(String messageId) {
		HashMap<String, String> nameValuePairs = new HashMap<String, String>();
		nameValuePairs.put("token", getToken());
		nameValuePairs.put("task_id", workId);
		nameValuePairs.put("page", String.valueOf(page));

		requestData(new NewsListTask(this,
				57, getServiceUrl("system_service.php?action=get_task_news_list"),
				nameValuePairs,messageId));
	}

	public void loadWarnings() {
		HashMap<String, String> nameValuePairs = new HashMap<String, String>();
		nameValuePairs.put("token", getToken());
		nameValuePairs.put("task_id", workId);

		// 137 is the id the start, finish, success and failure callbacks switch on to tell this
		// request from the news list.
		requestData(new WarningListTask(this,
				137, getServiceUrl("system_service.php?action=get_task_warning_list"),
				nameValuePairs));
	}

	/**
	 * 把新的动态插到列表最前面
	 */
	@Override
	public void onAddWorkNews(WorkNews workDetailItem) {
		// Index 0 puts the new entry above all loaded news.
		items.add(0, workDetailItem);
		// Until a first load or insert there is no adapter, so it is built here with the members
		// list, multi id, content and nickname.
		if (adapter == null) {
			adapter = new WorkReplyAdapter(
					WorkReplyFragment.this, items);
			ArrayList<ZjItem> members = getApp()
					.getMembers();
			adapter.setMembers(members);
			adapter.setMultiId(multiId);
			adapter.setWorkContent(workContent);
			adapter.setDoNickname(doNickname);
			listView.setAdapter(adapter);
		}
		else {
			adapter.setList(items);
			adapter.notifyDataSetChanged();
		}
		if (items.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRequestSuccess(RequestTask task,
			ApiResponse response) {
		switch (task.getId()) {
		case 137:
			ArrayList warnlist = ((ListResponse) response)
					.getObjects();
			// Warnings that arrive before any news has been shown have no adapter to go to and are
			// not kept.
			if (adapter != null) {
				adapter.setWarnings(warnlist);
			}
			break;
		case 57:
			ArrayList<WorkNews> obs = (ArrayList<WorkNews>) ((ListResponse) response)
					.getObjects();
			if ("refresh".equals(task.getExtra())) {
				items.clear();
				items.addAll(obs);
			} else {
				// An empty page on a non-refresh load leaves the current items unchanged.
				if (obs.size() > 0) {
					items.addAll(obs);
				}
			}
			// The pull indicator is stopped on success as well as on failure, so it never stays
			// spinning.
			listView.stopRefresh();
			if (adapter == null) {
				adapter = new WorkReplyAdapter(
						WorkReplyFragment.this, items);
				ArrayList<ZjItem> members = getApp()
						.getMembers();
				adapter.setMembers(members);
				adapter.setMultiId(multiId);
				adapter.setWorkContent(workContent);
				adapter.setDoNickname(doNickname);
				listView.setAdapter(adapter);
			}
			else {
				adapter.setList(items);
				adapter.notifyDataSetChanged();
			}

			// 满一页才允许继续加载
			if (obs.size() >= getSysInfo()
					.getPageSize()) {
				// With a page size of 10, a reply of 10 items keeps load-more on, while 7 items
				// turn it off.
				listView.showLoadmore();
				listView.setLoadmoreable(true);
			} else {
				listView.hideLoadmore();
				listView.setLoadmoreable(false);
			}

			try {
				WorkNews work = null;
				// On an empty list the activity is handed null.
				if (items != null && items.size() > 0) {
					work = items.get(0);
				}
				detailListener = (WorkDetailListener) activity;
				detailListener.onGetWorkDetail(work);
			} catch (ClassCastException e) {
				// A host that does not implement WorkDetailListener fails here, and the message
				// names the activity.
				throw new ClassCastException(activity.toString()
						+ " must implement OnGetWorkDetail");
			}
			break;
		}
	}

	public void loadDetail(WorkNews work) {
		// The handler is created on first use and reused for later detail requests.
		if (handler == null) {
			handler = new WorkDetailHandler(this);
		}

		requestHandle = getWorkDetail(work.getId(),
				handler);
		// The requesting flag is set only when a request handle comes back.
		if (requestHandle != null)
			requesting = true;
	}

	@Override
	protected void onRequestStart(RequestTask task) {
		switch (task.getId()) {
		case 137:
			// Only the warnings request blocks with a dialog, and onRequestFinish closes it for
			// the same id.
			showProgressDialog("请稍后");
			break;
		}
	}

	@Override
	protected void onRequestFinish(RequestTask task) {
		switch (task.getId()) {
		case 137:
			cancelProgressDialog();
			break;
		}
	}

	@Override
	public void onRequestFailed(RequestTask task,
			ApiResponse response) {
		switch (task.getId()) {
		case 57:
			listView.stopRefresh();
			ToastUtil.showToast(context,response.getMsg());
			break;
		case 137:
			ToastUtil.showToast(context,response.getMsg());
			break;
		case 40:
			ToastUtil.showToast(context,response.getMsg());
			break;
		}
	}

	@Override
	public void onScrollStop() {
		// detailListener is only assigned when a news list arrives; a scroll before that tells no one.
		if (detailListener != null) {
			detailListener.onReplyListScrollStop();
		}
	}

	@Override
	public void onScrollStateChanged(boolean isMove) {
		if (adapter != null) {
			// The moving flag goes to the adapter before the redraw, so rows are redrawn with the
			// current scroll state.
			adapter.setMoving(isMove);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (adapter != null) {
			// The adapter is paused together with the fragment.
			adapter.pause();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

}
