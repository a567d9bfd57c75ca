/*
 * Asks the signed-in user to retype their full current mobile number, showing a masked hint of the
 * stored one. A valid entry is posted as request 355. Success opens RegisterActivity in
 * "changephone" mode and failure shows a toast. A local receiver, registered in onCreate and
 * removed in onDestroy, closes this screen when a "changephone" broadcast arrives.
 */
package org.lanvavo.dingwork.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;
import xtom.frame.exception.DataParseException;

public class VerificationActivity extends BaseActivity{

	private ImageButton back;
	private TextView title,showphonenum;
	private EditText inputphonenumber;
	private String phonenumber;
	private Button next;
	private LocalBroadcastManager broadcastManager;
	private IntentFilter mFilter;

	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_verification);
		super.onCreate(savedInstanceState);
		
		mFilter = new IntentFilter("org.lanvavo.dingwork.changephone");
		mReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("org.lanvavo.dingwork.changephone".equals(intent
						.getAction())) {
					VerificationActivity.this.finish();
				}
			}
		};
		// LocalBroadcastManager delivers only broadcasts sent within this app's process.
		broadcastManager = LocalBroadcastManager
				.getInstance(mappContext);
		broadcastManager.registerReceiver(mReceiver, mFilter);
		
		
	}

	@Override
	protected void callBeforeDataBack(HttpRequest req) {

	}

	@Override
	public void callBackForServerSucess(HttpRequest req,
			BaseResult baseResult) {
		// Only request 355 is issued here, by verifyOldMobile, so no other id needs handling.
		if(req.getId() == 355){
			Intent intent = new Intent(mContext, RegisterActivity.class);
			intent.putExtra("type", "changephone");
			startActivity(intent);
			
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest req,
			BaseResult baseResult) {
		// A server rejection shows the same toast text as a failed local format check.
		if(req.getId() == 355){
			ToastUtil.showToast(mappContext, "手机号不正确");
		}
		
	}

	@Override
	protected void callAfterDataBack(HttpRequest req) {

	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		showphonenum = (TextView) findViewById(R.id.showphonenum);
		inputphonenumber = (EditText) findViewById(R.id.phonenumber);
		next = (Button) findViewById(R.id.phonum_next);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void onDestroy() {
		// The receiver is created in onCreate, so this check only matters if destruction happens
		// before that point.
		if (mReceiver != null) {
			broadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
	@Override
	protected void setListener() {
		title.setText("身份验证");
		// The hint is set only for an 11-character stored number; a null, empty or other-length
		// value leaves the layout's own text.
		String oldphonenum = getCurrentUser().getMobile();
		if(!isNull(oldphonenum)){
			if(oldphonenum.length() ==11){
				 // Keeps the first three and last four digits, so 13812345678 becomes 138****5678;
				 // 11 characters that are not all digits do not match and show unchanged.
				 String mobile = oldphonenum.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
				 showphonenum.setText("请输入完整手机号："+mobile);
			}
		}
		
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed so surrounding spaces do not fail the pattern.
				phonenumber = inputphonenumber.getText().toString().trim();
				if(isNull(phonenumber)){
					ToastUtil.showToast(mContext, "手机号不能为空");
					return;
				}else if(!phonenumber.matches("^[1][3-9]\\d{9}$")){
					ToastUtil.showToast(mappContext, "手机号不正确");
				}else{
					verifyOldMobile(phonenumber);
				}
				
			}
		});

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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	private void verifyOldMobile(String mobile) {
		// Only success or failure is used, so the reply is parsed into a plain BaseResult.
		String url = addSysWebService("webservice.php?m=Webservice&c=User&a=verify_old_mobile");
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("token", getToken());
		param.put("old_mobile", mobile);
		param.put("v", getVersionString());
		/** URL请求的建立部分 **/
		HttpRequest req = new HttpRequest(355,
				url, param) {
			@Override
			public Object parse(JSONObject object) throws DataParseException {
				return new MResult<BaseResult>(object) {
					@Override
					public BaseResult parse(JSONObject joe)
							throws DataParseException {
						return new BaseResult(joe);
					}
				};
			}
		};
		getDataFromServer(req);
	}
}
