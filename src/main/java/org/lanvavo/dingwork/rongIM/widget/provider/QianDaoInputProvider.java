/*
 * Adds a sign-in plugin to the chat extension panel. A tap first records the conversation in the
 * base class, then opens the sign-in screen for a result so it returns to this plugin. The
 * conversation target id is passed under both group_id and groupid with a from_chat flag, and an
 * analytics event is logged. On an OK result with the matching request code, it reads the chosen
 * address and coordinates and builds a location message with a static map image URI.
 */
package org.lanvavo.dingwork.rongIM.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongExtension;
import io.rong.message.LocationMessage;

import java.util.HashMap;
import java.util.Map;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.QianDaoActivity;

public class QianDaoInputProvider extends ProviderFromIPluginModule
{

    /**
     * Request code used when starting the sign-in screen; onActivityResult handles only results
     * carrying this code.
     */
    private int RESULT_LOCATION = 22;

    @Override
    public Drawable obtainPluginDrawable(Context context)
    {
        return context.getResources().getDrawable(R.drawable.app_qiandao_new);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context)
    {
        return context.getString(R.string.string_qiandao);
    }


    /**
     * Uses context and targetId set by super.onClick, so it must run after that call.
     */
    public void qiandao(RongExtension extension)
    {
        Intent intent = new Intent(context, QianDaoActivity.class);

        intent.putExtra("group_id", targetId);
        intent.putExtra("groupid", targetId);
        intent.putExtra("from_chat", true);

        extension.startActivityForPluginResult(intent, RESULT_LOCATION, this);

        // The entry attribute tags the analytics event with the chat entry point it was triggered
        // from.
        Map<String, String> map = new HashMap<String, String>();
        map.put("entry", "workgroup_chat_630");
        MobclickAgent.onEvent(context, "workgroup_sign",
                map);
    }

    /**
     * 点击事件
     */

    @Override
    public void onClick(Fragment fragment, RongExtension extension)
    {
        super.onClick(fragment, extension);

        // 打开签到
        qiandao(extension);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode != Activity.RESULT_OK)
        {
            return;
        }
        if (requestCode == RESULT_LOCATION)
        {
            String longAddr = data.getStringExtra("location");
            // Missing latitude or longitude extras default to 0.
            double lat = data.getDoubleExtra("lat", 0);
            double lng = data.getDoubleExtra("lng", 0);

            LocationMessage message = LocationMessage.obtain(lat, lng, longAddr, getMapUrl(lat, lng));
        }

    }

    /**
     * The marker puts longitude before latitude, the reverse of the parameter order.
     */
    private Uri getMapUrl(double lat, double lng)
    {

        Uri mUri = Uri.parse("http://restapi.amap.com/v3/staticmap?zoom=13&size=250*150&markers=-1,http://static.example/images/pin.png,0:"
                + lng + "," + lat + "&key=YOUR_AMAP_KEY");

        return mUri;
    }
}
