/*
 * Runs a security-question check for the account given by the UidInfo in the launching intent. On
 * creation it requests the candidate answers (request 352), lists them as Group items, and shows
 * any dialog due from the stored count "verify_error_time". Tapping an item sends its group id as
 * the answer (request 353). A pass returns RESULT_OK and closes; a failure shows a warning or
 * complaint dialog. The title button and the complaint dialog open ComplainAccountActivity for a
 * result, and a footer link opens CheckUserActivity.
 */
package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.VerifyAccountTeamGroupRecyclerAdapter;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.UidInfo;
import org.lanvavo.dingwork.view.FooterRegisterView;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.DeviceIdUtil;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.exception.DataParseException;

public class VerifyAccountActivity extends BaseActivity {
	/**
	 * onActivityResult does not compare the request code, so any OK result closes this screen.
	 */
	private static final int COMPLAINRESULT = 100;
	private String userMobile;
	private Button right;
	private XRecyclerView mRecyclerView;
	private VerifyAccountTeamGroupRecyclerAdapter mAdapter;
	private ArrayList<Group> groupArrayList;
	private ImageButton back;
	private TextView title;
	private AlertDialog dlg;
	private UidInfo uidInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_verify_account);
		super.onCreate(savedInstanceState);
		// Needs uidInfo already read from the intent; if it is null, uidInfo.getUid() throws a
		// NullPointerException.
		getSecurityQuestion();
		checkErrorcountMethod();
	}

	private void getSecurityQuestion() {
		String url = addSysWebService("webservice.php?m=Webservice&c=Public&a=get_security_question");
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("uid",uidInfo.getUid());
		param.put("device_type", "2");
		param.put("device_sn", DeviceIdUtil.getDeviceId2(mContext));
		param.put("v", getVersionString());
		/** URL请求的建立部分 **/
		HttpRequest req = new HttpRequest(352, url, param) {
			@Override
			public Object parse(JSONObject object) throws DataParseException {
				return new MResult<Group>(object) {
					@Override
					public Group parse(JSONObject joe) throws DataParseException {
						return new Group(joe);
					}
				};
			}
		};
		getDataFromServer(req);
	}

	/**
	 * The chosen group's id is sent as the answer, and id 353 routes the reply to the handlers
	 * below.
	 */
	private void checkSecurityQuestion(String groupid) {
		String url = addSysWebService("webservice.php?m=Webservice&c=Public&a=check_security_question");
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("uid", uidInfo.getUid());
		param.put("answer", groupid);
		param.put("v", getVersionString());
		HttpRequest req = new HttpRequest(353, url, param) {

			@Override
			public Object parse(JSONObject object) throws DataParseException {
				return new MResult<BaseResult>(object) {
					@Override
					public BaseResult parse(JSONObject joe) throws DataParseException {
						return new BaseResult(joe);
					}
				};
			}
		};
		getDataFromServer(req);
	}

	/**
	 * Skipped until setListener has built the adapter; otherwise it gets the current list, which
	 * is still null if no answer list has arrived yet.
	 */
	private void fillArrayList() {
		if(mAdapter!=null){
			mAdapter.setListData(groupArrayList);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest httpRequest) {
	}

	@Override
	public void callBackForServerSucess(HttpRequest httpRequest, BaseResult baseResult) {
		switch (httpRequest.getId()) {
		case 352:
			MResult<Group> mResult = (MResult<Group>) baseResult;
			// A reply with no objects keeps the previous list but still refreshes the adapter.
			if(mResult.getObjects()!=null){
				groupArrayList=mResult.getObjects();
			}
			fillArrayList();
			break;
		case 353:
			// RESULT_OK tells the caller the check passed.
			setResult(Activity.RESULT_OK);
			finish();
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest httpRequest, BaseResult baseResult) {
		switch (httpRequest.getId()) {
		case 353:
			// Error code 184 brings up the complaint dialog, which can close this screen; any
			// other failure brings up the dismiss-only warning.
			if(baseResult.getError_code()==184){
				verify_dialog1();
			}else{
				verify_dialog();
			}
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest httpRequest) {
	}

	private View mFootView;
	private TextView register;

	@Override
	protected void findView() {
		back = (ImageButton) this.findViewById(R.id.button_title_left);
		right = (Button) this.findViewById(R.id.button_title_right);
		title = (TextView) this.findViewById(R.id.text_title);
		// The footer is built in code and attached to the list in setListener; the register link
		// lives inside it.
		mFootView = new FooterRegisterView(this);
		register = (TextView) mFootView.findViewById(R.id.goto_register);
		mRecyclerView = (XRecyclerView) this.findViewById(R.id.listview);
	}

	@Override
	protected void getExras() {
		// Both server requests read the uid from uidInfo, and the footer link forwards it.
		userMobile = mIntent.getStringExtra("user_mobile");
		uidInfo = mIntent.getParcelableExtra("uidInfo");

	}

	@Override
	protected void setListener() {
		title.setText(R.string.safe_verify);
		right.setVisibility(View.VISIBLE);
		right.setText(R.string.complain);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doWhenRightBtnClick();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		register.setClickable(true);
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the mobile number, the caller's temp_token and uidInfo on in
				// "verifyphone" mode. This is a plain start, so its outcome never reaches
				// onActivityResult.
				startActivity(new Intent(mappContext, CheckUserActivity.class)
				.putExtra("type", "verifyphone")
				.putExtra("username", userMobile)
				.putExtra("temp_token", mIntent.getStringExtra("temp_token"))
				.putExtra("uidInfo", uidInfo)
						);
				overridePendingTransition(R.anim.bottom_in, R.anim.none);
			}
		});

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);

		mRecyclerView.setFootView(mFootView);

		// With refresh off, the list changes only when the 352 reply arrives.
		mRecyclerView.setPullRefreshEnabled(false);
		mRecyclerView.setLoadingMoreEnabled(true);
		mAdapter = new VerifyAccountTeamGroupRecyclerAdapter(this);
		mRecyclerView.setAdapter(mAdapter);
		mAdapter.setGrouphomeclicklistener(mGroupClickListener);

	}

	private void doWhenRightBtnClick() {
		gotoComplainActivity();
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	private View.OnClickListener mGroupClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The adapter must have set both tags on the clicked view.
			int position = (Integer) view.getTag(R.id.index);
			Group mGroup = (Group) view.getTag(R.id.TAG);
			// Below 2 recorded errors the answer is sent. At 2 the complaint dialog appears
			// instead. At 3 or more nothing happens, since checkErrorcountMethod has no case for
			// it.
			if(PreferenceUtil.getIntWithDefault(mappContext, "verify_error_time", 0)<2){
				checkSecurityQuestion(mGroup.getGroup_id());
			}else{
				checkErrorcountMethod();
			}


		}
	};

	private void checkErrorcountMethod() {
		// 0 shows nothing, 1 the warning, 2 the complaint dialog; any other value shows nothing.
		int errorNum = PreferenceUtil.getIntWithDefault(mappContext, "verify_error_time", 0);
		switch (errorNum) {
		case 0:
			break;
		case 1:
			verify_dialog();
			break;
		case 2:
			verify_dialog1();
			break;
		default:
			break;
		}
	}

	protected void verify_dialog() {
		// Each call replaces dlg, and the listeners read the field, so they dismiss the dialog
		// built last.
		dlg = new AlertDialog.Builder(this,R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);// 点击屏幕，是否取消窗口
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_ok);
		TextView tv = (TextView) window.findViewById(R.id.msg);
		window.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setText(R.string.dialog_complain_warning);
		TextView dialog_cancel = (TextView) window.findViewById(R.id.ok);
		dialog_cancel.setText("确定");
		dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dlg.dismiss();
			}
		});
	}

	protected void verify_dialog1() {
		dlg = new AlertDialog.Builder(this,R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);// 点击屏幕，是否取消窗口
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my4);
		TextView tv = (TextView) window.findViewById(R.id.msg);
		window.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setText(R.string.dialog_complain_tips);
		TextView dialog_cancel = (TextView) window.findViewById(R.id.cancel);
		dialog_cancel.setText("取消");
		dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Leaves without setting a result, so the caller sees a cancel.
				dlg.dismiss();
				finish();
			}
		});
		TextView dialog_ok = (TextView) window.findViewById(R.id.ok);
		dialog_ok.setText("申诉");
		dialog_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dlg.dismiss();
				// This screen stays open until the complaint screen returns RESULT_OK.
				doWhenComplainBtnClick();
			}
		});
	}

	private void doWhenComplainBtnClick() {
		gotoComplainActivity();
	}

	private void gotoComplainActivity() {
		startActivityForResult(new Intent(this, ComplainAccountActivity.class).putExtra("user_mobile", userMobile), COMPLAINRESULT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only ComplainAccountActivity is started for a result here, so its OK also ends this
		// screen.
		if (resultCode==Activity.RESULT_OK){
			finish();
		}
	}
}
