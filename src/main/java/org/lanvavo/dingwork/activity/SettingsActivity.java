/*
 * A menu screen: each row opens its own settings screen, except the cache row, which does its work
 * in place. Nothing is sent to the server, so the server callbacks are empty.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * General settings: new-message notifications, phone book backup, account and security, and
 * clearing the picture cache.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton left;
	/**
	 * The rows are plain views, and onClick tells them apart by reference.
	 */
	private View msgLay, pbBackupLay, accountLay, clearCacheLay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_settings);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void findView() {
		left = (ImageButton) findViewById(R.id.button_title_left);
		msgLay = findViewById(R.id.setting_msg_lay);
		pbBackupLay = findViewById(R.id.setting_pbbackup_lay);
		accountLay = findViewById(R.id.setting_account_lay);
		clearCacheLay = findViewById(R.id.setting_clearcache_lay);
		((TextView) findViewById(R.id.text_title)).setText("设置");
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(this);
		msgLay.setOnClickListener(this);
		pbBackupLay.setOnClickListener(this);
		accountLay.setOnClickListener(this);
		clearCacheLay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == left) {
			finish();
		} else if (v == msgLay) {
			// The three other screens are opened without extras.
			startActivity(new Intent(mContext, MsgSettingActivity.class));
		} else if (v == pbBackupLay) {
			startActivity(new Intent(mContext, PbBackupSettingActivity.class));
		} else if (v == accountLay) {
			startActivity(new Intent(mContext, AccountManageActivity.class));
		} else if (v == clearCacheLay) {
			// Both the in-memory and the on-disk picture caches of the image loader are cleared,
			// and the toast follows at once; this screen asks for no confirmation.
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiskCache();
			ToastUtil.showToast(mContext, "缓存已清除");
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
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
