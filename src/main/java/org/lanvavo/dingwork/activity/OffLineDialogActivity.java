/*
 * Shows a forced-offline notice after the account signs in on another device, and offers two ways
 * out. Exit clears the analytics user ID, logs out of Rong IM, cancels the app notification and
 * turns automatic login off. It then opens LoginActivity and finishes the other registered
 * activities. Re-login hides the dialog behind a progress bar and reconnects Rong IM with the
 * current user's token. On success or error it sends the local "org.lanvavo.dingwork.rong.finish"
 * broadcast before the activity closes, while a rejected token closes it with no broadcast.
 */
package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirobex.audio.AudioController;
import com.ss.android.common.applog.TeaAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;

import xtom.frame.ActivityRegistry;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class OffLineDialogActivity extends BaseActivity {
	
	/**
	 * Set while a Rong IM connect is in flight, so a second tap on re-login returns early; each of
	 * the three callbacks clears it again.
	 */
	private boolean bconnecting_Rong = false;
	private boolean bconnect_finish_Rong = false;
	private ProgressBar progressbar;
	private View dialog_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_offlinedialog);

		((TextView)findViewById(R.id.title)).setText("下线通知");
		((TextView)findViewById(R.id.msg)).setText("您的账号在另一设备登录，您已被强制下线。如非本人操作，请及时修改密码");
		
		TextView button1 = ((TextView)findViewById(R.id.button_1));
		button1.setText("退出");
		button1.setTextColor(0xff8a8a8a);
		TextView button2=((TextView)findViewById(R.id.button_2));
		button2.setText("重新登录");
		button2.setTextColor(0xff2dc4b9);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		dialog_view = findViewById(R.id.dialog_view);
		
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TeaAgent.setUserUniqueID(null);
				getApplicationContext().logout_RongIm();
				NotificationManager mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
				// Notifications are cancelled by numeric id, so this removes only the one that was
				// posted with R.drawable.icon_note as its id.
				mNotificationManager.cancel(R.drawable.icon_note);
				PreferenceUtil.putString2(OffLineDialogActivity.this, "automaticlogin", "off");
				Intent intent_login = new Intent(OffLineDialogActivity.this,LoginActivity.class);
	            startActivity(intent_login);
	            // Runs after startActivity and skips LoginActivity instances, so the login screen
	            // just started, or one already open, survives while the other registered
	            // activities are finished; the finish() below closes this dialog too.
	            for(Activity activity:ActivityRegistry.getActivities()){
	      			if(activity instanceof LoginActivity)
	      				continue;
	      			activity.finish();
	        	}
				
	            finish();
			}
		});
		
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// Removing the dim and hiding the dialog card leaves only the progress bar on
				// screen while the connection is made.
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				dialog_view.setVisibility(View.INVISIBLE);
				progressbar.setVisibility(View.VISIBLE);
				String rc_token = getCurrentUser().getRc_token();
				connect_RongIM(rc_token);
				
				
			}
		});
		
		setoutanimation(1);

	}
	
	@Override
	protected void onResume() {
		
		// Stops and resets the shared AudioController before this dialog's resume runs, so
		// playback does not continue behind the notice.
		AudioController.getInstance(this).stopAndReset();
		super.onResume();
	}

	private void connect_RongIM(String token){
		//连接融云服务器，只在主进程中进行
		if(bconnecting_Rong)
			return;
		bconnecting_Rong = true;
		
		// Connects only when the current process name equals the package name, that is, in the
		// app's main process.
		if (getApplicationInfo().packageName.equals(DingdingApplication.getCurProcessName(getApplicationContext()))) {
			RongIM.connect(token, new RongIMClient.ConnectCallback() {
				@Override
				public void onTokenIncorrect() {
					Log.d("OffLineDialogActivity", "-onTokenIncorrect");
					bconnecting_Rong = false;
					// A rejected token closes the dialog without the finish broadcast and without
					// a toast.
					finish();
				}

				@Override
				public void onSuccess(String userid) {
					long rong_connecting_finishtime = System.currentTimeMillis();
					// Stores the moment the connection completed under the rong_connect_time
					// preference.
					PreferenceUtil.putLong2(mappContext, "rong_connect_time",rong_connecting_finishtime);
					Log.d("OffLineDialogActivity", "--onSuccess---" + userid);
					bconnecting_Rong = false;
					bconnect_finish_Rong = true;
					//通知全部activity
					Intent intent = new Intent();
					intent.setAction("org.lanvavo.dingwork.rong.finish");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
					
					finish();
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					bconnecting_Rong = false;
					bconnect_finish_Rong = true;
					Log.d("OffLineDialogActivity", "--onError" + errorCode);
					Intent intent = new Intent();
					intent.setAction("org.lanvavo.dingwork.rong.finish");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
					// The toast only appears while the progress bar is visible, which is the state
					// the re-login button sets before connecting.
					if(progressbar.getVisibility()==View.VISIBLE) ToastUtil.showToast(mContext, "登录失败!");
					finish();
				}
			});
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
	protected void callBeforeDataBack(HttpRequest request) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {
	}

	@Override
	protected boolean onKeyBack() {
		// Returns true without finishing, whereas PauseServiceActivity finishes before returning
		// true.
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
}
