/*
 * Downloads an update APK in the background and reports it through a custom notification. The
 * first start command derives the local file path from the URL's last segment, runs a
 * DownFileThread on a new thread and registers a receiver for the notification's cancel action.
 * The thread posts to updateHandler: failure and completion codes stop the service, and every
 * other value updates the progress. On completion the file path, directory, name and version are
 * saved to preferences, a success broadcast is sent and the system installer is launched.
 * onDestroy interrupts the thread and unregisters the receiver.
 */
package org.lanvavo.dingwork.upgrade;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.FirstPageActivity;

import xtom.frame.util.FileUtil;
import xtom.frame.util.PreferenceUtil;

/**
 * 下载服务
 * 
 */
public class DownloadServices extends Service {
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;
	/**
	 * These two codes are negative because the handler's default branch treats every other message
	 * code as a progress value.
	 */
	private final static int DOWNLOAD_FAIL = -1;
	private final static int DOWNLOAD_COMPLETE = -2;
	BroadcastReceiver mReceiver;
	DownFileThread downFileThread;
	// 自定义notification的实例
	MyNotification myNotification;
	String loadversion, filePathString;// 更改的app的path和版本号
	// 该handler用于处理修改状态条信息
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created with the service on the main thread, so the download thread's
			// messages are handled there.
			switch (msg.what) {
			case DOWNLOAD_FAIL:
				// 下载失败
				myNotification.changeProgressStatus(-1);
				// Stopping leads to onDestroy, which interrupts the thread and unregisters the
				// cancel receiver.
				stopSelf();
				break;
			case DOWNLOAD_COMPLETE:
				// 点击安装PendingIntent
				Uri uri = Uri.fromFile(downFileThread.getApkFile());
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				// A new-task flag is needed to start an activity from a service context.
				installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				updatePendingIntent = PendingIntent.getActivity(
						DownloadServices.this, 0, installIntent, 0);

				myNotification.changeContentIntent(updatePendingIntent);
				myNotification.notification.defaults = Notification.DEFAULT_SOUND;
				myNotification.changeNotificationText("下载完成，请点击安装！");
				PreferenceUtil.putString2(DownloadServices.this,
						"loadnewversionpath",
						filePathString);
				PreferenceUtil.putString2(
						DownloadServices.this,
						"loadversion",
						loadversion);
				// Splits the saved path at its last '/', so "/data/x/app.apk" gives the directory
				// "/data/x/" and the name "app.apk".
				int sepStart = filePathString.lastIndexOf("/");
				String AppName = filePathString.substring(sepStart + 1);
				String AppDir = filePathString.substring(0, sepStart + 1);
				PreferenceUtil.putString2(DownloadServices.this,
						"saveappdir",
						AppDir);
				PreferenceUtil.putString2(DownloadServices.this,
						"saveappname",
						AppName);

                //发送广播，表示下载更新文件成功
                Intent intent = new Intent("org.lanvavo.dingwork.upgrade.success");
                sendBroadcast(intent);

				// 安装文件
				startActivity(installIntent);
				stopSelf();
				break;
			default:
				// 更新下载进度
				Log.i("service", "default" + msg.what);
				myNotification.changeProgressStatus(msg.what);
				break;
			}
		}
	};

	public DownloadServices() {
		Log.i("service", "DownloadServices1");

	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (Build.VERSION.SDK_INT >= 18) {
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
			builder.detectFileUriExposure();
		}

	}

	@Override
	public void onDestroy() {
		Log.i("service", "onDestroy");
		if (downFileThread != null) {
			downFileThread.interuptThread();
			downFileThread = null;
		}
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		stopSelf();
		super.onDestroy();
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		Log.i("service", "onStart");
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("service", "onStartCommand");
		// A second start during a download is ignored, as is a null intent from a system restart.
		if (downFileThread == null && intent != null) {
			// 创建点击通知时触发的intent
			updateIntent = new Intent(this, FirstPageActivity.class);
			// 创建PendingIntent
			PendingIntent pendingintent = PendingIntent.getActivity(this, 0,
					updateIntent, 0);
			// 创建MyNotification对象
			myNotification = new MyNotification(this, pendingintent, 1);
			myNotification.showCustomizeNotification(R.drawable.ic_launcher,
					"新版本", R.layout.notification_down);
			loadversion = intent.getStringExtra("loadversion");
			String loadUrl = intent.getStringExtra("url");
			// The file name is whatever follows the last '/' of the URL, so the "url" extra must
			// be present.
			int start = loadUrl.lastIndexOf("/");// 查出最后一个"/"的地址
			String fileName = loadUrl.substring(start + 1);
			filePathString = FileUtil.getFilesPath(this) + fileName;// 文件全路径

			downFileThread = new DownFileThread(updateHandler, loadUrl,
					filePathString);
			new Thread(downFileThread).start();
			IntentFilter intentFilter = new IntentFilter(
                    "org.lanvavo.dingwork.upgrade.cancel");
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(final Context mContext, final Intent intent) {
					handleEvent(intent);
				}
			};
			registerReceiver(mReceiver, intentFilter);
		}
		// The base implementation returns a sticky result, which is why a later restart may arrive
		// with a null intent.
		return super.onStartCommand(intent, flags, startId);
	}

	// 通知栏取消按钮事件处理
	private void handleEvent(final Intent intent) {
		final String action = intent.getAction();

        if ("org.lanvavo.dingwork.upgrade.cancel".equals(action)) {
			myNotification.removeNotification();
			stopSelf();
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i("service", "onBind");
		// Started only; binding is not supported.
		return null;
	}

}
