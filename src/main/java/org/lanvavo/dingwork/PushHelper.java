/*
 * Sets up Umeng push and Huawei push. preInit configures the ACCS channel client and runs Umeng
 * pre-initialization. init completes initialization, installs handlers for incoming messages and
 * notification clicks, registers the device and, in the main process only, registers Huawei push.
 * preInit calls init itself only when the process name ends with ":channel"; in any other process
 * the caller has to call init later. A notification click is routed by its "type" and "isVideo"
 * extras to a content activity, or to the login screen when the stored auto-login preference is
 * empty or "off".
 */
package org.lanvavo.dingwork;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.accs.ACCSClient;
import com.taobao.accs.AccsClientConfig;
import com.taobao.agoo.TaobaoRegister;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Map;

import org.android.agoo.huawei.HuaWeiRegister;
import org.lanvavo.dingwork.activity.CommonWebActivity;
import org.lanvavo.dingwork.activity.LoginActivity;
import org.lanvavo.dingwork.activity.SchoolWebActivity;
import org.lanvavo.dingwork.infostream.activity.InfoStreamVideoActivity;
import org.lanvavo.dingwork.infostream.activity.InfoStreamWebActivity;
import org.lanvavo.dingwork.qyxy.SchoolCoursePlayerActivity;

import xtom.frame.util.PreferenceUtil;

public class PushHelper {

    private static final String TAG = PushHelper.class.getSimpleName();

    private static final String UM_APP_KEY = "YOUR_UMENG_APP_KEY";
    private static final String UM_MESSAGE_SECRET = "YOUR_UMENG_MESSAGE_SECRET";

    /**
     * ACCS setup errors are caught and printed, so Umeng pre-initialization below still runs. The
     * builder and TaobaoRegister both use the tag "default", so they name the same ACCS
     * configuration.
     */
    public static void preInit(Context context, String channel, String processName) {
        try {
            AccsClientConfig.Builder builder = new AccsClientConfig.Builder();
            // ACCS gets the app key with a "umeng:" prefix, while UMConfigure receives the same
            // key without it.
            builder.setAppKey("umeng:" + UM_APP_KEY);
            builder.setAppSecret(UM_MESSAGE_SECRET);
            builder.setTag("default");
            ACCSClient.init(context, builder.build());
            TaobaoRegister.setAccsConfigTag(context, "default");
        } catch (Exception e) {
            e.printStackTrace();
        }
        UMConfigure.preInit(context, UM_APP_KEY, channel);
        // A null process name means only pre-initialization happens here, as does any process
        // whose name lacks the ":channel" suffix.
        if (processName != null && processName.endsWith(":channel")) {//推送的 :channel 进程里直接完成初始化
            init(context, channel);
        }
        // Legacy manual page collection is set in every process, after pre-initialization and
        // after any init call above.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
    }

    /**
     * UMConfigure.init runs before PushAgent is fetched, and both handlers are installed before
     * register is called. The registration result is only logged, and the device token is not
     * stored anywhere.
     */
    public static void init(Context context, String channel) {
        //友盟推送
        UMConfigure.init(context, UM_APP_KEY, channel, UMConfigure.DEVICE_TYPE_PHONE, UM_MESSAGE_SECRET);
        PushAgent mPushAgent = PushAgent.getInstance(context);
        pushAdvancedFunction(context);//高级功能配置
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.i(TAG, "注册成功：deviceToken --> " + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.e(TAG, "注册失败：--> " + "code:" + s + ",desc:" + s1);
            }
        });
        //华为推送
        if (isMainProcess(context)) {
            registerDeviceChannel(context);
        }
    }

    private static void registerDeviceChannel(Context context) {
        // The cast requires the application context to be an Application instance.
        HuaWeiRegister.register((Application) context.getApplicationContext());
    }


    public static boolean isMainProcess(Context context) {
        return UMUtils.isMainProgress(context);
    }

    private static void pushAdvancedFunction(Context context) {
        PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.setDisplayNotificationNumber(0);
        //使用NotificationManagerCompat检测通知开关
        mPushAgent.setMessageHandler(new UmengMessageHandler() {

            @Override
            public Notification getNotification(Context context, UMessage msg) {
                // The notification-switch state is only logged. The superclass still builds the
                // notification whether notifications are enabled or not.
                boolean isOpen = NotificationManagerCompat.from(context).areNotificationsEnabled();
                Log.i(TAG, "getNotification---isOpen:" + isOpen);
                return super.getNotification(context, msg);
            }

        });
        //给push消息的点击添加代码
        mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            // Routing table: type "1" or "2" opens InfoStreamVideoActivity when isVideo is "1",
            // otherwise InfoStreamWebActivity, with source_type "0" for type 1 and "1" for type 2.
            // Type "3" opens a school page or course player, and type "4" opens CommonWebActivity.
            // Any other type does nothing.
            @Override
            public void dealWithCustomAction(Context context, UMessage uMessage) {
                //在自动登录开启的情况下点击PUSH消息给进入程序的Activity中传入PUSH的参数
                Map<String, String> map = uMessage.extra;
                Log.i(TAG, "dealWithCustomAction---extra:" + map);
                // Auto-login counts as on when the stored value is non-empty and not "off". For
                // example, "on" routes by type, while "" or "off" goes to login.
                String automaticlog = PreferenceUtil.getString2(context, "automaticlogin");
                if (!TextUtils.isEmpty(automaticlog) && !"off".equals(automaticlog)) {
                    String type = map.get("type");
                    String weburl = map.get("url");
                    String isVideo = map.get("isVideo");
                    if ("1".equals(type)) {
                        if ("1".equals(isVideo)) {//视频
                            Intent intent = new Intent(context.getApplicationContext(),
                                    InfoStreamVideoActivity.class);
                            intent.putExtra("frompush", true);//增加push标志
                            intent.putExtra("weburl", weburl);
                            intent.putExtra("source_type", "0");
                            // NEW_TASK is set on every intent here because the click handler's
                            // context is not assumed to be an activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else {//非视频
                            Intent intent = new Intent(context.getApplicationContext(),
                                    InfoStreamWebActivity.class);
                            intent.putExtra("frompush", true);//增加push标志
                            intent.putExtra("weburl", weburl);
                            intent.putExtra("source_type", "0");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    } else if ("2".equals(type)) {
                        if ("1".equals(isVideo)) {//视频
                            Intent intent = new Intent(context.getApplicationContext(),
                                    InfoStreamVideoActivity.class);
                            intent.putExtra("frompush", true);//增加push标志
                            intent.putExtra("weburl", weburl);
                            intent.putExtra("source_type", "1");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else {//非视频
                            Intent intent = new Intent(context.getApplicationContext(),
                                    InfoStreamWebActivity.class);
                            intent.putExtra("frompush", true);//增加push标志
                            intent.putExtra("weburl", weburl);
                            intent.putExtra("source_type", "1");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    } else if ("3".equals(type)) {
                        if ("1".equals(isVideo)) {//视频
                            // The extra key here is "fromPush", with a capital P, while types 1, 2
                            // and 4 use "frompush". The receiving activity must read the matching
                            // spelling.
                            Intent intent = new Intent(context.getApplicationContext(), SchoolWebActivity.class);
                            intent.putExtra("fromPush", true);//添加接收push的标志
                            intent.putExtra("weburl", weburl);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else {//非视频
                            // The course player gets its fields from the URL's query string. For
                            // example, "...?id=5&sid=2&title=A&order=3" yields cId "5", sId "2",
                            // cTitle "A" and order "3". A missing parameter becomes a null extra.
                            Uri uri = Uri.parse(weburl);
                            String id = uri.getQueryParameter("id");
                            String sid = uri.getQueryParameter("sid");
                            String title = uri.getQueryParameter("title");
                            String order = uri.getQueryParameter("order");
                            Intent intent = new Intent(context.getApplicationContext(), SchoolCoursePlayerActivity.class);
                            intent.putExtra("fromPush", true);
                            intent.putExtra("cId", id);
                            intent.putExtra("sId", sid);
                            intent.putExtra("cTitle", title);
                            intent.putExtra("order", order);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    } else if ("4".equals(type)) {//4 正常的网页
                        Intent intent = new Intent(context.getApplicationContext(), CommonWebActivity.class);
                        intent.putExtra("frompush", true);//增加push标志
                        intent.putExtra("weburl", weburl);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                } else {//未开启自动登录，先跳登录页面
                    // No push extras are forwarded to the login screen, so the pushed target is
                    // not opened after logging in.
                    Intent intent = new Intent(context.getApplicationContext(), LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//必须要新开一个activity的task
                    context.startActivity(intent);
                }
            }
        });
    }
}
