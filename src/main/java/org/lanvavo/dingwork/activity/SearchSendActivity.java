/*
 * Searches the logged-in user's sent works in the local database as the user types or presses
 * search, and shows them in a recycler list. Each text change or search action starts a
 * SearchWorkListTask, which queries with a cutoff 30 days back, folds works sent to several users
 * into groups, and hands the trimmed list plus two group maps back on the UI thread.
 * searchpersion_done then builds the StoreSendRecyclerAdapter on the first result and reuses it
 * afterwards. Emptying the text clears the shown list without running a query.
 */
package org.lanvavo.dingwork.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.StoreSendRecyclerAdapter;
import org.lanvavo.dingwork.db.WorkDBClient;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.http.HttpRequest;

public class SearchSendActivity extends BaseActivity implements
		TextWatcher, TextView.OnEditorActionListener {

	private XRecyclerView mRecyclerView;
	private EditText edit_txt;
	private TextView cancel_search;
	private View del_search;
	private String keyword;
	private StoreSendRecyclerAdapter mAdapter;
	private WorkDBClient mworklistClient;
	/**
	 * Current result list; replaced by each finished search and cleared in place when the text is
	 * emptied.
	 */
	private ArrayList<WorkList> searchworklist = new ArrayList<WorkList>();

	private ArrayList<NoteName> note_names;
	/**
	 * Groups of works with non-negative ids keyed by multi_task_id; null when the last search
	 * found none to group.
	 */
	private SparseArray<ArrayList<WorkList>> multi_works_map;
	/**
	 * Groups of works with negative ids keyed by local_create_time; null when the last search
	 * found none to group.
	 */
	private LongSparseArray<ArrayList<WorkList>> multi_sending_works_map;
	/**
	 * Cutoff passed to every query, computed once in onCreate.
	 */
	private String min_day;
	private View emptyLayoutView;
	private TextView emptyview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_searchsend);
		super.onCreate(savedInstanceState);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		// mRecyclerView is assigned only in findView, so findView must have run by this point.
		mRecyclerView.setLayoutManager(mLayoutManager);
		note_names = getApplicationContext().getnote_names();

		// only search works sent within the last 30 days
		Calendar mincal = Calendar.getInstance();
		// The long literals keep the product in 64 bits: 30*24*3600*1000 is 2,592,000,000, which
		// would overflow an int (maximum 2,147,483,647).
		long min_time = mincal.getTimeInMillis() - 30L * 24L * 3600L * 1000L;
		mincal.setTimeInMillis(min_time);

		// Appending midnight moves the cutoff to the start of that day, whatever the current time
		// of day.
		min_day = BaseUtil.TransData(mincal) + " 00:00:00";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected boolean onKeyBack() {
		mInputMethodManager.hideSoftInputFromWindow(
				edit_txt.getWindowToken(), 0);
		return false;
	}

	@Override
	protected void getExras() {
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Search and Go both run a search and return true so the editor action counts as handled;
		// other actions fall through with false.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| actionId == EditorInfo.IME_ACTION_GO) {
			keyword = v.getText().toString();
			if (isNull(keyword)) {
				mInputMethodManager.hideSoftInputFromWindow(
						edit_txt.getWindowToken(), 0);
				// Clearing the field also fires afterTextChanged, which empties the shown results.
				edit_txt.setText("");
				return true;
			}
			searchWork();
			mInputMethodManager
					.hideSoftInputFromWindow(v.getWindowToken(), 0);
			return true;
		}
		return false;
	}

	private void searchWork() {
		// Each call starts a new task; results reach the fields only through onPostExecute, on the
		// UI thread.
		new SearchWorkListTask().execute(keyword);
	}

	/**
	 * Queries and groups off the UI thread; the found_ fields carry the results from
	 * doInBackground to onPostExecute.
	 */
	private class SearchWorkListTask extends AsyncTask<String, Void, Void> {

		private ArrayList<WorkList> found_list;
		private SparseArray<ArrayList<WorkList>> found_works_map;
		private LongSparseArray<ArrayList<WorkList>> found_sending_map;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... params) {
			String keyword = params[0];
			log_w("SearchWorkListTask  doInBackground");
			String user_id = getLoginUser().getId();
			// Results are built in locals and handed to the activity in onPostExecute.
			SparseArray<ArrayList<WorkList>> multi_works_map = null;
			LongSparseArray<ArrayList<WorkList>> multi_sending_works_map = null;

			mworklistClient = WorkDBClient.get(mContext, user_id);
			// The query result is a new list object, so searchpersion_done hands the adapter
			// this new instance.
			ArrayList<WorkList> searchworklist = mworklistClient.select_search_sent(keyword,
					user_id, min_day);
			// index is the position of the current work in searchworklist; both the skip path and
			// the loop end advance it, so it stays aligned with the list.
			int index = 0;
			if (searchworklist != null && searchworklist.size() != 0) {
				Set<Integer> multi_task_ids = new HashSet<Integer>();
				Set<Long> multi_sending_ids = new HashSet<Long>();
				ArrayList<Integer> remove_indexes = new ArrayList<Integer>();
				// group works that were sent to several users; keep only the first of each group in the list
				for (WorkList work : searchworklist) {
					// Only category "2" or an empty category is grouped; any other category stays
					// in the list as it is.
					if ((!"2".equals(work.category)) && (!isNull(work.category))) {
						++index;
						continue;
					}
					// Negative ids are grouped by local_create_time, the rest by multi_task_id;
					// works with multi_do_user_num of 1 or less stay on their own.
					if (work.id < 0) {
						if (work.multi_do_user_num > 1) {
							if (multi_sending_works_map == null) {
								multi_sending_works_map = new LongSparseArray<ArrayList<WorkList>>(
										3);
							}
							ArrayList<WorkList> sending_works = multi_sending_works_map
									.get(work.local_create_time);
							if (sending_works == null) {
								sending_works = new ArrayList<WorkList>();
								sending_works.add(work);
								multi_sending_works_map.put(
										work.local_create_time, sending_works);
							} else {
								// Later members join the group and are marked for removal; the
								// first member, stored when the group was created, stays in the
								// list as the group's entry.
								sending_works.add(work);
								multi_sending_ids.add(work.local_create_time);
								remove_indexes.add(index);
							}
						}
					} else {
						if (work.multi_do_user_num > 1) {
							if (multi_works_map == null) {
								multi_works_map = new SparseArray<ArrayList<WorkList>>(
										3);
							}
							ArrayList<WorkList> works = multi_works_map
									.get(work.multi_task_id);
							if (works == null) {
								works = new ArrayList<WorkList>();
								works.add(work);
								multi_works_map
										.put(work.multi_task_id, works);
							} else {
								works.add(work);
								multi_task_ids.add(work.id);
								remove_indexes.add(index);
							}
						}
					}
					++index;
				}
				// Removal waits until the for-each loop ends, since removing during it would throw
				// ConcurrentModificationException, and runs from the highest index down so earlier
				// removals don't shift later ones. Example: [A, B, C, D] with B and D in A's group
				// gives indexes [1, 3]; removing 3 then 1 leaves [A, C].
				if (remove_indexes.size() > 0) {
					int ridx = 0;
					for (int i = remove_indexes.size() - 1; i >= 0; --i) {
						// ridx is an int, so remove(int) deletes by position; passing the Integer
						// itself would call remove(Object) instead.
						ridx = remove_indexes.get(i);
						searchworklist.remove(ridx);
					}
				}
			}
			found_list = searchworklist;
			found_works_map = multi_works_map;
			found_sending_map = multi_sending_works_map;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs on the UI thread, so the fields and the adapter are updated
			// there.
			searchworklist = found_list;
			multi_works_map = found_works_map;
			multi_sending_works_map = found_sending_map;
			searchpersion_done();
		}
	}

	private void searchpersion_done() {
		// The empty view is attached and given its text only after a search completes.
		emptyview.setText(R.string.nosearch_content);
		// The adapter is built on the first result; later searches swap their data into it.
		if (mAdapter == null) {
			mAdapter = new StoreSendRecyclerAdapter(mContext,
					searchworklist, multi_works_map,
					multi_sending_works_map, getLoginUser().getId());
			mAdapter.setnote_names(note_names);
			mRecyclerView.setAdapter(mAdapter);
			mRecyclerView.setEmptyView(emptyLayoutView);
		} else {
			mAdapter.setListData(searchworklist, multi_works_map,
					multi_sending_works_map);
			mAdapter.notifyDataSetChanged();
		}
		cancelProgressDialog();
	}

	protected void findView() {
		edit_txt = (EditText) findViewById(R.id.edit_txt);
		cancel_search = (TextView) findViewById(R.id.cancel_search);
		del_search = findViewById(R.id.del_search);
		mRecyclerView = (XRecyclerView) findViewById(R.id.listview);
		emptyview = (TextView) findViewById(R.id.emptyview);
		emptyLayoutView = findViewById(R.id.empty_layout);
	}

	protected void setListener() {
		edit_txt.setOnEditorActionListener(this);
		edit_txt.addTextChangedListener(this);
		cancel_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mInputMethodManager.hideSoftInputFromWindow(
						edit_txt.getWindowToken(), 0);
				finish();
			}
		});
		del_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edit_txt.setText("");
				// setText("") above has already run afterTextChanged, which cleared the results;
				// keyword is then reset to null.
				if (keyword != null) {
					keyword = null;
				}
			}
		});
		// Pull-to-refresh is off; results come only from typing or the search action.
		mRecyclerView.setPullRefreshEnabled(false);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {

	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {

	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The clear button shows only while there is text.
		if (s.length() > 0) {
			del_search.setVisibility(View.VISIBLE);
		} else {
			del_search.setVisibility(View.GONE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Every non-empty change runs a search, so results follow typing; an empty field clears
		// the list in place and refreshes the adapter with the previous group maps.
		keyword = s.toString();
		if (isNull(keyword)) {
			if (searchworklist != null) {
				searchworklist.clear();
			}
			if (mAdapter != null) {
				mAdapter.setListData(searchworklist, multi_works_map,
						multi_sending_works_map);
				mAdapter.notifyDataSetChanged();
			}
		} else {
			searchWork();
		}
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	public void finish() {
		super.finish();
	}
}
