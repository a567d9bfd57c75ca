/*
 * Collects free text, rejects it if blank, and posts it with the session token to the feedback
 * action; a non-empty "userId" extra both retitles the screen and adds "to_uid" to the request.
 * The submit text in the title bar triggers the request, and the before and after callbacks show
 * and dismiss a progress dialog around it. On success a thanks toast shows and the screen closes;
 * on failure it stays open with the service's message, so the same text can be sent again.
 */
package org.lanvavo.dingwork.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * Feedback and complaints: the text goes to the service; with "userId" it is a complaint about
 * that user.
 */
public class AdviceActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Null or empty means plain feedback; anything else makes the request a complaint against that
	 * id.
	 */
	private String userId;

	private ImageButton left;
	private TextView right;
	private EditText contentEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set ahead of super.onCreate so that the lookups in findView find these views.
		setContentView(R.layout.activity_advice);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void getExras() {
		userId = mIntent.getStringExtra("userId");
	}

	@Override
	protected void findView() {
		left = (ImageButton) findViewById(R.id.button_title_left);
		right = (TextView) findViewById(R.id.txt_title_right1);
		contentEdit = (EditText) findViewById(R.id.advice_content);
		((TextView) findViewById(R.id.text_title)).setText(isNull(userId) ? "意见反馈" : "投诉");
		right.setText("提交");
		right.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(this);
		right.setOnClickListener(this);
	}

	private void submit() {
		// Trimming makes input of only spaces count as empty, so it is rejected here and no
		// request is sent.
		String content = contentEdit.getText().toString().trim();
		if (isNull(content)) {
			ToastUtil.showToast(mContext, "请输入内容");
			return;
		}
		String url = addSysWebService("system_service.php?action=add_feedback");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("content", content);
		if (!isNull(userId)) {
			params.put("to_uid", userId);
		}
		// Request id 120; the reply is read only as a BaseResult, and nothing in it is used except
		// the message shown on failure.
		getDataFromServer(new HttpRequest(120, url, params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == left) {
			finish();
		} else if (v == right) {
			submit();
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		ToastUtil.showToast(mContext, "提交成功，感谢您的反馈");
		finish();
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		ToastUtil.showToast(mContext, result.getMsg());
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		showProgressDialog("正在提交");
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
