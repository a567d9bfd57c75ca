/*
 * Location entry of the chat input bar. It keeps all of DefaultLocationPlugin's picking and
 * sending behaviour and changes only its icon and its "位置" title.
 */
package org.lanvavo.dingwork.rongIM.widget.provider;

import android.content.Context;
import android.graphics.drawable.Drawable;

import io.rong.imkit.plugin.DefaultLocationPlugin;

import org.lanvavo.dingwork.R;

/**
 * 聊天输入栏的“位置”：选位置由 RongCloudEvent（LocationProvider）完成，选好后发送位置消息。
 */
public class LocationInputProvider extends DefaultLocationPlugin {

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.app_chat_location);
    }

    @Override
    public String obtainTitle(Context context) {
        return "位置";
    }
}
