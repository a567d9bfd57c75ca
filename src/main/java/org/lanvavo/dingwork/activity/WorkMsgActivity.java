package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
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
import org.lanvavo.dingwork.adapter.WorkMsgAdapter;
import org.lanvavo.dingwork.entity.WorkMsg;
import org.lanvavo.dingwork.view.RefreshLoadmoreLayout;

import xtom.frame.ActivityRegistry;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 消息列表
 */
public class WorkMsgActivity extends BaseActivity {
	private LocalBroadcastManager broadcastManager;
	private WorkMsgAdapter adapter;
	private ImageButton back;
	private RefreshLoadmoreLayout layout;
	private Button right;
	private TextView title;
	private ArrayList<WorkMsg> noticeList = new ArrayList<WorkMsg>();
	private int current_page = 0;
	private TextView emptyview;
	private XtomListView listview;
	private ProgressBar progressbar;
	/**
	 * Set from the "guanmsg" extra, false if absent. It picks which unread counter is cleared.
	 */
	private boolean guanmsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_workmsg);
		super.onCreate(savedInstanceState);
		// The description strings "刷新" and "加载更多" are compared in the callbacks and must match
		// exactly.
		getMsgList("刷新");
		/** 清消息数 */
		if (guanmsg) {
			// true clears "follow_message_num", otherwise "do_message_num". The reset happens on
			// creation, whatever the list request returns.
			PreferenceUtil.putInt2(this, "follow_message_num", 0);
		} else {
			PreferenceUtil.putInt2(this, "do_message_num", 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// broadcastManager is null only before the first resume, so the read broadcast is sent
		// once per instance.
		if (broadcastManager == null) {
			broadcastManager = LocalBroadcastManager.getInstance(this);
			Intent intentBroadcast = new Intent("org.lanvavo.dingwork.workmsg.read");
			broadcastManager.sendBroadcast(intentBroadcast);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void getMsgList(String method) {
		// 任务消息列表
		getAllMsgList(method);
	}

	private void getAllMsgList(String method) {
		String url = addSysWebService("system_service.php?action=get_task_message_list");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("page", String.valueOf(current_page));
		// Results are handled under id 161. The callbacks treat ids 148 and 149 the same way.
		getDataFromServer(new HttpRequest(161, url, params, method) {

			@SuppressWarnings("unchecked")
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<WorkMsg>(jsonObject) {

					@Override
					public WorkMsg parse(JSONObject _jSONObject) throws DataParseException {
						return new WorkMsg(_jSONObject);
					}
				};
			}

		});
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {
		int id = request.getId();
		switch (id) {
		case 148:
		case 149:
		case 161: {
			ArrayList<WorkMsg> list = ((MResult<WorkMsg>) baseResult).getObjects();
			// Refresh replaces the whole list. The two description checks are separate ifs, but at
			// most one can match.
			if ("刷新".equals(request.getDescription())) {
				layout.refreshSuccess();
				noticeList.clear();
				noticeList.addAll(list);
			}
			if ("加载更多".equals(request.getDescription())) {
				layout.loadmoreSuccess();
				listview.stopLoadmore();
				if (list.size() > 0) {
					noticeList.addAll(list);
				} else {
					// An empty load-more page also turns off the layout's own load-more, not just
					// the list view's.
					layout.setLoadmoreable(false);
				}
			}
			// A page of at least the system page size keeps list-view load-more on. A shorter page
			// ends it.
			if (list.size() >= getSysInitInfo().getSys_pagesize()) {
				listview.loadmoreSuccess();
				listview.setLoadmoreable(true);
			} else {
				listview.loadmoreFinished();
				listview.setLoadmoreable(false);
			}
			// With no messages at all, only the empty text shows. The adapter is first built once
			// there is at least one message.
			if (noticeList.size() == 0) {
				emptyview.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
			} else {
				emptyview.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
				if (adapter == null) {
					// The adapter holds noticeList itself, so later in-place edits need only
					// notifyDataSetChanged.
					adapter = new WorkMsgAdapter(mContext, noticeList, listview);
					listview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {
		int id = request.getId();
		switch (id) {
		case 148:
		case 149:
		case 161: {
			ToastUtil.showToast(mappContext, baseResult.getMsg());
			break;
		}
		}
	}

	@Override
	protected boolean onKeyBack() {
		// Opens FirstPageActivity if it is not in the registry, so leaving this screen still lands
		// somewhere. The title back button calls finish() directly and skips this.
		if (ActivityRegistry.findActivity(FirstPageActivity.class) == null) {
			Intent intent = new Intent(mContext, FirstPageActivity.class);
			startActivity(intent);
		}
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		int id = request.getId();
		switch (id) {
		case 148:
		case 149:
		case 161: {
			// Hides the empty text while loading. The progress bar is only hidden afterwards,
			// never shown here.
			emptyview.setVisibility(View.GONE);
			break;
		}
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		int id = request.getId();
		switch (id) {
		case 148:
		case 149:
		case 161: {
			progressbar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		}
		}
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		emptyview = (TextView) findViewById(R.id.emptyview);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		listview = (XtomListView) findViewById(R.id.listview);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void getExras() {
		guanmsg = mIntent.getBooleanExtra("guanmsg", false);
	}

	@Override
	protected void setListener() {
		title.setText(R.string.doworkmessage);
		right.setVisibility(View.INVISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout paramXtomRefreshLoadmoreLayout) {
				current_page = 0;
				getMsgList("刷新");
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout paramXtomRefreshLoadmoreLayout) {
				current_page++;
				getMsgList("加载更多");
			}
		});
		// The layout's load-more starts off. Paging comes from the list view's listener until the
		// layout is re-enabled.
		layout.setLoadmoreable(false);
		listview.setOnStartLoadListener(new XtomListView.OnStartLoadListener() {
			@Override
			public void onStartLoadmore() {
				current_page++;
				getMsgList("加载更多");
			}
		});
		emptyview.setText(R.string.noteam_notice);
	}

	@Override
	public void noNetWork() {
		super.noNetWork();
		// Ends the pull-to-refresh animation when there is no network.
		layout.refreshFailed();
	}
}
