/*
 * Lists the user's notices and lets the user agree to or refuse a request from its row. Three
 * requests share getDataFromServer and are told apart by id: 89 loads page 0 of the list, 108
 * agrees and 109 refuses through dealRequest. Each successful agree or refuse reloads the list
 * with request 89, so the rows shown after a change come from the server. An agree first calls
 * get_workmate_data on the application context. The agree and refuse listeners are handed to the
 * adapter only when it is first built.
 */
package org.lanvavo.dingwork.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.TeamNoticeListAdapter;
import org.lanvavo.dingwork.entity.Notice;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * Notices from work partners: requests to join the user's teams or to become contacts, which can
 * be agreed to or refused here, and plain notices.
 */
public class TeamNoticeActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton left;
	private ListView listView;
	private View emptyview;

	/**
	 * Replaced by each list response; the adapter is given this same list object.
	 */
	private ArrayList<Notice> noticeList = new ArrayList<Notice>();
	private TeamNoticeListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_teamnotice);
		super.onCreate(savedInstanceState);
		getNoticeList();
	}

	private void getNoticeList() {
		String url = addSysWebService("system_service.php?action=get_notice_list");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("current_page", "0");
		getDataFromServer(new HttpRequest(89, url, params) {
			@Override
			public Object parse(JSONObject obj) throws DataParseException {
				return new MResult<Notice>(obj) {
					@Override
					public Notice parse(JSONObject json) throws DataParseException {
						return new Notice(json);
					}
				};
			}
		});
	}

	/**
	 * action is appended to the URL unencoded; both callers pass fixed action names. The response
	 * is parsed only as a plain BaseResult, with no objects.
	 */
	private void dealRequest(int id, String action, Notice notice) {
		String url = addSysWebService("system_service.php?action=" + action);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		// notice comes from the clicked view's tag; a view without one fails here with a
		// NullPointerException.
		params.put("notice_id", notice.getId());
		getDataFromServer(new HttpRequest(id, url, params) {
			@Override
			public Object parse(JSONObject obj) throws DataParseException {
				return new BaseResult(obj);
			}
		});
	}

	private View.OnClickListener agreeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads the Notice from the clicked view's tag, so a tag of any other type throws
			// ClassCastException before a request is sent.
			dealRequest(108, "agree_request", (Notice) v.getTag());
		}
	};

	private View.OnClickListener refuseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dealRequest(109, "refuse_request", (Notice) v.getTag());
		}
	};

	@Override
	protected void getExras() {
	}

	@Override
	protected void findView() {
		left = (ImageButton) findViewById(R.id.button_title_left);
		listView = (ListView) findViewById(R.id.listview);
		emptyview = findViewById(R.id.emptyview);
		((TextView) findViewById(R.id.text_title)).setText("工作伙伴");
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == left) {
			finish();
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 89:
			// This cast is right only for request 89, whose parse builds an MResult<Notice>.
			// Requests 108 and 109 return a plain BaseResult and are handled below without a cast.
			noticeList = ((MResult<Notice>) result).getObjects();
			if (noticeList == null) {
				noticeList = new ArrayList<Notice>();
			}
			emptyview.setVisibility(noticeList.isEmpty() ? View.VISIBLE : View.GONE);
			if (adapter == null) {
				adapter = new TeamNoticeListAdapter(this, noticeList, listView);
				adapter.setAgreeListener(agreeListener);
				adapter.setRefuseListener(refuseListener);
				listView.setAdapter(adapter);
			} else {
				adapter.setList(noticeList);
				adapter.notifyDataSetChanged();
			}
			break;
		// After agreeing, get_workmate_data is called on the application context before the list
		// is reloaded; refusing only reloads the list.
		case 108:
			getApplicationContext().get_workmate_data();
			getNoticeList();
			break;
		case 109:
			getNoticeList();
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		ToastUtil.showToast(mContext, result.getMsg());
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		// A progress dialog shows for agree and refuse but not for the list load.
		// callAfterDataBack cancels it for every request, including 89, which showed none.
		if (request.getId() != 89) {
			showProgressDialog("请稍候");
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		cancelProgressDialog();
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}
}
