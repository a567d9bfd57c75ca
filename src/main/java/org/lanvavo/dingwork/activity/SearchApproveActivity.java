/*
 * Searches approvals either through the server, when a tid extra is given, or by filtering a local
 * list on title and approval number. The local list is the one TempDataUtil holds, which getExras
 * takes and clears; if there is none, each search reads it from ApproveDBClient. Server results
 * arrive in pages and drive pull-to-refresh and load-more. Local matches are built into searched
 * and then copied into approvelist by searchpersion_done, and both paths show that same list
 * through one ApprovejlAdapter.
 */
package org.lanvavo.dingwork.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.ApprovejlAdapter;
import org.lanvavo.dingwork.db.ApproveDBClient;
import org.lanvavo.dingwork.entity.Approve;
import org.lanvavo.dingwork.util.TempDataUtil;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class SearchApproveActivity extends SearchContentActivity {
	private List<Approve> allcontentlist;
	private ArrayList<Approve> approvelist = new ArrayList<Approve>();
	private ArrayList<Approve> searched = new ArrayList<Approve>();
	private ApprovejlAdapter mAdapter;
	/**
	 * Set once the list has to be read from the database; from then on the list is dropped after
	 * every filter, so each search reads it again.
	 */
	private boolean needRestAlllist = false;

	String tid, did, cid, type, state, startime, endtime, metype, userid, keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findView() {
		super.findView();
		needTextWatch = true;
	}

	@Override
	protected void setListener() {
		super.setListener();
		// Paging is enabled only for server search; local search filters a list already in memory.
		if (!TextUtils.isEmpty(tid)) {
			layout.setRefreshable(true);
			layout.setLoadmoreable(false);
			layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

				@Override
				public void onStartRefresh(XtomRefreshLoadmoreLayout xtomrs) {
					page = 0;
					getApproveList("刷新", keyword);
				}

				@Override
				public void onStartLoadmore(XtomRefreshLoadmoreLayout xtomrs) {
					page++;
					getApproveList("加载更多", keyword);
				}
			});
		} else {
			layout.setRefreshable(false);
			layout.setLoadmoreable(false);
		}
		exittxt.setHint(String.format(
				getResources().getString(R.string.hint_search_content),
				"审批编号"));
	}

	@Override
	protected void getExras() {
		userid = mIntent.getStringExtra("userid");
		tid = mIntent.getStringExtra("tid");
		did = mIntent.getStringExtra("did");
		cid = mIntent.getStringExtra("cid");
		type = mIntent.getStringExtra("type");
		state = mIntent.getStringExtra("state");
		startime = mIntent.getStringExtra("startime");
		endtime = mIntent.getStringExtra("endtime");
		metype = mIntent.getStringExtra("metype");
		allcontentlist = TempDataUtil.getInstance().getApproveArrayList();
		// Clearing the shared holder keeps the handed-over list for this screen only.
		TempDataUtil.getInstance().setApproveArrayList(null);
	}

	@Override
	protected boolean isDo(String key) {
		keyword = key;
		// With a tid, each keyword goes to the server from page 0 and true is returned; without
		// one, false is returned and nothing is requested here.
		if (!TextUtils.isEmpty(tid)) {
			emptyLayoutView.setVisibility(View.INVISIBLE);
			page = 0;
			getApproveList("刷新", key);
			return true;
		}
		return false;
	}

	@Override
	protected void searchContent(String keyword, String userid) {
		if (this.allcontentlist == null) {
			allcontentlist = ApproveDBClient.get(mappContext, userid)
					.select_search(userid, keyword, 2);
			needRestAlllist = true;
		}
		// The matches are collected into a new list that searchpersion_done copies into
		// approvelist on the main thread, so the adapter's list is not changed here.
		ArrayList<Approve> results = new ArrayList<Approve>();
		if (allcontentlist != null) {
			for (Approve charlog : allcontentlist) {
				// Matching is a case-sensitive substring test, so keyword "12" matches approval
				// number "A1203".
				if (charlog.gettitle().contains(keyword)
						|| charlog.getApprove_number().contains(keyword))
					results.add(charlog);
			}
			if (needRestAlllist)
				allcontentlist = null;
		}
		searched = results;
	}

	/**
	 * Zero-based page index sent to the server; load-more increments it, and a failed load-more
	 * steps it back so a retry asks for the same page.
	 */
	int page = 0;

	private void getApproveList(final String des, String keyword) {
		HashMap<String, String> mapParams = new HashMap<>();
		mapParams.put("user_id", getCurrentUser().getId());
		mapParams.put("tid", tid);
		mapParams.put("did", did);
		mapParams.put("cid", cid);
		mapParams.put("type", type);
		mapParams.put("status", state);
		mapParams.put("startime", startime);
		mapParams.put("endtime", endtime);
		mapParams.put("metype", metype);
		mapParams.put("keyword", keyword);
		mapParams.put("page", String.valueOf(page));
		String url = "https://approval.app.example/new/Approval/departmentData";
		// The description string tags the request, and onSuccess and endFailedRequest compare it
		// to tell a refresh from a load-more.
		getDataFromServer(url, mapParams, des, new HttpCallback() {
			@Override
			public Object parse(JSONObject response) throws DataParseException {
				return new NewResult<Approve>(response, Approve.class);
			}

			@Override
			public void onFailure(HttpRequest request,
					NetResponse response) {
				ToastUtil.showToast(mContext, response.getMsg());
				endFailedRequest(request);
			}

			@Override
			public void onNetFailure(HttpRequest request) {
				super.onNetFailure(request);
				endFailedRequest(request);
			}

			@Override
			public void onSuccess(HttpRequest request,
					NetResponse response) {
				List<Approve> temp = ((NewResult<Approve>) response).getDatas();
				if ("刷新".equals(request.getDescription())) {
					layout.refreshSuccess();
					approvelist.clear();
					approvelist.addAll(temp);
					// A full page of 20 means more may follow: 20 rows enable load-more, while 7
					// rows disable it.
					layout.setLoadmoreable(temp.size() >= 20);
				}
				if ("加载更多".equals(request.getDescription())) {
					layout.loadmoreSuccess();
					if (temp.size() > 0) {
						approvelist.addAll(temp);
						if (temp.size() >= 20) {
							layout.setLoadmoreable(true);
						} else {
							layout.setLoadmoreable(false);
						}
					} else {
						layout.setLoadmoreable(false);
					}
				}
				// The adapter wraps approvelist itself, so refilling that list and notifying the
				// adapter updates the view.
				if (mAdapter == null) {
					mAdapter = new ApprovejlAdapter(mContext, approvelist, tid);
					mAdapter.setnotshowread(true);
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
				// On an empty result, the empty layout that isDo hid before the request becomes
				// the list's empty view.
				if (approvelist == null || approvelist.size() == 0) {
					emptyview.setText(R.string.nosearch_content);
					mListView.setEmptyView(emptyLayoutView);
				}
			}

			@Override
			public void onBefore() {
			}

			@Override
			public void onAfter() {
			}
		});
	}

	private void endFailedRequest(HttpRequest request) {
		if ("刷新".equals(request.getDescription())) {
			layout.refreshFailed();
		} else if ("加载更多".equals(request.getDescription())) {
			page--;
			layout.loadmoreSuccess();
		}
	}

	@Override
	protected void searchpersion_done() {
		// Copying into the existing list rather than replacing it keeps the adapter pointing at
		// the list it displays.
		approvelist.clear();
		approvelist.addAll(searched);
		if (mAdapter == null) {
			mAdapter = new ApprovejlAdapter(mContext, approvelist, tid);
			mAdapter.setnotshowread(true);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void clearSearchContent() {
		// Without an adapter nothing has been shown yet, so there is nothing to clear.
		if (mAdapter != null) {
			if (approvelist != null) {
				approvelist.clear();
			}
			mAdapter.notifyDataSetChanged();
		}
	}
}
