package org.lanvavo.dingwork.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import xtom.frame.util.ToastUtil;

/**
 * Called back by the launcher once it has pinned a team's shortcut to the home screen.
 */
public class MyBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ToastUtil.showToast(context, "已添加到桌面");
	}
}
