/*
 * Lets the user give a score and a comment to the OKR whose id arrives in the "okr_id" extra and
 * posts both as request 300. A TextWatcher on the score field rewrites the text as it is typed, so
 * the value keeps at most two decimals, no leading zeros and a whole part of at most two digits
 * unless it is exactly 100. A server success shows a self-closing dialog that finishes with
 * RESULT_OK, and a failure toasts the server's message.
 */
package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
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
 * 进度打分
 *
 *
 */
public class OKRAddScoreActivity extends BaseActivity {

	//提交
	private ImageButton back;
	private ImageButton right;
	private TextView title;

	private EditText scoreInput;
	private EditText messageInput;

	private String okr_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_okr_add_score);
		super.onCreate(savedInstanceState);

	}

	@Override
	public void callBackForServerFailed(HttpRequest r, BaseResult result) {
		// 300 is the id of the request built in doWhenDoneBtnClick.
		if (r.getId() == 300) {
			ToastUtil.showToast(mContext, result.getMsg());
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest r, BaseResult result) {
		if (r.getId() == 300) {
			success_dialog("打分成功");
		}
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);

		scoreInput = (EditText) findViewById(R.id.score_input);
		messageInput = (EditText) findViewById(R.id.message_input);
	}

	@Override
	protected void getExras() {
		okr_id = mIntent.getStringExtra("okr_id");
	}

	@Override
	protected void setListener() {
		title.setText("打分");

		right.setImageResource(R.drawable.write_ok);
		// afterTextChanged enables it as soon as the score field is non-empty; the comment field
		// is never checked.
		right.setEnabled(false);

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doWhenDoneBtnClick();
			}
		});

		scoreInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps at most two digits after the dot, e.g. "12.345" becomes "12.34"; setText
				// re-enters this watcher with the shorter text, which then passes this check.
				if(s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0,
								s.toString().indexOf(".") + 3);
						scoreInput.setText(s);
						scoreInput.setSelection(s.length());
					}
				}
				// A lone "." becomes "0." with the cursor placed after the dot.
				if(s.toString().trim().substring(0).equals(".")){
					s = "0" + s;
					scoreInput.setText(s);
					scoreInput.setSelection(2);
				}

				// A leading 0 must be followed by a dot, e.g. "07" is cut back to "0".
				if(s.toString().startsWith("0")
						&&s.toString().trim().length()>1){
					if(!s.toString().substring(1, 2).equals(".")){
						scoreInput.setText(s.subSequence(0, 1));
						scoreInput.setSelection(1);
						return;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				right.setEnabled(s.length() > 0);

				// Whole numbers are limited to two digits or exactly "100", e.g. "123" becomes
				// "12" and "1000" becomes "100". With a dot, the whole part is limited to two
				// digits, and "100" with a fraction becomes "100".
				if (!s.toString().equals("100")&&!s.toString().contains(".")) {
					// Dropping the last character first lets "1000" land on "100"; any other
					// result is cut to its first two characters, so "456" becomes "45".
					if (s.length() > 2) {
						String temp = "" + s.subSequence(0, s.length() - 1);
						if (!temp.equals("100"))
							temp = s.subSequence(0, 2).toString();

						scoreInput.setText(temp);
						scoreInput.setSelection(scoreInput.getText().toString().length());
					}
				} else if (s.toString().contains(".")) {
					String str = s.toString();
					int dot = str.indexOf(".");
					// dot > 2 means three or more digits before the dot, e.g. "345.6" becomes
					// "34.6" and "100.5" becomes "100".
					if (dot > 2) {
						String temp = str.substring(0, dot).equals("100") ? "100"
								: str.substring(0, 2) + str.substring(dot);
						scoreInput.setText(temp);
						scoreInput.setSelection(temp.length());
					}
				}
			}
		});

	}

	// /////////////// 网络访问START////////////////////////
	@Override
	protected void callBeforeDataBack(HttpRequest r) {
		showProgressDialog("请稍后...");
	}

	@Override
	protected void callAfterDataBack(HttpRequest r) {
		cancelProgressDialog();
	}
	// /////////////// 网络访问END//////////////////////////

	// ///////////////点击事件START///////////////////////////

	private void doWhenDoneBtnClick() {
		View view = getWindow().peekDecorView();
		if(view != null){
			mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);//隐藏键盘
		}
		// Score and comment are sent as typed, without trimming, so the score may still end in a
		// dot, as in "12.".
		String gettaoke = addSysWebService("system_service.php?action=add_okr_score");
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("token", getCurrentUser().getToken());
		param.put("id", okr_id);
		param.put("score", scoreInput.getText().toString());
		param.put("content", messageInput.getText().toString());
		getDataFromServer(new HttpRequest(300, gettaoke, param) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});
	}

	// ///////////////点击事件END//////////////////////////////

	private AlertDialog dlg;

	private void success_dialog(String msg) {
		dlg = new AlertDialog.Builder(OKRAddScoreActivity.this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window dialogWindow = dlg.getWindow();// 得到dialog对应的窗体
		dialogWindow.setWindowAnimations(R.style.dialog_style);
		dialogWindow.setContentView(R.layout.dialog_delete_success);
		TextView title = (TextView) dialogWindow.findViewById(R.id.title);
		title.setText(msg);
		// After 2500 ms runnable2 dismisses the dialog, sets RESULT_OK and finishes this screen.
		new Handler().postDelayed(runnable2, 2500);
	}

	private Runnable runnable2 = new Runnable() {
		@Override
		public void run() {
			if (dlg != null) {
				dlg.dismiss();
				dlg = null;
			}
			setResult(Activity.RESULT_OK, mIntent);
			finish();
		}
	};
}
