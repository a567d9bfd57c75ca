/*
 * Shows a paged list of change records for the task whose id arrives as the "work_id" extra.
 * getlistdata sends request 199 for current_page and tags it "refresh" or "loadmore". The
 * callbacks use that tag to choose between replacing and appending the shared changes list.
 * Pull-to-refresh resets the page to 0. Load-more can start from the layout or from the list view.
 * Whether more pages exist is decided by comparing the page's row count with the system page size.
 */
package org.lanvavo.dingwork.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import org.lanvavo.dingwork.adapter.WorkChangeAdapter;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.WorkChange;
import org.lanvavo.dingwork.view.RefreshLoadmoreLayout;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 工作更新记录
 */
public class WorkChangeActivity extends BaseActivity {
	private XtomListView mListView;
	private RefreshLoadmoreLayout layout;
	private WorkChangeAdapter mAdapter;
	private ImageButton back;
	private Button right;
	private TextView title;
	private String work_id;
	private ProgressBar progressBar;
	/**
	 * Zero-based page sent to the server. Refresh resets it to 0; each successful load-more adds 1.
	 */
	private int current_page = 0;
	/**
	 * The adapter is given this same list, so the list is cleared and refilled in place rather
	 * than replaced.
	 */
	private ArrayList<WorkChange> changes = new ArrayList<WorkChange>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_changelist);
		super.onCreate(savedInstanceState);
		// The first load is tagged "refresh", so the progress bar covers the list until the first
		// page arrives.
		getlistdata("refresh");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		mListView = (XtomListView) findViewById(R.id.listview);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void getExras() {
		// The value is sent to the server as "task_id".
		work_id = mIntent.getStringExtra("work_id");
	}

	@Override
	protected void setListener() {
		title.setText("更新记录");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		right.setVisibility(View.GONE);
		// The layout and the list view each trigger load-more. Both request the next page and tag the
		// request "loadmore".
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout paramXtomRefreshLoadmoreLayout) {
				// Resetting the page before the request means the refresh always asks for page 0,
				// whatever page load-more had reached.
				current_page = 0;
				getlistdata("refresh");
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout paramXtomRefreshLoadmoreLayout) {
				// The page string is captured into params while getlistdata runs, so this asks for
				// the next page and then restores the counter at once. Example: with current_page
				// 2 the request sends page=3 and the counter returns to 2. Only the success
				// handler moves it to 3, so a failed load-more repeats the same page.
				current_page++;
				getlistdata("loadmore");
				current_page--;
			}
		});
		layout.setLoadmoreable(true);
		mListView.setOnStartLoadListener(new XtomListView.OnStartLoadListener() {
			@Override
			public void onStartLoadmore() {
				// Follows the same increment, request, restore steps as the layout's load-more.
				current_page++;
				getlistdata("loadmore");
				current_page--;
			}
		});
	}

	private void getlistdata(String method) {
		String url = addSysWebService("system_service.php?action=get_task_content_history_list");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("task_id", work_id);
		params.put("page", String.valueOf(current_page));
		// Id 199 is how every callback below picks out this request. The method string becomes the
		// request description the callbacks compare against "refresh".
		getDataFromServer(new HttpRequest(199, url, params, method) {

			@SuppressWarnings("unchecked")
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				// Wraps the response in an MResult whose rows are built one by one as WorkChange
				// objects. The success callback casts the result back to this type.
				return new MResult<WorkChange>(jsonObject) {

					@Override
					public WorkChange parse(JSONObject _jSONObject) throws DataParseException {
						return new WorkChange(_jSONObject);
					}
				};
			}
		});
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		if (request.getId() == 199) {
			// Only a refresh hides the list behind the progress bar. A load-more keeps the rows
			// already shown on screen.
			if ("refresh".equals(request.getDescription())) {
				progressBar.setVisibility(View.VISIBLE);
				layout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		if (request.getId() == 199) {
			// Runs for both tags, so the list becomes visible again after a refresh, whether it
			// succeeded or failed.
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		if (request.getId() == 199) {
			ArrayList<WorkChange> list = ((MResult<WorkChange>) result).getObjects();
			if ("refresh".equals(request.getDescription())) {
				layout.refreshSuccess();
				changes.clear();
				changes.addAll(list);
				// The adapter is created on the first successful load and gets the note names from
				// the application object. Later loads only hand over the list and notify it.
				if (mAdapter == null) {
					mAdapter = new WorkChangeAdapter(mContext, changes);
					ArrayList<NoteName> note_names = getApplicationContext().getnote_names();
					mAdapter.setnote_names(note_names);
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.setList(changes);
					mAdapter.notifyDataSetChanged();
				}
			} else {
				// This makes permanent the page step that the load-more listeners undid right
				// after building the request.
				current_page++;
				layout.loadmoreSuccess();
				mListView.stopLoadmore();
				// An empty page adds nothing and shows a toast saying the end of the list has been
				// reached.
				if (list.size() > 0) {
					changes.addAll(list);
				} else {
					ToastUtil.showToast(mContext, "已经到最后拉");
				}
				if (mAdapter == null) {
					mAdapter = new WorkChangeAdapter(mContext, changes);
					ArrayList<NoteName> note_names = getApplicationContext().getnote_names();
					mAdapter.setnote_names(note_names);
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.setList(changes);
					mAdapter.notifyDataSetChanged();
				}
			}
			// A full page suggests more rows may exist. Example: with a page size of 20, 20 rows
			// keep load-more enabled and 7 rows disable it. An empty refresh also disables it.
			if (list.size() >= getSysInitInfo().getSys_pagesize()) {
				layout.setLoadmoreable(true);
				mListView.loadmoreSuccess();
				mListView.setLoadmoreable(true);
			} else {
				layout.setLoadmoreable(false);
				mListView.loadmoreFinished();
				mListView.setLoadmoreable(false);
			}
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		if (request.getId() == 199) {
			ToastUtil.showToast(mappContext, result.getMsg());
			// A failed refresh keeps the old rows and ends the pull state. A failed load-more only
			// stops the loading indicators, because current_page was never advanced.
			if ("refresh".equals(request.getDescription())) {
				layout.refreshFailed();
			} else {
				layout.loadmoreSuccess();
				mListView.stopLoadmore();
			}
		}
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
}
