/*
 * Sends one forwarded or shared message to a group or a single user through RongIM, choosing an
 * image upload or a plain send by the content's type. It first derives a preview text from the
 * content's type, which becomes the push text. On the group path it also hands the group's display
 * info to RongCloudEvent. A successful plain send looks up the conversation and clears its unread
 * state when the new message is the latest one. When isFromShareLink is set, it also reports to
 * the listener and opens the chat screen. Set the flags, Context and listener before calling
 * onMessageForwardOrShare, because the asynchronous callbacks read them later.
 */
package org.lanvavo.dingwork.rongIM.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.rongIM.RongCloudEvent;

import xtom.frame.BaseRequest;
import xtom.frame.util.ToastUtil;

/**
 * 消息的转发或分享,可以接收转发或分享页面获取的好友或群组的相关信息，同时根据需要发送的信息的类型发送不同的消息类型
 */
public class ForwardOrShareMessagecontent {
    //是否为转发事件
    private boolean isForward=false;
    //当前所在的activity上下文
    private Context mContext;
    //是否是从分享链接过来
    private boolean isFromShareLink=false;
    /**
     * 消息转发或分享状态回调监听器
     */
    public interface  onSendStatusListener{
        /**
         * Called with true after a successful plain send has been followed by a conversation
         * lookup, and with false after a failure, but only when the send came from a share link.
         */
        void sendStatus(boolean flag);
        /**
         * Receives a readable failure reason just before sendStatus(false) is called.
         */
        void errormsg(String msg);
    }
    //消息转发或分享状态的监听器
    private onSendStatusListener sendStatusListener;

    /**
     * @param isFromShareLink 标记从不同的消息中点击了转发跳转过来的
     */
    public void setFromShareLink(boolean isFromShareLink) {
        // Only when this is true do the callbacks call the listener and open the conversation
        // screen after success.
        this.isFromShareLink = isFromShareLink;
    }

    /**
     * mContext stays unset here, yet the callbacks read it for toasts, strings and startActivity.
     */
    public ForwardOrShareMessagecontent(){
        isForward=false;

    }
    /**
     * Delegates first so the Context is stored, then overrides the forward flag; with true, each
     * send callback shows a success or failure toast.
     */
    public ForwardOrShareMessagecontent(Context mContext,boolean isForward) {
        this(mContext);
        this.isForward=isForward;
    }
    public ForwardOrShareMessagecontent(Context mContext){
        this.mContext=mContext;
        isForward=false;
    }

    /**
     * @param mMessageContent 转发或分享的消息类容
     * @param mReceiver 发送消息的对象（可以是好友也可以是群组）
     * @param mUserName 该条消息的发送人，如果是群组这个要填
     */
    public boolean onMessageForwardOrShare(MessageContent mMessageContent, BaseRequest mReceiver,String mUserName){
        // Stays "" for any type not matched below, e.g. an InformationNotificationMessage, which
        // takes its push text from its own message instead.
        String ms_content="";//消息的类容
        //根据不同类型的MessageContent获取区分对应的消息类容
        if(mMessageContent instanceof TextMessage){
            ms_content=((TextMessage)mMessageContent).getContent();
        }else if(mMessageContent instanceof ExMessageContent){
            ms_content=((ExMessageContent)mMessageContent).getContent();
        }else if(mMessageContent instanceof OKRMessageContent){
            ms_content=((OKRMessageContent)mMessageContent).getContent();
        }else if(mMessageContent instanceof ShareMessageContent){
            ms_content=((ShareMessageContent)mMessageContent).getContent();
        }else if(mMessageContent instanceof OKRNewMessageContent){
            ms_content=((OKRNewMessageContent)mMessageContent).getContent();
        }else if(mMessageContent instanceof ImageMessage){//图片显示为[图片]
            // Images carry no text, so a fixed placeholder becomes their preview and push text.
            ms_content="[图片]";
        }

        // Only Group and SimpleUser receivers send anything; any other BaseRequest falls through
        // and the method still returns true.
        if(mReceiver instanceof Group){  //群聊消息
            Group mGroup=(Group)mReceiver;
            try {
                // Reads the locally cached group info, which may be null if the group was never
                // loaded.
                io.rong.imlib.model.Group group = RongUserInfoManager.getInstance().getGroupInfo(mGroup.getGroup_id());
                // Only groups of type 2 get a fallback Group built from the entity and a
                // short-name override, e.g. short_name "Dev" replaces the nickname as the shown
                // name.
                if (mGroup != null && mGroup.getGroup_type() == 2) {
                    if (group == null) {
                        //缓存中没有群信息时，创建group对象显示群头像，昵称
                        group = new io.rong.imlib.model.Group(mGroup.getGroup_id(), mGroup.getNickname(), Uri.parse(mGroup.getgroup_avatar()));
                    }
                    String short_name = mGroup.getShort_name();
                    if (!TextUtils.isEmpty(short_name)) {
                        group.setName(short_name);
                    }
                }
            // Hands the resolved group to RongCloudEvent; any exception in this block is
            // swallowed, so a cache problem never stops the send.
            RongCloudEvent.getInstance().setCurrentGroup(group);
            }catch (Exception e){}
            // Push text precedence: notification text, then disk-message content, else
            // "sender:content", e.g. mUserName "u1" and text "hi" give "u1:hi", and a null
            // mUserName gives "null:hi".
            String ms_pushContent="";
            if (mMessageContent instanceof InformationNotificationMessage){
                ms_pushContent= ((InformationNotificationMessage) mMessageContent).getMessage();
            }else if(mMessageContent instanceof DingDiskMessageContent){
                ms_pushContent= ((DingDiskMessageContent) mMessageContent).getContent();
            }else {
                //消息提醒
                ms_pushContent=mUserName+":"+ms_content;
            }

            if(mMessageContent instanceof ImageMessage) {
                // Image content must be wrapped in a Message and sent with sendImageMessage so the
                // picture is uploaded; the target is the group id.
                Message message = Message.obtain(mGroup.getGroup_id(), Conversation.ConversationType.GROUP, mMessageContent);
                RongIM.getInstance().sendImageMessage(message, ms_pushContent, null, new RongIMClient.SendImageMessageCallback() {
                    @Override
                    public void onAttached(Message message) {

                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode e) {
                        // The toast appears only for forwards; share-link callers learn the result
                        // through the listener below.
                        if(isForward){
                            ToastUtil.showToast(mContext,R.string.forward_message_faild);
                        }

                        // Maps known RongIM error codes to localized strings; any other code falls
                        // back to the generic share-failed text.
                        String errormsg="";
                        if (e.equals(RongIMClient.ErrorCode.NOT_IN_DISCUSSION)) {
                            errormsg=mContext.getString(R.string.rc_info_not_in_discussion);
                        }else if (e.equals(RongIMClient.ErrorCode.NOT_IN_GROUP)) {
                            errormsg=mContext.getString(R.string.rc_info_not_in_group);

                        }else if (e.equals(RongIMClient.ErrorCode.NOT_IN_CHATROOM)) {
                            errormsg=mContext.getString(R.string.rc_info_not_in_chatroom) ;

                        }else if (e.equals(RongIMClient.ErrorCode.REJECTED_BY_BLACKLIST)) {
                            errormsg=mContext.getString(R.string.rc_rejected_by_blacklist_prompt) ;

                        }else if (e.equals(RongIMClient.ErrorCode.FORBIDDEN_IN_GROUP)) {
                            errormsg=mContext.getString(R.string.rc_info_forbidden_to_talk);

                        }else if (e.equals(RongIMClient.ErrorCode.FORBIDDEN_IN_CHATROOM)) {
                            errormsg=mContext.getString(R.string.rc_forbidden_in_chatroom) ;

                        }else if (e.equals(RongIMClient.ErrorCode.KICKED_FROM_CHATROOM)) {
                            errormsg=mContext.getString(R.string.rc_kicked_from_chatroom);

                        }else {
                            errormsg="分享失败";
                        }

                        // The listener hears about failures only on the share-link path.
                        if (isFromShareLink){
                            if (sendStatusListener!=null){
                                sendStatusListener.errormsg(errormsg);
                                sendStatusListener.sendStatus(false);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(Message message) {
                        // Image sends only toast on success; the listener is not called and no
                        // conversation lookup or navigation happens.
                        if(isForward){
                            ToastUtil.showToast(mContext,R.string.forward_message_success);
                        }
                    }

                    @Override
                    public void onProgress(Message message, int i) {
                    }
                });
            }else {
                // Non-image content goes through sendMessage with the group push text computed
                // above.
                RongIM.getInstance().sendMessage(Conversation.ConversationType.GROUP, mGroup.getGroup_id(), mMessageContent, ms_pushContent,null, new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onError(Integer message, RongIMClient.ErrorCode e) {
                        // Uses the same error-code mapping as the image path.
                        String errormsg="";
                        if(isForward){
                            ToastUtil.showToast(mContext,R.string.forward_message_faild);
                        }
                        if (e.equals(RongIMClient.ErrorCode.NOT_IN_DISCUSSION)) {
                            errormsg=mContext.getString(R.string.rc_info_not_in_discussion);
                        }else if (e.equals(RongIMClient.ErrorCode.NOT_IN_GROUP)) {
                            errormsg=mContext.getString(R.string.rc_info_not_in_group);

                        }else if (e.equals(RongIMClient.ErrorCode.NOT_IN_CHATROOM)) {
                            errormsg=mContext.getString(R.string.rc_info_not_in_chatroom) ;

                        }else if (e.equals(RongIMClient.ErrorCode.REJECTED_BY_BLACKLIST)) {
                            errormsg=mContext.getString(R.string.rc_rejected_by_blacklist_prompt) ;

                        }else if (e.equals(RongIMClient.ErrorCode.FORBIDDEN_IN_GROUP)) {
                            errormsg=mContext.getString(R.string.rc_info_forbidden_to_talk);

                        }else if (e.equals(RongIMClient.ErrorCode.FORBIDDEN_IN_CHATROOM)) {
                            errormsg=mContext.getString(R.string.rc_forbidden_in_chatroom) ;

                        }else if (e.equals(RongIMClient.ErrorCode.KICKED_FROM_CHATROOM)) {
                            errormsg=mContext.getString(R.string.rc_kicked_from_chatroom);

                        }else {
                            errormsg="分享失败";
                        }
                        if (isFromShareLink){
                            if (sendStatusListener!=null){
                                sendStatusListener.errormsg(errormsg);
                                sendStatusListener.sendStatus(false);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(final Integer messageId) {
                        //成功后
                        if(isForward){
                            ToastUtil.showToast(mContext,R.string.forward_message_success);
                        }

                        // After success, fetches the conversation so the unread state can be
                        // compared against the id of the message just sent.
                        RongIM.getInstance().getConversation(Conversation.ConversationType.GROUP, mGroup.getGroup_id(), new RongIMClient.ResultCallback<Conversation>() {
                            @Override
                            public void onSuccess(Conversation conversation) {
                                // Clears unread status only when nothing is unread and the latest
                                // message is the one just sent, e.g. latest id 57 equal to
                                // messageId 57 with 0 unread.
                                if(conversation.getUnreadMessageCount() == 0 && conversation.getLatestMessageId() == messageId){
                                    RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.GROUP, mGroup.getGroup_id(),null);
                                }

                                if (isFromShareLink){
                                    if (isFromShareLink){
                                        if (sendStatusListener!=null){
                                            sendStatusListener.sendStatus(true);
                                        }
                                    }

                                    //聊天界面
                                    if (RongIM.getInstance() != null) {
                                        Uri uri = Uri.parse("rong://" + mContext.getApplicationInfo().packageName).buildUpon()
                                                .appendPath("conversation").appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase())
                                                .appendQueryParameter("targetId", mGroup.getGroup_id()).appendQueryParameter("title", mGroup.getNickname()).build();
                                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                                        // Passes the share-link flag on to the opened chat screen.
                                        intent.putExtra("isFromShareLink", isFromShareLink);
                                        mContext.startActivity(intent);
                                    }
                                }
                            }

                            // On the group path, a failed lookup calls nothing, so the listener
                            // gets no status.
                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {

                            }
                        });

                    }
                },null);
            }

        }else if(mReceiver instanceof SimpleUser){ //个人聊天消息
            // Private conversations are addressed by the friend's client id.
            SimpleUser mFriend=(SimpleUser)mReceiver;
            // Only private shares attach the sender's (the current user's) cached user info to a ShareMessageContent.
            if(mMessageContent instanceof ShareMessageContent){
                ((ShareMessageContent)mMessageContent).setUserInfo(RongUserInfoManager.getInstance().getUserInfo(RongIM.getInstance().getCurrentUserId()));
            }
            //发送图片的时候需特殊处理
            if(mMessageContent instanceof ImageMessage) {
                // Private images are uploaded the same way as group images, with the friend's
                // client id as target.
                Message message = Message.obtain(mFriend.getClient_id(), Conversation.ConversationType.PRIVATE, mMessageContent);
                // The private push text is the preview alone, with no sender prefix, e.g. "[图片]"
                // for an image.
                RongIM.getInstance().sendImageMessage(message, ms_content, null, new RongIMClient.SendImageMessageCallback() {
                    @Override
                    public void onAttached(Message message) {
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                        // Private image failures only toast; the listener is not told even for
                        // share links.
                        if(isForward){
                            ToastUtil.showToast(mContext,R.string.forward_message_faild);
                        }
                    }

                    @Override
                    public void onSuccess(Message message) {
                        if(isForward){
                            ToastUtil.showToast(mContext,R.string.forward_message_success);
                        }
                    }

                    @Override
                    public void onProgress(Message message, int i) {

                    }
                });
            }else {
                // Private non-image sends use the preview text as push content.
                RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, mFriend.getClient_id(), mMessageContent, ms_content, null,new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onError(Integer message, RongIMClient.ErrorCode errorCode) {
                        if(isForward){
                            ToastUtil.showToast(mContext,R.string.forward_message_faild);
                        }
                        // Private failures report the generic share-failed text whatever the error
                        // code.
                        if (isFromShareLink && sendStatusListener != null) {
                            sendStatusListener.errormsg("分享失败");
                            sendStatusListener.sendStatus(false);
                        }
                    }

                    @Override
                    public void onSuccess(final Integer messageId) {
                        //成功后
                        if(isForward){
                            ToastUtil.showToast(mContext,R.string.forward_message_success);
                        }

                        RongIM.getInstance().getConversation(Conversation.ConversationType.PRIVATE, mFriend.getClient_id(), new RongIMClient.ResultCallback<Conversation>() {
                            @Override
                            public void onSuccess(Conversation conversation) {
                                // Same rule as the group path: clear unread only if the sent
                                // message is the latest and nothing is unread.
                                if(conversation.getUnreadMessageCount() == 0 && conversation.getLatestMessageId() == messageId){
                                    RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, mFriend.getClient_id(), null);
                                }

                                if (isFromShareLink) {
                                    if (sendStatusListener != null) {
                                        sendStatusListener.sendStatus(true);
                                    }
                                    //聊天页面
                                    if (RongIM.getInstance() != null) {
                                        // Same URI shape as the group path, using the private
                                        // conversation type, the friend's client id and nickname.
                                        Uri uri = Uri.parse("rong://" + mContext.getApplicationInfo().packageName).buildUpon()
                                                .appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                                                .appendQueryParameter("targetId", mFriend.getClient_id()).appendQueryParameter("title", mFriend.getNickname()).build();
                                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                                        intent.putExtra("isFromShareLink", isFromShareLink);
                                        mContext.startActivity(intent);
                                    }
                                }
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                // Here a failed lookup reports false to share-link callers, even
                                // though the message itself was sent.
                                if (isFromShareLink) {
                                    if (sendStatusListener != null) {
                                        sendStatusListener.sendStatus(false);
                                    }
                                }
                            }
                        });
                    }
                },null);

            }
        }
        // The outcome arrives only through the callbacks, so the return value says nothing about
        // delivery.
        return true;
    }

    public onSendStatusListener getSendStatusListener() {
        return sendStatusListener;
    }

    public void setSendStatusListener(onSendStatusListener msendStatusListener) {
        this.sendStatusListener = msendStatusListener;
    }
}
