package org.lanvavo.dingwork.rongIM.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import io.rong.push.RongPushClient;
import io.rong.push.notification.PushNotificationMessage;

import java.util.Timer;

import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.ApproveDetailNewActivity;
import org.lanvavo.dingwork.activity.FirstPageActivity;
import org.lanvavo.dingwork.activity.GroupHomePageActivity;
import org.lanvavo.dingwork.activity.MyNewFriendActivity;
import org.lanvavo.dingwork.activity.OKRInfoActivity;
import org.lanvavo.dingwork.activity.ReportInfoNewActivity;
import org.lanvavo.dingwork.activity.SchoolWebActivity;
import org.lanvavo.dingwork.activity.TouPiaoActivity;
import org.lanvavo.dingwork.coupon.activity.MyCouponActivity;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.RongPushInfo;
import org.lanvavo.dingwork.infostream.activity.InfoStreamVideoActivity;
import org.lanvavo.dingwork.infostream.activity.InfoStreamWebActivity;
import org.lanvavo.dingwork.master_community.activity.MasterCommunityMessageListActivity;
import org.lanvavo.dingwork.mediaaccount.MediaPushUtil;
import org.lanvavo.dingwork.parent_son_company.activity.ParentSonCompanyListActivity;
import org.lanvavo.dingwork.qyxy.QyxyWebActivity;
import org.lanvavo.dingwork.qyxy.SchoolCoursePlayerActivity;
import org.lanvavo.dingwork.rewardpoints.activity.RewardPointsActivity;
import org.lanvavo.dingwork.task.TaskInfoNewActivity;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.H5UrlFactory;
import org.lanvavo.dingwork.util.ShowUserAvatarUtil;

import xtom.frame.util.PreferenceUtil;

public class RongPushReceiver extends BroadcastReceiver {

    private static Timer timer = new Timer();
    private static boolean isInNeglectTime = false;
    private static final int NEGLECT_TIME = 1000;
    private static final int NEW_NOTIFICATION_LEVEL = 11;
    private static final int PUSH_REQUEST_CODE = 200;
    private static int NOTIFICATION_ID = 1000;
    private static int PUSH_SERVICE_NOTIFICATION_ID = 2000;
    private static int VOIP_NOTIFICATION_ID = 3000;

    static int notifyID = 341;
    static int foregroundNotifyID = 342;

    @Override
    public void onReceive(Context context, Intent intent) {

        if ("org.lanvavo.dingwork.rong.push".equals(intent.getAction())) {

            PushNotificationMessage pushNotificationMessage = intent.getParcelableExtra("pushmsg");
            String fromClass = intent.getStringExtra("fromClass");

            String taggetId = pushNotificationMessage.getTargetId();
            int pushType = pushNotificationMessage.getConversationType().getValue();
            String pushdata = pushNotificationMessage.getPushData();
            Log.w("Pushclick", "onReceive pushdata =" + pushdata + ", pushMessageContent =" + pushNotificationMessage.getPushContent() + ", taggetId =" + taggetId +
                    ", fromClass =" + fromClass

            );

            //未开启自动登录则不提醒
            String disHaimeistr = PreferenceUtil.getString2(context, "automaticlogin");
            boolean disHaimei = true;
            if (ShowUserAvatarUtil.isNull(disHaimeistr) || "off".equals(disHaimeistr)) {
                disHaimei = false;
            }

            if (!disHaimei) {
                return;
            }



            String notify_title = null;
            JSONObject pushjson = null;
            int is_hidden_notify = 0;
            String categorystr=null;
            String workgroup_id = null;
            String weburl = null;
            String impno = null;
            String infoid = null;
            String type = null;
            String info_type = null;
            String scid = null;
            String broadcast_id = null;
            String sid = null;
            String title = null;
            String isebook = null;
            String isaudio = null;
            boolean isteamapprove = false, isteamdiscuss = false, isteammemberadd = false;
            String workid = null, copyfromuid = null;
            int fromNodeId = 0;
            String workmate_notice_type = null;

            if (!TextUtils.isEmpty(pushdata)) {
                try {
                    pushjson = new JSONObject(pushdata);
                }catch(Exception e){

                }
                if (pushjson != null) {
                    notify_title = BaseUtil.jsonget_str(pushjson, "notify_title");
                    is_hidden_notify = BaseUtil.jsonget_int(pushjson, "is_hidden_notify");
                    categorystr = BaseUtil.jsonget_str(pushjson, "category");
                    String task_news_type = BaseUtil.jsonget_str(pushjson, "task_news_type");
                    workid = BaseUtil.jsonget_str(pushjson, "workid");
                    copyfromuid = BaseUtil.jsonget_str(pushjson, "copy_from_uid");
                    weburl = BaseUtil.jsonget_str(pushjson, "target_url");
                    broadcast_id = BaseUtil.jsonget_str(pushjson, "broadcast_id");
                    infoid = BaseUtil.jsonget_str(pushjson, "info_id");
                    type = BaseUtil.jsonget_str(pushjson, "type");
                    info_type = BaseUtil.jsonget_str(pushjson, "info_type");
                    scid = BaseUtil.jsonget_str(pushjson, "cid");
                    sid = BaseUtil.jsonget_str(pushjson, "sid");
                    title = BaseUtil.jsonget_str(pushjson, "title");
                    isaudio = BaseUtil.jsonget_str(pushjson, "isaudio");
                    isebook = BaseUtil.jsonget_str(pushjson, "isebook");

                    workgroup_id = BaseUtil.jsonget_str(pushjson, "workgroup_id");
                    if ("11".equals(categorystr)) {
                        workgroup_id = BaseUtil.jsonget_str(pushjson, "workgroup_id");
                        if ("5".equals(task_news_type)) {
                            isteamapprove = true;
                        } else if ("6".equals(task_news_type)) {
                            isteamdiscuss = true;
                        } else if ("7".equals(task_news_type)) {
                            isteammemberadd = true;
                        }
                    }else if("20".equals(categorystr)){
                        String notify_content= BaseUtil.jsonget_str(pushjson, "notify_content");
                        ((DingdingApplication)context.getApplicationContext()).setAttendanceAlarms(notify_content);
                        return;
                    }
                    fromNodeId = BaseUtil.jsonget_int(pushjson, "fromNodeId");

                    workmate_notice_type = BaseUtil.jsonget_str(pushjson, "workmate_notice_type");
                }
            }
            if (is_hidden_notify == 1) {
                return;
            }

            boolean isGroupChatType = false;
            boolean isNoticeType = pushType == RongPushClient.ConversationType.SYSTEM.getValue() ? true : false;

            if (isNoticeType) {
                if ("workmate_notice".equals(taggetId)) { //同事通告
                    isGroupChatType = true;
                }
            }
            RongPushInfo pushInfo = null;
            int msgCount = 0;

            if(!isNoticeType) {
                pushInfo = LitePal.where("targetId = ?", taggetId).findFirst(RongPushInfo.class);

                if (pushInfo == null) {
                    //未记录到数据库
                    pushInfo = new RongPushInfo();

                    pushInfo.setLastcontent(pushNotificationMessage.getPushContent());
                    pushInfo.setPushdata(pushNotificationMessage.getPushData());
                    pushInfo.setConverType(pushNotificationMessage.getConversationType().getValue());
                    pushInfo.setTargetId(pushNotificationMessage.getTargetId());
                    pushInfo.setTargetUserName(pushNotificationMessage.getTargetUserName());
                    pushInfo.setSenderId(pushNotificationMessage.getSenderId());
                    pushInfo.setSenderUserName(pushNotificationMessage.getSenderName());
                    pushInfo.setObjectName(pushNotificationMessage.getObjectName());
                    pushInfo.setPushFlag(false);
                    msgCount = 1;
                    pushInfo.setNum(msgCount);
                    pushInfo.save();
                } else {
                    pushInfo.setLastcontent(pushNotificationMessage.getPushContent());
                    msgCount = pushInfo.getNum() + 1;
                    pushInfo.setNum(msgCount);
                    pushInfo.save();
                }
            }

            int galagetionid;
            if (isNoticeType) {
                int noti_id = PreferenceUtil.getInt2(context, "rong_push_noti_id") + 1;
                PreferenceUtil.putInt2(context, "rong_push_noti_id", noti_id);
                galagetionid = 1073741824 + noti_id;
            } else {
                if ("media_message".equals(pushNotificationMessage.getTargetId()) ){
                    galagetionid = 1342177280;
                }else {
                    galagetionid = 1000;
                    try {
                        galagetionid = Integer.parseInt(pushNotificationMessage.getTargetId());
                    } catch (NumberFormatException e) {
                        galagetionid = 1000;
                    }
                }
                if (pushType == RongPushClient.ConversationType.GROUP.getValue()) {
                    galagetionid = 0 - galagetionid;
                }
            }

            boolean isAppOnForeground = BaseUtil.isAppOnForeground(context);

            ApplicationInfo applicationInfo = context.getApplicationInfo();
            String appName = (String) context.getPackageManager().getApplicationLabel(applicationInfo);

            int smalliconid = BaseUtil.getSmallIcon();
            NotificationCompat.Builder builder;
            boolean disMsg = PreferenceUtil.getBoolean2(context, "disable_msg_sound");
            if (Build.VERSION.SDK_INT >= 26 && disMsg) {
                builder = BaseUtil.getOMsgMuteNotificationBuidler(context);
                builder.setSmallIcon(smalliconid).setWhen(System.currentTimeMillis()).setAutoCancel(true);
            } else {
                if(isNoticeType) {
                    builder = BaseUtil.getOMsgNotificationBuidler(context);
                    builder.setSmallIcon(smalliconid).setWhen(System.currentTimeMillis()).setAutoCancel(true);
                }else{
                    builder = BaseUtil.getOChatMsgNotificationBuidler(context);
                    builder.setSmallIcon(smalliconid).setWhen(System.currentTimeMillis()).setAutoCancel(true);
                }
            }
            if (Build.VERSION.SDK_INT < 21 || Build.VERSION.SDK_INT >= 26) {
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.small_appicon_128));
            }

            String title1 = null;
            if (TextUtils.isEmpty(notify_title)) {
                if(isNoticeType)
                    title1 = "盯盯";
                else {
                    title1 = pushNotificationMessage.getTargetUserName();
                    if (pushType == RongPushClient.ConversationType.GROUP.getValue()){
                        String currentUsername = PreferenceUtil.getString2(context, "userId");
                        Group group = GroupListDBClient.get(context).select(pushNotificationMessage.getTargetId(), currentUsername);
                        if(group!=null&&group.getGroup_type()==2){
                            String shortname = group.getShort_name();
                            if(!TextUtils.isEmpty(shortname)){
                                title1 = shortname;
                            }
                        }
                    }
                }
            } else {
                title1 = notify_title;
            }
            builder.setContentTitle(title1);
            String message = null;
            if(isNoticeType){
                message = pushNotificationMessage.getPushContent();
            }else {
                boolean groupType = false;
                if (pushType == RongPushClient.ConversationType.GROUP.getValue()) {
                    groupType = true;
                }
                if (msgCount == 1) {
                    message = pushNotificationMessage.getPushContent();
                } else {
                    if (groupType) {
                        message = "[" + msgCount + "条]" + pushNotificationMessage.getPushContent();
                    } else {
                        message = "[" + msgCount + "条]" + pushNotificationMessage.getSenderName() + ":" + pushNotificationMessage.getPushContent();
                    }
                }
            }

            builder.setContentText(message);
            builder.setTicker(message);

            //声音
            boolean disSound = PreferenceUtil.getBoolean2(context, "disable_msg_sound");
            if(!disSound) {
                builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.icebreak_2000hz_01));
            }
            boolean disVibra =  PreferenceUtil.getBoolean2(context, "disable_msg_vibrate");
            int audioFlag;
            if (disSound && disVibra) {
                audioFlag = 0;
            } else if (disSound) {
                audioFlag = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
            } else if (disVibra) {
                audioFlag = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
            } else {
                audioFlag = Notification.DEFAULT_ALL;
            }
            //提示音由setSound指定，不使用默认声音
            builder.setDefaults(audioFlag & ~Notification.DEFAULT_SOUND);


            intent = null;
            if ((isteamapprove || isteamdiscuss) && !TextUtils.isEmpty(workid)) {
                intent = new Intent(context, OKRInfoActivity.class);
                intent.putExtra("okr_id", workid);
                intent.putExtra("from_notification", true);
            } else if (isteammemberadd) {
                intent = new Intent(context, GroupHomePageActivity.class);
                intent.putExtra("groupidstr", workgroup_id);
            } else {
                if ("media_message".equals(pushNotificationMessage.getTargetId()) &&
                        pushjson != null) {
                    intent = MediaPushUtil.getPushClickIntent(context, pushjson);
                } else if ("2".equals(categorystr) && !TextUtils.isEmpty(workid)) {
                    int id = 0;
                    try {
                        id = Integer.parseInt(workid);
                    } catch (NumberFormatException e) {
                        id = 0;
                    }
                    if (id > 0) {
                        intent = new Intent(context, TaskInfoNewActivity.class);
                        intent.putExtra("work_id", workid);
                        intent.putExtra("refreshable", true);
                        intent.putExtra("from_notification", true);
                    }
                } else if ("6".equals(categorystr) && !TextUtils.isEmpty(workid)) {
                    intent = new Intent(context, ApproveDetailNewActivity.class);
                    intent.putExtra("approve_id", workid);
                    if (!TextUtils.isEmpty(copyfromuid)) {
                        intent.putExtra("copy_from_uid", copyfromuid);
                    }
                    intent.putExtra("from_notification", true);
                } else if ("7".equals(categorystr) && !TextUtils.isEmpty(workid)) {
                    int id = 0;
                    try {
                        id = Integer.parseInt(workid);
                    } catch (NumberFormatException e) {
                        id = 0;
                    }
                    intent = new Intent(context, ReportInfoNewActivity.class);
                    intent.putExtra("report_id", workid);
                    if (!TextUtils.isEmpty(copyfromuid)) {
                        intent.putExtra("copy_from_uid", copyfromuid);
                    }
                    intent.putExtra("from_notification", true);
                    Intent intent1 = new Intent();
                    intent1.setAction("org.lanvavo.dingwork.easemob.newreport");
                    context.sendBroadcast(intent1);
                } else if ("12".equals(categorystr) && !TextUtils.isEmpty(workid)) {
                    int id = 0;
                    try {
                        id = Integer.parseInt(workid);
                    } catch (NumberFormatException e) {
                        id = 0;
                    }
                    intent = new Intent(context, TouPiaoActivity.class);
                    intent.putExtra("vote_id", String.valueOf(id));
                    intent.putExtra("from_notification", true);
                }else if("18".equals(categorystr)){
                    intent = new Intent(context, QyxyWebActivity.class);
                    String urlInitial = "index/index.html?company_id="+workgroup_id+"&user_id="+PreferenceUtil.getString2(context, "userId");
                    String schoolurl = H5UrlFactory.getH5QyxyFullHttpUrl(urlInitial);

                    intent.putExtra("weburl", schoolurl);
                    intent.putExtra("from_notify", true);
                } else if (!TextUtils.isEmpty(weburl)) {
                    if(TextUtils.equals("3", info_type)){
                        Uri uri=Uri.parse(weburl);
                        String c_Id=uri.getQueryParameter("id");
                        String s_Id=uri.getQueryParameter("sid");
                        String c_Title=uri.getQueryParameter("title");
                        String order=uri.getQueryParameter("order");
                        intent = new Intent(context, SchoolCoursePlayerActivity.class);
                        intent.putExtra("cId",c_Id);
                        intent.putExtra("sId",s_Id);
                        intent.putExtra("cTitle",c_Title);
                        intent.putExtra("order",order);
                        intent.putExtra("fromPush",true);
                        intent.putExtra("broadcast_id", broadcast_id);
                    }else{
                        intent = new Intent(context, SchoolWebActivity.class);
                        intent.putExtra("weburl", weburl);
                        intent.putExtra("broadcast_id", broadcast_id);
                        intent.putExtra("fromPush",true);
                    }
                } else if ("2".equals(type) && !TextUtils.isEmpty(infoid)) {
                    if ("2".equals(info_type)) {
                        intent = new Intent(context, InfoStreamVideoActivity.class);
                        intent.putExtra("weburl",  InfoStreamVideoActivity.getUrlFormId(infoid, ""));
                        intent.putExtra("frompush", true);
                        intent.putExtra("broadcast_id", broadcast_id);
                    } else {
                        intent = new Intent(context, InfoStreamWebActivity.class);
                        intent.putExtra("weburl", InfoStreamWebActivity.getUrlFormId(infoid, ""));
                        intent.putExtra("frompush", true);
                        intent.putExtra("broadcast_id", broadcast_id);
                    }
                } else if ("66".equals(categorystr) && !TextUtils.isEmpty(scid)) {
                    if("1".equals(isebook)) { //电子书
                        intent = new Intent(context, SchoolWebActivity.class);
                        intent.putExtra("fromPush",true);
                        String bookUrl = "http://ebook.example/ebook/v1/cover.html?id="+scid+"&order=push";
                        intent.putExtra("weburl", bookUrl);
                    }else{
                        if("1".equals(isaudio)){ //音频
                            intent = new Intent(context, SchoolCoursePlayerActivity.class);
                            intent.putExtra("cId",scid);
                            intent.putExtra("sId",sid);
                            intent.putExtra("cTitle",title);
                            intent.putExtra("order","push");
                            intent.putExtra("fromPush",true);
                        }else {
                            intent = new Intent(context, SchoolWebActivity.class);
                            intent.putExtra("fromPush",true);
                            String schoolurl = H5UrlFactory.getH5SchoolFullHttpUrl("playAudio/playVideo2.html?id="+scid
                                    +"&sid="+sid+"&title="+Uri.encode(title));
                            intent.putExtra("weburl", schoolurl);
                        }
                    }
                } else if ("67".equals(categorystr)) {
                    intent = new Intent(context, MyCouponActivity.class);
                    intent.putExtra("fromPush",true);
                } else if ("30".equals(categorystr)) {
                    intent = new Intent(context, MasterCommunityMessageListActivity.class);
                    intent.putExtra("title","大咖圈小助手");
                } else if("68".equals(categorystr)){
                    intent = new Intent(context, RewardPointsActivity.class);
                }else if(isGroupChatType){
                    if("6".equals(workmate_notice_type)&&fromNodeId>0){
                        intent = new Intent(context, ParentSonCompanyListActivity.class);
                        intent.putExtra("companyid", String.valueOf(fromNodeId));
                        galagetionid = 1342177281;
                    }else {
                        intent = new Intent(context, MyNewFriendActivity.class);
                        galagetionid = 1342177282;
                    }
                }
                if((intent==null)&&!"23".equals(categorystr)) {
                    intent = new Intent(context, FirstPageActivity.class);
                }

                if(intent!=null) {
                    if(!isNoticeType)
                        intent.putExtra("commom_msg", true);
                    if(isGroupChatType)
                        intent.putExtra("newfriend_msg", true);

                }
            }

            PendingIntent pendingIntent = null;

            if(intent!=null){
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pendingIntent = PendingIntent.getActivity(context, galagetionid, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                builder.setContentIntent(pendingIntent);
            }else {
                pendingIntent = PendingIntent.getActivity(context, galagetionid, new Intent(), PendingIntent.FLAG_IMMUTABLE);
                builder.setContentIntent(pendingIntent);
            }

            Notification notification = builder.build();
            NotificationManager nm1 = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);

            if(isAppOnForeground){
                nm1.notify(galagetionid, notification);
            }else{
                nm1.notify(galagetionid, notification);

            }

        }


    }


    public static String getCurProcessName(Context context) {

        int pid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {

            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }
}
