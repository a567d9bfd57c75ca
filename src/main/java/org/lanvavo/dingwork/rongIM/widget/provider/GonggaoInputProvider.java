/*
 * Adds an announcement button to the chat extension bar. A click opens SendGonggaoActivity for a
 * plugin result and records an analytics event. The activity is tagged as coming from a work-group
 * chat and is given the current target id as the work-group id. The class also starts its own
 * worker thread and handler. It defines a runnable that packs an announcement into an
 * ExMessageContent with a JSON extra and sends it to the current conversation. context, targetId
 * and conversationType are inherited from ProviderFromIPluginModule.
 */
package org.lanvavo.dingwork.rongIM.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.SendGonggaoActivity;
import org.lanvavo.dingwork.entity.GongGao;

public class GonggaoInputProvider extends ProviderFromIPluginModule {
    /**
     * Request code passed to startActivityForPluginResult, so the result for this plugin comes
     * back through onActivityResult.
     */
    private int REQUEST_GONGGAO = 20;
    Handler mUploadHandler;
    HandlerThread mWorkThread;

    /**
     * Each instance starts its own named HandlerThread, and the Handler posts work to that
     * thread's looper.
     */
    public GonggaoInputProvider() {
        mWorkThread = new HandlerThread("RongDemo");
        mWorkThread.start();
        mUploadHandler = new Handler(mWorkThread.getLooper());
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.app_gonggao);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return context.getString(R.string.string_gonggao);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        super.onClick(currentFragment, extension);
        Intent intent = new Intent();
        intent.setClass(context, SendGonggaoActivity.class);
        // The value 2 tells SendGonggaoActivity that the announcement is being published from a
        // work-group chat.
        intent.putExtra("from", 2);  //表示从工作圈填写公告进行发布公告
        // The conversation's target id is used as the work group id.
        intent.putExtra("workgroup_id", targetId);
        extension.startActivityForPluginResult(intent, REQUEST_GONGGAO, this);
        // Records a "workgroup_notice" event with entry "workgroup_chat" so chat-started
        // announcements can be counted.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("entry", "workgroup_chat");
        MobclickAgent.onEvent(context, "workgroup_notice", map);
    }

    /**
     * Serializes the announcement for the message extra, with category "1" marking it as an
     * announcement; on a JSONException it returns whatever fields were put before the failure.
     */
    private String getExtraGongGao(GongGao gonggao) {
        JSONObject objcontent = new JSONObject();
        try {
            objcontent.put("category", "1");  //公告
            objcontent.put("notice_id", String.valueOf(gonggao.getid()));
            objcontent.put("workgroup_id", targetId);
            objcontent.put("create_uid", gonggao.getcreate_uid());
            objcontent.put("title", gonggao.gettitle());
            objcontent.put("content", gonggao.getcontent());
            objcontent.put("create_nickname", gonggao.getcreate_nickname());
            objcontent.put("create_time", gonggao.getcreate_time());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return objcontent.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Builds and sends one announcement message; the visible text is the announcement label in
     * brackets, e.g. label L gives "[L]".
     */
    class MyRunnable implements Runnable {
        GongGao mGonggao;

        public MyRunnable(GongGao gonggao) {
            mGonggao = gonggao;
        }

        @Override
        public void run() {
            ExMessageContent mm = ExMessageContent.obtain("[" + context.getResources().getString(R.string.string_gonggao) + "]", getExtraGongGao(mGonggao));
            // Sends with a fixed push text and no callbacks, so success or failure is not observed
            // here.
            RongIM.getInstance().sendMessage(conversationType, targetId, mm, "你有一条新消息", null, null, null);   //显示消息
        }
    }
}
