/*
 * Settings screen for message alerts that mirrors five on/off switches to stored booleans and
 * applies a few side effects. On creation each switch is set from its stored key, then this
 * activity becomes the state listener of all five. A toggle reaches onSwitchViewChange through
 * toggleToOn or toggleToOff (or onCheckedChanged), which picks the action by view id. The remind,
 * sound and vibrate keys are stored inverted as disable_* flags, while the two tx keys hold the
 * switch state directly. Turning the new-message switch on or off also registers or unregisters
 * vivo push and shows or hides the secondary layout.
 */
package org.lanvavo.dingwork.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.android.agoo.vivo.VivoRegister;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.view.SwitchView;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;

public class MsgSettingActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener, SwitchView.OnStateChangedListener {
	private ImageButton back;
	private TextView title;
	private SwitchView newmsg_box;
	private SwitchView sound_box;
	private SwitchView viberte_box;
	private SwitchView usetx_box;
	private SwitchView notifytx_box;

	private View secondlay;

	private int NOTIFICATION_ID_ICON = 100002;
	private Notification notification;
	private Button right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and the switch fields below are used right
		// after that call without this method calling findView itself.
		setContentView(R.layout.activity_msgsetting);
		super.onCreate(savedInstanceState);
		boolean busetxmsg = PreferenceUtil.getBoolean2(mappContext, "busetxmsg");
		usetx_box.setOpened(busetxmsg);
		boolean bnotifytxmsg = PreferenceUtil.getBoolean2(mappContext, "bnotifytxmsg");
		notifytx_box.setOpened(bnotifytxmsg);
		boolean disablemsgremind = PreferenceUtil.getBoolean2(mappContext,
				"disable_msg_remind");
		// The key is a disable flag, so the switch shows its negation; the secondary layout's
		// visibility follows the same value, matching what the new-message branch of
		// onSwitchViewChange does on a toggle.
		newmsg_box.setOpened(!disablemsgremind);
		if(!disablemsgremind){
			secondlay.setVisibility(View.VISIBLE);
		}else{
			secondlay.setVisibility(View.GONE);
		}
			

		boolean disablemsgsound = PreferenceUtil.getBoolean2(mappContext,
				"disable_msg_sound");
		sound_box.setOpened(!disablemsgsound);
		boolean disablemsgvibrate= PreferenceUtil.getBoolean2(mappContext, "disable_msg_vibrate");
		viberte_box.setOpened(!disablemsgvibrate);

		// Listeners are attached after the initial setOpened calls, so restoring the saved state
		// here is not written back through onSwitchViewChange by this activity.
		newmsg_box.setOnStateChangedListener(this);
		sound_box.setOnStateChangedListener(this);
		viberte_box.setOnStateChangedListener(this);
		usetx_box.setOnStateChangedListener(this);
		notifytx_box.setOnStateChangedListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// CompoundButton changes go through the same id switch as SwitchView toggles.
		onSwitchViewChange(buttonView, isChecked);
	}

	// 打开新消息通知
	private void setNotificationnable(boolean flag) {
		// Inverted: enabling stores disable_msg_remind=false, which onCreate reads back as an
		// opened switch.
		PreferenceUtil.putBoolean2(mappContext, "disable_msg_remind", !flag);
	}

	// 打开消息声音
	private void setSoundenable(boolean flag) {
		PreferenceUtil.putBoolean2(mappContext, "disable_msg_sound", !flag);
	}

	// 打开消息震动
	private void setVibrateenable(boolean flag) {
		 PreferenceUtil.putBoolean2(mappContext, "disable_msg_vibrate", !flag);
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		newmsg_box = (SwitchView) findViewById(R.id.newmsg_box);
		sound_box = (SwitchView) findViewById(R.id.sound_box);
		viberte_box = (SwitchView) findViewById(R.id.viberte_box);
		usetx_box = (SwitchView) findViewById(R.id.usetx_box);
		notifytx_box = (SwitchView) findViewById(R.id.notifytx_box);
		secondlay=findViewById(R.id.secondlay);
	}

	@Override
	protected void getExras() {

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
	protected void setListener() {
		title.setText(R.string.msgseting);
		right.setVisibility(View.GONE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 清除状态显示图标
	 */
	private void deleteIconToStatusbar() {
		NotificationManager mManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification whose id is the icon_note drawable resource id, so it only
		// affects a notification posted under that same id.
		mManager.cancel(R.drawable.icon_note);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest reqeust) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest reqeust) {

	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult ret) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {

	}

	@Override
	public void toggleToOn(View view) {
		// Example: switching sound on calls onSwitchViewChange(view, true), which stores
		// disable_msg_sound=false.
		onSwitchViewChange(view, true);
	}

	@Override
	public void toggleToOff(View view) {
		onSwitchViewChange(view, false);
	}

	private void onSwitchViewChange(View view, boolean is_open_btn) {
		switch (view.getId()) {
		case R.id.sound_box:
			setSoundenable(is_open_btn);
			break;
		case R.id.viberte_box:
			setVibrateenable(is_open_btn);
			break;
		case R.id.newmsg_box:
			setNotificationnable(is_open_btn);
			if (is_open_btn) {
				//这里是设置vivo的push
				VivoRegister.register(mContext);
				secondlay.setVisibility(View.VISIBLE);
			} else {
				VivoRegister.unregister();
				secondlay.setVisibility(View.GONE);
			}
			break;
		case R.id.notifytx_box:
			//通知栏快捷发
			PreferenceUtil.putBoolean2(mappContext, "bnotifytxmsg", is_open_btn);
			// Besides the new value, a change marker is set to true on every toggle, in either
			// direction.
			PreferenceUtil.putBoolean2(mappContext, "bnotifytxmsg_change", true);
			
			HashMap<String, String> eventKeyMap = new HashMap<String, String>();
			if (is_open_btn) {
				// Opening sends an in-process local broadcast with this action rather than posting
				// the notification here, while closing cancels it directly through
				// deleteIconToStatusbar.
				Intent tx_notify_intent_create=new Intent("org.lanvavo.dingwork.customnotify.create");
				LocalBroadcastManager.getInstance(this).sendBroadcast(tx_notify_intent_create);
				eventKeyMap.put("action", "open");
			}else{
				deleteIconToStatusbar();
				eventKeyMap.put("action", "close");
			}
			//统计通知栏点击开关
			MobclickAgent.onEvent(this, "notifcation_startapp",eventKeyMap);
			break;
		case R.id.usetx_box:
			// Stored as-is, unlike the inverted disable_* keys.
			PreferenceUtil.putBoolean2(mappContext, "busetxmsg", is_open_btn);
			break;
		default:
			break;
		}
	}

}
