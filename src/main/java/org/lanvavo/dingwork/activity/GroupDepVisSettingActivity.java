/*
 * Shows a switch row, made visible for manager roles, that controls whether a department is
 * visible to subsidiary companies, and sends each change to the server. On create it requests the
 * group's node details as request 324. The success callback replaces groupinfo with the fresh copy
 * and calls setVisable, which sets the switch from visable_to_child and only then attaches the
 * toggle listener. Each toggle sends request 707: success keeps the switch and tip text in step
 * and broadcasts the new value locally, while failure flips the switch back.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NearGroup;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.view.SwitchView;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class GroupDepVisSettingActivity extends GroupInfoBaseActivity implements View.OnClickListener {
	private RelativeLayout onlySelfCompanyLooklay;
	private ImageButton back, right;
	private TextView title;
	private TextView tiptext;
	private TextView groupname;
	private View infolay;
	private SwitchView onlySelfCompanyLookSwitchView;//设置部门信息是否公开给子公司的开关

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_depvis_setting);
		// The switch is set only from the fetched copy, in the 324 success callback, not from the
		// groupinfo intent extra.
		getGroupdetail();
	}

	private void setVisable() {
		// A visable_to_child of 1 turns the switch off; any other value, including 0, turns it on.
		if (1 == groupinfo.getVisable_to_child()) {
			onlySelfCompanyLookSwitchView.setSwitch(false);
			tiptext.setText("开启后，该部门仅对本公司可见");
		} else {
			onlySelfCompanyLookSwitchView.setSwitch(true);
			tiptext.setText("关闭后，该部门对子公司可见\n子公司可查看该部门内的全部成员");
		}

		infolay.setVisibility(View.VISIBLE);

		// Registered after the initial state is set. Turning the switch on sends visable "0", and
		// turning it off sends "1".
		onlySelfCompanyLookSwitchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOn(View view) {
				setDepartmentsVisable(false);
			}

			@Override
			public void toggleToOff(View view) {
				setDepartmentsVisable(true);
			}
		});
	}

	/**
	 * 根据组织id获取组织详情，主要是为了获取主动更新group中的visabletochild字段，便于设置开关
	 **/
	private void getGroupdetail() {
		String url = addCompanyWebService("node");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", groupid);
		params.put("dx_get", "1");
		getDataFromServer_OAuth(new HttpRequest(324, url, params) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new GResult<Group>(json) {
					@Override
					public Group parse(JSONObject json) throws DataParseException {
						return new Group(json);
					}
				};
			}

		});
	}

	/**
	 * 设置部门是否可见
	 */
	private void setDepartmentsVisable(boolean onlySelfCompanyLook) {
		String url = addCompanyWebService("departments/visable");
		HashMap<String, String> params = new HashMap<String, String>();
		// The boolean becomes the visable form value: true gives "1" and false gives "0". node_id
		// names the department by groupid.
		if (onlySelfCompanyLook) {
			params.put("visable", "1");
		} else {
			params.put("visable", "0");
		}
		params.put("node_id", groupid);
		getDataFromServer_OAuth(new HttpRequest(707, url, params) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new GResult<NearGroup>(json) {
					@Override
					public NearGroup parse(JSONObject json) throws DataParseException {
						return new NearGroup(json);
					}
				};
			}

		});
	}


	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult data) {
		switch (request.getId()) {
			case 324://获取组织详情
				// Only the first parsed Group is used, and it replaces the instance read from the
				// intent extras.
				groupinfo = ((GResult<Group>) data).getObjects().get(0);
				setVisable();
				break;
			case 707://设置部门是否可见
				// The outcome is read back from the request's own params, so no separate record of
				// the pending toggle is needed.
				String visable = request.getParams().get("visable");
				if ("1".equals(visable)) {//对自己公司
					// The switch is set only when its state differs from the saved value; for
					// example, visable "1" leaves it off.
					if (onlySelfCompanyLookSwitchView.isOpened()) {
						onlySelfCompanyLookSwitchView.setSwitch(false);
					}
					tiptext.setText("开启后，该部门仅对本公司可见");
				} else {
					if (!onlySelfCompanyLookSwitchView.isOpened()) {
						onlySelfCompanyLookSwitchView.setSwitch(true);
					}
					tiptext.setText("关闭后，该部门对子公司可见\n子公司可查看该部门内的全部成员");
				}
				// Receivers get the department id and visable as an int. setDepartmentsVisable
				// only ever puts "0" or "1", so parseInt gets one of those.
				Intent intent = new Intent("org.lanvavo.dingwork.company.departments_visable");
				intent.putExtra("workgroup_id", groupid);
				intent.putExtra("visable", Integer.parseInt(visable));
				LocalBroadcastManager.getInstance(mappContext).sendBroadcast(intent);

				break;
			default:
				super.callBackForServerSucess(request, data);
				break;
		}

	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
			case 324://获取组织详情
				ToastUtil.showToast(mContext, "获取失败，请稍后再试");
				break;
			case 707://设置部门是否可见
				String visable = request.getParams().get("visable");
				ToastUtil.showToast(mContext, "操作失败，请稍后再试");
				// Reverts the toggle that caused the request. A failed "1" came from switching
				// off, so the switch goes back on with its matching tip, and a failed "0" switches
				// it back off.
				if ("1".equals(visable)) {//开启，对自己公司可见
					onlySelfCompanyLookSwitchView.setSwitch(true);
					tiptext.setText("关闭后，该部门对子公司可见\n子公司可查看该部门内的全部成员");
				} else {
					onlySelfCompanyLookSwitchView.setSwitch(false);
					tiptext.setText("开启后，该部门仅对本公司可见");
				}
				break;
			default:
				super.callBackForServerFailed(request, result);
				break;
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
			case 324://获取组织详情
				// Only the detail fetch shows a progress dialog here. Other ids, including 707,
				// fall through to the base class, which shows one for 127, 242 and 342.
				showProgressDialog("请稍候");
				break;

			default:
				super.callBeforeDataBack(request);
				break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
			case 324://获取组织详情
				cancelProgressDialog();
				break;

			default:
				super.callAfterDataBack(request);
				break;
		}
	}

	@Override
	protected void findView() {
		onlySelfCompanyLookSwitchView = (SwitchView) findViewById(R.id.onlySelfCompanyLookSwitchView);
		onlySelfCompanyLooklay = (RelativeLayout) findViewById(R.id.onlySelfCompanyLooklay);
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		tiptext = (TextView) findViewById(R.id.tiptext);
		groupname = (TextView) findViewById(R.id.groupname);
		infolay = findViewById(R.id.infolay);
	}

	@Override
	protected void getExras() {
		role = mIntent.getStringExtra("role");
		groupid = mIntent.getStringExtra("groupid");
		groupinfo = mIntent.getParcelableExtra("groupinfo");

	}

	@Override
	protected void setListener() {
		// super.setListener creates the DB clients that the base class uses in its success
		// handlers.
		super.setListener();
		title.setText("设置可见权限");
		back.setOnClickListener(this);
		right.setVisibility(View.GONE);

		// groupinfo here is still the intent extra, so the caller must supply it.
		groupname.setText(groupinfo.getNickname());
		// The switch row is made visible only for manager roles; for other roles it keeps its
		// layout visibility.
		if (BaseUtil.isManager(role)) {
			onlySelfCompanyLooklay.setVisibility(View.VISIBLE);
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
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_title_left:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	public int dp2px(int dp) {
		// Converts density-independent pixels using the current display metrics and truncates the
		// result; for example, 10 dp at density 1.5 gives 15 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

}
