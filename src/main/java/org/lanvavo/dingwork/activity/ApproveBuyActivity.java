/*
 * Web screen for the buy-approval flow that sends broadcasts when it closes, so other screens in
 * the create-company and new-user purchase flows can react. Two intent flags read in onCreate,
 * plus the URL being shown at close time, decide which broadcasts are sent.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;
import org.lanvavo.dingwork.util.H5UrlFactory;

public class ApproveBuyActivity extends CommonWebActivity {

	private boolean fromCreateCompanyOrTeam;// 是否从创建公司或团队页面过来

	private boolean fromNewUserBuy;// 是否从新用户购买流程过来

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fromCreateCompanyOrTeam = getIntent().getBooleanExtra("fromCreateCompanyOrTeam", false);
		fromNewUserBuy = getIntent().getBooleanExtra("fromNewUserBuy", false);

	}

	@Override
	public void finish() {
		// This broadcast fires on every close when the screen was opened from company or team
		// creation.
		if (fromCreateCompanyOrTeam) {
			Intent intent = new Intent("org.lanvavo.dingwork.close.buy.approve");
			sendBroadcast(intent);
		}
		String mUrl = H5UrlFactory.getH5ApproveFullHttpUrl("orderdetail") + "?tradeid=";
		// url is the inherited current page address; if it is an order-detail page, the new-user
		// broadcast is sent whatever the flags say.
		if (url.startsWith(mUrl)) {
			Intent intent = new Intent("org.lanvavo.dingwork.close.new_user.buy.approve");
			sendBroadcast(intent);
		}
		super.finish();
	}

	@Override
	protected boolean onKeyBack() {
		if (fromNewUserBuy) {
			Intent mIntent = new Intent("org.lanvavo.dingwork.close.new_user.buy.approve");
			sendBroadcast(mIntent);
		}
		return super.onKeyBack();
	}

	@Override
	public void otherMothdForH5(String method, JSONObject jsonData) {
		// An H5 request to close the page counts as leaving the new-user purchase flow, so the
		// same broadcast is sent before the base handling.
		if ("h5FinishActivity".equals(method) && fromNewUserBuy) {
			Intent mIntent = new Intent("org.lanvavo.dingwork.close.new_user.buy.approve");
			sendBroadcast(mIntent);
		}
		super.otherMothdForH5(method, jsonData);
	}
}
