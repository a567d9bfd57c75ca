/*
 * Checks three typed fields locally. If all are non-blank after trimming, it posts them with the
 * mobile number from the intent to the complaint action as request id 359. Unlike the other
 * requests in this package, no token is added; the request carries only what the form and the
 * extra provide. On success a toast shows, the opener gets RESULT_OK and the screen closes. On
 * failure the service's message shows and the form keeps its text for another try. A progress
 * dialog covers the time between the before and after callbacks.
 */
package org.lanvavo.dingwork.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
 * A complaint that the account of a mobile number ("user_mobile") is not the caller's: name,
 * a contact number and the reason go to the service; success returns RESULT_OK.
 */
public class ComplainAccountActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Sent as "mobile" without any check; if the extra is missing, the map holds null for it.
	 */
	private String userMobile;

	private ImageButton left;
	private EditText nameEdit, contactEdit, reasonEdit;
	private Button submitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_complainaccount);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void getExras() {
		userMobile = mIntent.getStringExtra("user_mobile");
	}

	@Override
	protected void findView() {
		left = (ImageButton) findViewById(R.id.button_title_left);
		nameEdit = (EditText) findViewById(R.id.complain_name);
		contactEdit = (EditText) findViewById(R.id.complain_contact);
		reasonEdit = (EditText) findViewById(R.id.complain_reason);
		submitBtn = (Button) findViewById(R.id.complain_submit);
		((TextView) findViewById(R.id.text_title)).setText("账号申诉");
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == left) {
			finish();
		} else if (v == submitBtn) {
			String name = nameEdit.getText().toString().trim();
			String contact = contactEdit.getText().toString().trim();
			String reason = reasonEdit.getText().toString().trim();
			// If any one field is blank, the submit stops with a single toast and nothing is sent.
			if (isNull(name) || isNull(contact) || isNull(reason)) {
				ToastUtil.showToast(mContext, "请填写完整信息");
				return;
			}
			String url = addSysWebService("system_service.php?action=complain_account");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("mobile", userMobile);
			params.put("name", name);
			params.put("contact", contact);
			params.put("reason", reason);
			getDataFromServer(new HttpRequest(359, url, params) {
				@Override
				public Object parse(JSONObject jobject) throws DataParseException {
					return new BaseResult(jobject);
				}
			});
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		ToastUtil.showToast(mContext, "申诉已提交");
		// No data intent is set: the opener learns only that the complaint went through.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		// The form keeps what was typed, so the user can correct it and resend.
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
