package org.lanvavo.dingwork;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.lanvavo.dingwork.upgrade.DownloadServices;

import xtom.frame.util.PreferenceUtil;

/**
 * The new-version dialogs: a forced update (alertmust), an optional one (alert2) and "already
 * downloaded, install now?" (alert3). Updating starts DownloadServices with the package address.
 */
public class UpGrade {
	/**
	 * Cleared after the optional-update dialog was shown once, so it is offered once per run.
	 */
	public static boolean isCheckUpGrade = true;

	private Context mContext;

	public UpGrade(Context context) {
		this.mContext = context;
	}

	private String message(String updateLog, String filesize) {
		StringBuilder sb = new StringBuilder();
		if (updateLog != null) {
			sb.append(updateLog);
		}
		if (filesize != null && filesize.length() > 0) {
			sb.append("\n\n").append("安装包大小：").append(filesize);
		}
		return sb.toString();
	}

	private void download(String url, String version) {
		Intent intent = new Intent(mContext, DownloadServices.class);
		intent.putExtra("url", url);
		intent.putExtra("loadversion", version);
		mContext.startService(intent);
	}

	/**
	 * A required update: the dialog cannot be dismissed, its only button starts the download.
	 */
	public void alertmust(String updateLog, String filesize, final String url) {
		new AlertDialog.Builder(mContext)
				.setTitle("发现新版本")
				.setMessage(message(updateLog, filesize))
				.setCancelable(false)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(url, null);
					}
				}).show();
	}

	/**
	 * A required update whose package is already downloaded: the only button installs it.
	 */
	public void alertmust_2(String updateLog, String filesize) {
		new AlertDialog.Builder(mContext)
				.setTitle("新版本已下载完成")
				.setMessage(message(updateLog, filesize))
				.setCancelable(false)
				.setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						File file = new File(PreferenceUtil.getString2(mContext, "saveappdir"),
								PreferenceUtil.getString2(mContext, "saveappname"));
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(i);
					}
				}).show();
	}

	public void alert2(DialogInterface.OnClickListener cancelListener, String updateLog, String filesize, final String url, final String lastVersion) {
		new AlertDialog.Builder(mContext)
				.setTitle("发现新版本")
				.setMessage(message(updateLog, filesize))
				.setNegativeButton("以后再说", cancelListener)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(url, lastVersion);
					}
				}).show();
	}

	public void alert3(DialogInterface.OnClickListener installListener, DialogInterface.OnClickListener cancelListener, String updateLog, String filesize, String url) {
		new AlertDialog.Builder(mContext)
				.setTitle("新版本已下载完成")
				.setMessage(message(updateLog, filesize))
				.setNegativeButton("以后再说", cancelListener)
				.setPositiveButton("立即安装", installListener).show();
	}
}
