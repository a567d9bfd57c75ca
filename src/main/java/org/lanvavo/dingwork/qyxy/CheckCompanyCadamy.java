/*
 * Picks which company learning web page to open for the user `uid`, using the user's cached access
 * flag first and a signed server query otherwise. `checkCadamyGuideClick` reads the flag from
 * preferences. A stored 1 goes straight to `gotoQyxy(1)`; anything else calls
 * `getQyxy_Access_Status`, whose callbacks call `gotoQyxy` with the server's verdict. `mContext`
 * and `uid` are fixed at construction and shared by every step.
 */
package org.lanvavo.dingwork.qyxy;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.network.AbsNetWorkCallBack;
import org.lanvavo.dingwork.network.BaseResult_New;
import org.lanvavo.dingwork.network.NetWorkBuilder;
import org.lanvavo.dingwork.util.H5UrlFactory;
import org.lanvavo.dingwork.util.MD5;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class CheckCompanyCadamy {

	private Context mContext;
	private String uid;
	/**
	 * Overwritten on each click with the cached preference; it holds -1 when nothing has been
	 * stored for this user.
	 */
	private int qyxy_access_status = -1;

	public CheckCompanyCadamy(Context context, String uid) {
		this.mContext = context;
		this.uid = uid;
	}

	/**
	 * Each click re-runs the whole check, so a flag cached by an earlier successful query takes
	 * effect on the next click.
	 */
	public View.OnClickListener cadamyClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			checkCadamyGuideClick();
		}
	};

	public View.OnClickListener getCadamyClick() {
		return cadamyClick;
	}

	public void checkCadamyGuideClick() {
		// The key is per user, so each `uid` keeps its own cached flag.
		String qyxy_access_status_key = "qyxy_access_status_"
				+ uid;
		qyxy_access_status = PreferenceUtil.getIntWithDefault(mContext,
				qyxy_access_status_key, -1);
		// Only 1 skips the network; the default -1 and any other stored value trigger a server
		// query.
		if (qyxy_access_status == 1) {
			gotoQyxy(1);
		} else {
			getQyxy_Access_Status();
		}
	}

	/**
	 * The parameter shadows the field. A value of 1 opens the index page; every other value opens
	 * the newfirst page. Both URLs carry the company group id read from the local database for
	 * `uid`, plus `uid` itself.
	 */
	private void gotoQyxy(int qyxy_access_status) {
		if (mContext == null) {
			return;
		}
		Group group = GroupListDBClient.get(mContext).getCompany(uid);
		if (qyxy_access_status == 1) {
			Intent intent = new Intent(mContext, QyxyWebActivity.class);
			intent.putExtra("weburl",
					H5UrlFactory.getH5QyxyFullHttpUrl("index/index.html?"
							+ "company_id=" + group.getGroup_id() + "&user_id="
							+ uid));
			mContext.startActivity(intent);
		} else {
			Intent intent = new Intent(mContext, QyxyWebActivity.class);
			intent.putExtra("weburl",
					H5UrlFactory.getH5QyxyFullHttpUrl("newfirst/newfirst.html?"
							+ "company_id=" + group.getGroup_id() + "&user_id="
							+ uid));
			mContext.startActivity(intent);
		}

	}

	private void getQyxy_Access_Status() {
		// Seconds, not milliseconds; the same value goes into the signature and the timestamp
		// parameter.
		long t = System.currentTimeMillis() / 1000;
		// request signature: md5 of key|path|timestamp|version
		String sign = new MD5()
				.getMD5Str("YOUR_APP_KEY|service/v1/accessStatus|" + t
						+ "|v1");

		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("sign", sign);
		maps.put("timestamp", String.valueOf(t));
		maps.put("version", "v1");
		maps.put("user_id", uid);
		maps.put("option", "0");

		NetWorkBuilder.get().getDataFromServer(
				new HttpRequest(
						441,
						"http://college.example/m/service/v1/accessStatus", maps) {
					// The payload is unwrapped from the `BaseResult_New` envelope as a Gson object
					// and handed to `onSuccess`.
					@Override
					public Object parse(
							JSONObject json) throws DataParseException {
						/*************************************************
						 * 数据报文请参考onSuccess
						 **************************************************/
						return BaseResult_New.fromJsonObject(
								json.toString(),
								JsonObject.class);
					}
				}, new AbsNetWorkCallBack<JsonObject>() {
					@Override
					public void onSuccess(HttpRequest request,
							JsonObject data) {
						try {
							// The Gson tree is re-parsed as `org.json` to read the integer status.
							JSONObject jsonObject = new JSONObject(
									data.toString());
							if (jsonObject.has("status")) {
								int status = jsonObject.getInt("status");
								// Only status 1 is cached. For example, status 0 opens the
								// newfirst page and stores nothing, so the next click queries the
								// server again.
								if (status == 1) {
									gotoQyxy(1);
									PreferenceUtil.putInt2(
											mContext,
											"qyxy_access_status_"
													+ uid, 1);
								} else {
									gotoQyxy(0);
								}
							} else {
								// A reply without a status, or one that fails to parse, falls back
								// to the index page.
								gotoQyxy(1);
							}
						} catch (Exception e) {
							gotoQyxy(1);
						}
					}

					@Override
					public void onFailure(HttpRequest request,
							BaseResult_New baseResult) {
						// On request failure the server message is shown and the index page still
						// opens.
						ToastUtil.showToast(mContext,
								baseResult.getMsg());
						gotoQyxy(1);
					}

					@Override
					public void onAfter(HttpRequest request) {
						super.onAfter(request);
					}
				});
	}

}
