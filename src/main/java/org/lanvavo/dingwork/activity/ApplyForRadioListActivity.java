/*
 * Lets the user write a short list entry and a signature, checks them, and posts them to the
 * server as request 568. onCreate restores a draft from preferences, and finish() saves the
 * current text back, so text survives leaving the screen. submit() validates both fields before
 * applyAddList() sends them. callBackForServerData() reads the raw JSON reply. A confirmed success
 * clears both fields, returns RESULT_OK and closes the screen after a short delay.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * 上榜申请
 */
public class ApplyForRadioListActivity extends BaseActivity implements View.OnClickListener{

	private ImageButton button_title_left;
	private Button button_title_right;
	private TextView text_title;
	private ImageView title_bottom_line;
	private TextView applyContenWarnTv;
	private EditText applyContentEt;
	private TextView applyNameWarnTv;
	private EditText applyNameEt;
	private ImageView applyCommitIv;

	@Override
	protected void getExras() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and the view fields are used right after it
		// returns, so they depend on being bound during that call.
		setContentView(R.layout.activity_apply_for_radiolist);
		super.onCreate(savedInstanceState);
		button_title_right.setVisibility(View.GONE);
		title_bottom_line.setVisibility(View.VISIBLE);
		text_title.setText("上榜申请");

		String contentWarn = "填写榜语内容*（30字以内）";
		SpannableStringBuilder spNickName = new SpannableStringBuilder(contentWarn);
		// The span covers index 6 to 7, which is only the asterisk after the six-character label,
		// so just the required-field mark takes the warning color.
		spNickName.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.apply_radio_list_warn)), 6, 7, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		applyContenWarnTv.setText(spNickName);

		String nameWarn = "填写您的署名*（10字以内）";
		SpannableStringBuilder spName = new SpannableStringBuilder(nameWarn);
		// The same index 6 to 7 range works here because this label is also six characters before
		// its asterisk.
		spName.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.apply_radio_list_warn)), 6, 7, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		applyNameWarnTv.setText(spName);

		// This restores the draft that finish() stored, if one exists; an empty saved value leaves
		// the field untouched.
		String applyContent = PreferenceUtil.getString2(this, "applyRadioListContent");
		if (!TextUtils.isEmpty(applyContent)) {
			applyContentEt.setText(applyContent);
			// This puts the cursor after the restored text so typing continues at the end.
			applyContentEt.setSelection(applyContent.length());
		}
		String applyName = PreferenceUtil.getString2(this, "applyRadioListName");
		if (!TextUtils.isEmpty(applyName)) {
			applyNameEt.setText(applyName);
		}
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected void findView() {
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		button_title_right = (Button) findViewById(R.id.button_title_right);
		text_title = (TextView) findViewById(R.id.text_title);
		title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);
		applyContenWarnTv = (TextView) findViewById(R.id.applyContenWarnTv);
		applyContentEt = (EditText) findViewById(R.id.applyContentEt);
		applyNameWarnTv = (TextView) findViewById(R.id.applyNameWarnTv);
		applyNameEt = (EditText) findViewById(R.id.applyNameEt);
		applyCommitIv = (ImageView) findViewById(R.id.applyCommitIv);
	}

	@Override
	protected void setListener() {
		button_title_left.setOnClickListener(this);
		applyCommitIv.setOnClickListener(this);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest mHttpRequest) {
		// The request id 568 links this dialog to the submit request made in applyAddList; other
		// requests show no dialog here.
		if (mHttpRequest.getId() == 568) {
			showProgressDialog("正在提交");
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest mHttpRequest) {
		if (mHttpRequest.getId() == 568) {
			cancelProgressDialog();
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest mHttpRequest, BaseResult mBaseResult) {
	}

	@Override
	public void callBackForServerData(HttpRequest mHttpRequest, String mResponseData) {
		// The reply is parsed from the raw string here, not through callBackForServerSucess, which
		// does nothing in this screen.
		if (mHttpRequest.getId() == 568) {
			JSONObject jsonObj;
			int errcode;
			try {
				jsonObj = new JSONObject(mResponseData);
				errcode = jsonObj.getInt("errcode");
				// Success needs errcode 0 and a true "data"; a missing "data" key counts as false,
				// so it takes the failure toast.
				if (errcode == 0) {
					boolean data = false;
					if (jsonObj.has("data")) {
						data = jsonObj.getBoolean("data");
					}
					if (data) {
						log_i("----------------------------提交成功，请等待通知");
						ToastUtil.showToast(ApplyForRadioListActivity.this, "提交成功，请等待通知");
						// The 800 ms delay lets the toast appear before the screen closes; it is
						// posted on a view, so it runs on the UI thread.
						applyCommitIv.postDelayed(new Runnable() {
							@Override
							public void run() {
								// The fields are cleared before finish(), which saves them, so a
								// successful submit leaves an empty draft instead of the sent
								// text.
								applyContentEt.setText("");
								applyNameEt.setText("");
								Intent intentBack = new Intent();
								setResult(RESULT_OK, intentBack);
								finish();
							}
						}, 800L);
					}else {
						if (!jsonObj.isNull("msg")) {
							jsonObj.getString("msg");
						}
						log_i("----------------------------提交失败，请重试");
						ToastUtil.showToast(ApplyForRadioListActivity.this, "提交失败，请重试");
					}
				}else {
					// A nonzero errcode shows the same generic failure toast as a false "data".
					if (!jsonObj.isNull("msg")) {
						jsonObj.getString("msg");
					}
					ToastUtil.showToast(ApplyForRadioListActivity.this, "提交失败，请重试");
				}
			} catch (JSONException e) {
				// Malformed JSON or a missing "errcode" only prints the stack trace; the user gets
				// no toast.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest mHttpRequest, BaseResult mBaseResult) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
			finish();
			break;
		case R.id.applyCommitIv:
			submit();
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		// Every close goes through here, including the title back button, so the trimmed text is
		// always saved as the next draft.
		PreferenceUtil.putString2(this, "applyRadioListContent", applyContentEt.getText().toString().trim());
		PreferenceUtil.putString2(this, "applyRadioListName", applyNameEt.getText().toString().trim());
		super.finish();
	}

	/**
	 * 提交
	 */
	private void submit(){
		String applyContent = applyContentEt.getText().toString().trim();
		// Both checks use the trimmed text, so spaces alone count as empty, and length() counts
		// UTF-16 units, for example 31 characters fail the 30 limit.
		if (TextUtils.isEmpty(applyContent) || (applyContent.length()>30)) {
			ToastUtil.showToast(ApplyForRadioListActivity.this, "请正确填写榜语");
			return;
		}
		String applyname = applyNameEt.getText().toString().trim();
		if (TextUtils.isEmpty(applyname) || (applyname.length()>10)) {
			ToastUtil.showToast(ApplyForRadioListActivity.this, "请正确填写署名");
			return;
		}
		applyAddList(applyContent, applyname);
	}

	/**
	 * 申请添加到列表
	 * @param applyContent
	 * @param applyname
	 */
	private void applyAddList(String applyContent, String applyname){
		HashMap<String, String> params = new HashMap<String, String>();
		// The user code and mobile number come from the current user, so a logged-in user is
		// required here.
		params.put("dd", getCurrentUser().getusercode());
		params.put("number", getCurrentUser().getMobile());
		params.put("content", applyContent);
		params.put("username", applyname);

		// Id 568 ties this request to the progress dialog and reply handling above; parse wraps
		// the JSON in a plain BaseResult.
		getDataFromServer(new HttpRequest(568, "https://xy.workapp.example:8085/list/addList", params){
			@Override
			public BaseResult parse(JSONObject jsonObject) throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});
	}
}
