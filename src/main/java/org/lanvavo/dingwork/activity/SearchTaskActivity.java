/*
 * Work search screen built on SearchContentActivity: getExras picks the work list to search,
 * searchContent filters it or queries the database, and searchpersion_done shows the results in an
 * adapter created on first use and reused after that.
 */
package org.lanvavo.dingwork.activity;

import android.os.Bundle;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.AllWorkListAdapter;
import org.lanvavo.dingwork.db.WorkDBClient;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.util.SearchDataCollect;

public class SearchTaskActivity extends SearchContentActivity {

	private AllWorkListAdapter mAdapter;
	private ArrayList<WorkList> workinfos = new ArrayList<WorkList>();
	private ArrayList<WorkList> allWorkInfos = new ArrayList<WorkList>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search);
		super.onCreate(savedInstanceState);
	}

	protected void findView() {
		super.findView();

		needTextWatch = true;
	}

	protected void setListener() {
		super.setListener();

		exittxt.setHint(String.format(getResources().getString(R.string.hint_search_content), "任务内容"));
	}

	@Override
	protected void getExras() {
		super.getExras();
		// A list passed in the intent takes priority; without it the shared SearchDataCollect list
		// is used.
		allWorkInfos = mIntent.getParcelableArrayListExtra("tasklist");
		if (allWorkInfos == null) {
			allWorkInfos = SearchDataCollect.getInstance().getWorkinfos();
		}
	}

	@Override
	protected void searchContent(String keyword, String user_id) {
		// With no preloaded list the database is queried; otherwise the preloaded list is filtered
		// by a case-sensitive substring match, so keyword "ab" keeps content "cabd" but not "AB".
		if (allWorkInfos == null) {
			workinfos = WorkDBClient.get(mContext, user_id).select(user_id, keyword, true);
		} else if (allWorkInfos != null) {
			ArrayList<WorkList> results = new ArrayList<WorkList>();
			for (WorkList work : allWorkInfos) {
				if (work.content.contains(keyword)) {
					results.add(work);
				}
			}
			workinfos = results;
		}
	}

	protected void searchpersion_done() {
		if (mAdapter == null) {
			mAdapter = new AllWorkListAdapter(mContext, workinfos,
					null, getLoginUser().getId());
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setListData(workinfos);
			mAdapter.notifyDataSetChanged();
		}
		cancelProgressDialog();
	}

	@Override
	protected void clearSearchContent() {
		if (mAdapter != null) {
			if (workinfos != null) {
				// The list is cleared in place and passed back to the adapter before the refresh.
				workinfos.clear();
			}
			mAdapter.setListData(workinfos);
			mAdapter.notifyDataSetChanged();
		}
	}
}
