/*
 * Loads one call's detail by id (request id 215) and fills four text views from the first object
 * of the reply. When "mustsendknowed" is set, DingCallManager is first given the call's id and
 * sender, before the detail is requested. For the sender, a note name kept by the application for
 * the poster's user id comes first; if there is none, the poster's nickname is used.
 */
package org.lanvavo.dingwork.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.DingCallManager;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.DingCallDetail;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * One call ("id", from "fromid"): who called, when, what was said and how many have not
 * answered. Opened from an incoming call with "mustsendknowed", it first tells the caller the
 * call was seen.
 */
public class DingCallInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 0 when the extra is missing; the request is still sent, with "0" as the id.
	 */
	private int id;
	private String fromid;
	/**
	 * False by default, so the seen notice goes out only when the opener sets this extra.
	 */
	private boolean mustsendknowed;

	private ImageButton left;
	private TextView nameText, timeText, contentText, missedText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dingcallinfo);
		super.onCreate(savedInstanceState);
		if (mustsendknowed) {
			// The seen notice does not wait for the detail, so it is sent even if the detail
			// request later fails.
			DingCallManager.get(this).Knowed_DingCall(id, fromid);
		}
		getDetail();
	}

	private void getDetail() {
		String url = addSysWebService("system_service.php?action=get_light_call_detail");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("id", String.valueOf(id));
		getDataFromServer(new HttpRequest(215, url, params) {
			@Override
			public Object parse(JSONObject obj) throws DataParseException {
				return new MResult<DingCallDetail>(obj) {
					@Override
					public DingCallDetail parse(JSONObject json) throws DataParseException {
						return new DingCallDetail(json);
					}
				};
			}
		});
	}

	@Override
	protected void getExras() {
		id = mIntent.getIntExtra("id", 0);
		fromid = mIntent.getStringExtra("fromid");
		mustsendknowed = mIntent.getBooleanExtra("mustsendknowed", false);
	}

	@Override
	protected void findView() {
		left = (ImageButton) findViewById(R.id.button_title_left);
		nameText = (TextView) findViewById(R.id.dingcall_name);
		timeText = (TextView) findViewById(R.id.dingcall_time);
		contentText = (TextView) findViewById(R.id.dingcall_content);
		missedText = (TextView) findViewById(R.id.dingcall_missed);
		((TextView) findViewById(R.id.text_title)).setText("公务通详情");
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
		MResult<DingCallDetail> mr = (MResult<DingCallDetail>) result;
		// A missing or empty list leaves the views with the layout's own text and shows no
		// message.
		if (mr.getObjects() == null || mr.getObjects().isEmpty()) {
			return;
		}
		DingCallDetail d = mr.getObjects().get(0);
		// A note name for the poster takes precedence over the nickname; when isNull finds none,
		// the nickname is shown.
		String note = getApplicationContext().getnote_name(d.post_uid);
		nameText.setText(isNull(note) ? d.post_nickname : note);
		timeText.setText(d.create_time);
		contentText.setText(d.content);
		// A missing count of calls not answered shows as 0, while the total is printed as
		// received. With missed "3" and total "10" the line reads "未回应 3 / 10"; with missed empty
		// it reads "未回应 0 / 10".
		missedText.setText("未回应 " + (isNull(d.missed_user_num) ? "0" : d.missed_user_num) + " / " + d.call_user_num);
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		// Only the message is shown; the screen stays open and its fields stay empty.
		ToastUtil.showToast(mContext, result.getMsg());
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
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
