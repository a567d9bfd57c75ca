/*
 * Connects the RongIM chat SDK to the rest of the app through one process-wide instance created by
 * init, which registers itself as the SDK's receive, send, click, location, group-member and
 * connection listener and swaps the SDK's default extension module for DingExtensionModule.
 * Incoming messages go through onReceived, which dispatches on content type and on the sender id
 * of system conversations. It updates preferences and local databases and fires local broadcasts,
 * then filters out muted, silenced or currently-open conversations before handing a
 * PushNotificationMessage to RongPushReceiver. Command notifications go to processcmd, which turns
 * command names into broadcasts, database edits, alarm screens or uploads. Outgoing group messages
 * get group id, name and avatar merged into their extra by addGroupInfo, using the group last
 * passed to setCurrentGroup.
 */
package org.lanvavo.dingwork.rongIM;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.filemanager.FileTransferManager;

import io.rong.common.RLog;
import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ConversationInfo;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.AlterDialogFragment;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.location.RealTimeLocationConstant;
import io.rong.imlib.location.message.RealTimeLocationStartMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.ReadReceiptInfo;
import io.rong.imlib.model.UnknownMessage;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CommandMessage;
import io.rong.message.CommandNotificationMessage;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.DiscussionNotificationMessage;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.PublicServiceMultiRichContentMessage;
import io.rong.message.PublicServiceRichContentMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushNotificationMessage;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.dingwork.AppCrashHandler;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.AlarmActivity;
import org.lanvavo.dingwork.activity.AlarmLockActivity;
import org.lanvavo.dingwork.activity.HomePageActivity;
import org.lanvavo.dingwork.activity.LocationActivity;
import org.lanvavo.dingwork.activity.LoginQRActivity;
import org.lanvavo.dingwork.activity.QianDaomMapActivity;
import org.lanvavo.dingwork.activity.SystemNoticeActivity;
import org.lanvavo.dingwork.activity.TeamNoticeActivity;
import org.lanvavo.dingwork.crm.CRMActivity;
import org.lanvavo.dingwork.db.GongGaoDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.db.QiandaoLastDBClient;
import org.lanvavo.dingwork.db.WorkDBClient;
import org.lanvavo.dingwork.db.WorkNoticeDBClient;
import org.lanvavo.dingwork.entity.GongGao;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.master_community.activity.MasterCommunityMessageListActivity;
import org.lanvavo.dingwork.messagearrive.ArriveMessageClick;
import org.lanvavo.dingwork.rongIM.activity.ContextMenuActivity;
import org.lanvavo.dingwork.rongIM.activity.PicturePagerMyActivity;
import org.lanvavo.dingwork.rongIM.model.DingExtensionModule;
import org.lanvavo.dingwork.rongIM.receiver.RongPushReceiver;
import org.lanvavo.dingwork.rongIM.utils.ArriveMessageUtils;
import org.lanvavo.dingwork.rongIM.widget.provider.ApplyCustomerMessageContent;
import org.lanvavo.dingwork.rongIM.widget.provider.ApplyCustomerResultMessageContent;
import org.lanvavo.dingwork.rongIM.widget.provider.ApproveInviteContentEx;
import org.lanvavo.dingwork.rongIM.widget.provider.ApproveMessageContentEx;
import org.lanvavo.dingwork.rongIM.widget.provider.ArriveMessageContentEx;
import org.lanvavo.dingwork.rongIM.widget.provider.EnterpriseContent;
import org.lanvavo.dingwork.rongIM.widget.provider.ExMessageContent;
import org.lanvavo.dingwork.rongIM.widget.provider.GreetingCardMessageContent;
import org.lanvavo.dingwork.rongIM.widget.provider.LocationMessageContent;
import org.lanvavo.dingwork.rongIM.widget.provider.MediaCreatorSetContent;
import org.lanvavo.dingwork.rongIM.widget.provider.OKRMessageContent;
import org.lanvavo.dingwork.rongIM.widget.provider.OKRNewMessageContent;
import org.lanvavo.dingwork.rongIM.widget.provider.ShareMessageContent;
import org.lanvavo.dingwork.rongIM.widget.provider.SignRemindMessageContent;
import org.lanvavo.dingwork.service.SophixLocalService;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.util.DeviceIdUtil;
import xtom.frame.util.PreferenceUtil;

/**
 * One object serves every SDK callback, so the mutable fields below (currentGroup, from,
 * sel_conversation, dlg, ringtone) are shared across chat screens and across callbacks.
 */
public final class RongCloudEvent
implements Handler.Callback, RongIMClient.OnReceiveMessageListener, RongIM.ConversationBehaviorListener, RongIM.ConversationListBehaviorListener, RongIM.OnSendMessageListener, RongIM.LocationProvider, RongIM.IGroupMembersProvider, RongIMClient.ConnectionStatusListener
{
    private static final String TAG = RongCloudEvent.class.getSimpleName();
    /**
     * Set once by init and never reset, so every caller shares this instance for the life of the
     * process.
     */
    private static RongCloudEvent mRongCloudInstance;
    static int notifyID = 341;
    static int foregroundNotifyID = 342;
    protected AudioManager audioManager;
    private Context mContext;
    private Handler mHandler;
    /**
     * Time of the last accepted call to viberateAndPlayTone, used to drop calls that come less
     * than 1000 ms after it.
     */
    protected long lastNotifiyTime;
    protected Vibrator vibrator;
    /**
     * Created lazily on the first sound and then reused, so isPlaying can tell whether the
     * previous tone is still sounding.
     */
    private Ringtone ringtone = null;
    /**
     * Delete-menu dialog from the latest conversation long-click; it is replaced on each
     * long-click and set to null once its item is tapped.
     */
    private Dialog dlg;
    /**
     * Conversation that the delete menu acts on; clear_conversation reads it, and nothing in this
     * class resets it after a removal.
     */
    private UIConversation sel_conversation;
    /**
     * Callback handed over by the SDK in onStartLocation, kept so that another component can fetch
     * it later through getLastLocationCallback.
     */
    private RongIM.LocationProvider.LocationCallback mLastLocationCallback;
    /**
     * Group of the chat currently in use; addGroupInfo copies its id, name and avatar into
     * outgoing group messages, and onUserPortraitClick passes its id on.
     */
    private Group currentGroup;
    /**
     * Entry-point code set through setCurrentFrom; when it equals 10, a portrait click opens no
     * profile screen.
     */
    private int from = 0;

    /**
     * Registration comes first and the Handler is created second. new Handler(this) binds to the
     * calling thread's Looper and throws if that thread has none, so init has to run on a thread
     * with a Looper.
     */
    private RongCloudEvent(Context context)
    {
        this.mContext = context;
        initDefaultListener();
        this.mHandler = new Handler(this);
        setOtherListener();
        this.audioManager = ((AudioManager)this.mContext.getSystemService("audio"));
        this.vibrator = ((Vibrator)this.mContext.getSystemService("vibrator"));
    }

    /**
     * Double-checked creation: only the first call builds the instance, and the context from any
     * later call is ignored.
     */
    public static void init(Context context)
    {
        if (mRongCloudInstance == null)
        {
            synchronized (RongCloudEvent.class)
            {
                if (mRongCloudInstance == null)
                {
                    mRongCloudInstance = new RongCloudEvent(context);
                }
            }
        }
    }

    /**
     * Returns null until init has run.
     */
    public static RongCloudEvent getInstance()
    {
        return mRongCloudInstance;
    }

    /**
     * Needs the SDK to be initialised already, because RongIM.getInstance() is used here to set
     * the send listener and the group-member provider.
     */
    private void initDefaultListener()
    {
        RongIM.setConversationBehaviorListener(this);
        RongIM.setLocationProvider(this);
        RongIM.setConversationListBehaviorListener(this);
        RongIM.getInstance().setSendMessageListener(this);
        RongIM.getInstance().setGroupMembersProvider(this);
    }

    /**
     * Re-registers the receive and connection listeners. It replaces the first
     * DefaultExtensionModule it finds with a new DingExtensionModule; if the list holds no such
     * instance, no module is swapped.
     */
    public void setOtherListener()
    {
        RongIM.setOnReceiveMessageListener(this);
        RongIM.setConnectionStatusListener(this);
        IExtensionModule defaultModule = null;
        // If the manager returns a null list, only the two listeners above are set.
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        if (moduleList != null)
        {
            Iterator iterator = moduleList.iterator();
            while (iterator.hasNext())
            {
                IExtensionModule extensionModule = (IExtensionModule)iterator.next();
                if (!(extensionModule instanceof DefaultExtensionModule))
                continue;
                defaultModule = extensionModule;
                break;
            }
            if (defaultModule != null)
            {
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
                RongExtensionManager.getInstance().registerExtensionModule(new DingExtensionModule());
            }
            return;
        }
    }

    /**
     * Loads the app icon through RongContext's package manager. The cast requires the icon
     * drawable to be a BitmapDrawable.
     */
    private Bitmap getAppIcon()
    {
        return ((BitmapDrawable)RongContext.getInstance().getApplicationInfo().loadIcon(RongContext.getInstance().getPackageManager())).getBitmap();
    }

    /**
     * Returns true only when the extra JSON has category "9" and is_hidden_notify "1", which tells
     * onReceived to return at once without a notification. A category-9 message is also stored per
     * group and user in QiandaoLastDBClient.
     */
    private boolean parseLastQiandaoMessage(InformationNotificationMessage content, String targetID)
    {
        boolean ret = false;
        try
        {
            String extra;
            JSONObject jsonExtra;
            extra = content.getExtra();
            if (extra == null)
            {
                return ret;
            }
            // Malformed extra JSON throws JSONException, which is caught below, so the method
            // returns false and nothing is stored.
            jsonExtra = new JSONObject(extra);
            if (jsonExtra.has("category"))
            {
                String category = jsonExtra.getString("category");
                // Inside category 9, a missing "uid" key makes getString throw JSONException. The
                // catch below handles it, so no row is written and the result is false.
                if (category.equals("9"))
                {
                    //签到消息
                    String uid = jsonExtra.getString("uid");
                    if (uid == null)
                    {
                        uid = "";
                    }
                    String str_msg = content.getMessage();
                    // The target id must be numeric. A NumberFormatException is not caught by the
                    // JSONException handler and escapes to the caller.
                    int groupid = Integer.parseInt(targetID);
                    User myuser = getUser();
                    // insert reports whether the row is new; the change broadcast is sent only in
                    // that case, so a repeated message causes no refresh.
                    boolean bNew = QiandaoLastDBClient.get(this.mContext, myuser.getId()).insert(groupid, str_msg, uid);
                    if (bNew)
                    {
                        //更新一条数据
                        LocalBroadcastManager mLocalBroadcastManager =
                        LocalBroadcastManager.getInstance(this.mContext);
                        Intent intent = new Intent("org.lanvavo.dingwork.qd.change");
                        intent.putExtra("uid",uid);
                        mLocalBroadcastManager.sendBroadcast(intent);
                    }
                    // Hiding is decided after the row is stored, so a hidden check-in still
                    // updates the cached last message.
                    if (jsonExtra.has("is_hidden_notify"))
                    {
                        String flag = jsonExtra.getString("is_hidden_notify");
                        if (flag.equals("1"))
                        {
                            //不显示通知
                            ret = true;
                        }
                    }
                }
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The whole receive pipeline runs in three phases: a type-specific data phase (preferences,
     * databases, broadcasts), an announcement capture for group ExMessageContent, and a
     * notification phase guarded by several filters. Each early return is true. The final result
     * is false only when a notification was broadcast for an UnknownMessage.
     */
    public boolean onReceived(Message message, int left)
    {
        MessageContent mc;
        Log.w("Push", "extra =" + message.getExtra());
        Conversation.ConversationType type = message.getConversationType();
        UserInfo info = null;
        // Foreground state is read once, before any work, and reused by the vote-alarm check and
        // the open-conversation filter.
        boolean onforeground = BaseUtil.isAppOnForeground(this.mContext);
        mc = message.getContent();
        info = mc.getUserInfo();
        ArriveMessageContentEx arriveContent;
        SignRemindMessageContent signContent;
        OKRNewMessageContent okrNewContent;
        OKRMessageContent okrContent;
        ShareMessageContent shareContent;
        ExMessageContent exContent;
        ImageMessage voiceMessage;
        VoiceMessage vmessage;
        LocationMessage locMessage;
        SightMessage sMessage;
        ApproveMessageContentEx approve;
        ApproveInviteContentEx approveInviteContent;
        LocationMessageContent locationContent;
        MediaCreatorSetContent mediaContent;
        ApplyCustomerMessageContent  applyCustomerContent;
        ApplyCustomerResultMessageContent applyCustomerResultContent;

        // Set only for content types that carry a human sender. While it stays false (system text,
        // discussion notices, command messages, other types), userName and targetName stay empty
        // in the notification.
        boolean bNeedSenderName = false;

        if (mc instanceof TextMessage)
        {
            TextMessage textM = (TextMessage)mc;
            Log.d(TAG, "onReceived-TextMessage:" + textM.getContent());
            // A mention is found by a plain substring test for "@" plus the current user's
            // nickname anywhere in the text.
            if (type == Conversation.ConversationType.GROUP)
            {
                User myuser = getApplicationContext().getCurrentUser();
                if (myuser != null)
                {
                    String myuid = myuser.getId();
                    String myname = myuser.getNickname();
                    String content = textM.getContent();
                    if (content.contains("@" + myname))
                    {
                        //有人@了你
                        String groupname = message.getTargetId();
                        if (groupname != null)
                        {
                            String at_key_prefix = "atgroup_";
                            // Example: group target id "1001" and user id "42" give the key
                            // "atgroup_1001_42", which is set to true.
                            String saveAtgroupkey = at_key_prefix + groupname + "_" + myuid;
                            PreferenceUtil.putBoolean2(this.mContext, saveAtgroupkey, true);
                        }
                    }
                }
            }
            // This if pairs with the else that sets bNeedSenderName, so text in every non-SYSTEM
            // conversation, groups included, gets sender names, while SYSTEM text is routed by
            // sender id.
            if (type == Conversation.ConversationType.SYSTEM)
            {
                String user_id = message.getSenderUserId();
                // Task-mailbox messages carry their data in the TextMessage extra. Extra that does
                // not parse leaves msg_data null, and the task handling is skipped.
                if ("task_message".equals(user_id))
                {
                    //任务信箱
                    JSONObject msg_data = null;
                    if (mc instanceof TextMessage)
                    {
                        String extr_json;
                        extr_json = ((TextMessage)mc).getExtra();
                        try
                        {
                            msg_data = new JSONObject(extr_json);
                        }
                        catch (Exception e)
                        {
                            msg_data = null;
                        }
                    }
                    if (msg_data != null)
                    {
                        String category;
                        category = BaseUtil.jsonget_str(msg_data, "category");
                        // The task view is refreshed whenever is_new is not 1. When is_new is 1,
                        // it is refreshed only for category "7", and category "6" does nothing.
                        int task_status = BaseUtil.jsonget_int(msg_data, "is_new");
                        if (task_status != 1)
                        {
                            //刷新任务列表
                            String task_id = BaseUtil.jsonget_str(msg_data, "workid");
                            sendMsgRefresh(task_id);
                        }
                        else if ("6".equals(category))
                        {

                        }
                        else if ("7".equals(category))
                        {
                            String task_id = BaseUtil.jsonget_str(msg_data, "workid");
                            sendMsgRefresh(task_id);
                        }

                        String vote_status = BaseUtil.jsonget_str(msg_data, "vote_status");
                        // A foreground vote notice (category "12" with vote_status "8" or "9")
                        // opens AlarmActivity at once and returns true. That skips the restore
                        // broadcast and every later notification step.
                        if (onforeground)
                        {
                            // 如果在最前台
                            if ("12".equals(category))
                            {
                                if ("8".equals(vote_status) || "9".equals(vote_status))
                                {
                                    Intent i = new Intent(this.mContext, AlarmActivity.class);
                                    String task_id = BaseUtil.jsonget_str(msg_data, "workid");
                                    i.putExtra("workinfo_id", task_id);
                                    i.putExtra("workinfo_content", BaseUtil.jsonget_str(msg_data, "vote_title"));
                                    String noticeType = "12";
                                    i.putExtra("notice_type", noticeType);
                                    i.putExtra("vote_status",vote_status);
                                    i.putExtra("post_nickname", "");
                                    i.putExtra("post_uid", "");
                                    i.putExtra("isonforeground", true);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    this.mContext.startActivity(i);
                                    return true;
                                }
                            }
                        }
                        // Category "7" with is_new 1 both refreshes the task messages above and
                        // asks listeners to restore the work item named by workid.
                        if ("7".equals(category)&&task_status == 1)
                        {
                            //汇报类型，恢复
                            Intent intent1 = new Intent();
                            intent1.setAction("org.lanvavo.dingwork.report.restore.work");
                            String workId = BaseUtil.jsonget_str(msg_data, "workid");
                            intent1.putExtra("work_id", workId);
                            LocalBroadcastManager.getInstance(this.mContext).sendBroadcast(intent1);
                        }
                        else if ("6".equals(category))
                        {

                        }
                    }
                }
                else if ("system_notice".equals(user_id))
                {
                 //系统通知
                    JSONObject msg_data = null;
                    if (mc instanceof TextMessage)
                    {
                        String extr_json;
                        extr_json = ((TextMessage)mc).getExtra();
                        try
                        {
                            msg_data = new JSONObject(extr_json);
                        }
                        catch (Exception e)
                        {
                            msg_data = null;
                        }
                    }
                    if (msg_data != null)
                    {
                        // A non-empty callback_action is passed to the application's
                        // getSystemNotice; the message then goes on to the notification phase.
                        String callback_action = BaseUtil.jsonget_str(msg_data, "callback_action");
                        if (callback_action != null && !callback_action.isEmpty())
                        {
                            getApplicationContext().getSystemNotice(callback_action);
                        }
                    }
                }
                else if ("workmate_notice".equals(user_id))
                {
                    //工作伙伴通知
                    String extr_json;
                    // Workmate notices keep their data in the TextMessage extra. Any exception in
                    // this block, including bad JSON or a non-numeric notice_num, is logged, and
                    // the preference writes that follow the failing step are skipped.
                    extr_json = ((TextMessage)mc).getExtra();
                    try
                    {
                        JSONObject j = new JSONObject(extr_json);
                        String uavatar = BaseUtil.jsonget_str(j, "user_avatar");
                        String uname = BaseUtil.jsonget_str(j, "user_nickname");
                        String ncate = BaseUtil.jsonget_str(j, "category");
                        String nsmallcate = BaseUtil.jsonget_str(j, "workmate_notice_type");
                        int id = BaseUtil.jsonget_int(j, "fromNodeId");
                        //5，6
                        String realname;

                        // Notice types "5" and "6" show the group nickname; other types show the
                        // sender's user nickname.
                        if ("5".equals(nsmallcate) || "6".equals(nsmallcate))
                        {
                            realname = BaseUtil.jsonget_str(j, "group_nickname");
                        }
                        else
                        {
                            realname = uname;
                        }

                        int lastcount = PreferenceUtil.getInt2(mContext, "newfriend_unread_" + getUser().getId());
                        // Category "10" adds at most one unread per workid, because has_notice and
                        // insert_notice keep a record of counted ids. Types "4" and "5" only ask
                        // the application to fetch new group notices and leave the counter
                        // unchanged.
                        if (ncate != null && ncate.equals("10"))
                        {
                            if (nsmallcate != null && ("4".equals(nsmallcate) || "5".equals(nsmallcate)))
                            {
                                getApplicationContext().getNewGroupNotice("");
                            }
                            else
                            {
                                String qid = BaseUtil.jsonget_str(j, "workid");
                                if (qid != null && !qid.isEmpty())
                                {
                                    QiandaoLastDBClient db = QiandaoLastDBClient.get(this.mContext, getUser().getId());
                                    boolean hasnoticeid = db.has_notice(qid);
                                    if (!hasnoticeid)
                                    {
                                        //增加一条
                                        db.insert_notice(qid);
                                        lastcount = lastcount + 1;
                                    }
                                }
                            }
                        }
                        else
                        {
                            String unreadstr = BaseUtil.jsonget_str(j, "notice_num");
                            //检测设备号
                            String deviceid = BaseUtil.jsonget_str(j, "device_sn");
                            int last_friend_contact_number = PreferenceUtil.getInt2
                            (mContext, "last_friend_contact_number_" + getUser().getId());
                            if (unreadstr != null && !unreadstr.isEmpty())
                            {
                                // Example: stored count 3 and notice_num "2" from this device give
                                // newfriend_unread 5, and the contact counter also grows by 2. A
                                // device_sn that does not match the local device returns before
                                // any preference is written.
                                int newunread = Integer.parseInt(unreadstr);
                                String local_device = DeviceIdUtil.getDeviceId2(mContext);
                                if (!deviceid.equals(local_device))
                                {
                                    //非本设备的消息，不处理
                                    return true;
                                }
                                lastcount = lastcount + newunread;
                                PreferenceUtil.putInt2(mContext, "last_friend_contact_number_" + getUser().getId(),last_friend_contact_number + newunread);
                            }
                        }

                        // These keys are built as name plus current user id, so each account keeps
                        // separate counters. newgroup_msg_unread is set to 1 each time as a flag,
                        // not a count.
                        PreferenceUtil.putInt2(mContext, "newfriend_unread_" + getUser().getId(), lastcount);
                        PreferenceUtil.putInt2(mContext, "newgroup_msg_unread_" + getUser().getId(), 1);
                        PreferenceUtil.putString2(mContext, "last_friend_avatar_" + getUser().getId(), uavatar);
                        PreferenceUtil.putString2(mContext, "last_friend_nickname_" + getUser().getId(), realname);
                        PreferenceUtil.putString2(mContext, "last_friend_type_" + getUser().getId(), ncate);
                        PreferenceUtil.putString2(mContext, "last_friend_category_type_" + getUser().getId(), nsmallcate);
                        // fromNodeId is stored only when positive, so a missing or zero value
                        // keeps the previous one.
                        if (id > 0)
                        {
                            PreferenceUtil.putInt2(mContext, "last_friend_fromNodeId_" + getUser().getId(), id);
                        }
                        // Sent after the preferences are written, so receivers read the updated
                        // values.
                        Intent intent1 = new Intent("org.lanvavo.dingwork.newfriend.freshunread");
                        LocalBroadcastManager.getInstance(this.mContext).sendBroadcast(intent1);
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, "workmate_notice handling failed", e);
                    }
                }
                else if ("pc_sync".equals(user_id))
                {
                    // PC-sync messages are dropped silently before the notification phase.
                    return true;
                }
            }
            else
            {
                bNeedSenderName = true;
            }
        }
        else if (mc instanceof ImageMessage)
        {
            // Each user-content branch from here on takes the sender from its own content and sets
            // bNeedSenderName, so notifications for these types name the sender.
            voiceMessage = (ImageMessage)mc;
            Log.d(TAG, "onReceived-ImageMessage:" + voiceMessage.getRemoteUri());
            info = voiceMessage.getUserInfo();
            bNeedSenderName = true;
        }
        else if (mc instanceof LocationMessage)
        {
            locMessage = (LocationMessage)mc;
            info = locMessage.getUserInfo();
            bNeedSenderName = true;
        }
        else if (mc instanceof VoiceMessage)
        {
            vmessage = (VoiceMessage)mc;
            Log.d(TAG, "onReceived-voiceMessage:" + vmessage.getUri().toString());
            info = vmessage.getUserInfo();
            bNeedSenderName = true;
        }
        else if (mc instanceof RichContentMessage)
        {
            RichContentMessage rMessage = (RichContentMessage)mc;
            Log.d(TAG, "onReceived-RichContentMessage:" + rMessage.getContent());
            info = rMessage.getUserInfo();
            bNeedSenderName = true;
        }
        else if (mc instanceof SightMessage)
        {
            sMessage = (SightMessage)mc;
            Log.d(TAG, "onReceived-sightMessage:");
            info = sMessage.getUserInfo();
            bNeedSenderName = true;
        }
        else if (mc instanceof ExMessageContent)
        {
            exContent = (ExMessageContent)mc;
            info = exContent.getUserInfo();
            bNeedSenderName = true;
        }
        else if (mc instanceof ShareMessageContent)
        {
            shareContent = (ShareMessageContent)mc;
            info = shareContent.getUserInfo();
            bNeedSenderName = true;
        }
        else if (mc instanceof OKRMessageContent)
        {
            okrContent = (OKRMessageContent)mc;
            info = okrContent.getUserInfo();
            bNeedSenderName = true;
        }
        else if (mc instanceof OKRNewMessageContent)
        {
            okrNewContent = (OKRNewMessageContent)mc;
            info = okrNewContent.getUserInfo();
            bNeedSenderName = true;
        }
        else if (mc instanceof SignRemindMessageContent)
        {
            signContent = (SignRemindMessageContent)mc;
            info = signContent.getUserInfo();
            bNeedSenderName = true;
        }
        else if (mc instanceof GreetingCardMessageContent)
        {
            GreetingCardMessageContent greetingCardMessageContent = (GreetingCardMessageContent)mc;
            info = greetingCardMessageContent.getUserInfo();
            bNeedSenderName = true;
        }
        else if (mc instanceof ArriveMessageContentEx)
        {
            arriveContent = (ArriveMessageContentEx)mc;
            info = arriveContent.getUserInfo();
            bNeedSenderName = true;
        }
        else if (mc instanceof FileMessage)
        {
            info = ((FileMessage)mc).getUserInfo();
            bNeedSenderName = true;
        }
        else if (mc instanceof InformationNotificationMessage)
        {
            InformationNotificationMessage iMessage = (InformationNotificationMessage)mc;
            Log.e(TAG, "onReceived-informationNotificationMessage:" + iMessage.getMessage());
            info = iMessage.getUserInfo();
            //parse qiandao into new cache
            if (type == Conversation.ConversationType.GROUP)
            {
                // In groups a check-in notice may ask to be hidden; it is then stored but produces
                // no notification.
                boolean hidden = parseLastQiandaoMessage(iMessage, message.getTargetId());
                if (hidden)
                {
                    return true;
                }
            }
            bNeedSenderName = true;
        }
        else if (mc instanceof DiscussionNotificationMessage)
        {
            DiscussionNotificationMessage discussionNotificationMessage = (DiscussionNotificationMessage)mc;
            Log.d(TAG, "onReceived-discussionNotificationMessage:getExtra;" + discussionNotificationMessage.getOperator());
            // Refreshes the discussion cache asynchronously. bNeedSenderName stays false, so any
            // notification for it has empty names.
            setDiscussionName(message.getTargetId());
        }
        else if (mc instanceof CommandMessage)
        {
            // Command messages get no special handling and go on to the notification phase like
            // other types.
            CommandMessage command = (CommandMessage)mc;
        }
        else if (mc instanceof CommandNotificationMessage)
        {
            CommandNotificationMessage cNMessage = (CommandNotificationMessage)mc;
            String cmdName = cNMessage.getName();
            String data = cNMessage.getData();
            Log.d(TAG, "onReceived-CommandNotificationMessage cmdname =" + cmdName + "||data==>" + data);
            // Command notifications end here with true, so they never produce a user notification
            // whatever processcmd does.
            processcmd(message, cmdName, data);
            return true;
        }
        else if (mc instanceof ApproveMessageContentEx)
        {
            approve = (ApproveMessageContentEx)mc;
            Log.d(TAG, "onReceived-RichContentMessage:" + approve.getContent());
            info = approve.getUserInfo();
            bNeedSenderName = true;
        }
        else if (mc instanceof ApproveInviteContentEx)
        {
            approveInviteContent = (ApproveInviteContentEx)mc;
            Log.d(TAG, "onReceived-RichContentMessage:" + approveInviteContent.getContent());
            info = approveInviteContent.getUserInfo();
            bNeedSenderName = true;
        }
        else if (mc instanceof LocationMessageContent)
        {
            locationContent = (LocationMessageContent)mc;
            info = locationContent.getUserInfo();
            bNeedSenderName = true;
        }
        else if (mc instanceof MediaCreatorSetContent)
        {
            mediaContent = (MediaCreatorSetContent)mc;
            info = mediaContent.getUserInfo();
            bNeedSenderName = true;
        }
        else if (mc instanceof ApplyCustomerMessageContent)
        {
            applyCustomerContent = (ApplyCustomerMessageContent)mc;
            info = applyCustomerContent.getUserInfo();
            bNeedSenderName = true;
        }
        else if (mc instanceof ApplyCustomerResultMessageContent)
        {
            applyCustomerResultContent = (ApplyCustomerResultMessageContent)mc;
            info = applyCustomerResultContent.getUserInfo();
            bNeedSenderName = true;
        }
        else
        {

            // Unrecognised content types still reach the notification phase, with empty sender and
            // target names.
            Log.d(TAG, "onReceived-其他消息，自己来判断处理");
        }

        // Runs before the remind-disabled and mute filters, so group announcements are captured
        // even when notifications are switched off.
        if (type == Conversation.ConversationType.GROUP)
        {
            //群组消息
            if (mc instanceof ExMessageContent)
            {
                String extr_json;
                extr_json = ((ExMessageContent)mc).getExtra();
                JSONObject j = null;
                try
                {
                    j = new JSONObject(extr_json);
                }
                catch (Exception e)
                {
                    j = null;
                }
                if (j != null)
                {
                    // Category "1" marks an announcement. Its fields become a GongGao that is
                    // stored for the current user and broadcast to local listeners with the whole
                    // object, after which the global new-announcement broadcast is sent.
                    String category = BaseUtil.jsonget_str(j, "category");
                    if ("1".equals(category))
                    {
                        //公告的
                        int ggid;
                        ggid = BaseUtil.jsonget_int(j, "notice_id");
                        String ggcreateuid = BaseUtil.jsonget_str(j, "create_uid");
                        String workgroup_id = BaseUtil.jsonget_str(j,"workgroup_id");
                        String ggtitle = BaseUtil.jsonget_str(j, "title");
                        String ggcontent = BaseUtil.jsonget_str(j, "content");
                        String createnickname = BaseUtil.jsonget_str(j, "create_nickname");
                        String createtime = BaseUtil.jsonget_str(j, "create_time");
                        GongGao gg = new GongGao(ggid, workgroup_id, ggcreateuid, ggtitle, ggcontent, createnickname, createtime, "0", "1", 0L);
                        User myself = getUser();
                        String meuid = myself.getId();
                        GongGaoDBClient.get(this.mContext, getUser().getId()).insert(gg, meuid);
                        //更新一条数据
                        LocalBroadcastManager mLocalBroadcastManager =
                        LocalBroadcastManager.getInstance(this.mContext);
                        Intent intent = new Intent("org.lanvavo.dingwork.gg.change");
                        intent.putExtra("gginfo", gg);
                        mLocalBroadcastManager.sendBroadcast(intent);
                        getNewGgdata();
                    }
                }
            }
        }

        // Only notification steps follow, so all data updates above have already happened when
        // reminders are disabled.
        if (PreferenceUtil.getBoolean2(this.mContext, "disable_msg_remind"))
        {
            //关闭了消息提醒
           return true;
        }
        //Do not show new message alert on mi and huawei right after connecting to RongIM server.
        long rong_connect_time = PreferenceUtil.
        getLong2(this.mContext, "rong_connect_time");
        // Example: connect time T and arrival at T+400 ms give 400, which is below 1000, so the
        // notification is dropped if the stored os_name is one of the two listed values. A message
        // at T+1500 passes this check.
        long rong_last_msg_time = System.currentTimeMillis() - rong_connect_time ;
        if (rong_last_msg_time < 1000)
        {
            String os_name = PreferenceUtil.getString2(this.mContext, "os_name_new");
            if ("mi".equals(os_name) || "huawei".equals(os_name))
            {
                return true;
            }
        }
        DingdingApplication mApplication = getApplicationContext();
        if (mApplication != null)
        {
            String my_uid = null;
            String[] defaultClear = null;
            // Muting compares the sender id in private chats and the target id in groups. Other
            // conversation types leave defaultClear null and are never muted here.
            if (type == Conversation.ConversationType.PRIVATE)
            {
                my_uid = message.getSenderUserId();
                defaultClear = mApplication.getHxDisabledIds();
            }
            else
            {
                if (type == Conversation.ConversationType.GROUP)
                {
                    //群组
                    my_uid = message.getTargetId();
                    defaultClear = mApplication.getHxDisabledGroups();
                }
            }
            boolean isClearNotify = false;
            if (defaultClear != null && defaultClear.length > 0)
            {
                String uid = my_uid;
                String[] disabledIds = defaultClear;
                int count = defaultClear.length;
                int index = 0;
                while (index < count)
                {
                    String id = disabledIds[index];
                    if (id.equals(uid))
                    {
                        isClearNotify = true;
                        break;
                    }
                    ++index;
                }
            }
            if (isClearNotify)
            {
                return true;
            }
        }
        // Informational notices inside customer-service chats never notify; other customer-service
        // content continues.
        if (type == Conversation.ConversationType.CUSTOMER_SERVICE)
        {
            //客服相关
            if (mc instanceof InformationNotificationMessage)
            {
                //客服对话过程中的提示信息不需要提示
                return true;
            }
        }
        // Suppresses the notification only when the app is in the foreground and the message's
        // conversation is among the SDK's currently open conversations.
        if (onforeground == true)
        {
            if (this.isInConversationPager(message.getTargetId(), message.getConversationType()))
            {
                //是当前会话界面
                return true;
            }
        }
        IContainerItemProvider.MessageProvider mProvider;
        // Content classes with no registered template end at the final return true, with no
        // notification sent.
        mProvider = RongContext.getInstance().getMessageTemplate(message.getContent().getClass());
        if (mProvider != null)
        {
            // Tries the one-argument summary first and falls back to the context-aware variant
            // when it returns null.
            Spannable spannableTitle = mProvider.getContentSummary(message.getContent());
            if (spannableTitle == null)
            {
                spannableTitle = mProvider.getContentSummary(this.mContext, mc);
            }
            // Sender-name resolution: a non-empty name carried in the content wins. Otherwise the
            // SDK user cache is asked by sender id, and the cached info replaces the content's
            // info only when the cache has an entry or the content had none.
            String userName = "";
            if (bNeedSenderName)
            {
                if (info == null || TextUtils.isEmpty(info.getName()))
                {
                    UserInfo cachedInfo = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
                    if (cachedInfo != null || info == null)
                    {
                        info = cachedInfo;
                    }
                    if (info != null)
                    {
                        userName = info.getName();
                    }
                }
                else
                {
                    userName = info.getName();
                }
            }
            // Group notifications use the cached group name, which is empty if the group is not
            // cached. Other conversation types reuse the sender name as the title.
            String targetName = "";
            if (bNeedSenderName)
            {
                if (message.getConversationType() == Conversation.ConversationType.GROUP)
                {
                    Group group = RongUserInfoManager.getInstance().getGroupInfo(message.getTargetId());
                    if (group != null)
                    {
                        targetName = group.getName();
                    }
                }
                else
                {
                    targetName = userName;
                }
            }
            PushNotificationMessage pushNotificationMessage = new PushNotificationMessage();
            // Group push text: information notices show the summary alone. Share, OKR and OKR-new
            // messages have fixed prefixed texts, and ExMessageContent with category "11" gets the
            // OKR-created text. Everything else becomes "name:summary".
            if (message.getConversationType() == Conversation.ConversationType.GROUP)
            {
                if (mc instanceof InformationNotificationMessage)
                {
                    pushNotificationMessage.setPushContent(spannableTitle.toString());
                }
                else
                {
                    // doneextra means the push text is already set. It starts false only for
                    // ExMessageContent, which turns it true just for category "11"; example: an
                    // ExMessageContent of category "3" from Ann with summary "hi" ends as
                    // "Ann:hi".
                    boolean doneextra = !(mc instanceof ExMessageContent);

                    if (!doneextra)
                    {
                        //扩张的消息

                        try
                        {
                            String extra = ((ExMessageContent)mc).getExtra();
                            JSONObject jsonExtra = new JSONObject(extra);
                            String category = BaseUtil.jsonget_str(jsonExtra, "category");
                            if ("11".equals(category))
                            {
                                //okr消息
                                pushNotificationMessage.setPushContent(userName + "创建了[OKR]");
                                doneextra = true;
                            }
                        }
                        catch (Exception e)
                        {
                        }

                    }
                    else if (mc instanceof ShareMessageContent)
                    {
                        pushNotificationMessage.setPushContent(userName + ":[链接]" + spannableTitle.toString());
                    }
                    else if (mc instanceof OKRMessageContent)
                    {
                        String extra = ((OKRMessageContent)mc).getExtra();
                        pushNotificationMessage.setPushContent(userName + "结束了[OKR]");
                    }
                    else if (mc instanceof OKRNewMessageContent)
                    {
                        String extra = ((OKRNewMessageContent)mc).getExtra();
                        pushNotificationMessage.setPushContent(userName + "创建了[OKR]");
                    }
                    else
                    {
                        // Any other group content type falls into the generic "name:summary" text
                        // below.
                        doneextra = false;
                    }
                    if (!doneextra)
                    {
                        //其他群组消息
                        pushNotificationMessage.setPushContent(userName + ":" + spannableTitle.toString());
                    }
                }
            }
            else
            {
                // Push text for private and other non-group conversations has no sender prefix.
                // Arrive messages append the arrive_message field that ArriveMessageUtils parses
                // from the extra, and a null summary leaves the push text unset.
                if (mc instanceof ShareMessageContent)
                {
                    pushNotificationMessage.setPushContent("[链接]" + spannableTitle.toString());
                }
                else if (mc instanceof ArriveMessageContentEx)
                {
                    ArriveMessageContentEx arriveNotify = (ArriveMessageContentEx)mc;
                    String extra = arriveNotify.getExtra();
                    ArriveMessageUtils utils = new ArriveMessageUtils(extra);

                    String arrive_message = utils.getArrive_message();
                    pushNotificationMessage.setPushContent(spannableTitle.toString() + arrive_message);
                }
                else if (mc instanceof ApproveInviteContentEx)
                {
                    pushNotificationMessage.setPushContent(userName +
                    "邀请你开通审批服务");
                }
                else if (spannableTitle != null)
                {
                    pushNotificationMessage.setPushContent(spannableTitle.toString());
                }
            }
            // Converts the SDK conversation type to the push client's enum by its numeric value
            // and copies target, sender and object name onto the notification.
            pushNotificationMessage.setConversationType(RongPushClient.ConversationType.setValue(message.getConversationType().getValue()));
            pushNotificationMessage.setTargetId(message.getTargetId());
            pushNotificationMessage.setTargetUserName(targetName);
            pushNotificationMessage.setSenderId(message.getSenderUserId());
            pushNotificationMessage.setSenderName(userName);
            pushNotificationMessage.setObjectName(message.getObjectName());
            // Push flag is set to the string "false" for every notification built here.
            pushNotificationMessage.setPushFlag("false");
            // Chooses the JSON payload that travels with the notification. Share messages use
            // their ddsendinfo field, and types not listed leave it null, so no push data is
            // attached.
            String pushData_ex = null;
            if (mc instanceof TextMessage)
            {
                pushData_ex = ((TextMessage)mc).getExtra();
            }
            else if (mc instanceof InformationNotificationMessage)
            {
                pushData_ex = ((InformationNotificationMessage)mc).getExtra();
            }
            else if (mc instanceof ExMessageContent)
            {
                pushData_ex = ((ExMessageContent)mc).getExtra();
            }
            else if (mc instanceof OKRMessageContent)
            {
                pushData_ex = ((OKRMessageContent)mc).getExtra();
            }
            else if (mc instanceof OKRNewMessageContent)
            {
                pushData_ex = ((OKRNewMessageContent)mc).getExtra();
            }
            else if (mc instanceof FileMessage)
            {
                pushData_ex = ((FileMessage)mc).getExtra();
            }
            else if (mc instanceof ShareMessageContent)
            {
                pushData_ex = ((ShareMessageContent)mc).getDdsendinfo();
            }
            else if (mc instanceof SignRemindMessageContent)
            {
                pushData_ex = ((SignRemindMessageContent)mc).getExtra();
            }
            else if (mc instanceof GreetingCardMessageContent)
            {
                pushData_ex = ((GreetingCardMessageContent)mc).getExtra();
            }
            else if (mc instanceof ArriveMessageContentEx)
            {
                pushData_ex = ((ArriveMessageContentEx)mc).getExtra();
            }
            else if (mc instanceof EnterpriseContent)
            {
                pushData_ex = ((EnterpriseContent)mc).getExtra();
            }

            if (pushData_ex != null)
            {
                pushNotificationMessage.setPushData(pushData_ex);
                pushNotificationMessage.setTargetId(message.getTargetId());

                if (!TextUtils.isEmpty(pushData_ex))
                {
                    JSONObject msg_data = null;
                    try
                    {
                        msg_data = new JSONObject(pushData_ex);
                    }
                    catch (Exception e)
                    {
                        msg_data = null;
                    }
                    if (msg_data != null)
                    {
                        // A non-empty notify_content in the payload overrides every push text
                        // chosen above, because this is the last step that sets the content.
                        String notify_content = BaseUtil.jsonget_str(msg_data, "notify_content");
                        if (!TextUtils.isEmpty(notify_content))
                        {
                            pushNotificationMessage.setPushContent(notify_content);
                        }
                    }
                }
            }
            Intent notification = new Intent();
            // An explicit component limits delivery to RongPushReceiver. The action and the
            // "fromClass" extra go with it so the receiver can read the notification from the
            // "pushmsg" extra.
            notification.setComponent(new ComponentName(this.getApplicationContext(), RongPushReceiver.class));
            notification.setAction("org.lanvavo.dingwork.rong.push");
            notification.putExtra("pushmsg", pushNotificationMessage);
            notification.putExtra("fromClass", "RongCloudEvent");
            mContext.sendBroadcast(notification);
            // After a notification is broadcast, the result is false only for UnknownMessage
            // content and true for every other type.
            return !(mc instanceof UnknownMessage);
        }
        return true;
    }

    private void setDiscussionName(String id)
    {
        // Asynchronous; on success the SDK discussion cache is refreshed with the fetched
        // discussion, and errors are ignored.
        RongIM.getInstance().getDiscussion(id, new RongIMClient.ResultCallback<Discussion>()
        {
            public void onSuccess(Discussion discuss)
            {
                RongIM.getInstance().refreshDiscussionCache(discuss);
                Log.i(RongCloudEvent.TAG, "------discussion.getName---" + discuss.getName());
            }

            public void onError(RongIMClient.ErrorCode e)
            {
            }
        });
    }

    public Message onSend(Message message)
    {
        // Before sending, private targets are saved to the work-contact and recent tables, and
        // group targets to the recent-group table.
        Conversation.ConversationType type = message.getConversationType();
        if (type == Conversation.ConversationType.PRIVATE)
        {
            String targetid = message.getTargetId();
            getApplicationContext().save_work_chang_db(targetid);
            getApplicationContext().save_recent_db(targetid);
        }
        if (type == Conversation.ConversationType.GROUP)
        {
            String targetid = message.getTargetId();
            getApplicationContext().save_recent_db_group(targetid);
        }
        // Non-group messages go out unchanged after the bookkeeping above.
        if (message.getConversationType() != Conversation.ConversationType.GROUP)
        {
            return message;
        }
        MessageContent content = message.getContent();
        if (content instanceof TextMessage)
        {
            TextMessage textMessage = (TextMessage)content;
            // Group content listed here has its extra rewritten with group fields from
            // currentGroup. The group used is whatever setCurrentGroup last set, not one looked up
            // from the message's target id.
            textMessage.setExtra(this.addGroupInfo(textMessage.getExtra()));
            return message;
        }
        else if (content instanceof ImageMessage)
        {
            ImageMessage imageMessage = (ImageMessage)content;
            imageMessage.setExtra(this.addGroupInfo(imageMessage.getExtra()));
            return message;
        }
        else if (content instanceof VoiceMessage)
        {
            VoiceMessage voiceMessage = (VoiceMessage)content;
            voiceMessage.setExtra(this.addGroupInfo(voiceMessage.getExtra()));
            return message;
        }
        else if (content instanceof LocationMessage)
        {
            LocationMessage locationMessage = (LocationMessage)content;
            locationMessage.setExtra(this.addGroupInfo(locationMessage.getExtra()));
            return message;
        }
        else if (content instanceof ExMessageContent)
        {
            ExMessageContent exContent = (ExMessageContent)content;
            exContent.setExtra(this.addGroupInfo(exContent.getExtra()));
            return message;
        }
        else if (content instanceof OKRMessageContent)
        {
            OKRMessageContent okrContent = (OKRMessageContent)content;
            okrContent.setExtra(this.addGroupInfo(okrContent.getExtra()));
            return message;
        }
        else if (content instanceof OKRNewMessageContent)
        {
            OKRNewMessageContent okrNewContent = (OKRNewMessageContent)content;
            okrNewContent.setExtra(this.addGroupInfo(okrNewContent.getExtra()));
            return message;
        }
        else if (content instanceof FileMessage)
        {
            //文件
            FileMessage fileMessage = (FileMessage)content;
            fileMessage.setExtra(this.addGroupInfo(fileMessage.getExtra()));
            return message;
        }
        else if (content instanceof ShareMessageContent)
        {
            //分享
            ShareMessageContent shareContent = (ShareMessageContent)content;
            // Share messages keep their extra data in ddsendinfo, so group info is merged there
            // instead.
            shareContent.setDdsendinfo(this.addGroupInfo(shareContent.getDdsendinfo()));
            return message;
        }
        // Other group content types, for example sight messages, are sent without group info.
        return message;
    }

    public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode)
    {
        Log.e("SentDebug", "onSent:" + message.getObjectName() + ", extra=" + message.getExtra());
        final Message finalMessage = message;

        MessageContent content = message.getContent();
        // Read receipts are requested only for group text messages that reached the SENT state.
        if (message.getSentStatus() == Message.SentStatus.SENT &&
        message.getConversationType() == Conversation.ConversationType.GROUP
         &&
        content instanceof TextMessage)
        {
            RongIMClient.getInstance().sendReadReceiptRequest(finalMessage, new RongIMClient.OperationCallback()
            {
                @Override
                public void onSuccess()
                {
                    // After the request succeeds, the message is marked as a read-receipt message,
                    // with a ReadReceiptInfo created first if absent, and posted on the SDK event
                    // bus.
                    ReadReceiptInfo readReceiptInfo = finalMessage.getReadReceiptInfo();
                    if (readReceiptInfo == null)
                    {
                        readReceiptInfo = new ReadReceiptInfo();
                        finalMessage.setReadReceiptInfo(readReceiptInfo);
                    }
                    readReceiptInfo.setIsReadReceiptMessage(true);
                    RongContext.getInstance().getEventBus().post(finalMessage);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode)
                {
                    RLog.e("MessageListAdapter", "sendReadReceiptRequest failed, errorCode = " + errorCode);
                }
            });
        }
        // Returns false for every sent message, whatever the outcome.
        return false;
    }

    public boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo info)
    {
        Intent linkIntent = null;
        // A null UserInfo or a customer-service conversation opens nothing. Public-service types
        // open the SDK profile, and all other types open HomePageActivity unless from is 10.
        if (info != null)
        {
            if (type.equals(Conversation.ConversationType.PUBLIC_SERVICE) || type.equals(Conversation.ConversationType.APP_PUBLIC_SERVICE))
            {
                RongIM.getInstance().startPublicServiceProfile(this.mContext, type, info.getUserId());
            }
            else if (!type.equals(Conversation.ConversationType.CUSTOMER_SERVICE))
            {
                if (this.from != 10)
                {
                    linkIntent = new Intent(context, HomePageActivity.class);
                    // group_id is added only for group chats when a current group has been set.
                    if (type.equals(Conversation.ConversationType.GROUP) && this.currentGroup != null)
                    {
                        linkIntent.putExtra("group_id", this.currentGroup.getId());
                    }
                    linkIntent.putExtra("from", this.from);
                    linkIntent.putExtra("useridstr", info.getUserId());
                    context.startActivity(linkIntent);
                }

            }

        }
        // Returns false in all cases.
        return false;
    }
    @Override
    public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String s) {
        return false;
    }
    /**
     * In group chats a long press on a portrait broadcasts the UserInfo on the local "atuser"
     * action. The method returns true for every conversation type.
     */
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        Log.e(TAG, "----onUserPortraitLongClick");
        if (conversationType == Conversation.ConversationType.GROUP)
        {
            Intent intent = new Intent();
            intent.setAction("org.lanvavo.dingwork.atuser");
            intent.putExtra("atuser", userInfo);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        return true;
    }
    @Override
    public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String s) {
        return false;
    }
    public boolean onMessageClick(Context context, View view, Message message) {
        Log.e(TAG, "----onMessageClick");
        // Real-time-location start messages are always consumed with true. A dialog appears only
        // when the current state is INCOMING.
        if (message.getContent() instanceof RealTimeLocationStartMessage)
        {
            RealTimeLocationConstant.RealTimeLocationStatus status = RongIMClient.getInstance().getRealTimeLocationCurrentState(message.getConversationType(), message.getTargetId());
            if (status == RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_INCOMING) {
                final AlterDialogFragment alterDialogFragment = AlterDialogFragment.newInstance("", "\u52a0\u5165\u4f4d\u7f6e\u5171\u4eab", "\u53d6\u6d88", "\u52a0\u5165");
                alterDialogFragment.setOnAlterDialogBtnListener(new AlterDialogFragment.AlterDialogBtnListener()
                {
                    @Override
                    public void onDialogPositiveClick(AlterDialogFragment dialog) {
                        // State is read again when the user confirms. Idle or null starts a new
                        // session; any other state joins the existing one.
                        RealTimeLocationConstant.RealTimeLocationStatus currentStatus = RongIMClient.getInstance().getRealTimeLocationCurrentState(message.getConversationType(), message.getTargetId());
                        if (currentStatus == null || currentStatus == RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_IDLE) {
                            RongCloudEvent.this.startRealTimeLocation(context, message.getConversationType(), message.getTargetId());
                        } else {
                            RongCloudEvent.this.joinRealTimeLocation(context, message.getConversationType(), message.getTargetId());
                        }
                    }

                    @Override
                    public void onDialogNegativeClick(AlterDialogFragment dialog) {
                        alterDialogFragment.dismiss();
                    }
                });
                // The context passed to onMessageClick has to be a FragmentActivity to show this
                // dialog.
                alterDialogFragment.show(((FragmentActivity)context).getSupportFragmentManager());
            } else if (status != null && status != RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_OUTGOING && status == RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_CONNECTED) {
            }
            return true;
        }
        if (message.getContent() instanceof LocationMessage)
        {
            // Opens the map screen with the latitude, longitude and POI text. Control then falls
            // to the final return false.
            Intent intent = new Intent(context, LocationActivity.class);
            intent.putExtra("lat", (( LocationMessage) message.getContent()).getLat());
            intent.putExtra("lng", (( LocationMessage) message.getContent()).getLng());
            intent.putExtra("location", (( LocationMessage) message.getContent()).getPoi());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        else if (message.getContent() instanceof RichContentMessage)
        {
            RichContentMessage content = (RichContentMessage) message.getContent();
            Log.d("Begavior", "extra:" + content.getExtra());
            Log.e(TAG, "----RichContentMessage-------");
        }
        else if (message.getContent() instanceof ImageMessage)
        {

            // Images open in PicturePagerMyActivity with a fade transition when the context is an
            // Activity, and the click is consumed with true.
            Intent intent = new Intent(context, PicturePagerMyActivity.class);
            intent.putExtra("message", message);

            context.startActivity(intent);
            if (context instanceof Activity)
            {
                //淡入淡出
                ((Activity)context).overridePendingTransition(R.anim.alpha_in3,
                R.anim.none);
            }
            return true;
        }else if (message.getContent() instanceof PublicServiceMultiRichContentMessage )
        {
            Log.e(TAG, "----PublicServiceMultiRichContentMessage-------");
        }
        else if (message.getContent() instanceof PublicServiceRichContentMessage )
        {
            Log.e(TAG, "----PublicServiceRichContentMessage-------");
        }
        Log.d("Begavior", message.getObjectName() + ":" + message.getMessageId());
        // Returns false for every other content type and for location messages.
        return false;
    }
    public boolean onMessageLinkClick(Context context, String link) {
        Log.e(TAG, "----onMessageLinkClick");
        return false;
    }
    /**
     * The listed content types open ContextMenuActivity for a result with request code 33, started
     * from the view's context, which has to be a FragmentActivity. Other types return false.
     */
    public boolean onMessageLongClick(Context context, View view, Message message) {

        MessageContent messageContent = message.getContent();
        if (messageContent instanceof TextMessage ||
        messageContent instanceof LocationMessage ||
        messageContent instanceof ImageMessage ||
        messageContent instanceof VoiceMessage ||
        messageContent instanceof RichContentMessage ||
        messageContent instanceof ExMessageContent ||
        messageContent instanceof OKRMessageContent ||
        messageContent instanceof OKRNewMessageContent ||
        messageContent instanceof FileMessage ||
        messageContent instanceof ShareMessageContent ||
        messageContent instanceof SightMessage)
        {
            Intent intent = new Intent(context, ContextMenuActivity.class);
            intent.putExtra("message", message);
            ((FragmentActivity)view.getContext()).startActivityForResult(intent, 33);
            Log.e(TAG, "----onMessageLongClick -=-");
            return true;
        }
        return false;
    }
    /**
     * Callback for mHandler; it handles nothing and returns false for every message.
     */
    public boolean handleMessage(android.os.Message msg) {
        return false;
    }
    /**
     * Logs each connection status change.
     */
    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        Log.d(TAG, "onChanged:" + status);
        status.getMessage().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED.getMessage());
    }
    /**
     * Keeps the SDK callback first so a later caller of getLastLocationCallback can deliver the
     * chosen location. It then opens the map screen with getloc true in a new task.
     */
    public void onStartLocation(Context context, RongIM.LocationProvider.LocationCallback callback) {
        this.setLastLocationCallback(callback);
        Intent intent = new Intent(context, QianDaomMapActivity.class);
        intent.putExtra("getloc", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    /**
     * The callback is never invoked here.
     */
    public void getGroupMembers(String groupId, RongIM.IGroupMemberCallback callback) {
    }
    public RongIM.LocationProvider.LocationCallback getLastLocationCallback() {
        return this.mLastLocationCallback;
    }
    public void setLastLocationCallback(RongIM.LocationProvider.LocationCallback mLastLocationCallback) {
        this.mLastLocationCallback = mLastLocationCallback;
    }

    /**
     * Conversations with reserved sender or target ids open their own screens, reset the list
     * item's unread count to 0 and return true. Any other conversation returns false.
     */
    @Override
    public boolean onConversationClick(final Context context, View view, UIConversation uiConversation) {
        MessageContent messageContent = uiConversation.getMessageContent();
        String sender_id = uiConversation.getConversationSenderId();
        String target_id = uiConversation.getConversationTargetId();
        // message_friends is matched on sender id only and also clears the SDK unread status of
        // the PRIVATE conversation with that id.
        if (uiConversation.getConversationSenderId().equals("message_friends"))
        {
            uiConversation.setUnReadMessageCount(0);
            RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, sender_id, null);
            MasterCommunityMessageListActivity.start(context,
            uiConversation.getUIConversationTitle());
            return true;
        }
        // workmate_notice is matched on sender id only, while the system and CRM entries below
        // match either sender or target id.
        if ("workmate_notice".equals(sender_id))
        {
            //工作伙伴
            uiConversation.setUnReadMessageCount(0);
            Intent intent = new Intent(context, TeamNoticeActivity.class);
            context.startActivity(intent);
            return true;
        }
        else if ("system_notice".equals(sender_id) || "system_notice".equals(target_id))
        {
            //系统通知
            uiConversation.setUnReadMessageCount(0);
            Intent intent = new Intent(context, SystemNoticeActivity.class);
            context.startActivity(intent);
            return true;
        }
        else if ("crm_data_day".equals(sender_id) || "crm_data_day".equals(target_id))
        {
            //crm日报。
            uiConversation.setUnReadMessageCount(0);
            // Each CRM statistics entry opens CRMActivity for the current user's company group.
            // The entries differ only in the code strings and the company/person scope passed.
            org.lanvavo.dingwork.entity.Group com_g = GroupListDBClient.get(mContext).getCompany(getUser().getId());
            CRMActivity.startActionFromservie(this.mContext, com_g, "统计", "3", "4", "company", "");
            return true;
        }
        else if ("crm_data_month_com_leader".equals(sender_id) || "crm_data_month_com_leader".equals(target_id))
        {
            //crm月报。
            uiConversation.setUnReadMessageCount(0);
            org.lanvavo.dingwork.entity.Group com_g = GroupListDBClient.get(mContext).getCompany(getUser().getId());
            CRMActivity.startActionFromservie(this.mContext, com_g, "统计", "3", "5", "company", "");
            return true;
        }
        else if ("crm_data_month_com_person".equals(sender_id) || "crm_data_month_com_person".equals(target_id))
        {
            //crm月报。
            uiConversation.setUnReadMessageCount(0);
            org.lanvavo.dingwork.entity.Group com_g = GroupListDBClient.get(mContext).getCompany(getUser().getId());
            CRMActivity.startActionFromservie(this.mContext, com_g, "统计", "3", "6", "company", "");
            return true;
        }
        else if ("crm_data_month_person".equals(sender_id) || "crm_data_month_person".equals(target_id))
        {
            //crm个人统计。
            uiConversation.setUnReadMessageCount(0);
            org.lanvavo.dingwork.entity.Group com_g = GroupListDBClient.get(mContext).getCompany(getUser().getId());
            CRMActivity.startActionFromservie(this.mContext, com_g, "统计", "3", "7", "person", "");
            return true;
        }
        else if ("customer_follow_up".equals(sender_id) || "customer_follow_up".equals(target_id))
        {
            //客户跟进通知。
            uiConversation.setUnReadMessageCount(0);
            RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, sender_id, null);
            MessageContent content = uiConversation.getMessageContent();
            // Requires the conversation's latest content to be a TextMessage, whose extra holds
            // customer_id and company_id. Missing keys or bad JSON leave them as empty strings.
            String extra_content = ((TextMessage)content).getExtra();
            String customer_id = "";
            String company_id = "";
            try
            {
                JSONObject jsonObject = new JSONObject(extra_content);
                if (jsonObject.has("customer_id"))
                {
                    customer_id = jsonObject.getString("customer_id");
                }
                if (jsonObject.has("company_id"))
                {
                    company_id = jsonObject.getString("company_id");
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            // Looks up the group by the parsed company_id for the current user and opens
            // CRMActivity on that customer.
            org.lanvavo.dingwork.entity.Group g = GroupListDBClient.get(mContext).select(company_id, getUser().getId());
            CRMActivity.startActionFromservie(this.mContext, g, "", "3", "3", "company", customer_id);
            return true;
        }
        else if ("customer_allocate".equals(sender_id) || "customer_allocate".equals(target_id))
        {
            //客户分配通知。
            uiConversation.setUnReadMessageCount(0);
            RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, sender_id, null);
            MessageContent content = uiConversation.getMessageContent();
            String extra_content = ((TextMessage)content).getExtra();
            String company_id = "";
            try
            {
                JSONObject jsonObject = new JSONObject(extra_content);
                if (jsonObject.has("company_id"))
                {
                    company_id = jsonObject.getString("company_id");
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            org.lanvavo.dingwork.entity.Group g = GroupListDBClient.get(mContext).select(company_id, getUser().getId());
            CRMActivity.startActionFromservie(this.mContext, g, "", "3", "8", "company", "");
            return true;
        }
        Log.e(TAG, "--------onConversationClick-------");
        if (messageContent instanceof TextMessage)
        {
            ((TextMessage)messageContent).getExtra();
        }
        else if (messageContent instanceof ContactNotificationMessage)
        {
            ContactNotificationMessage contactNotificationMessage = (ContactNotificationMessage)messageContent;
        }
        // Returns false for conversations with no reserved id.
        return false;
    }
    /**
     * Builds a one-item dialog on every long press. sel_conversation is set before the tap, so the
     * delete acts on the pressed conversation.
     */
    @Override
    public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
        this.dlg = new android.app.AlertDialog.Builder(context, R.style.defdialog).create();
        this.dlg.setCanceledOnTouchOutside(true);
        this.dlg.show();
        Window window = this.dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_list1);
        TextView msgView = (TextView)window.findViewById(R.id.item1);
        msgView.setText("删除聊天消息");
        this.sel_conversation = uiConversation;
        msgView.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                RongCloudEvent.this.clear_conversation();
                RongCloudEvent.this.dlg.dismiss();
                RongCloudEvent.this.dlg = null;
            }
        });
        return true;
    }

    /**
     * Removes the selected conversation through the SDK with no callback; nothing happens if none
     * was selected.
     */
    private void clear_conversation()
    {
        if (this.sel_conversation != null)
        {
            RongIM.getInstance().removeConversation(this.sel_conversation.getConversationType(), this.sel_conversation.getConversationTargetId(), null);
            return;
        }
    }

    /**
     * Dispatches on the command name, and unknown names are ignored. Most branches parse cmdData
     * as JSON and treat null, empty or unparseable data as absent.
     */
    private void processcmd(Message message, String cmdName, String cmdData)
    {
        // A new task triggers the dual global and local task broadcast.
        if ("new_task".equals(cmdName))
        {
            getUpdateworksdata();
        }
        else if ("customer_service_schedule".equals(cmdName))
        {
            BaseUtil.sendCustomerChatMessage(getApplicationContext(), cmdData);
        }
        else if ("arrive_message_confirm".equals(cmdName))
        {
            // Confirmations are stored once per arrive id and user id. The LitePal lookup skips
            // duplicates, so the chat-list refresh is sent only on the first confirmation, and any
            // exception is swallowed.
            String user_id = null;
            String arrive_id = null;
            JSONObject j = null;
            try
            {
                if (cmdData != null && cmdData.length() > 0)
                {
                    j = new JSONObject(cmdData);
                }
                if (j != null)
                {
                    user_id = BaseUtil.jsonget_str(j, "user_id");
                    arrive_id = BaseUtil.jsonget_str(j, "arrive_id");
                }
                if (!TextUtils.isEmpty(user_id) && !TextUtils.isEmpty(arrive_id))
                {
                    //判断是否存在这条消息
                    List<ArriveMessageClick> my_click_list =
                    LitePal.where("arriveid = ? and myuid = ?",arrive_id,user_id).find(ArriveMessageClick.class);
                    if (my_click_list == null || my_click_list.isEmpty())
                    {
                        //如果用户已经存在，则忽略
                        ArriveMessageClick arriveMessageClick = new ArriveMessageClick(arrive_id,user_id,"");
                        arriveMessageClick.save();
                        LocalBroadcastManager mLocalBroadcastManager =
                        LocalBroadcastManager.getInstance(this.mContext);
                        Intent intent = new Intent("org.lanvavo.dingwork.refresh.chat.list");

                        mLocalBroadcastManager.sendBroadcast(intent);
                    }
                }
            }
            catch (Exception e)
            {

            }

        }
        else if ("update_task".equals(cmdName))
        {
            //刷新任务详情接口
            LocalBroadcastManager mLocalBroadcastManager =
            LocalBroadcastManager.getInstance(this.mContext);
            // The raw command data goes to the detail screen, and the task lists are refreshed as
            // well.
            Intent intent = new Intent("org.lanvavo.dingwork.freshdetail.repeattask");
            intent.putExtra("data", cmdData);
            mLocalBroadcastManager.sendBroadcast(intent);
            getUpdateworksdata();
        }
        else if ("update_approve".equals(cmdName))
        {
            JSONObject j_msg = null;
            try
            {
                if (cmdData != null && cmdData.length() > 0)
                {
                    j_msg = new JSONObject(cmdData);
                }
            }
            catch (Exception e)
            {
                j_msg = null;
            }
            // A numeric delete_id broadcasts a delete for that approval, and a non-numeric one is
            // ignored silently. The new-approval refresh runs in every case, and the report and
            // vote branches below follow the same pattern.
            if (j_msg != null)
            {
                String delete_id = BaseUtil.jsonget_str(j_msg, "delete_id");
                if (!TextUtils.isEmpty(delete_id))
                {
                    try
                    {
                        int approve_id = Integer.parseInt(delete_id);
                        Intent intent = new Intent();
                        intent.setAction("org.lanvavo.dingwork.approve.delete");
                        intent.putExtra("approve_id", approve_id);
                        LocalBroadcastManager.getInstance(this.mContext).sendBroadcast(intent);
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
            getNewApprovedata();
        }
        else if ("update_workreport".equals(cmdName))
        {
            JSONObject j_msg = null;
            try
            {
                if (cmdData != null && cmdData.length() > 0)
                {
                    j_msg = new JSONObject(cmdData);
                }
            }
            catch (Exception e)
            {
                j_msg = null;
            }

            if (j_msg != null)
            {
                String delete_id = BaseUtil.jsonget_str(j_msg, "delete_id");
                if (!TextUtils.isEmpty(delete_id))
                {
                    try
                    {
                        int approve_id = Integer.parseInt(delete_id);
                        Intent intent = new Intent();
                        intent.setAction("org.lanvavo.dingwork.report.delete");
                        intent.putExtra("report_id", approve_id);
                        LocalBroadcastManager.getInstance(this.mContext).sendBroadcast(intent);
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
            getNewReportdata();
        }
        else if ("update_vote".equals(cmdName))
        {
            JSONObject j_msg = null;
            try
            {
                if (cmdData != null && cmdData.length() > 0)
                {
                    j_msg = new JSONObject(cmdData);
                }
            }
            catch (Exception e)
            {
                j_msg = null;
            }

            if (j_msg != null)
            {
                String delete_id = BaseUtil.jsonget_str(j_msg, "delete_id");
                if (!TextUtils.isEmpty(delete_id))
                {
                    try
                    {
                        int approve_id = Integer.parseInt(delete_id);
                        Intent intent = new Intent();
                        intent.setAction("org.lanvavo.dingwork.vote.delete");
                        intent.putExtra("vote_id", approve_id);
                        LocalBroadcastManager.getInstance(this.mContext).sendBroadcast(intent);
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
            getNewVotedata();
        }
        else if ("update_notice".equals(cmdName))
        {
            JSONObject j_msg = null;
            try
            {
                if (cmdData != null && cmdData.length() > 0)
                {
                    j_msg = new JSONObject(cmdData);
                }
            }
            catch (Exception e)
            {
                j_msg = null;
            }

            if (j_msg != null)
            {
                String delete_id = BaseUtil.jsonget_str(j_msg, "delete_id");
                // Unlike approvals, reports and votes, announcements are refetched only when there
                // is no delete_id, including when the data does not parse.
                if (!TextUtils.isEmpty(delete_id))
                {
                    try
                    {
                        int approve_id = Integer.parseInt(delete_id);
                        Intent intent = new Intent();
                        intent.setAction("org.lanvavo.dingwork.gonggao.delete");
                        intent.putExtra("ggid", approve_id);
                        LocalBroadcastManager.getInstance(this.mContext).sendBroadcast(intent);
                    }
                    catch (Exception e)
                    {
                    }
                }
                else
                {
                	getNewGgdata();
                }
            }
            else
            {
            	getNewGgdata();
            }
        }
        else if ("update_status".equals(cmdName))
        {
            Intent intent = new Intent();
            intent.setAction("org.lanvavo.dingwork.arrivestatus.changed");
            LocalBroadcastManager.getInstance(this.mContext).sendBroadcast(intent);
        }
        else if ("update_workmate".equals(cmdName))
        {
            //update workmate
            getApplicationContext().get_alluser();
            getApplicationContext().get_workmate_data();
            PreferenceUtil.putInt2(this.mContext,
            "workmate_time", 0);
            Intent intent = new Intent();
            intent.setAction("org.lanvavo.dingwork.workmate.changed");
            LocalBroadcastManager.getInstance(this.mContext).sendBroadcast(intent);
        }
        else if ("update_workgroup".equals(cmdName))
        {
            // The user and work-group reload starts only when the application reports that no
            // group fetch is already running.
            if (!getApplicationContext().getting_group())
            {
                getApplicationContext().get_alluser();
                getApplicationContext().get_workgroup_list();
            }
        }
        else if ("new_notice".equals(cmdName))
        {
            //新通知条数
            getApplicationContext().getnewsnum();
        }
        else if ("update_task_remind".equals(cmdName))
        {
            //任务提醒。
            JSONObject j_msg = null;
            try
            {
                if (cmdData != null && cmdData.length() > 0)
                {
                    j_msg = new JSONObject(cmdData);
                }
            }
            catch (Exception e)
            {
                j_msg = null;
            }
            if (j_msg != null)
            {
                String uid = BaseUtil.jsonget_str(j_msg, "post_uid");
                String nickname = BaseUtil.jsonget_str(j_msg, "post_nickname");
                String noticeType = "10";

                String workid = BaseUtil.jsonget_str(j_msg, "workid");
                String workcontent = BaseUtil.jsonget_str(j_msg, "workcontent");
                String starttime = BaseUtil.jsonget_str(j_msg, "remind_start_time");
                String endtime = BaseUtil.jsonget_str(j_msg, "remind_end_time");
                String remind_type = BaseUtil.jsonget_str(j_msg, "remind_type");

                // If workid is null as a string, the integer form is tried and used only when
                // positive; with no workid the command is dropped.
                if (workid == null)
                {
                    int iwid = BaseUtil.jsonget_int(j_msg, "workid");
                    if (iwid > 0)
                    {
                        workid = String.valueOf(iwid);
                    }
                }
                if (workid == null)
                {
                    return;
                }
                if (!TextUtils.isEmpty(remind_type))
                {
                    //点击的是行程的提示
                }
                //检测锁屏
                KeyguardManager keyguardManager =
                (KeyguardManager)this.mContext.getSystemService("keyguard");
                // A locked screen gets AlarmLockActivity and an unlocked one AlarmActivity, with
                // the same extras and a new-task flag, since there is no activity context here.
                if (keyguardManager.inKeyguardRestrictedInputMode())
                {
                    Intent calendar = new Intent(mContext, AlarmLockActivity.class);
                    calendar.putExtra("workinfo_id", workid);
                    calendar.putExtra("workinfo_content", workcontent);
                    calendar.putExtra("post_nickname", nickname);
                    calendar.putExtra("notice_type", noticeType);
                    calendar.putExtra("remind_type", remind_type);
                    calendar.putExtra("post_uid", uid);
                    calendar.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(calendar);
                }
                else
                {
                    Intent alarm_intent = new Intent(this.mContext, AlarmActivity.class);
                    alarm_intent.putExtra("workinfo_id", workid);
                    alarm_intent.putExtra("workinfo_content", workcontent);
                    alarm_intent.putExtra("post_nickname", nickname);
                    alarm_intent.putExtra("post_uid", uid);
                    alarm_intent.putExtra("notice_type", noticeType);
                    alarm_intent.putExtra("remind_type", remind_type);
                    alarm_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(alarm_intent);
                }
            }
        }
        else if ("remove_task_remind".equals(cmdName))
        {
            //任务隐藏通知
            JSONObject j_msg = null;
            try
            {
                if (cmdData != null && cmdData.length() > 0)
                {
                    j_msg = new JSONObject(cmdData);
                }
            }
            catch (Exception e)
            {
                j_msg = null;
            }
            if (j_msg != null)
            {
                // Removes the reminder row, rebuilds alarms and deletes the task's work rows. Each
                // step swallows its own exceptions, so the change broadcast is still sent after a
                // failure.
                String task_id = BaseUtil.jsonget_str(j_msg, "task_id");
                if (!TextUtils.isEmpty(task_id))
                {
                    String myuid = getUser().getId();
                    WorkNoticeDBClient.get(mContext, myuid).delete(task_id, myuid);
                    try
                    {
                        ((DingdingApplication)mContext.getApplicationContext()).loadandsetAlarm();
                    }
                    catch (Exception e)
                    {

                    }
                    try
                    {
                        // A non-numeric task_id fails in parseInt after deleteAll has already run,
                        // so only the sent-records cleanup is skipped.
                        WorkDBClient.get(this.mContext, myuid).deleteAll(task_id, myuid);
                        WorkDBClient.get(this.mContext, myuid).delete_sent_all(Integer.parseInt(task_id), "2", getUser().getId());
                    }
                    catch (Exception e)
                    {

                    }
                    Intent intent = new Intent();
                    intent.setAction("org.lanvavo.dingwork.work.change");
                    intent.putExtra("changedwork_id", task_id);
                    intent.putExtra("delete", true);
                    LocalBroadcastManager.getInstance(this.mContext).sendBroadcast(intent);
                }
            }
        }
        else if ("update_workgroup_rules".equals(cmdName))
        {
            //update workgroup_rules
            JSONObject j_msg = null;
            try
            {
                if (cmdData != null && cmdData.length() > 0)
                {
                    j_msg = new JSONObject(cmdData);
                }
            }
            catch (Exception e)
            {
                j_msg = null;
            }
            if (j_msg != null)
            {
                String group_id = BaseUtil.jsonget_str(j_msg, "workgroup_id");
                if (group_id != null)
                {
                    // Rule changes posted by the current user are not re-broadcast to that same
                    // user.
                    if (!message.getSenderUserId().equals(getUser().getId()))
                    {
                        //自己发布的消息不接受
                        Intent intent = new Intent();
                        intent.setAction("org.lanvavo.dingwork.update_workgroup_rules");
                        intent.putExtra("workgroup_id", group_id);
                        LocalBroadcastManager.getInstance(this.mContext).sendBroadcast(intent);
                    }
                }
            }
        }
        else if ("update_clock_list".equals(cmdName))
        {
            // The raw command data is handed to the application's attendance alarm setup.
            getApplicationContext().setAttendanceAlarms(cmdData);

        }
        else if ("update_punch_list".equals(cmdName))
        {
            //更新打卡记录
            LocalBroadcastManager mLocalBroadcastManager =
            LocalBroadcastManager.getInstance(this.mContext);
            Intent intent = new Intent();
            intent.setAction("org.lanvavo.dingwork.update_attendance_punch");

            JSONObject j_msg = null;
            try
            {
                if (cmdData != null && cmdData.length() > 0)
                {
                    j_msg = new JSONObject(cmdData);
                }
            }
            catch (Exception e)
            {
                j_msg = null;
            }
            // The punch-record refresh is always broadcast; delete_id is attached only when
            // present.
            if (j_msg != null)
            {
                String id = BaseUtil.jsonget_str(j_msg, "delete_id");
                if (!TextUtils.isEmpty(id))
                {
                    intent.putExtra("delete_id", id);
                }
            }

            // Company log, personal log, company customer, follow-up and correction commands below
            // each send one fixed local broadcast with no data.
            mLocalBroadcastManager.sendBroadcast(intent);
        }
        else if ("update_company_log".equals(cmdName))
        {
            //更新公共日志
            LocalBroadcastManager mLocalBroadcastManager =
            LocalBroadcastManager.getInstance(this.mContext);
            Intent intent = new Intent();
            intent.setAction("org.lanvavo.dingwork.update.company.log");
            mLocalBroadcastManager.sendBroadcast(intent);
        }
        else if ("update_personal_log".equals(cmdName))
        {
            //更新个人日志
            LocalBroadcastManager mLocalBroadcastManager =
            LocalBroadcastManager.getInstance(this.mContext);
            Intent intent = new Intent();
            intent.setAction("org.lanvavo.dingwork.update.personal.log");
            mLocalBroadcastManager.sendBroadcast(intent);
        }
        else if ("update_company_customer".equals(cmdName))
        {
            //更新公共客户
            LocalBroadcastManager mLocalBroadcastManager =
            LocalBroadcastManager.getInstance(this.mContext);
            Intent intent = new Intent();
            intent.setAction("org.lanvavo.dingwork.companycustomeradd");
            mLocalBroadcastManager.sendBroadcast(intent);
        }
        else if ("update_follow_up_list".equals(cmdName))
        {
            //更新客户跟进
            LocalBroadcastManager mLocalBroadcastManager =
            LocalBroadcastManager.getInstance(this.mContext);
            Intent intent = new Intent();
            intent.setAction("org.lanvavo.dingwork.crm.updatefollowup");
            mLocalBroadcastManager.sendBroadcast(intent);
        }
        else if ("update_correct_list".equals(cmdName))
        {
            //更新补卡记录
            LocalBroadcastManager mLocalBroadcastManager =
            LocalBroadcastManager.getInstance(this.mContext);
            Intent intent = new Intent();
            intent.setAction("org.lanvavo.dingwork.update_attendance_correct");

            mLocalBroadcastManager.sendBroadcast(intent);
        }
        else if ("login_qrcode".equals(cmdName))
        {
            //登录二维码提示
            JSONObject j_msg = null;
            try
            {
                if (cmdData != null && cmdData.length() > 0)
                {
                    j_msg = new JSONObject(cmdData);
                }
            }
            catch (Exception e)
            {
                j_msg = null;
            }
            // Uses the absolute age so timestamps in the future count too. Example: sent 600 s ago
            // gives 600000 ms, which is above 50 × 10000 = 500000 ms, so the command is ignored.
            long consort_time = message.getSentTime();
            long rong_last_msg_time = System.currentTimeMillis() - consort_time;
            if (rong_last_msg_time < 0L)
            {
                rong_last_msg_time = 0L - rong_last_msg_time;
            }
            if (rong_last_msg_time > 50L * 10000L)
            {
                return;
            }
            if (j_msg != null)
            {
                String url = BaseUtil.jsonget_str(j_msg, "qrcode");
                String type = BaseUtil.jsonget_str(j_msg, "type");
                // The login confirmation screen opens only when both qrcode and type are present.
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(type))
                {
                    String weburlstr = "http://portal.example/html/company_college/qyxy/v1/loginConfirm/loginConfirm.html";
                    Intent intent = new Intent(this.mContext, LoginQRActivity.class);
                    intent.putExtra("qrcode", url);
                    intent.putExtra("type", type);
                    intent.putExtra("from_cmd", true);
                    intent.putExtra("weburl", weburlstr);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Log.e(TAG, "login_qrcode  ");
                    mContext.startActivity(intent);
                }
            }
        }
        else if ("collect_user_err_log".equals(cmdName))
        {
            //收集错误日志
            upload_log();
        }
        else if ("update_nodes".equals(cmdName))
        {
            JSONObject groupObj = null;
            try
            {
                if (cmdData != null && cmdData.length() > 0)
                {
                    groupObj = new JSONObject(cmdData);
                }
            }
            catch (Exception e)
            {
                groupObj = null;
            }

            LocalBroadcastManager mLocalBroadcastManager =
            LocalBroadcastManager.getInstance(this.mContext);
            Intent intent = new Intent();
            intent.setAction("org.lanvavo.dingwork.removegroup");
            // The broadcast is sent even when the data did not parse; what teamid then holds
            // depends on BaseUtil.jsonget_str with a null object.
            String groupID = BaseUtil.jsonget_str(groupObj, "workgroup_id");
            intent.putExtra("teamid", groupID);
            mLocalBroadcastManager.sendBroadcast(intent);
        }
        else if ("patch".equals(cmdName))
        {
            if (cmdData != null)
            {
                String patch = "";
                try
                {
                    if (cmdData.length() > 0)
                    {
                        JSONObject j = new JSONObject(cmdData);
                        patch = BaseUtil.jsonget_str(j, "patch");
                        // A non-empty "patch" field starts SophixLocalService with that value;
                        // parse errors are swallowed.
                        if (!TextUtils.isEmpty(patch))
                        {
                            SophixLocalService.startService(this.mContext, patch);
                        }
                    }
                }
                catch (Exception e)
                {

                }
            }
        }
    }

    //更新任务列表
    private void getUpdateworksdata()
    {
        // The task intent is sent both globally and through LocalBroadcastManager, so receivers
        // registered either way get it. The approval, report, vote and announcement helpers below
        // send globally only.
        Intent intent = new Intent();
        intent.setAction("org.lanvavo.dingwork.easemob.newtask");
        mContext.sendBroadcast(intent);
        LocalBroadcastManager mLocalBroadcastManager =
        LocalBroadcastManager.getInstance(this.mContext);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    //获取新审批单
    private void getNewApprovedata()
    {
        Intent intent = new Intent();
        intent.setAction("org.lanvavo.dingwork.easemob.newapprove");
        mContext.sendBroadcast(intent);
    }

    //获取新汇报
    private void getNewReportdata()
    {
        Intent intent = new Intent();
        intent.setAction("org.lanvavo.dingwork.easemob.newreport");
        mContext.sendBroadcast(intent);
    }

    //获取新投票
    private void getNewVotedata()
    {
        Intent intent = new Intent();
        intent.setAction("org.lanvavo.dingwork.easemob.newvote");
        mContext.sendBroadcast(intent);
    }

    //获取新公告
    private void getNewGgdata()
    {
        Intent intent = new Intent();
        intent.setAction("org.lanvavo.dingwork.easemob.newgg");
        mContext.sendBroadcast(intent);
    }

    private void sendMsgRefresh(String workid)
    {
        //work_msg_change
        Intent intent = new Intent();
        // Local broadcast only, carrying the work id whose messages changed.
        intent.setAction("org.lanvavo.dingwork.work.msg.change");
        intent.putExtra("work_id", workid);
        LocalBroadcastManager
        .getInstance(this.mContext)
        .sendBroadcast(intent);
    }

    private DingdingApplication getApplicationContext()
    {
        // Requires the application class to be DingdingApplication; any other application class
        // throws ClassCastException here.
        return (DingdingApplication)this.mContext.getApplicationContext();
    }

    private User getUser()
    {
        // getCurrentUser may be null. Callers that call getId on the result assume a logged-in
        // user.
        DingdingApplication mApplication = getApplicationContext();
        return mApplication.getCurrentUser();
    }

    /**
     * Plays the notification vibration and tone, at most once per 1000 ms. Example: calls at 0 ms
     * and 700 ms play once; a call at 1200 ms plays again.
     */
    public void viberateAndPlayTone(Message message)
    {
        if (message == null)
        {
            return;
        }
        if (System.currentTimeMillis() - this.lastNotifiyTime < 1000L)
        {
            return;
        }
        try
        {
            // The time is recorded before the ringer and preference checks, so a call in silent
            // mode also starts a new 1000 ms window.
            this.lastNotifiyTime = System.currentTimeMillis();
            boolean disable_sound = PreferenceUtil.getBoolean2(this.mContext, "disable_msg_sound");
            boolean disable_vibrator = PreferenceUtil.getBoolean2(this.mContext, "disable_msg_vibrate");
            // In silent ringer mode neither vibration nor sound is produced.
            if (this.audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT)
            {
            }
            else
            {
                if (!disable_vibrator)
                {
                    // Pattern: start at once, vibrate 180 ms, pause 80 ms, vibrate 120 ms; repeat
                    // index -1 plays it once.
                    long[] patern = new long[]{0, 180, 80, 120};
                    this.vibrator.vibrate(patern, -1);
                }
                if (!disable_sound)
                {
                    // If no ringtone can be resolved, the method returns, and the next call tries
                    // again because the field is still null.
                    if (this.ringtone == null)
                    {
                        Uri notificationUri = RingtoneManager.getDefaultUri(2);
                        this.ringtone = RingtoneManager.getRingtone(this.mContext, notificationUri);
                        if (this.ringtone == null)
                        {
                            return;
                        }
                    }
                    if (!this.ringtone.isPlaying())
                    {
                        String deviceno = Build.MANUFACTURER;
                        this.ringtone.play();
                        // For one manufacturer string, a background thread stops the tone if it is
                        // still playing after 3 seconds.
                        if (deviceno != null && deviceno.toLowerCase().contains("samsung"))
                        {
                            new Thread()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        Thread.sleep(3000L);
                                        if (RongCloudEvent.this.ringtone.isPlaying())
                                        {
                                            RongCloudEvent.this.ringtone.stop();
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                    }
                                }
                            }.start();
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A null group turns off group tagging in onSend and the group_id extra on portrait clicks.
     */
    public void setCurrentGroup(Group group)
    {
        this.currentGroup = group;
    }

    /**
     * The value is forwarded to HomePageActivity as "from", and 10 blocks that screen from
     * opening.
     */
    public void setCurrentFrom(int from)
    {
        this.from = from;
    }

    /**
     * Four outcomes: no current group returns the extra unchanged; empty extra becomes new group
     * JSON; valid JSON keeps its fields and gains only missing group keys; non-JSON text is
     * replaced entirely by new group JSON.
     */
    private String addGroupInfo(String extra)
    {
        if (this.currentGroup == null)
        {
            return extra;
        }
        // The avatar key is added only when the group has a portrait URI.
        if (TextUtils.isEmpty(extra))
        {
            JSONObject json = new JSONObject();
            try
            {
                json.put("groupid", this.currentGroup.getId());
                json.put("groupname", this.currentGroup.getName());
                if (this.currentGroup.getPortraitUri() != null)
                {
                    json.put("groupavatar", this.currentGroup.getPortraitUri().toString());
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return json.toString();
        }
        JSONObject jsonObject = null;
        try
        {
            jsonObject = new JSONObject(extra);
        }
        catch (Exception e)
        {
            jsonObject = null;
        }
        // Example: extra {"a":1} with group id "g1" and name "Team" becomes
        // {"a":1,"groupid":"g1","groupname":"Team"}. An existing non-empty groupid is kept even if
        // it names another group.
        if (jsonObject != null)
        {
            String groupid = BaseUtil.jsonget_str(jsonObject, "groupid");
            String groupname = BaseUtil.jsonget_str(jsonObject, "groupname");
            String groupavatar = BaseUtil.jsonget_str(jsonObject, "groupavatar");
            try
            {
                if (TextUtils.isEmpty(groupid))
                {
                    jsonObject.put("groupid", this.currentGroup.getId());
                }
                if (TextUtils.isEmpty(groupname))
                {
                    jsonObject.put("groupname", this.currentGroup.getName());
                }
                if (TextUtils.isEmpty(groupavatar) &&
                this.currentGroup.getPortraitUri() != null)
                {
                    jsonObject.put("groupavatar", this.currentGroup.getPortraitUri().toString());
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }
        // Reached only for extra that is not valid JSON, such as "hello"; that text is discarded
        // and only the group fields remain.
        JSONObject json = new JSONObject();
        try
        {
            json.put("groupid", this.currentGroup.getId());
            json.put("groupname", this.currentGroup.getName());
            if (this.currentGroup.getPortraitUri() != null)
            {
                json.put("groupavatar", this.currentGroup.getPortraitUri().toString());
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Scans the SDK's list of currently open conversations and matches only when both the target
     * id and the conversation type are equal.
     */
    public static boolean isInConversationPager(String conversationTargetId, Conversation.ConversationType type)
    {
        Iterator<ConversationInfo> iterator = RongContext.getInstance().getCurrentConversationList().iterator();
        boolean foundIt = false;
        while (iterator.hasNext())
        {
            ConversationInfo conversationInfo = iterator.next();
            if (conversationTargetId.equals(conversationInfo.getTargetId()) && type == conversationInfo.getConversationType())
            {
                foundIt = true;
                break;
            }
        }
        return foundIt;
    }

    // 上传 错误日志文件
    private void upload_log()
    {
        // Runs only when crash_log.txt exists in the crash directory given by AppCrashHandler.
        Context appContext = this.mContext;
        if (appContext == null)
        {
            return;
        }
        String crashDirstr = AppCrashHandler.getCrashFileDir(appContext);
        File crash_dir = new File(crashDirstr, "crash_log.txt");
        if (crash_dir.exists())
        {
            String filePath = crash_dir.getPath();
            FileTransferManager transferManager = FileTransferManager.getInstance(this.mContext);
            // Object key layout: "crash/" + stored userId + "-" + OSS timestamp + ".txt", for
            // example crash/42-<timestamp>.txt for user 42.
            String dest = "crash/";
            dest = dest + PreferenceUtil.getString2(this.mContext, "userId") + "-";
            dest = dest + BaseUtil.getnowdaytimestrForOss();
            dest = dest + ".txt";
            Log.w(TAG, "upload_log  objectKey=" + dest);
            // The upload is asynchronous and the local file is deleted only on success, so after a
            // failure it stays for the next collect_user_err_log command.
            transferManager.uploadFile(filePath, dest, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>()
            {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result)
                {
                    try
                    {
                        String crashDirstr = AppCrashHandler.getCrashFileDir(RongCloudEvent.this.mContext);
                        File crash_dir = new File(crashDirstr, "crash_log.txt");
                        // Existence is checked again because the callback runs later, when the
                        // file may already be gone.
                        if (crash_dir.exists())
                        {
                            crash_dir.delete();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException)
                {
                }
            });
        }
    }

    private void joinRealTimeLocation(Context context, Conversation.ConversationType conversationType, String targetId)
    {
    }


    private void startRealTimeLocation(Context context, Conversation.ConversationType conversationType, String targetId)
    {
    }
}
