/*
 * Shows a paged list of call records. The records come from the local database when the viewed
 * user is the signed-in user, and otherwise from the server by user id or workgroup id. onCreate
 * picks the source. Server pages arrive in callBackForServerSucess, which refills the shared
 * workinfos list on refresh and appends to it on loadmore, then updates the adapter and the
 * loadmore state. The listener classes reset or advance current_page before each getlistdata call.
 * While the screen exists, a local broadcast removes a deleted call from the list.
 */
package org.lanvavo.dingwork.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.DingCallAdapter;
import org.lanvavo.dingwork.db.DingCallDBClient;
import org.lanvavo.dingwork.entity.DingCallDetail;
import org.lanvavo.dingwork.view.RefreshLoadmoreLayout;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;

public class HomeDingCallActivity extends BaseActivity {

	private ImageButton back;
	private Button right;
	private TextView title;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private Drawable progressdrawable;

	private XtomListView mListView;
	private View mheadview;
	private DingCallAdapter mAdapter;

	/**
	 * Zero-based page number sent to the server; it is package-visible so the listeners can reset
	 * it or increment it before fetching.
	 */
	int current_page = 0;
	/**
	 * Backing list for the adapter: refresh clears and refills this same object, while the local
	 * database load swaps in a new list.
	 */
	private ArrayList<DingCallDetail> workinfos = new ArrayList<DingCallDetail>();
	private TextView emptyview;
	private String homeuserid;
	private String groupid;
	/**
	 * True when the viewed user is the signed-in user; the list is then read from the local
	 * database and paging is switched off.
	 */
	private boolean mylist = false;

	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver mReceiver;
	private IntentFilter mFilter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_homedingcall);
		super.onCreate(savedInstanceState);
		// homeuserid and layout are read only after super.onCreate returns; a null homeuserid
		// never equals the current id, so the list is loaded from the server.
		if (getCurrentUser().getId().equals(homeuserid)){
			mylist = true;
		}
		if (mylist){
			new LoadWorkListTask().execute();
			layout.setLoadmoreable(false);
			layout.setRefreshable(false);
		}else {
			getlistdata("refresh");
		}

		// The progress bar spins until either the database task or the network callbacks hide it.
		progressdrawable = getResources().getDrawable(R.anim.progress);
		progressBar.setIndeterminateDrawable(progressdrawable);
		progressBar.setIndeterminate(true);


		// The receiver is registered here and unregistered in onDestroy, so deletions reach this
		// screen only while it is alive.
		broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		mFilter = new IntentFilter("org.lanvavo.dingwork.delete.dingcall");
		mReceiver = new DeleteCallReceiver(this);
		broadcastManager.registerReceiver(mReceiver, mFilter);
	}

	/**
	 * A missing callid extra reads as 0 and is ignored. Otherwise the first record with that id is
	 * removed: for ids [5, 9, 12] and callid 9, the loop stops with position 1.
	 */
	final void handleEvent(Intent intent) {
		if ("org.lanvavo.dingwork.delete.dingcall".equals(intent.getAction())) {
			int callid = intent.getIntExtra("callid", 0);
			if (callid == 0) {
				return;
			}
			int position = 0;
			boolean removed = false;
			for (DingCallDetail callDetail : workinfos) {
				if (callDetail.id == callid) {
					removed = true;
					break;
				}
				position++;
			}
			if (removed) {
				workinfos.remove(position);
				mAdapter.notifyDataSetChanged();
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
		progressdrawable = null;
		progressBar = null;
		// Both are checked because registration happens only once onCreate has run this far.
		if (mReceiver != null && broadcastManager != null) {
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
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);

		mListView = (XtomListView) findViewById(R.id.listview);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		emptyview = (TextView) findViewById(R.id.emptyview);
	}

	@Override
	protected void getExras() {
		// Either extra may be absent; getlistdata decides which one to query.
		homeuserid = mIntent.getStringExtra("userid");
		groupid = mIntent.getStringExtra("groupid");

	}

	@Override
	protected void setListener() {
		title.setText("轻呼记录");
		emptyview.setText("暂无轻呼");
		//设置标题左侧点击事件
		back.setOnClickListener(new BackClickListener(this));
		right.setVisibility(View.INVISIBLE);

		layout.setOnStartListener(new RefreshLoadmoreListener(this));
		// Paging is driven by the list view's own loadmore, so the layout offers only
		// pull-to-refresh.
		layout.setLoadmoreable(false);

		mListView.setOnStartLoadListener(new ListLoadmoreListener(this));

	}

	/**
	 * Rounds to the nearest pixel for positive input: with density 1.5, 3dp gives 4.5 + 0.5 = 5.
	 */
	public int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * A user id takes precedence over a group id, and with neither set no request is sent. Id 212
	 * marks user lists and 214 marks group lists. The type string is passed as the last argument,
	 * and the callbacks compare the request's description with "refresh".
	 */
	final void getlistdata(String type) {
		HashMap params = null;
		if (!isNull(homeuserid)) {
			params = new HashMap();
			params.put("token", getToken());
			params.put("uid", homeuserid);
			params.put("page", String.valueOf(current_page));
			getDataFromServer(new UserCallListRequest(this,
					212, addSysWebService("system_service.php?action=get_user_light_call_list"), params, type));

		} else if (!isNull(groupid)) {
			params = new HashMap();
			params.put("token", getToken());
			params.put("workgroup_id", groupid);
			params.put("page", String.valueOf(current_page));
			getDataFromServer(new WorkgroupCallListRequest(this,
					214, addSysWebService("system_service.php?action=get_workgroup_light_call_list"), params, type));
		}

	}

	/**
	 * Sends the same workgroup action as getlistdata, also under id 214, but parses it through
	 * GroupCallListRequest.
	 */
	private void getgrouplistdata(String type) {
		HashMap params = new HashMap();
		params.put("token", getToken());
		params.put("workgroup_id", groupid);
		params.put("page", String.valueOf(current_page));

		getDataFromServer(new GroupCallListRequest(this, 214,
				addSysWebService("system_service.php?action=get_workgroup_light_call_list"), params, type));


	}

	private void AddHeadView() {
		// The null check ensures the header is added once, before the first adapter is set.
		if (mheadview == null) {
			mheadview = LayoutInflater.from(mContext).inflate(R.layout.emptyheadview, null);
			mListView.addHeaderView(mheadview);
		}
	}

	/**
	 * Renders all of workinfos. For server lists, loadmore stays on only while the total size
	 * reaches the system page size: with a page size of 10, 10 rows keep it on and 7 rows turn it
	 * off.
	 */
	private void filllistview() {
		layout.refreshSuccess();
		if (workinfos == null || workinfos.size() == 0) {
			emptyview.setVisibility(View.VISIBLE);
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		} else {
			emptyview.setVisibility(View.INVISIBLE);
			if (mAdapter == null) {
				AddHeadView();
				mAdapter = new DingCallAdapter(mContext, workinfos);
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.setListData(workinfos);
				mAdapter.notifyDataSetChanged();
			}
			mListView.stopLoadmore();
			if (mylist) {
				mListView.loadmoreFinished();
				mListView.setLoadmoreable(false);
			}else {
				if (workinfos.size() >= getSysInitInfo().getSys_pagesize()) {
					mListView.loadmoreSuccess();
					mListView.setLoadmoreable(true);
				} else {
					mListView.loadmoreFinished();
					mListView.setLoadmoreable(false);
				}
			}
		}

	}

	/**
	 * Reads the signed-in user's calls from the local database off the UI thread, then hides the
	 * progress bar and fills the list on the UI thread.
	 */
	private class LoadWorkListTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			log_w("LoadWorkListTask  doInBackground");
			String useid = getCurrentUser().getId();
			DingCallDBClient client = DingCallDBClient.get(mappContext,useid);
			// The reference is replaced rather than filled, so an adapter created afterwards wraps
			// this new list.
			workinfos = client.select_detail(useid);
			return null;

		}

		@Override
		protected void onPostExecute(Void v) {
			progressBar.setIndeterminateDrawable(null);
			progressBar.setIndeterminate(false);
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			filllistview();
		}

	}




	@Override
	protected void callBeforeDataBack(HttpRequest what) {
		switch (what.getId()) {


			default:
				break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest what) {
		switch (what.getId()) {


			case 212:
			case 214:
				// Waits until no network task is pending before it hides the progress bar and
				// shows the list.
				if (isNetTasksFinished()) {
					progressdrawable = null;
					progressBar.setIndeterminateDrawable(null);
					progressBar.setIndeterminate(false);
					progressBar.setVisibility(View.GONE);
					layout.setVisibility(View.VISIBLE);
				}
				break;

			default:
				break;

		}

	}

	@Override
	public void callBackForServerSucess(HttpRequest what, BaseResult res) {
		switch (what.getId()) {
			case 212:
			case 214:
				// Replies with id 212 and with id 214 both hold DingCallDetail items, so one cast
				// serves both.
				MResult<DingCallDetail> result = (MResult<DingCallDetail>) res;
				ArrayList<DingCallDetail> data = result.getObjects();
				// Refilling the same list object keeps an existing adapter pointed at the current
				// data.
				if ("refresh".equals(what.getDescription())) {
					workinfos.clear();
					workinfos.addAll(data);
					filllistview();
				} else {
					layout.loadmoreSuccess();
					mListView.stopLoadmore();
					if (data.size() > 0) {
						workinfos.addAll(data);
					}
					if (mAdapter == null) {

						mAdapter = new DingCallAdapter(mContext, workinfos);
						mListView.setAdapter(mAdapter);
					} else {
						mAdapter.setListData(workinfos);
						mAdapter.notifyDataSetChanged();
					}
					// Here the page just fetched, not the total, decides whether more pages exist:
					// 4 new rows with a page size of 10 end paging.
					if (data.size() >= getSysInitInfo().getSys_pagesize()) {
						mListView.loadmoreSuccess();
						mListView.setLoadmoreable(true);
					} else {
						mListView.loadmoreFinished();
						mListView.setLoadmoreable(false);
					}

				}

				break;

		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest what, BaseResult baseResult) {
		switch (what.getId()) {

			case 212:
			case 214:
				// The server message is shown, then the refresh or loadmore indicator that was
				// running is stopped.
				ToastUtil.showToast(mappContext, baseResult.getMsg());
				if ("refresh".equals(what.getDescription())) {
					layout.refreshFailed();
				} else {
					layout.loadmoreSuccess();
					mListView.stopLoadmore();
				}
				// Error code 172 hides the right button and the list and shows the empty view
				// instead.
				if (172 == baseResult.getError_code()) {
					right.setVisibility(View.GONE);
					emptyview.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);

				}
				break;


		}
	}
}
