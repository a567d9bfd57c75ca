/*
 * Sends a Rong IM media message whose file is uploaded to OSS storage by this class, from inside
 * the SDK's uploader callback. sendMediaMessage passes the message through the app-level send
 * listener, attaches the current user's info, and hands it to RongIMClient. In onAttached, a
 * FileMessage's local file is uploaded under an object key built from the conversation type. Group
 * uploads carry a server callback; other uploads get a seven-day expiration. When the upload
 * succeeds, the message gets the remote URI and is sent a second time, an OSSFileMap record of the
 * file is saved, and the per-message "uploading_" preference flag is removed. Upload progress is
 * posted on the Rong event bus. Send errors from both sends, and the second send's success, go
 * through filterSentMessage.
 */
package org.lanvavo.dingwork.rongIM;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.filemanager.OssManager;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.InformationNotificationMessage;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.OSSFileMap;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.util.PreferenceUtil;

public class FileMessageSender {
    private Context mcontext=null;
    /**
     * Copied into every OSSFileMap record this sender saves.
     */
    private String sender_name;


    public FileMessageSender(Context context, String sender_name){
            this.mcontext = context;
            this.sender_name = sender_name;



    }
    /**
     * 7*24*3600*1000 = 604,800,000 ms, which still fits in an int before it is widened to long.
     */
    private final long SEVEN_DAY_TIMES = 7*24*3600*1000    ;//7天过期

    /**
     * pushContent and pushData are used only by the first send; the send that follows the upload
     * passes null for both.
     */
    public void sendMediaMessage(io.rong.imlib.model.Message message, String pushContent, String pushData)
    {

       // The listener may swap in a replacement message or return null, and null cancels the whole
       // send.
       Message m = filterSendMessage(message);
        if (m != null){
            if (m != message) {
                message = m;
            }
            setMessageAttachedUserInfo(message.getContent());
            // A single progress event object is reused and reposted for every progress tick of
            // this upload.
            final RongIMClient.ResultCallback.Result<Event.OnReceiveMessageProgressEvent> result = new RongIMClient.ResultCallback.Result<Event.OnReceiveMessageProgressEvent>();
            result.t = new Event.OnReceiveMessageProgressEvent();



            IRongCallback.ISendMediaMessageCallbackWithUploader callbackWithUploader = new IRongCallback.ISendMediaMessageCallbackWithUploader() {

                @Override
                public void onAttached(final Message message, IRongCallback.MediaMessageUploader uploader) {
                    // Marks the message as SENDING and posts it, so the UI can show it as pending
                    // before the upload starts.
                    message.setSentStatus(Message.SentStatus.SENDING);
                        RongContext.getInstance().getEventBus().post(message);
                        Log.w("FileInputProviderEx", "onAttached  pid =" + Thread.currentThread().getName());

                        final String uid = message.getSenderUserId() ;
                        final String now = BaseUtil.getnowdaytimestrForOss();
                        // Only FileMessage content is uploaded; any other media content gets no
                        // upload from this callback.
                        if(message.getContent() instanceof FileMessage) {

                            String remoteUrl = null;
                            String fileName = "";
                            String file_suffix = "";
                            String lpath = ((FileMessage) message.getContent()).getLocalPath().getPath();
                            int lastDotIndex = lpath.lastIndexOf(".");
                            // Here the suffix keeps the dot, so "/sdcard/a.pdf" gives ".pdf"; when
                            // there is no dot after index 0, the suffix stays "".
                            if(lastDotIndex>0){
                                file_suffix = lpath.substring(lastDotIndex);

                            }


                            // The file name is everything after the last slash; it stays "" when
                            // the only slash is at index 0 or there is none.
                            int lastspindex = lpath.lastIndexOf("/");
                            if(lastspindex >0){
                                fileName = lpath.substring(lastspindex+1);
                            }


                            String objectName = "";
                            ObjectMetadata mdholder = null;
                            Map<String, String> callbackParams = null;
                            Map<String, String> callbackVars = null;



                            if(message.getConversationType() == Conversation.ConversationType.GROUP){
                                final String targetId = message.getTargetId();
                                //群组文件路径为 workgroup_file/群组id/时间+随机串_uid+后缀
                                objectName = "workgroup_file/"+targetId+"/"+
                                                     now + BaseUtil.getRandomString(18)+"_"+uid+file_suffix;
                                // The callback URL for group uploads is read from preferences
                                // under "upload_callbackstr".
                                remoteUrl = PreferenceUtil.getString2(mcontext, "upload_callbackstr");

                                callbackParams = new HashMap<>();
                                callbackParams.put("callbackUrl", remoteUrl);
                                // The ${...} placeholders are OSS callback variables; the x: ones
                                // are filled from callbackVars below.
                                callbackParams.put("callbackBody", "bucket=${bucket}&object=${object}&etag=${etag}&size=${size}&mimeType=${mimeType}&uid=${x:uid}&workgroup_id=${x:workgroup_id}&file_name=${x:file_name}");

                                callbackVars = new HashMap<>();
                                callbackVars.put("x:uid", uid );
                                callbackVars.put("x:workgroup_id", targetId );
                                callbackVars.put("x:file_name", fileName );

                            }else{
                                //生成临时文件 保存7天
                                objectName = "user_file/" + now + BaseUtil.getRandomString(18) + "_" + uid + file_suffix;

                                // Non-group uploads send no callback (both maps stay null) and
                                // carry an expiration of now plus SEVEN_DAY_TIMES in their
                                // metadata.
                                mdholder = new ObjectMetadata();
                                Date expirationDate = new Date();
                                expirationDate.setTime(expirationDate.getTime()+SEVEN_DAY_TIMES);
                                mdholder.setExpirationTime(expirationDate);



                            }



                            // 增加上传标记
                            PreferenceUtil.putBoolean2(mcontext, "uploading_" + message.getMessageId(), true);

                            // The "uploading_" flag was set just before this call and is removed
                            // in both the success and the failure callback.
                            OssManager.getInstance(mcontext).asyncUploadWithOptions(lpath, objectName, callbackParams, callbackVars, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                                @Override
                                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                                    // The same object key yields both the URI placed in the
                                    // message and the URL stored in the OSSFileMap record.
                                    final String objectKey = request.getObjectKey();
                                    Uri uri = OssManager.getObjectUri(objectKey);
                                    FileMessage fileMessage = (FileMessage) message.getContent();
                                    String file_name = fileMessage.getName() ;
                                    String file_suffix ="";
                                    // Unlike the earlier suffix, this type has no dot:
                                    // "report.pdf" gives "pdf", and a name with no dot past index
                                    // 0 gives "".
                                    int lastDotIndex = file_name.lastIndexOf(".");
                                    if(lastDotIndex > 0){
                                        file_suffix =  file_name.substring(lastDotIndex+1);
                                    }
                                    fileMessage.setMediaUrl(uri);
                                    fileMessage.setType(file_suffix);


                                    // The second send carries the URL already set, with no push
                                    // content or data. Its onSuccess and onError are routed to
                                    // filterSentMessage.
                                    RongIMClient.getInstance().sendMediaMessage(message, null, null, new IRongCallback.ISendMediaMessageCallback() {
                                        @Override
                                        public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
                                            // Marks the message FAILED both on the object and in
                                            // the SDK's stored status before the shared error
                                            // handling runs.
                                            message.setSentStatus(Message.SentStatus.FAILED);
                                            RongIMClient.getInstance().setMessageSentStatus(message.getMessageId(), Message.SentStatus.FAILED, null);
                                            filterSentMessage(message, errorCode);

                                        }

                                        @Override
                                        public void onCanceled(io.rong.imlib.model.Message message) {

                                        }

                                        @Override
                                        public void onAttached(io.rong.imlib.model.Message message) {

                                        }

                                        @Override
                                        public void onSuccess(io.rong.imlib.model.Message sendmessage) {
                                            filterSentMessage(sendmessage, null);

                                        }

                                        @Override
                                        public void onProgress(io.rong.imlib.model.Message message, int i) {

                                        }


                                    });

                                    //取消静默上传标志
                                    PreferenceUtil.removeValue(mcontext, "uploading_" + message.getMessageId());
                                    Log.w("FileInputProviderEx", "ossManager.putFileAsync onSuccess");

                                    //将消息中的fileMessage 记录入上传文件列表

                                    if (message.getContent() instanceof FileMessage) {


                                        FileMessage fm = (FileMessage) message.getContent();
                                        // The local path is both the key saved in the record and
                                        // the input to the MD5 step; if hashing throws, the record
                                        // keeps an empty md5.
                                        String fkey = fm.getLocalPath().getPath();
                                        String oss_path =  OssManager.getObjectUrl(objectKey);
                                        String md5 = "";
                                        try {

                                            md5 = BinaryUtil.calculateBase64Md5(fkey);
                                        }catch (Exception e){

                                        }

                                        OSSFileMap mp = new OSSFileMap();
                                        mp.setLocal_path(fkey);
                                        mp.setFile_md5(md5);
                                        mp.setOss_path(oss_path);
                                        mp.setType(0);
                                        mp.setSender_name(sender_name);
                                        mp.setUpload_time(System.currentTimeMillis());
                                        mp.setFile_size(fm.getSize());
                                        mp.setFile_name(fm.getName());
                                        // The record is written here in the upload callback,
                                        // whatever the outcome of the second send.
                                        mp.save();


                                    }







                                    Log.w("FileInputProviderEx", "ossManager.putFileAsync onSuccess  222");
                                }

                                @Override
                                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                                    // Reports the failed upload to the SDK through the uploader
                                    // that onAttached received.
                                    uploader.error();
                                    // 取消静默上传
                                    PreferenceUtil.removeValue(mcontext, "uploading_" + message.getMessageId());
                                }
                            }, new OSSProgressCallback<PutObjectRequest>() {
                                @Override
                                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                                    if (result.t != null) {
                                        // Integer percentage computed in long arithmetic: 512 of
                                        // 2048 bytes gives 25.
                                        int progress = (int) (currentSize * 100 / totalSize);
                                        ((Event.OnReceiveMessageProgressEvent) result.t).setMessage(message);
                                        ((Event.OnReceiveMessageProgressEvent) result.t).setProgress(progress);
                                        RongContext.getInstance().getEventBus().post(result.t);

                                    }
                                }
                            }, mdholder);

                        }




                }

                @Override
                public void onError(final io.rong.imlib.model.Message message, RongIMClient.ErrorCode code) {
                    // An error on the first send follows the same path as an error on the second
                    // send.
                    message.setSentStatus(Message.SentStatus.FAILED);
                    RongIMClient.getInstance().setMessageSentStatus(message.getMessageId(), Message.SentStatus.FAILED, null);
                    filterSentMessage(message, code);
                }

                @Override
                public void onCanceled(io.rong.imlib.model.Message message) {

                }

                // Left empty because delivery is reported by the second send's callback after the
                // upload.
                @Override
                public void onSuccess(io.rong.imlib.model.Message message) {
                }

                @Override
                public void onProgress(io.rong.imlib.model.Message message, int i) {

                }
            };


           // This first send gives the SDK the message and leads to onAttached, where the upload
           // actually happens.
           RongIMClient.getInstance().sendMediaMessage(message,pushContent,pushData,callbackWithUploader);






       }

    }

    /**
     * Returns the listener's result when a send listener is registered, and the original message
     * otherwise.
     */
    private Message filterSendMessage(io.rong.imlib.model.Message message)
    {
        return RongContext.getInstance().getOnSendMessageListener() != null?RongContext.getInstance().getOnSendMessageListener().onSend(message):message;
    }

    /**
     * With no error, posts the message itself. With an error the listener did not filter, inserts
     * a tip for the seven listed codes and posts an error event. When the listener filters an
     * error, control reaches the last branch, which posts the message rather than an error event.
     */
    private void filterSentMessage(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
        boolean filtered = false;
        InformationNotificationMessage tip = null;
        if(RongContext.getInstance().getOnSendMessageListener() != null) {
            RongIM.SentMessageErrorCode sentMsgErrorCode = null;
            if(errorCode != null) {
                // The IM error code is mapped to the RongIM sent-message code by its numeric
                // value.
                sentMsgErrorCode = RongIM.SentMessageErrorCode.setValue(errorCode.getValue());
            }

            filtered = RongContext.getInstance().getOnSendMessageListener().onSent(message, sentMsgErrorCode);
        }

        if(errorCode != null && !filtered) {
            if(errorCode.equals(RongIMClient.ErrorCode.NOT_IN_DISCUSSION) || errorCode.equals(RongIMClient.ErrorCode.NOT_IN_GROUP) || errorCode.equals(RongIMClient.ErrorCode.NOT_IN_CHATROOM) || errorCode.equals(RongIMClient.ErrorCode.REJECTED_BY_BLACKLIST) || errorCode.equals(RongIMClient.ErrorCode.FORBIDDEN_IN_GROUP) || errorCode.equals(RongIMClient.ErrorCode.FORBIDDEN_IN_CHATROOM) || errorCode.equals(RongIMClient.ErrorCode.KICKED_FROM_CHATROOM)) {
                if(errorCode.equals(RongIMClient.ErrorCode.NOT_IN_DISCUSSION)) {
                    tip = InformationNotificationMessage.obtain(this.mcontext.getString(R.string.rc_info_not_in_discussion));
                } else if(errorCode.equals(RongIMClient.ErrorCode.NOT_IN_GROUP)) {
                    tip = InformationNotificationMessage.obtain(this.mcontext.getString(R.string.rc_info_not_in_group));
                } else if(errorCode.equals(RongIMClient.ErrorCode.NOT_IN_CHATROOM)) {
                    tip = InformationNotificationMessage.obtain(this.mcontext.getString(R.string.rc_info_not_in_chatroom));
                } else if(errorCode.equals(RongIMClient.ErrorCode.REJECTED_BY_BLACKLIST)) {
                    tip = InformationNotificationMessage.obtain(this.mcontext.getString(R.string.rc_rejected_by_blacklist_prompt));
                } else if(errorCode.equals(RongIMClient.ErrorCode.FORBIDDEN_IN_GROUP)) {
                    tip = InformationNotificationMessage.obtain(this.mcontext.getString(R.string.rc_info_forbidden_to_talk));
                } else if(errorCode.equals(RongIMClient.ErrorCode.FORBIDDEN_IN_CHATROOM)) {
                    tip = InformationNotificationMessage.obtain(this.mcontext.getString(R.string.rc_forbidden_in_chatroom));
                } else if(errorCode.equals(RongIMClient.ErrorCode.KICKED_FROM_CHATROOM)) {
                    tip = InformationNotificationMessage.obtain(this.mcontext.getString(R.string.rc_kicked_from_chatroom));
                }

                // The tip goes into the same conversation with "rong" as the sender id; both
                // outcomes of the insert are ignored.
                RongIM.getInstance().insertMessage(message.getConversationType(), message.getTargetId(), "rong", tip, new RongIMClient.ResultCallback() {
                    public void onSuccess(Object o) {
                    }

                    public void onError(RongIMClient.ErrorCode e) {
                    }

                    public void onSuccess(io.rong.imlib.model.Message message) {
                    }
                });
            }

            // Only content whose MessageTag has the lowest flag bit set causes an event to be
            // posted.
            MessageTag msgTag = (MessageTag)message.getContent().getClass().getAnnotation(MessageTag.class);
            if(msgTag != null && (msgTag.flag() & 1) == 1) {
                RongContext.getInstance().getEventBus().post(new Event.OnMessageSendErrorEvent(message, errorCode));
            }
        } else if(message != null) {
            MessageTag msgTag = (MessageTag)message.getContent().getClass().getAnnotation(MessageTag.class);
            if(msgTag != null && (msgTag.flag() & 1) == 1) {
                RongContext.getInstance().getEventBus().post(message);
            }
        }

    }



    /**
     * Adds user info only when the SDK's attach option is on and the content has none yet, falling
     * back to the user-info cache. It changes the content in place, and the caller ignores the
     * return value.
     */
    private MessageContent setMessageAttachedUserInfo(MessageContent content) {
        if(RongContext.getInstance().getUserInfoAttachedState() && content.getUserInfo() == null) {
            io.rong.imlib.model.UserInfo info = null;
            String userId = RongIM.getInstance().getCurrentUserId();
            info = RongContext.getInstance().getCurrentUserInfo();
            if(info == null) {
                info = RongUserInfoManager.getInstance().getUserInfo(userId);
            }

            if(info != null) {
                content.setUserInfo(info);
            }
        }

        return content;
    }
}
