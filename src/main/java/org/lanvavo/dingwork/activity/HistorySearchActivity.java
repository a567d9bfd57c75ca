/*
 * Searches the current user's locally stored work items as the user types, and shows up to three
 * matches per category along with each category's total count. Each edit stores the keyword and
 * starts SearchWorkListTask. That task queries WorkDBClient on a background thread, sorts the rows
 * by category string and rebuilds showed_works; its onPostExecute then calls filllistdate, which
 * creates or refreshes the HistoryAdapter and switches between the list and the empty layout.
 * onCreate takes a works map and an approval-message array out of TempDataUtil, and the "more"
 * click puts them back before opening HistoryMoreActivity. A local broadcast receiver either drops
 * a read approval's entry or reruns the search.
 */
package org.lanvavo.dingwork.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.HistoryAdapter;
import org.lanvavo.dingwork.db.WorkDBClient;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.util.TempDataUtil;
import org.lanvavo.dingwork.view.WrapContentLinearLayoutManager;

import xtom.frame.http.HttpRequest;

/***
 * 历史查询
 */

public class HistorySearchActivity extends BaseCompatActivity implements
		TextWatcher, TextView.OnEditorActionListener {
	private RecyclerView mRecyclerView;// 历史消息列表
	private TextView cancel;
	private String keyword;
	/**
	 * Raw rows from the most recent search_all call, reassigned on the background thread each time
	 * a search runs.
	 */
	private ArrayList<WorkList> loaded_works = null;
	/**
	 * Rows handed to the adapter: at most three per category, cleared and refilled in place by
	 * each search rather than replaced.
	 */
	private ArrayList<WorkList> showed_works = null;
	private HistoryAdapter historyAdapter;
	protected EditText exittxt;
	/**
	 * These seven counters hold full per-category totals, not capped at three, and are reset only
	 * when a search returns rows; with no rows the empty layout is shown and they are not read.
	 */
	private int task_num = 0;// 搜索到任务个数
	private int report_num = 0;// 搜索到日志个数
	private int approve_num = 0;// 搜索到审批一类的个数
	private int gg_num = 0;// 搜索到公告一类的个数
	private int vote_num = 0;// 搜索到投票个数
	private int note_num = 0;// 搜索到备忘个数
	private int okr_num = 0;// 搜索到OKR个数
	private ArrayList<NoteName> note_names;
	private View emptyLayoutView;

	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private LocalBroadcastManager broadcastManager;

	/**
	 * Taken from TempDataUtil in onCreate, given to the adapter, and handed back to TempDataUtil
	 * when the "more" screen is opened.
	 */
	private SparseArray<ArrayList<WorkList>> multi_works_map;
	/**
	 * Keyed by approval id; an entry is removed when a matching read broadcast arrives.
	 */
	private LongSparseArray<Integer> approveMsgArray;

	@Override
	protected void onDestroy() {
		// Both null checks cover a destroy that happens before onCreate reached registration.
		if (null != broadcastManager && null != mReceiver) {
			broadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void findView() {
		cancel = (TextView) findViewById(R.id.cancel);
		exittxt = (EditText) findViewById(R.id.exittxt);
		emptyLayoutView = findViewById(R.id.empty_layout);
		mRecyclerView = (RecyclerView) findViewById(R.id.recy);
	}

	@Override
	protected void setListener() {
		exittxt.addTextChangedListener(this);
		exittxt.setOnEditorActionListener(this);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void getExras() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_search);
		WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(
				HistorySearchActivity.this);
		layoutManager.setOrientation(WrapContentLinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);
		note_names = getApplicationContext().getnote_names();

		// Each handoff value is read and then cleared in TempDataUtil, so a later reader does not
		// pick up the same stale objects.
		multi_works_map = TempDataUtil.getInstance()
				.getHistory_multi_works_map();
		TempDataUtil.getInstance().setHistory_multi_works_map(null);

		approveMsgArray = TempDataUtil.getInstance().getApproveMsgArray();
		TempDataUtil.getInstance().setApproveMsgArray(null);

		// Any of these actions triggers handleEvent; only the message-read action is handled
		// separately, and every other action reruns the search.
		mFilter = new IntentFilter("org.lanvavo.dingwork.newworksend");
		mFilter.addAction("org.lanvavo.dingwork.work.change");
		mFilter.addAction("org.lanvavo.dingwork.changedapproves");
		mFilter.addAction("org.lanvavo.dingwork.changedreports");
		mFilter.addAction("org.lanvavo.dingwork.okr.deal");
		mFilter.addAction("org.lanvavo.dingwork.gg.read");
		mFilter.addAction("org.lanvavo.dingwork.changedggs");
		mFilter.addAction("org.lanvavo.dingwork.gonggao.delete");
		mFilter.addAction("org.lanvavo.dingwork.vote.deal");
		mFilter.addAction("org.lanvavo.dingwork.vote.delete");
		mFilter.addAction("org.lanvavo.dingwork.changednote");
		mFilter.addAction("org.lanvavo.dingwork.delete_note");
		mFilter.addAction("org.lanvavo.dingwork.work.msg.read");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		// Registered with LocalBroadcastManager, so only broadcasts sent inside this app process
		// arrive here.
		broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		broadcastManager.registerReceiver(mReceiver, mFilter);
	}

	private void handleEvent(Intent intent) {
		// A read approval message only needs its entry removed; the search results themselves stay
		// as they are.
		if ("org.lanvavo.dingwork.work.msg.read".equals(intent.getAction())) {
			String approveId = intent.getStringExtra("approve_id");
			if (isNull(approveId) || approveMsgArray == null) {
				return;
			}
			try {
				// The id is parsed as an int and widened to long, so "123" becomes key 123L; a
				// non-numeric value such as "abc" throws, and the catch below ignores the event.
				long appid = Integer.parseInt(approveId);
				// The adapter is refreshed only when an entry was actually removed.
				if (approveMsgArray.get(appid) != null) {
					approveMsgArray.remove(appid);
					if (historyAdapter != null) {
						historyAdapter.setApproveMsgArray(approveMsgArray);
						historyAdapter.notifyDataSetChanged();
					}
				}
			} catch (NumberFormatException e) {
			}
		} else {
			// Every other subscribed action reruns the current keyword search, if any, after
			// 500 ms, so list and counts reflect the change.
			cancel.postDelayed(new Runnable() {

				@Override
				public void run() {
					// The keyword is read when the runnable fires, so if the box has been emptied
					// during the 500 ms delay, no search runs.
					if (isNull(keyword)) {
						return;
					}
					new SearchWorkListTask()
							.execute(new String[] { keyword });
				}
			}, 500);
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Every text change stores the keyword and starts a fresh background search; there is no
		// debounce.
		keyword = s.toString();
		// With an empty keyword, both the list and the empty layout are hidden, so neither results
		// nor a "no results" message appear.
		if (isNull(keyword)) {
			mRecyclerView.setVisibility(View.INVISIBLE);
			emptyLayoutView.setVisibility(View.INVISIBLE);
			return;
		}
		new SearchWorkListTask().execute(new String[] { keyword });
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Search and Go only hide the keyboard, since the search has already run on each edit;
		// returning true consumes the action.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| actionId == EditorInfo.IME_ACTION_GO) {
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			return true;
		}
		return false;
	}

	private class SearchWorkListTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(String... params) {
			final String searchKey = params[0];
			// The same user id selects the per-user database and is passed to the query.
			final String userId = getCurrentUser().getId();
			WorkDBClient workDBClient = WorkDBClient.get(mappContext, userId);
			loaded_works = workDBClient.search_all(userId, searchKey, null);

			// Rows whose category matches none of the seven branches below are neither shown nor
			// counted.
			if (loaded_works != null && loaded_works.size() > 0) {
				List<WorkList> taskList = new ArrayList<WorkList>(3);
				List<WorkList> reportList = new ArrayList<WorkList>(3);
				List<WorkList> approveList = new ArrayList<WorkList>(3);
				List<WorkList> ggList = new ArrayList<WorkList>(3);
				List<WorkList> noteList = new ArrayList<WorkList>(3);
				List<WorkList> okrList = new ArrayList<WorkList>(3);
				List<WorkList> voteList = new ArrayList<WorkList>(3);
				task_num = 0;
				report_num = 0;
				approve_num = 0;
				gg_num = 0;
				vote_num = 0;
				note_num = 0;
				okr_num = 0;
				// 每类最多保留3条用于展示，同时统计各类总数
				for (WorkList workList : loaded_works) {
					if ("2".equals(workList.category)) {// 任务
						if (taskList.size() < 3)
							taskList.add(workList);
						task_num++;
					} else if ("7".equals(workList.category)) {// 日志
						if (reportList.size() < 3)
							reportList.add(workList);
						report_num++;
					} else if ("6".equals(workList.category)) {// 审批一类
						if (approveList.size() < 3)
							approveList.add(workList);
						approve_num++;
					} else if ("9".equals(workList.category)) {// 公告一类
						if (ggList.size() < 3)
							ggList.add(workList);
						gg_num++;
					} else if ("8".equals(workList.category)) {// 备忘录一类
						if (noteList.size() < 3)
							noteList.add(workList);
						note_num++;
					} else if ("11".equals(workList.category)) {// OKR一类
						if (okrList.size() < 3)
							okrList.add(workList);
						okr_num++;
					} else if ("12".equals(workList.category)) {// 投票类
						if (voteList.size() < 3)
							voteList.add(workList);
						vote_num++;
					}
				}

				// Appending order here (notes, tasks, approvals, reports, announcements, votes,
				// OKRs) sets the on-screen order of the sections.
				if (showed_works == null) {
					showed_works = new ArrayList<WorkList>();
				} else {
					showed_works.clear();
				}

				if(noteList.size() > 0){
					showed_works.addAll(noteList);
				}
				if(taskList.size() > 0){
					showed_works.addAll(taskList);
				}
				if(approveList.size() > 0){
					showed_works.addAll(approveList);
				}
				if(reportList.size() > 0){
					showed_works.addAll(reportList);
				}
				if(ggList.size() > 0){
					showed_works.addAll(ggList);
				}
				if(voteList.size() > 0){
					showed_works.addAll(voteList);
				}
				if(okrList.size() > 0){
					showed_works.addAll(okrList);
				}
				
				reportList.clear();
				approveList.clear();
				ggList.clear();
				noteList.clear();
				okrList.clear();
				voteList.clear();
			} else if (showed_works != null) {
				showed_works.clear();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, so the view changes in filllistdate happen there.
			filllistdate();
		}
	}

	private void filllistdate() {
		// An empty result shows the empty layout in place of the list.
		if (showed_works == null || showed_works.size() == 0) {
			emptyLayoutView.setVisibility(View.VISIBLE);
			mRecyclerView.setVisibility(View.INVISIBLE);
		} else {
			// The first non-empty result creates the adapter, and the click listener and note
			// names are set only then. Later searches update the counts, the list, the works map
			// and the approval array, then notify the adapter.
			if (historyAdapter == null) {
				historyAdapter = new HistoryAdapter(mContext, showed_works,
						getCurrentUser().getId(), true);
				historyAdapter.setDataNumsInSearch(task_num, report_num,
						approve_num, gg_num, vote_num, note_num, okr_num);
				historyAdapter.setMoreClickListener(moreClickListener);
				historyAdapter.setMulti_works_map(multi_works_map);
				historyAdapter.setnote_names(note_names);
				historyAdapter.setApproveMsgArray(approveMsgArray);
				mRecyclerView.setAdapter(historyAdapter);
			} else {
				historyAdapter.setDataNumsInSearch(task_num, report_num,
						approve_num, gg_num, vote_num, note_num, okr_num);
				historyAdapter.setListData(showed_works);
				historyAdapter.setMulti_works_map(multi_works_map);
				historyAdapter.setApproveMsgArray(approveMsgArray);
				historyAdapter.notifyDataSetChanged();
			}

			// Both visibility changes run on every non-empty result, which restores the list after
			// the empty layout or a blank keyword had hidden it.
			emptyLayoutView.setVisibility(View.INVISIBLE);
			mRecyclerView.setVisibility(View.VISIBLE);
		}
	}

	private View.OnClickListener moreClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Puts the map and approval array back into the TempDataUtil handoff, which this
			// activity itself reads and clears in onCreate, before opening the full list.
			TempDataUtil.getInstance().setHistory_multi_works_map(
					multi_works_map);
			// The clicked view's tag must be a WorkList; its category is sent as searchType
			// together with the current keyword as searchstr.
			WorkList work = (WorkList) v.getTag();
			TempDataUtil.getInstance().setApproveMsgArray(approveMsgArray);
			Intent intent = new Intent(mContext,
					HistoryMoreActivity.class);
			intent.putExtra("searchstr", keyword);
			intent.putExtra("searchType", work.category);
			startActivity(intent);
		}
	};

}
