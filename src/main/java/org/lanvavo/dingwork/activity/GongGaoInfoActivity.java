/*
 * Shows one work-group notice. When an id above zero came in, it is filled from the server
 * (get_notice_detail, request 310); otherwise it is read from the local notice store by creation
 * time. A successful server fetch renders the notice through show, then setRead updates the store
 * and broadcasts the change; the local path only renders. The delete button appears only for the
 * notice's author on the server path. Its remove_notice request (311) deletes the local row,
 * returns the id to the caller and closes the screen. Both requests answer through the shared
 * callBackForServer methods, told apart by request id.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.GongGaoDBClient;
import org.lanvavo.dingwork.entity.GongGao;
import org.lanvavo.dingwork.entity.GongGaoInfo;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * One notice of a work group: title, text, author, time and how many have read it. Opened with
 * "id" and "groupid", or, for a notice still being sent, with "work_creattime" (read from the
 * local store). Opening it marks the notice read; its author can delete it, which returns
 * "del_id" to the list.
 */
public class GongGaoInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Server id of the notice. It is 0 when absent, which selects the local-store path and keeps
	 * the delete button hidden.
	 */
	private int id;
	private String groupid;
	/**
	 * Creation time used as the local-store key when id is 0.
	 */
	private long work_creattime;
	/**
	 * Set when opened from the widget; onKeyBack uses it to decide whether the home screen must be
	 * started.
	 */
	private boolean from_widget;

	private ImageButton left;
	private TextView right;
	private TextView titleText, contentText, nameText, timeText, readText;

	/**
	 * Last notice shown; onClick ignores the delete button while it is null.
	 */
	private GongGaoInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_gonggaoinfo);
		super.onCreate(savedInstanceState);
		// The extras are read by getExras. A notice without a server id is looked up locally, and
		// if the store has no row for that time the screen stays blank.
		if (id > 0) {
			getDetail();
		} else {
			GongGao local = GongGaoDBClient.get(mContext, getCurrentUser().getId()).select_bytime(getCurrentUser().getId(), work_creattime);
			if (local != null) {
				show(new GongGaoInfo(local));
			}
		}
	}

	@Override
	protected void getExras() {
		id = mIntent.getIntExtra("id", 0);
		groupid = mIntent.getStringExtra("groupid");
		work_creattime = mIntent.getLongExtra("work_creattime", 0);
		from_widget = mIntent.getBooleanExtra("from_widget", false);
	}

	@Override
	protected void findView() {
		left = (ImageButton) findViewById(R.id.button_title_left);
		right = (TextView) findViewById(R.id.txt_title_right1);
		titleText = (TextView) findViewById(R.id.gonggao_title);
		contentText = (TextView) findViewById(R.id.gonggao_content);
		nameText = (TextView) findViewById(R.id.gonggao_name);
		timeText = (TextView) findViewById(R.id.gonggao_time);
		readText = (TextView) findViewById(R.id.gonggao_read_num);
		((TextView) findViewById(R.id.text_title)).setText("公告详情");
		right.setVisibility(View.GONE);
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(this);
		right.setOnClickListener(this);
	}

	private void getDetail() {
		String url = addSysWebService("system_service.php?action=get_notice_detail");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("id", String.valueOf(id));
		params.put("workgroup_id", groupid);
		getDataFromServer(new HttpRequest(310, url, params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<GongGaoInfo>(jsonObject) {
					@Override
					public GongGaoInfo parse(JSONObject json) throws DataParseException {
						return new GongGaoInfo(json);
					}
				};
			}
		});
	}

	private void removeNotice() {
		String url = addSysWebService("system_service.php?action=remove_notice");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("id", String.valueOf(id));
		getDataFromServer(new HttpRequest(311, url, params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});
	}

	private void show(GongGaoInfo gg) {
		info = gg;
		titleText.setText(gg.gettitle());
		contentText.setText(gg.getcontent());
		nameText.setText(gg.getcreate_nickname());
		timeText.setText(gg.getcreate_time());
		// Missing counts show as zero: a read_num that isNull rejects gives "已读 0", while "5"
		// gives "已读 5".
		readText.setText("已读 " + (isNull(gg.getread_num()) ? "0" : gg.getread_num()));
		// Deleting is offered only when the notice came with a server id and the current user's id
		// equals its creator's uid. Otherwise the button stays hidden, as findView left it.
		if (id > 0 && getCurrentUser().getId().equals(gg.getcreate_uid())) {
			right.setText("删除");
			right.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Marks the notice read in the local store and tells the work lists.
	 */
	private void setRead() {
		String now = BaseUtil.getnowdaytimestr();
		GongGaoDBClient.get(mContext, getCurrentUser().getId()).update("1", now, getCurrentUser().getId(), id);
		// The broadcast carries the same time string written to the store, so listening lists can
		// show the identical read time.
		Intent intent = new Intent("org.lanvavo.dingwork.gg.read");
		intent.putExtra("ggid", id);
		intent.putExtra("current_time", now);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 310:
			MResult<GongGaoInfo> mr = (MResult<GongGaoInfo>) result;
			// An empty or missing result leaves the screen blank and the notice unread.
			if (mr.getObjects() != null && mr.getObjects().size() > 0) {
				show(mr.getObjects().get(0));
				setRead();
			}
			break;
		case 311:
			// The local row is removed only after the server confirms, and del_id lets the calling
			// list drop the same entry.
			GongGaoDBClient.get(mContext, getCurrentUser().getId()).delete(id, getCurrentUser().getId());
			Intent data = new Intent();
			data.putExtra("del_id", id);
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		// A failure of either request just shows the server message; the screen stays as it was.
		ToastUtil.showToast(mContext, result.getMsg());
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		// Only the delete shows a progress dialog, and the detail loads without one, yet
		// callAfterDataBack cancels the dialog after every request.
		if (request.getId() == 311) {
			showProgressDialog("正在删除");
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		cancelProgressDialog();
	}

	@Override
	public void onClick(View v) {
		if (v == left) {
			onKeyBack();
		} else if (v == right && info != null) {
			removeNotice();
		}
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	/**
	 * Opened from the widget the home screen may not exist yet; it is opened behind this one.
	 */
	@Override
	protected boolean onKeyBack() {
		if (from_widget && xtom.frame.ActivityRegistry.findActivity(FirstPageActivity.class) == null) {
			startActivity(new Intent(mContext, FirstPageActivity.class));
		}
		// Back always closes this screen and reports the key as handled.
		finish();
		return true;
	}
}
