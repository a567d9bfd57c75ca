/*
 * Loads the user's backed-up phone books from the server (get_pb_list, request 172) and keeps the
 * first parsed PbAllUser both here and in the application. It then builds one equal-width tab per
 * device. Tapping a tab swaps the fragment container to that device's MyPbFragment, which is
 * created on first use and cached. The fragment gets only its tab index and title, and asks
 * getDevicePbuses for the contacts. A failed or empty load shows the empty view instead of tabs.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseFragmentActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.DevicePb;
import org.lanvavo.dingwork.entity.PbAllUser;
import org.lanvavo.dingwork.entity.PbUser;
import org.lanvavo.dingwork.fragment.MyPbFragment;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.DeviceIdUtil;
import xtom.frame.util.ToastUtil;

/**
 * The user's backed-up phone books, one tab per device (this phone's is "本地通讯录"); each tab
 * is a MyPbFragment reading its contacts through getDevicePbuses. The loaded backups are also
 * kept by the application for SearchPbActivity.
 */
public class MyContactsActivity extends BaseFragmentActivity implements View.OnClickListener {
	private ImageButton left;
	private View searchLay;
	private LinearLayout tabsLay;
	private View emptyview;

	private PbAllUser pbAllUser;
	private final ArrayList<TextView> tabs = new ArrayList<TextView>();
	/**
	 * One slot per device, filled lazily by showDevice and rebuilt whenever showTabs runs.
	 */
	private Fragment[] fragments;
	/**
	 * Index of the tab on screen; starting at -1 lets the first showDevice(0) go through.
	 */
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mycontacts);
		super.onCreate(savedInstanceState);
		getPbList();
	}

	private void getPbList() {
		String url = addSysWebService("system_service.php?action=get_pb_list");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		getDataFromServer(new HttpRequest(172, url, params) {
			@Override
			public Object parse(JSONObject obj) throws DataParseException {
				return new MResult<PbAllUser>(obj) {
					@Override
					public PbAllUser parse(JSONObject json) throws DataParseException {
						// Gson maps the whole JSON object onto PbAllUser.
						return new Gson().fromJson(json.toString(), PbAllUser.class);
					}
				};
			}
		});
	}

	/**
	 * The contacts of the device at this tab position.
	 */
	public ArrayList<PbUser> getDevicePbuses(int index) {
		// Never returns null. With no data, an index past the end, or a device with no contact
		// list, the fragment gets an empty list.
		if (pbAllUser == null || pbAllUser.getDevicepb_list() == null || index >= pbAllUser.getDevicepb_list().size()) {
			return new ArrayList<PbUser>();
		}
		ArrayList<PbUser> users = pbAllUser.getDevicepb_list().get(index).getPbUsers();
		return users == null ? new ArrayList<PbUser>() : users;
	}

	private void showTabs() {
		ArrayList<DevicePb> devices = pbAllUser == null ? null : pbAllUser.getDevicepb_list();
		if (devices == null || devices.isEmpty()) {
			emptyview.setVisibility(View.VISIBLE);
			return;
		}
		emptyview.setVisibility(View.GONE);
		String mySn = DeviceIdUtil.getDeviceId2(mContext);
		fragments = new Fragment[devices.size()];
		tabsLay.removeAllViews();
		tabs.clear();
		for (int i = 0; i < devices.size(); i++) {
			DevicePb pb = devices.get(i);
			// The tab whose device serial matches this phone's id is labelled as the local phone
			// book. Other tabs use the device name, or an empty title when no device info came.
			String title = pb.getDevice_my() != null && mySn.equals(pb.getDevice_my().getDevice_sn())
					? "本地通讯录" : (pb.getDevice_my() == null ? "" : pb.getDevice_my().getDevice_name());
			TextView tab = new TextView(this);
			tab.setText(title);
			tab.setPadding(24, 16, 24, 16);
			tab.setOnClickListener(this);
			// Width 0 with weight 1 gives each tab an equal share of the row.
			tabsLay.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			tabs.add(tab);
		}
		showDevice(0);
	}

	private void showDevice(int index) {
		if (index == current) {
			return;
		}
		// Fragments are kept in the array, so returning to a tab reuses its instance.
		if (fragments[index] == null) {
			MyPbFragment fragment = new MyPbFragment();
			Bundle args = new Bundle();
			args.putInt("index", index);
			args.putString("pbtitle", tabs.get(index).getText().toString());
			fragment.setArguments(args);
			fragments[index] = fragment;
		}
		// commitAllowingStateLoss lets the swap happen even if the server answer arrives after the
		// activity's state was saved, where commit would throw.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragments[index]).commitAllowingStateLoss();
		current = index;
		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).setSelected(i == index);
		}
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void findView() {
		left = (ImageButton) findViewById(R.id.button_title_left);
		searchLay = findViewById(R.id.search_lay);
		tabsLay = (LinearLayout) findViewById(R.id.pb_tabs);
		emptyview = findViewById(R.id.emptyview);
		((TextView) findViewById(R.id.text_title)).setText("手机通讯录");
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(this);
		searchLay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == left) {
			finish();
		} else if (v == searchLay) {
			startActivity(new Intent(mContext, SearchPbActivity.class));
		} else {
			// Any other click comes from a tab; views not in the list give -1 and are ignored.
			int i = tabs.indexOf(v);
			if (i >= 0) {
				showDevice(i);
			}
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		MResult<PbAllUser> mr = (MResult<PbAllUser>) result;
		// An empty result leaves pbAllUser null, so the application keeps whatever it held before
		// and showTabs shows the empty view.
		pbAllUser = mr.getObjects() == null || mr.getObjects().isEmpty() ? null : mr.getObjects().get(0);
		if (pbAllUser != null) {
			getApplicationContext().setpbAllUser(pbAllUser);
		}
		showTabs();
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		ToastUtil.showToast(mContext, result.getMsg());
		// Tabs are still rebuilt on failure, which shows the empty view when nothing was loaded.
		showTabs();
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		showProgressDialog("正在加载");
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
