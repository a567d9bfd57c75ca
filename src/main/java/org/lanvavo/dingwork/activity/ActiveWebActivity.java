/*
 * Hosts a web page and answers the extra bridge calls it makes: sharing, and reading the current
 * user's profile. A share request first stores the title, content and link in fields and records
 * an analytics event. It then either opens SharePopupMenu for an external platform or opens
 * SelOneActivity to pick a chat target. When the picker returns, onActivityResult hands the chosen
 * group or user to send_report_chat, which builds a share message from the stored fields.
 * sendChatMessage then sends it, or saves it locally when offline, and shows a success or failure
 * dialog.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.brirobex.filemanager.OssManager;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.ChatMsgInfo;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.rongIM.widget.provider.ShareMessageContent;
import org.lanvavo.dingwork.view.SharePopupMenu;

import wendu.dsbridge.CompletionHandler;

public class ActiveWebActivity extends CommonWebActivity {
    /**
     * These hold the most recent share request across the picker round trip; send_report_chat
     * reads them only after the picker returns, so a later share request overwrites what an
     * earlier pending one would send.
     */
    private String sharecontent, sharetitle, shareurl;
    //PlatformActionListener
    private PlatformActionListener mplatformActionListener2 = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            String platformname = platform.getName();
            if ("QQ".equals(platformname)) {
            } else if ("Wechat".equals(platformname)) {
            } else if ("WechatMoments".equals(platformname)) {
            }
            success_dialog(getResources().getString(R.string.ssdk_oks_share_completed));
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            success_dialog(getResources().getString(R.string.ssdk_oks_share_failed));
        }

        @Override
        public void onCancel(Platform platform, int i) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void h5openWebView(JSONObject obj) {
        // Passes this class as the page class, so pages the page opens are again ActiveWebActivity
        // and keep the share and user-info handling.
        super.h5openWebView(obj, ActiveWebActivity.class, null);
    }

    @Override
    public void otherMothdForH5(String method, JSONObject obj) {
        if ("h5AlertDialog".equals(method)) {
            String alertType = getJsonString(obj, "alertType");
            String alertSubType = getJsonString(obj, "alertSubType");

        } else if ("h5ShareAction".equals(method)) {
            shareContentUrl(obj);
        } else if ("h5GetUserInfo".equals(method)) {
            // The handler is held by jsApi for the pending h5GetUserInfo call; if it is null no
            // reply is built or sent.
            CompletionHandler completeHandler = jsApi.getCompleteHandler_h5GetUserInfo();
            if (completeHandler != null) {
                JSONObject jsObj = new JSONObject();
                User coUser = getCurrentUser();
                String userId = coUser.getId();
                String userName = coUser.getNickname();
                String userAvatar = coUser.getAvatar();
                // An empty avatar key falls back to a fixed default image address; otherwise
                // OssManager turns the stored key into an object URL.
                String userAvatarUrl = isNull(userAvatar) ? "http://files.example/survey/default_avatar.png" : OssManager.getObjectUrl(userAvatar);
                try {
                    jsObj.put("userid", userId);
                    jsObj.put("username", userName);
                    jsObj.put("useravatar", userAvatarUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Answers the page with a JSON string holding userid, username and useravatar; a
                // put failure is only logged, so the page may get fewer keys.
                completeHandler.complete(jsObj.toString());//回调
            }

        } else {
            super.otherMothdForH5(method, obj);
        }
    }

    /**
     * The page's type "1" picks the share event id and any other value the seek-help id. Platform
     * "4" logs the in-app choice and opens the picker with request code 3. "1", "2" and "3" each
     * log an entry and set a platform name for the popup. Any other value logs nothing and opens
     * the popup with an empty type.
     */
    private void shareContentUrl(JSONObject aparams) {
        sharetitle = getJsonString(aparams, "title");
        sharecontent = getJsonString(aparams, "content");
        shareurl = getJsonString(aparams, "url");
        String sharePlatform = getJsonString(aparams, "platform");

        String sharetypestr = getJsonString(aparams, "type");
        String MapKey = "480_share_attendance";
        if (!"1".equals(sharetypestr)) {
            MapKey = "480_seek_help_attendance";
        }

        String shareType = "";
        if ("4".equals(sharePlatform)) {
            String mapKey = "dingding";
            shareMobEvent(mapKey,MapKey);
            Intent intent = new Intent(mContext, SelOneActivity.class);
            startActivityForResult(intent, 3);
        } else {
            if ("2".equals(sharePlatform)) {
                String mapKey = "weibo";
                shareMobEvent(mapKey,MapKey);
                shareType = "WechatMoments";
            } else if ("1".equals(sharePlatform)) {
                String mapKey = "weixin";
                shareMobEvent(mapKey,MapKey);
                shareType = "Wechat";
            } else if ("3".equals(sharePlatform)) {
                String mapKey = "qq";
                shareMobEvent(mapKey,MapKey);
                shareType = "QQ";
            }
            SharePopupMenu popupmenu = new SharePopupMenu(this, webView);
            popupmenu.setType(shareType).setActionResultListener(mplatformActionListener2)
                    .share(sharetitle, shareurl, sharecontent);
        }
    }

    /**
     * Always records the value under the attribute name "entry"; for example ("qq",
     * "480_share_attendance") becomes event 480_share_attendance with the map {entry=qq}.
     */
    private void shareMobEvent(String mapValue, String mapKey) {
        shareMobEvent(mapValue, "entry", mapKey);
    }

    /**
     * When both the attribute name and the event id are non-empty, the value goes in a one-entry
     * map; otherwise only the bare event id is sent.
     */
    private void shareMobEvent(String mapValue, String mapKey, String MapKey) {
        if (!isNull(mapKey) && !isNull(MapKey)) {
            HashMap<String, String> map = new HashMap();
            map.put(mapKey, mapValue);
            MobclickAgent.onEvent(mappContext, MapKey, map);
        } else {
            MobclickAgent.onEvent(mappContext, MapKey);

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result intent returns here, so neither the picker branch nor the base class sees
        // it.
        if (data == null) {
            return;
        }
        // Request code 3 is the chat-target picker started by shareContentUrl; other results go to
        // the base class.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            getSelOneToShare(data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The picker result may carry a group, a user or both, and each non-null one receives its own
     * message.
     */
    private void getSelOneToShare(Intent data) {
        Group selGroup = data.getParcelableExtra("selgroup");
        SimpleUser selPersion = data.getParcelableExtra("seluser");
        if (selGroup != null) {
            send_report_chat(2, selGroup.getGroup_id());
        }
        if (selPersion != null) {
            send_report_chat(1, selPersion.getClient_id());
        }
    }

    /**
     * Type 2 means a group chat and 1 a private chat; any other value leaves the type NONE and
     * nothing is sent.
     */
    private void send_report_chat(int report_chat_type, String chattargetid) {
        JSONObject forwardcontentobj = new JSONObject();
        try {
            forwardcontentobj.put("title", sharetitle);
            forwardcontentobj.put("content", sharecontent);
            forwardcontentobj.put("url", shareurl);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The JSON of title, content and url travels as the message content, with the same fixed
        // label used as the push text.
        ShareMessageContent messageC = ShareMessageContent.obtain("[考勤分享]", forwardcontentobj.toString());
        Conversation.ConversationType targetype = Conversation.ConversationType.NONE;
        if (report_chat_type == 2)//group
        {
            targetype = Conversation.ConversationType.GROUP;
        } else if (report_chat_type == 1) {
            targetype = Conversation.ConversationType.PRIVATE;
        }
        if (targetype != Conversation.ConversationType.NONE) {
            sendChatMessage(targetype, chattargetid, messageC, "[考勤分享]", null);
        }
    }

    /***
     * 已连接时直接发送，断线时保存到本地并提示分享失败
     */
    private void sendChatMessage(Conversation.ConversationType _conversationtype, String targetId, ShareMessageContent textMessage, String pushContent, String pushData) {
        // Offline records keep chat type 2 for groups and 1 otherwise, matching the codes
        // send_report_chat takes.
        if (RongIMClient.getInstance().getCurrentConnectionStatus() != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            //断线记录
            ChatMsgInfo chat_share = new ChatMsgInfo();
            chat_share.setContentstr(textMessage.getContent());
            chat_share.setExtra(textMessage.getExtra());
            if (_conversationtype == Conversation.ConversationType.GROUP) {
                chat_share.setChat_type(2);
            } else {
                chat_share.setChat_type(1);
            }
            chat_share.setChat_targetId(targetId);
            chat_share.setPushcontent(pushContent);
            chat_share.setPushdata(pushData);
            chat_share.save();
            success_dialog(getResources().getString(R.string.ssdk_oks_share_failed));
        } else {
            // The send outcome arrives through the callback, which shows the completed dialog on
            // success and the failed one on error.
            RongIM.getInstance().sendMessage(_conversationtype, targetId, textMessage, pushContent, pushData, new RongIMClient.SendMessageCallback() {
                @Override
                public void onSuccess(Integer i) {
                    success_dialog(getResources().getString(R.string.ssdk_oks_share_completed));
                }

                @Override
                public void onError(Integer i, RongIMClient.ErrorCode errorCode) {
                    success_dialog(getResources().getString(R.string.ssdk_oks_share_failed));
                }
            }, null);
        }
    }

}
