/*
 * Shows the task history with another user, whose id is the userid extra. Request 203 loads the
 * list both when the screen opens and on each pull-to-refresh. On success workinfos is cleared and
 * refilled in place, then the adapter is created or refreshed. On failure a toast appears, and
 * error 172 alone redraws the list. Search hands the same list to the SearchDataCollect singleton
 * and opens SearchTaskActivity.
 */
package org.lanvavo.dingwork.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatUIContorlActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.AllWorkRecyclerAdapter;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.SearchDataCollect;
import org.lanvavo.dingwork.util.SearchLayoutController;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class HomeWorkActivity extends BaseCompatUIContorlActivity {
	private XRecyclerView mRecyclerView;
	private ImageButton back, right;
	private TextView title;
	private View search_lay;
	private String daytxt, homeuserid, homeusername;
	private TextView emptyview;
	private AllWorkRecyclerAdapter mAdapter;
	private BroadcastReceiver mReceiver;
	private IntentFilter mFilter;
	private LocalBroadcastManager broadcastManager;
	/**
	 * A single list instance is shared by the adapter and the search holder. It is refilled in
	 * place and never replaced, so both always see the latest data.
	 */
	private ArrayList<WorkList> workinfos = new ArrayList<WorkList>();
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homework);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setElevation(0.0f);
		// The first load uses the same "refresh" tag as pull-to-refresh, so both go through the
		// same callbacks.
		getlistdata("refresh");
		daytxt = BaseUtil.TransData(Calendar.getInstance());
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
	protected void onDestroy() {
		if (broadcastManager != null) {
			broadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected void findView() {
		super.findView();
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		search_lay = findViewById(R.id.search_lay);
		mRecyclerView = (XRecyclerView) findViewById(R.id.list);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		emptyview = (TextView) findViewById(R.id.emptyview);
	}

	@Override
	protected void getExras() {
		homeuserid = mIntent.getStringExtra("userid");
		homeusername = mIntent.getStringExtra("username");
	}

	@Override
	protected void setListener() {
		title.setText(R.string.task_history);
		emptyview.setText("");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back button goes through onKeyBack, which finishes the screen and reports
				// the key as handled.
				onKeyBack();
			}
		});
		right.setVisibility(View.GONE);
		search_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoSearch();
			}
		});

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(linearLayoutManager);
		mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				getlistdata("refresh");
			}

			@Override
			public void onLoadMore() {
			}
		});

		// With load-more off, only pull-to-refresh reloads the list, and the empty onLoadMore is
		// never needed.
		mRecyclerView.setLoadingMoreEnabled(false);
	}

	private void gotoSearch() {
		// The search screen receives the same list reference, not a copy taken at this moment.
		SearchDataCollect.getInstance().setWorkinfos(workinfos);
		startActivity(new Intent(this, SearchTaskActivity.class));
	}

	/**
	 * 获取列表数据
	 */
	private void getlistdata(String heightpos) {
		String token = getToken();
		String url = addSysWebService("system_service.php?action=get_interact_task_list");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("uid", homeuserid);
		int id = 203;
		// heightpos travels with the request as its extra argument, here always "refresh".
		HttpRequest request = new HttpRequest(id, url, params, heightpos) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<WorkList>(jsonObject) {
					@Override
					public WorkList parse(JSONObject jsonObject) throws DataParseException {
						return new WorkList(jsonObject);
					}
				};
			}
		};
		getDataFromServer(request);

	}

	private void filllistview() {
		mRecyclerView.refreshSuccess();
		// The search bar is shown only when there is at least one task.
		SearchLayoutController.getInstance().setSearchLayoutVisibility(getWindow(), workinfos != null && !workinfos.isEmpty());
		// The first fill creates the adapter and sets up the empty view. Later fills only pass the
		// list again and notify the adapter.
		if (mAdapter == null) {
			mAdapter = new AllWorkRecyclerAdapter(mContext, workinfos, null, getCurrentUser().getId());
			mRecyclerView.setAdapter(mAdapter);
			setListEmptyView();
		} else {
			mAdapter.setListData(workinfos);
			mAdapter.notifyDataSetChanged();
		}
		mRecyclerView.setVisibility(View.VISIBLE);
		mRecyclerView.loadmoreComplete();
	}

	@Override
	protected void callBeforeDataBack(HttpRequest mHttpRequest) {
		mHttpRequest.getId();
	}

	@Override
	protected void callAfterDataBack(HttpRequest mHttpRequest) {
		int what = mHttpRequest.getId();
		switch (what) {
			case 203 :
				// The progress bar is hidden and the empty-list text filled in only once no
				// network task is still running.
				if (isNetTasksFinished()) {
					progressBar.setVisibility(View.GONE);
					// The empty text is built by putting the task-history title into the
					// empty_rich_content format string.
					emptyview.setText(String.format(getResources().getString(R.string.empty_rich_content), getResources().getString(R.string.task_history)));
					mRecyclerView.setVisibility(View.VISIBLE);
				}
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest mRequest, BaseResult mBaseResult) {
		switch (mRequest.getId()) {
			case 203 :
				ArrayList<WorkList> list = ((MResult<WorkList>) mBaseResult).getObjects();
				// Clearing and then adding keeps the shared list instance, so a success with no
				// tasks empties the screen instead of keeping old rows.
				workinfos.clear();
				workinfos.addAll(list);
				filllistview();
				break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest mRequest, BaseResult mBaseResult) {
		switch (mRequest.getId()){
			case 203:
				ToastUtil.showToast(mContext, mBaseResult.getMsg());
				// Of all failures, only error code 172 redraws the list and ends the refresh
				// header, using whatever workinfos still holds. Other failures show the message
				// and stop the refresh header as failed.
				if(172 == mBaseResult.getError_code()){
					filllistview();
				} else {
					mRecyclerView.refreshFail();
				}
		}
	}

	@Override
	public void noNetWork() {
		super.noNetWork();
		// With no network, the refresh header is stopped as failed so it does not keep spinning.
		mRecyclerView.refreshFail();
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
}
