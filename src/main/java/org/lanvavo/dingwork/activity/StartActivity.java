/*
 * Sends request 1 with the app's version string and stores the first SysInitInfo of the reply in
 * the application context. Only after that does route choose the next screen. The choice is made
 * from callAfterDataBack, not from the success callback, and reads the stored user and the
 * "automaticlogin" preference.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.SysInitInfo;
import org.lanvavo.dingwork.entity.User;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;

/**
 * The launcher: shows the start screen, loads the system settings (get_init, request 1), then
 * opens the home screen when a user is stored and "automaticlogin" is on, or the login screen
 * otherwise.
 */
public class StartActivity extends BaseActivity {
	/**
	 * Set on the first call to route, so the next screen is started at most once.
	 */
	private boolean routed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_start);
		super.onCreate(savedInstanceState);
		getSysInit();
	}

	private void getSysInit() {
		String url = addSysWebService("index.php?action=get_init");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("lastloginversion", getVersionString());
		getDataFromServer(new HttpRequest(1, url, map) {
			@Override
			public Object parse(JSONObject jo) throws DataParseException {
				return new MResult<SysInitInfo>(jo) {
					@Override
					public SysInitInfo parse(JSONObject json) throws DataParseException {
						return new SysInitInfo(json);
					}
				};
			}
		});
	}

	private void route() {
		if (routed) {
			return;
		}
		routed = true;
		String auto = PreferenceUtil.getString2(mContext, "automaticlogin");
		User user = getCurrentUser();
		Intent intent;
		// All four checks must hold for the home screen: a stored user, a non-empty token, and an
		// "automaticlogin" value that is set and not "off". A value of "on" with a token opens
		// FirstPageActivity; a missing value or "off" opens LoginActivity.
		if (user != null && !isNull(user.getToken()) && !isNull(auto) && !"off".equals(auto)) {
			intent = new Intent(mContext, FirstPageActivity.class);
		} else {
			intent = new Intent(mContext, LoginActivity.class);
		}
		startActivity(intent);
		// The launcher closes itself, so pressing back on the next screen does not return here.
		finish();
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		if (request.getId() == 1) {
			MResult<SysInitInfo> mr = (MResult<SysInitInfo>) result;
			// A null or empty object list leaves the application's SysInitInfo unchanged.
			if (mr.getObjects() != null && mr.getObjects().size() > 0) {
				getApplicationContext().setSysInitInfo(mr.getObjects().get(0));
			}
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		if (request.getId() == 1) {
			route();
		}
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void findView() {
	}

	@Override
	protected void setListener() {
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
