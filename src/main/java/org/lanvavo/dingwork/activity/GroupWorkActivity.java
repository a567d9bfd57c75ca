/*
 * Shows the task history of one work group as a pull-to-refresh list. getlistdata posts request
 * 128 with the token and the group id. The response is parsed into WorkList items, and on success
 * it replaces workinfos in place and redraws the list through filllistview. A local broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, reloads the list when newly sent
 * work belongs to this group. The search entry passes the current list to SearchDataCollect and
 * opens SearchTaskActivity.
 */
package org.lanvavo.dingwork.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.SparseIntArray;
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
import org.lanvavo.dingwork.adapter.AllWorkRecyclerListAdapter;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.SearchDataCollect;
import org.lanvavo.dingwork.util.SearchLayoutController;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class GroupWorkActivity extends BaseCompatUIContorlActivity {

	private ArrayList<WorkList> workinfos = new ArrayList<WorkList>();
	private AllWorkRecyclerListAdapter mAdapter;
	private ProgressBar progressBar;
	private String groupnamestr, groupidstr, daytxt;
	private ImageButton back, right;
	private TextView title, emptyview;
	private Group groupinfo;
	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver mReceiver;
	private IntentFilter mFilter;
	private SparseIntArray workMsgArray = new SparseIntArray();

	private String usercode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupwork);
		// getlistdata reads groupidstr, which getExras sets, so the first load is issued after
		// super.onCreate.
		getlistdata("refresh");
		daytxt = BaseUtil.TransData(Calendar.getInstance());
		mFilter = new IntentFilter("org.lanvavo.dingwork.newworksend");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};

		broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.registerReceiver(mReceiver, mFilter);

	}

	private void handleEvent(Intent intent) {
		String action = intent.getAction();
		if ("org.lanvavo.dingwork.newworksend".equals(action)) {
			ArrayList<WorkList> sendWorkList = intent
					.getParcelableArrayListExtra("sendwork");
			// Only the first sent item's group is compared. If the extra holds items for groups A
			// and B, in that order, the list refreshes only when this screen shows group A.
			if (sendWorkList != null && sendWorkList.size() > 0
					&& sendWorkList.get(0).workgroup_id.equals(groupidstr)) {
				getlistdata("refresh");
			}
		}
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
		// Unregistering stops the receiver from triggering a reload after the activity is
		// destroyed.
		if (broadcastManager != null) {
			broadcastManager.unregisterReceiver(mReceiver);
		}
		progressBar = null;
		super.onDestroy();

	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		super.findView();
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		emptyview = (TextView) findViewById(R.id.emptyview);

	}

	@Override
	protected void getExras() {
		// The group comes either from a Group parcel or from two plain string extras. Without the
		// parcel, usercode stays null.
		groupinfo = mIntent.getParcelableExtra("groupinfo");
		if (groupinfo != null) {
			groupnamestr = groupinfo.getNickname();
			groupidstr = groupinfo.getGroup_id();
			usercode = groupinfo.getGroup_usercode();
		} else {
			groupidstr = mIntent.getStringExtra("groupidstr");
			groupnamestr = mIntent.getStringExtra("groupnamestr");
		}
	}

	@Override
	protected void setListener() {
		title.setText(R.string.task_history);
		// The empty-list message is the empty_rich_content format filled in with the task history
		// title.
		emptyview.setText(String.format(getResources().getString(
				R.string.empty_rich_content), getString(R.string.task_history)));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onKeyBack();
			}
		});
		right.setImageResource(R.drawable.title_search);
		right.setVisibility(View.GONE);
		search_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoSearch();
			}
		});

		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				getlistdata("refresh");
			}

			@Override
			public void onLoadMore() {
			}
		});
		// Load-more is turned off because one request returns the whole list, which is also why
		// onLoadMore does nothing.
		mRecyclerView.setLoadingMoreEnabled(false);
	}

	private void gotoSearch() {
		SearchDataCollect.getInstance().setWorkinfos(workinfos);
		Intent intent = new Intent(mappContext, SearchTaskActivity.class);
		startActivity(intent);
	}

	private void getlistdata(String type) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", getToken());
		String url = addSysWebService("system_service.php?action=get_task_workgroup_list");
		map.put("workgroup_id", groupidstr);
		// Id 128 routes the response to the callbacks below. The type string ("refresh") is passed
		// along with the request.
		getDataFromServer(new HttpRequest(
				128, url, map, type) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new MResult<WorkList>(json) {
					@Override
					public WorkList parse(JSONObject object)
							throws DataParseException {
						return new WorkList(object);
					}
				};
			}
		});
	}

	private void filllistview() {
		// refreshSuccess ends the pull-to-refresh indicator. The search bar is shown only when at
		// least one task was loaded.
		mRecyclerView.refreshSuccess();
		// 显示搜索框
		SearchLayoutController.getInstance().setSearchLayoutVisibility(
				getWindow(), !(workinfos == null || workinfos.isEmpty()));
		// The adapter is created only once, with the note names from the application and the same
		// workinfos list. Later loads reuse it and only reset its data and notify it.
		if (mAdapter == null) {
			String user_id = getCurrentUser().getId();
			mAdapter = new AllWorkRecyclerListAdapter(mContext, workinfos,
					null, user_id);
			ArrayList<NoteName> list = getApplicationContext()
					.getnote_names();
			mAdapter.setnote_names(list);
			mRecyclerView.setAdapter(mAdapter);
			// 列表的空页面
			setListEmptyView();
		} else {
			mAdapter.setListData(workinfos);
			mAdapter.notifyDataSetChanged();
		}
		mRecyclerView.loadmoreComplete();
		mRecyclerView.setLoadingMoreEnabled(false);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		int id = request.getId();
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		int id = request.getId();
		if (id == 128) {
			// The progress bar is hidden only once isNetTasksFinished reports true.
			if (isNetTasksFinished())
				progressBar.setVisibility(View.GONE);
		}

	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		int id = request.getId();

		if (id == 128) {
			MResult<WorkList> tmpresult = (MResult<WorkList>) result;
			ArrayList<WorkList> tmpworkinfos = tmpresult.getObjects();
			// The list is cleared and refilled, not replaced, so workinfos stays the same list
			// object that the adapter was created with.
			workinfos.clear();
			workinfos.addAll(tmpworkinfos);
			filllistview();
		}

	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		int id = request.getId();
		if (id == 128) {
			// On failure, the server's message is shown as a toast and the refresh indicator is
			// stopped, while the previously loaded tasks stay on screen.
			String msg = result.getMsg();
			ToastUtil.showToast(mContext, msg);
			mRecyclerView.refreshFail();
			int error_code = result.getError_code();

		}

	}
	@Override
	public void noNetWork() {
		super.noNetWork();
		// Without a network the pending pull-to-refresh is ended as failed, so the indicator does
		// not keep spinning.
		mRecyclerView.refreshFail();
	}
}
