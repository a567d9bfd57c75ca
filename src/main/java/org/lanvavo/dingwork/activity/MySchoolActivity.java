/*
 * Shows a personal menu screen whose only live setting is a switch for push notifications. On
 * creation it asks the server for the current push flag as request 409. The success callback sets
 * the switch and reveals the scroll view. The after-callback for 409 hides the progress bar.
 * Turning the switch goes through toggleToOn/toggleToOff or onCheckedChanged into onCheckStatus,
 * which sends the new state to the server as request 408. onClick maps row ids to the membership
 * card screen or to SchoolWebActivity pages.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.PushFlag;
import org.lanvavo.dingwork.schoolCollege.activity.MyMembershipCardActivity;
import org.lanvavo.dingwork.util.H5UrlFactory;
import org.lanvavo.dingwork.view.SwitchView;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;

public class MySchoolActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener,SwitchView.OnStateChangedListener{
	private TextView title;
	private ImageButton left;
	private Button right;
	private SwitchView push_box;
	private ProgressBar progressbar;
	private ScrollView scrollview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_myschool);
		super.onCreate(savedInstanceState);
		// The push-state request starts as soon as the screen is built; the scroll view stays
		// hidden until it succeeds.
		getpush();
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
	protected void getExras() {
		
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		push_box = (SwitchView) findViewById(R.id.push_box);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void setListener() {
		title.setText("我的大学");
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setVisibility(View.GONE);
		push_box.setOnStateChangedListener(this);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest req) {
		
	}

	@Override
	protected void callAfterDataBack(HttpRequest req) {
		switch (req.getId()) {
		case 409://获取推送状态
			// The progress bar is hidden here for request 409, while the content is revealed only
			// in the success callback.
			progressbar.setVisibility(View.GONE);
			break;
		}
		
	}

	@Override
	public void callBackForServerSucess(HttpRequest req, BaseResult result) {
		switch (req.getId()) {
		case 409://获取推送状态
			// Only the first PushFlag in the parsed result is read.
			MResult<PushFlag> res1 = (MResult<PushFlag>) result;
			PushFlag flag = res1.getObjects().get(0);
			String is_open = flag.getIs_open();
			// Only the exact string "1" turns the switch on; any other value, including null,
			// shows it off.
			if ("1".equals(is_open)) {
				push_box.setOpened(true);
			}else {
				push_box.setOpened(false);
			}
			scrollview.setVisibility(View.VISIBLE);
			break;
		}
		
	}

	@Override
	public void callBackForServerFailed(HttpRequest req, BaseResult result) {
		
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// The web rows below all open SchoolWebActivity, passing a relative page path through
		// H5UrlFactory as the "weburl" extra.
		case R.id.membershipCard://我的会员卡
			startActivity(new Intent(this,MyMembershipCardActivity.class));
			break;
		case R.id.wdgz://我的关注
			intent = new Intent(this,SchoolWebActivity.class);
			intent.putExtra("weburl", H5UrlFactory.getH5SchoolFullHttpUrl("againtags/againtags.html"));
			startActivity(intent);
			break;
		case R.id.dhm://兑换码
			intent = new Intent(this,SchoolWebActivity.class);
			intent.putExtra("weburl", H5UrlFactory.getH5SchoolFullHttpUrl("code/code.html"));
			startActivity(intent);
			break;
		case R.id.hzkc://合作课程
			intent = new Intent(this,SchoolWebActivity.class);
			intent.putExtra("weburl", H5UrlFactory.getH5SchoolFullHttpUrl("hzkc/hzkc.html"));
			startActivity(intent);
			break;
		case R.id.ljjl://累计记录
			intent = new Intent(this,SchoolWebActivity.class);
			intent.putExtra("weburl", H5UrlFactory.getH5SchoolFullHttpUrl("lljl/lljl.html"));
			startActivity(intent);
			break;
		}
		
	}

	@Override
	public void toggleToOn(View v) {
		onCheckStatus(v,true);
	}

	@Override
	public void toggleToOff(View v) {
		onCheckStatus(v,false);
	}

	/**
	 * Maps the switch state to 1 (on) or 0 (off) and sends it. Views other than push_box are
	 * ignored.
	 */
	private void onCheckStatus(View v,boolean isChecked){
		switch (v.getId()) {
		case R.id.push_box://消息提醒推送
			if (isChecked) {
				setpush(1);
			}else{
				setpush(0);
			}
			break;
			
		}
	}
	/**
	 * Posts token, is_open and version as request 408. The reply is parsed as a plain BaseResult,
	 * and neither server callback has a case for 408, so the switch keeps whatever state the user
	 * set.
	 */
	private void setpush(int num ){
		String url = addSysWebService("system_service.php?action=ac_set_push");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("is_open", String.valueOf(num));
		params.put("v", getVersionString());
		getDataFromServer(new HttpRequest(408, url, params) {

			@Override
			public Object parse(JSONObject obj) throws DataParseException {
				return new MResult<BaseResult>(obj) {

					@Override
					public BaseResult parse(JSONObject obj) throws DataParseException {
						return new BaseResult(obj);
					}
				};
			}
		});
	}
	/**
	 * Requests the stored push flag as request 409, parsing each returned object as a PushFlag for
	 * callBackForServerSucess.
	 */
	private void getpush(){
		String url = addSysWebService("system_service.php?action=ac_get_push");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("v", getVersionString());

		getDataFromServer(new HttpRequest(409, url, params) {

			@Override
			public Object parse(JSONObject obj) throws DataParseException {
				return new MResult<PushFlag>(obj) {

					@Override
					public PushFlag parse(JSONObject obj) throws DataParseException {
						return new PushFlag(obj);
					}
				};
			}
		});
	}

	/**
	 * CompoundButton changes take the same path as the SwitchView toggles.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		onCheckStatus(buttonView,isChecked);
	}
	
}
