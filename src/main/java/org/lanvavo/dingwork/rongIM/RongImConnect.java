/*
 * Connects the RongIM client with a token and, once connected, resends chat messages queued in the
 * LitePal ChatMsgInfo table. A static flag makes a second connect_RongIM call return at once while
 * one is in flight. Each of the three connect callbacks clears the flag, so a later call can
 * retry. On success, the connect time is saved before the queue is drained.
 */
package org.lanvavo.dingwork.rongIM;

import android.content.Context;
import android.util.Log;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.List;

import org.litepal.LitePal;
import org.lanvavo.dingwork.entity.ChatMsgInfo;
import org.lanvavo.dingwork.rongIM.widget.provider.ExMessageContent;

import xtom.frame.util.PreferenceUtil;

public class RongImConnect {
    /**
     * Shared by all callers: set just before connecting and cleared in every callback.
     */
    private static boolean bconnecting_Rong = false;
	public static void connect_RongIM(Context mcontext, String srongtoken) {

		if (bconnecting_Rong) {
			return;
		}
		bconnecting_Rong = true;
        // The callbacks keep only the application context, so the caller's context is not held
        // while the connect is pending.
        final Context mappcontext = mcontext.getApplicationContext();

		RongIM.connect(srongtoken, new RongIMClient.ConnectCallback() {
			@Override
			public void onTokenIncorrect() {
				Log.d("RongImConnect", "-onTokenIncorrect");
				bconnecting_Rong = false;
			}

			@Override
			public void onSuccess(String userid) {
                long connect_time = System.currentTimeMillis();
                // Saved as epoch milliseconds under the rong_connect_time key.
                PreferenceUtil.putLong2(mappcontext,"rong_connect_time",connect_time);
                Log.d("RongImConnect", "--onSuccess---" + userid);
                bconnecting_Rong = false;

                checkUnSendMsg();
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				bconnecting_Rong = false;
				Log.d("RongImConnect", "--onError" + errorCode);
			}
		});
	}
    /**
     * Runs only while CONNECTED; otherwise the queue is left for the next call. chat_type 2 means
     * group and any other value means private. Each row is resent as an ExMessageContent and
     * deleted as the send is handed off and saved again if the send fails, so a failed row stays
     * queued for the next call.
     */
    public static void checkUnSendMsg() {
        RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus = RongIM.getInstance().getCurrentConnectionStatus();
        if (connectionStatus.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
            List<ChatMsgInfo>  mcontentlist = LitePal.findAll(ChatMsgInfo.class);
            if (mcontentlist != null && mcontentlist.size() > 0) {
                for (final ChatMsgInfo applyPhoneInfo : mcontentlist) {
                    int chat_type = applyPhoneInfo.getChat_type();
                    Conversation.ConversationType conversationType = Conversation.ConversationType.PRIVATE;
                    if (chat_type == 2) {
                        conversationType = Conversation.ConversationType.GROUP;
                    }
                    String targetId = applyPhoneInfo.getChat_targetId();
                    String content = applyPhoneInfo.getContentstr();
                    String rcdata = applyPhoneInfo.getExtra();
                    String pushcontent = applyPhoneInfo.getPushcontent();
                    String pushdata = applyPhoneInfo.getPushdata();

                    // Content and payload are rebuilt into a new ExMessageContent; push text and
                    // push data are passed on unchanged.
                    ExMessageContent mcontent = ExMessageContent.obtain(content, rcdata);

                    applyPhoneInfo.delete();
                    RongIM.getInstance().sendMessage(conversationType, targetId, mcontent, pushcontent, pushdata, new RongIMClient.SendMessageCallback() {
                        @Override
                        public void onSuccess(Integer messageId) {
                        }

                        @Override
                        public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                            Log.d("RongImConnect", "--resend onError" + errorCode);
                            applyPhoneInfo.save();
                        }
                    }, null);
                }
            }
        }
    }
}
