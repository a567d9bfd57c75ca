package com.brirobex.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import xtom.frame.util.PreferenceUtil;

/**
 * Buttons of the play notification: "TYPE_START_PAUSE" pauses or resumes, "TYPE_CLOSE" closes the
 * player. Both are handed to AudioService as the float-window actions it listens to.
 */
public class NotificationStatusBarReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("extra");
        String action = null;
        if ("TYPE_START_PAUSE".equals(type)) {
            boolean playing = PreferenceUtil.getBoolean2(context, "audio_isPlaying");
            action = playing ? "org.lanvavo.dingwork.float.pause" : "org.lanvavo.dingwork.float.play";
        } else if ("TYPE_CLOSE".equals(type)) {
            action = "org.lanvavo.dingwork.float.close";
        }
        if (action != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
        }
    }
}
