/*
 * Acts as a relay screen for a file handed to the app, either as a file_path extra or as the
 * intent's data URI, letting the user save it or send it. Saving hands the file to
 * FileTransferManager, and the copy result comes back as a local
 * "com.brirobex.filemanager.CopyTask" broadcast that handleEvent matches against this screen's URI
 * or path. Sending opens a contact picker through DdShareManager, and the chosen user or group
 * becomes a rong conversation URI opened with the file attached as an extra. Paths inside the
 * app's own data directory are dropped in getExras, and has_permission gates both actions.
 */
package org.lanvavo.dingwork.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brirobex.filemanager.FileTransferManager;
import com.brirobex.share.DdShareManager;

import java.io.File;
import java.io.IOException;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.SimpleUser;

import xtom.frame.ActivityRegistry;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * 文档保存工作那页或发消息的中转界面
 */

public class FileDdDealActivity extends BaseActivity {

	private Button right;
	private ImageButton back;
	private TextView title;
	private String file_path;
	private Uri datauri;
	private View root_layout;
	private View sendlay, savelay;
	private boolean has_permission = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView comes before super.onCreate; root_layout, used right after, is assigned
		// only in the findView override.
		setContentView(R.layout.activity_filedeal);
		super.onCreate(savedInstanceState);
		// When the login check returns true, setup stops here: the screen stays hidden and no
		// receiver is registered, which leaves mReceiver null for onDestroy.
		if (checkLoginStatus())
			return;
		root_layout.setVisibility(View.VISIBLE);
		// Request code 100 is the one onRequestPermissionsResult checks.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 100);
		} else {
			has_permission = true;
		}
		// Registered with LocalBroadcastManager, so only copy results sent within this process
		// arrive.
		mFilter = new IntentFilter("com.brirobex.filemanager.CopyTask");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		broadcastManager = LocalBroadcastManager.getInstance(mContext);
		broadcastManager.registerReceiver(mReceiver, mFilter);

	}

	private LocalBroadcastManager broadcastManager;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;

	/**
	 * A broadcast is matched first by its data URI against datauri, then by its file_path extra
	 * against file_path; broadcasts for other files are ignored and leave any progress dialog
	 * open. For example, with datauri null and a broadcast carrying a URI, the URI test fails and
	 * the path comparison decides.
	 */
	private void handleEvent(Intent intent) {
		if ("com.brirobex.filemanager.CopyTask".equals(intent.getAction())) {
			boolean suc = intent.getBooleanExtra("suc", false);
			String filepath = intent.getStringExtra("file_path");
			Uri datauri2 = intent.getData();
			if (datauri2 != null && datauri2.equals(datauri)) {
				cancelProgressDialog();
				if (suc) {
					ToastUtil.showToast(mContext, "保存成功!");
					checkfinish();
					finish();
				} else {
					ToastUtil.showToast(mContext, "保存文件出现错误!");
				}
			} else if (file_path != null && file_path.equals(filepath)) {
				cancelProgressDialog();
				if (suc) {
					ToastUtil.showToast(mContext, "保存成功!");
					checkfinish();
					finish();
				} else {
					ToastUtil.showToast(mContext, "保存文件出现错误!");
				}
			}
		}
	}

	/**
	 * When ActivityRegistry finds no FirstPageActivity, one is started before this screen
	 * finishes.
	 */
	private void checkfinish() {
		if (ActivityRegistry.findActivity(FirstPageActivity.class) == null) {
			Intent intent = new Intent(mContext, FirstPageActivity.class);
			startActivity(intent);
		}

	}

	@Override
	public void onDestroy() {
		// mReceiver is null only when onCreate stopped at the login check, in which case nothing
		// was registered.
		if (mReceiver != null)
			broadcastManager.unregisterReceiver(mReceiver);
		log_w("onDestroy  ---");
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 100) {
			// A denied or cancelled request, which yields empty grantResults, keeps both save and
			// send blocked.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				has_permission = true;
			} else {
				has_permission = false;
				ToastUtil.showToast(mappContext, "您现在禁止了盯盯的文件读取权限，请在安全设置中开启!");
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Every finish, including those after a save or a send, closes with the bottom-out animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.none, R.anim.bottom_out);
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
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		savelay = findViewById(R.id.savelay);
		sendlay = findViewById(R.id.sendlay);
		root_layout = findViewById(R.id.root_layout);
	}

	@Override
	protected void getExras() {
		file_path = getIntent().getStringExtra("file_path");
		datauri = getIntent().getData();
		// Paths inside the app's own data directory are dropped, so they can be neither copied nor
		// sent.
		if (!TextUtils.isEmpty(file_path) && isInPrivateDir(file_path))
			file_path = null;
		// Only file: URIs are checked here, and one with no path is dropped as well; other schemes
		// pass unchanged.
		if (datauri != null && "file".equalsIgnoreCase(datauri.getScheme()) && (datauri.getPath() == null || isInPrivateDir(datauri.getPath())))
			datauri = null;
	}

	/**
	 * Canonical paths resolve .. segments and symbolic links before comparing. The separator
	 * suffix keeps sibling names from matching: with base /data/data/app, /data/data/app/files/a
	 * matches but /data/data/appx/a does not. If either path cannot be resolved, the IOException
	 * counts as private, so the path is dropped.
	 */
	private boolean isInPrivateDir(String path) {
		try {
			String base = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.equals(base) || target.startsWith(base + File.separator);
		} catch (IOException e) {
			return true;
		}
	}

	@Override
	protected void setListener() {
		back.setImageResource(R.drawable.dd_close);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setVisibility(View.GONE);
		title.setText("发送文件");
		savelay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!has_permission) {
					ToastUtil.showToast(mappContext, "您现在禁止了盯盯的文件读取权限，请在安全设置中开启!");
					return;
				}

				// A URI takes precedence over a path when both are present, and it always shows
				// the progress dialog.
				if (datauri != null) {
					showProgressDialog("正在保存");
					FileTransferManager.getInstance(getApplicationContext()).copyFile(datauri, getCurrentUser().getId(), false);
				} else if (!TextUtils.isEmpty(file_path)) {
					// Only show progress for files larger than 5 MB
					if (new File(file_path).length() > 5242880L) {
						showProgressDialog("正在保存");
					}
					// Below 5 MB no dialog is shown, yet handleEvent still calls
					// cancelProgressDialog when the copy result arrives.
					FileTransferManager.getInstance(getApplicationContext()).copyFile(file_path, getCurrentUser().getId(), false);
				} else {
					ToastUtil.showToast(mappContext, "文件读取错误，请退出重试!");
				}
			}
		});
		sendlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!has_permission) {
					ToastUtil.showToast(mappContext, "您现在禁止了盯盯的文件读取权限，请在安全设置中开启!");
					return;
				}
				if (TextUtils.isEmpty(file_path) && datauri == null) {
					ToastUtil.showToast(mappContext, "文件读取错误，请退出重试!");
					return;
				}
				// Request code 10 routes the picked contact or group back to onActivityResult.
				DdShareManager.startShare2(mContext, null, getCurrentUser().getId(), 10, "选择联系人", "发送", true, null);

			}
		});

	}

	@Override
	protected void callBeforeDataBack(HttpRequest httpRequest) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest httpRequest) {

	}

	@Override
	public void callBackForServerSucess(HttpRequest httpRequest, BaseResult baseResult) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest httpRequest, BaseResult baseResult) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		// A picker closed without a result delivers null data, and nothing happens.
		if (data == null)
			return;
		switch (requestCode) {
		case 10:
			Group groupinfo = data.getParcelableExtra("selgroup");
			SimpleUser selfriend = data.getParcelableExtra("seluser");
			if (selfriend != null) {
				// The receiver is dropped before leaving, so later copy broadcasts are no longer
				// handled by this screen.
				if (mReceiver != null)
					broadcastManager.unregisterReceiver(mReceiver);
				Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon().appendPath("conversation")
						.appendPath(io.rong.imlib.model.Conversation.ConversationType.PRIVATE.getName().toLowerCase())
						.appendQueryParameter("targetId", selfriend.getClient_id()).appendQueryParameter("title", selfriend.getNickname()).build();
				Intent intent = new Intent("android.intent.action.VIEW", uri);
				// The path extra wins over the URI, and the URI is passed as a string.
				if (file_path != null)
					intent.putExtra("send_file_path", file_path);
				else if (datauri != null)
					intent.putExtra("send_file_uri", datauri.toString());
				startActivity(intent);
				finish();
			}
			// Checked apart from the user branch; builds the same kind of URI with the group type,
			// group id and group nickname.
			if (groupinfo != null) {
				if (mReceiver != null)
					broadcastManager.unregisterReceiver(mReceiver);
				Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon().appendPath("conversation")
						.appendPath(io.rong.imlib.model.Conversation.ConversationType.GROUP.getName().toLowerCase())
						.appendQueryParameter("targetId", groupinfo.getGroup_id()).appendQueryParameter("title", groupinfo.getNickname()).build();
				Intent intent = new Intent("android.intent.action.VIEW", uri);
				if (file_path != null)
					intent.putExtra("send_file_path", file_path);
				else if (datauri != null)
					intent.putExtra("send_file_uri", datauri.toString());
				startActivity(intent);
				finish();
			}
			break;
		}
	}

}
