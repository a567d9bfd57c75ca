/*
 * Lets a user choose delivery modes (in-app and phone) for an arrive notice, either in a pop-up
 * dialog or in an inline chooser view placed above a chat control. It then posts the notice to the
 * server and, once the server returns an arrive id, sends an IM message carrying that id into the
 * conversation through RongIM. One shared instance holds all the state: conversation target,
 * recipients, notice type and id, checkbox flags and the phone-disable flag. Showing either UI
 * calls initParams, which resets that state and starts an asynchronous phone-count request whose
 * answer refreshes whichever UI exists. Recipients and the success listener must therefore be set
 * after showing. Further methods delete a notice and fetch the user's arrive status.
 */
package org.lanvavo.dingwork.messagearrive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.rongIM.widget.provider.ArriveMessageContentEx;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetRequestWorker;
import xtom.frame.util.Logger;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * Shared holder of the send state for both the dialog and the inline chooser; all flags below are
 * instance fields, so the two UIs and the network callbacks read and write the same values.
 */
public class ArriveMessageSendModeDialog {
    //单例
    private static volatile ArriveMessageSendModeDialog sInstance;
    /**
     * Decides the group or private path: GROUP yields accept_type "2" and anything else "1"; set
     * by setConversationMessage or setConversationType.
     */
    private Conversation.ConversationType conversationType;
    /**
     * Conversation target, used both as the accept_id request parameter and as the target of the
     * final IM message.
     */
    private String targentId;
    /**
     * JSON array text of the numeric recipient ids last posted, copied into the IM payload as
     * arrive_accept_users.
     */
    private String receiverUsers;
    /**
     * Callback that receives the server-issued arrive id just before the IM message is built and
     * sent.
     */
    public interface OnSendArriveSuccess {
        void onSuccess(String arriveId);
    }

    /**
     * Cleared by initParams, so it has to be set after sendMessageDialog or the first
     * showChatConversationModeChoose call.
     */
    private OnSendArriveSuccess successListener;

    /**
     * Mode flags of the inline chooser; the send path reads the phone flag only when info_type is
     * ARRIVE_MESSAGE_SEND.
     */
    private boolean inputInnerCheckedValue;
    private boolean inputPhoneCheckedValue;

    /**
     * Inline chooser view; null until it is first shown, and null again after destoryView.
     */
    private View modeChooseView;
    /**
     * Source message: it supplies the info_id fallback, the original uid in the payload, and the
     * target for the three-argument send.
     */
    private Message mMessage;



    /**
     * Notice kinds; getTypeString maps them to the server's info_type and getTypeCategoryString to
     * the broadcast's category. ARRIVE_MESSAGE_SEND selects the inline chooser flags when sending.
     */
    public static final int ARRIVE_MESSAGE = 0;
    public static final int ARRIVE_MESSAGE_SEND = -1;
    public static final int ARRIVE_MESSAGE_APPROVE = 1;
    public static final int ARRIVE_MESSAGE_REPORT = 2;
    public static final int ARRIVE_MESSAGE_GONGGAO = 3;

    private static final String TAG = "ArriveMessage";
    /**
     * Replaced by most public entry points, so it holds the context of the latest call;
     * getInstance(Context) sets it only when it creates the instance.
     */
    private Context mContext;
    /**
     * Dialog mode flags; innerCheckedValue takes part only in the at-least-one check, because the
     * request's type parameter depends on the phone flag alone.
     */
    private boolean innerCheckedValue;
    private boolean phoneCheckedValue;

    private AlertDialog dlg;

    /**
     * Defaults to ARRIVE_MESSAGE (0) until setInfo_type changes it.
     */
    private int info_type = 0;
    private String info_id;
    /**
     * True when info_id was filled from the message uid. Such an id is derived again on every
     * send, while one passed to setInfo_id is kept as given.
     */
    private boolean infoIdFromMessage = false;
    /**
     * Short-lived confirmation dialog shown by success_dialog and dismissed by runnable.
     */
    private AlertDialog dlgTips;
    //消息内容
    private String messageContent;


    //接受者id集合
    private ArrayList<SimpleUser> noReadPeopleList = new ArrayList<>();
    /**
     * True when the stored phone count is below the recipient count; initParams sets it true until
     * the count request answers.
     */
    private boolean disablePhone = false;

    public ArriveMessageSendModeDialog() {
    }

    //单例
    public static ArriveMessageSendModeDialog getInstance() {
        // Double-checked locking: the volatile field plus the second null test inside the lock
        // keep two threads from each creating an instance.
        if (sInstance == null) {
            synchronized (ArriveMessageSendModeDialog.class) {
                if (sInstance == null) {
                    sInstance = new ArriveMessageSendModeDialog();
                }
            }
        }
        return sInstance;
    }

    //单例
    public static ArriveMessageSendModeDialog getInstance(Context context) {
        // The context is used only if this call creates the instance; later calls return the
        // existing one unchanged.
        if (sInstance == null) {
            synchronized (ArriveMessageSendModeDialog.class) {
                if (sInstance == null) {
                    sInstance = new ArriveMessageSendModeDialog(context);
                }
            }
        }
        return sInstance;
    }

    public ArriveMessageSendModeDialog(Context context) {
        mContext = context;
    }

    public void getArrivePhoneCounts(final Context mContext) {
        NetRequestWorker mNetRequestWorker = new NetRequestWorker(mContext, 5);
        mNetRequestWorker.setListener(new NetRequestWorker.NetRequestListener() {
            @Override
            public void onPreExecute(NetRequestWorker worker, HttpRequest request) {

            }

            @Override
            public void onPostExecute(NetRequestWorker worker, HttpRequest request) {

            }

            @Override
            public void onExecuteSuccess(NetRequestWorker worker, HttpRequest request, Object result) {
                // The parse step stores the returned count and recomputes disablePhone, and
                // freshDialog then pushes the result to the dialog and to the chooser, whichever
                // exist.
                String data = ((BaseResult) result).getJsonString();
                parseArriveTimesData(mContext, data);
                freshDialog();
            }

            @Override
            public void onExecuteFailed(NetRequestWorker worker, HttpRequest request, int errorCode) {
                // A failed count request leaves disablePhone as initParams set it, so the phone
                // option stays disabled.
                ToastUtil.showToast(mContext, "网络请求失败");
            }
        });
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", getUserId(mContext));
        HttpRequest mRequest = new HttpRequest(468, "http://server.example/mustarriveorder/phone", params, "") {
            @Override
            public Object parse(JSONObject object) throws DataParseException {
                return new BaseResult(object);
            }
        };
        mNetRequestWorker.submit(mRequest);
    }

    private String getUserId(Context mContext) {
        return PreferenceUtil.getString2(mContext, "userId");
    }

    /**
     * Chooses the flag set and info_id for the current info_type, then delegates to the full
     * overload with the stored fields.
     */
    public void sendArriveMessageToserver(Context mContext) {
        this.mContext = mContext;
        // Any info_type other than the five constants falls through the switch and sends nothing.
        switch (info_type) {
            case ArriveMessageSendModeDialog.ARRIVE_MESSAGE:
            case ARRIVE_MESSAGE_APPROVE:
            case ARRIVE_MESSAGE_REPORT:
            case ARRIVE_MESSAGE_GONGGAO:
                // With info_id null or empty, or earlier filled from a message, a message with uid
                // "u1" gives info_id "u1". Without a message it gives "", and the flag is still
                // set, so a later call derives it again.
                if (info_id == null || info_id.isEmpty() || infoIdFromMessage) {
                    info_id = mMessage != null ? String.valueOf(mMessage.getUId()) : "";
                    infoIdFromMessage = true;
                }
                // The accept type argument is "2" for a group conversation and "1" for any other
                // type, including when conversationType is null.
                sendArriveMessageToserver(mContext, messageContent, info_id, info_type, phoneCheckedValue, noReadPeopleList, targentId, conversationType== Conversation.ConversationType.GROUP?"2":"1");
                break;
            case ARRIVE_MESSAGE_SEND:
                // The inline chooser path sends the inline phone flag; info_id is used exactly as
                // stored, with no message fallback.
                sendArriveMessageToserver(mContext, messageContent, info_id, info_type, inputPhoneCheckedValue, noReadPeopleList, targentId, conversationType== Conversation.ConversationType.GROUP?"2":"1");
                break;
        }
    }

    //发送通知
    public void sendArriveMessageToserver(final Context mContext, String messageContent, String info_id, int info_type, boolean phoneCheckedValue, ArrayList<SimpleUser> noReadPeopleList,String targentId,String accpetType) {
        NetRequestWorker mNetRequestWorker = new NetRequestWorker(mContext, 5);
        mNetRequestWorker.setListener(new NetRequestWorker.NetRequestListener() {
            @Override
            public void onPreExecute(NetRequestWorker worker, HttpRequest request) {

            }

            @Override
            public void onPostExecute(NetRequestWorker worker, HttpRequest request) {

            }

            @Override
            public void onExecuteSuccess(NetRequestWorker worker, HttpRequest request, Object result) {
                String data = ((BaseResult) result).getJsonString();
                Logger.logDebug(TAG, data);
                try {
                    JSONObject obj = new JSONObject(data);
                    // A response without errcode throws JSONException, which is only logged, so
                    // neither a toast nor a message follows.
                    int errocode = obj.getInt("errcode");
                    if (errocode == 0) {
                        String arrive_id = "";
                        // A missing data key leaves the id empty, yet the broadcast and the IM
                        // message still go out with "".
                        if (obj.has("data")) {
                            arrive_id = obj.getString("data");
                        }
                        // The broadcast runs before the IM send, so listeners learn the arrive id
                        // even if the IM send later fails.
                        sendBroadcast(arrive_id);
                        sendArriveMessageContent(arrive_id, messageContent);
                    } else {
                        // The server's msg, when present, replaces the default failure text in the
                        // toast.
                        String msg = "请求失败";
                        if (obj.has("msg")) {
                            msg = obj.getString("msg");
                        }
                        ToastUtil.showToast(mContext, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onExecuteFailed(NetRequestWorker worker, HttpRequest request, int errorCode) {
                ToastUtil.showToast(mContext, "网络请求失败");
            }
        });

        HashMap<String, String> params = new HashMap<>();
        params.put("uid", getUserId(mContext));
        // The content and info_id parameters use the method's arguments, while the later broadcast
        // reads the info_id field instead.
        params.put("content", messageContent);
        params.put("info_id", info_id);
        params.put("info_type", getTypeString(info_type));
        // type is "2" when the phone mode is chosen and "1" otherwise; the in-app choice is not
        // sent.
        params.put("type", phoneCheckedValue ? "2" : "1");
        // A null or empty recipient list stops here with a toast, and no request is submitted.
        if (noReadPeopleList == null || noReadPeopleList.isEmpty()) {
            ToastUtil.showToast(mContext, "【暂无其他团队成员，发送失败】");
        } else {
            JSONArray jsonArray = new JSONArray();
            for (SimpleUser simpleUserInfo : noReadPeopleList) {
                try {
                    // Client ids that don't parse as int are skipped silently; for example
                    // ["12","ab","7"] becomes [12,7].
                    jsonArray.put(Integer.parseInt(simpleUserInfo.getClient_id()));
                } catch (Exception ignore) {
                }
            }
            // Kept in the field so the IM payload built after success can carry the same recipient
            // list.
            receiverUsers=jsonArray.toString();
            params.put("users", jsonArray.toString());
            params.put("accept_id", targentId);
            params.put("accept_type", accpetType);
            HttpRequest mRequest = new HttpRequest(462, "http://server.example/mustarrive/add", params, "arrive") {
                @Override
                public Object parse(JSONObject succJsonObj) throws DataParseException {
                    return new BaseResult(succJsonObj);
                }
            };
            mNetRequestWorker.submit(mRequest);
        }
    }

    /**
     * Count of private sends still waiting for success in the group fan-out of the three-argument
     * send.
     */
    private int size;
    //发送通知
    private void sendArriveMessageContent(String arriveId, String arriveMessage, final ArrayList<SimpleUser> noReadPeopleList) {
        JSONObject messageObj = new JSONObject();
        try {
            messageObj.put("arrive_id", arriveId);
            messageObj.put("arrive_message", arriveMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The message content carries the label "[必达]" and the JSON text holding the arrive id and
        // the notice text.
        ArriveMessageContentEx messageContent = ArriveMessageContentEx.obtain("[必达]", messageObj.toString());
        //如果是群组，需要向所有参与者发个人消息。然后向群组发消息
        if (Conversation.ConversationType.GROUP == conversationType) {
            if (noReadPeopleList != null) {
                //如果是群组，向所用没有接收着发消息
                size = noReadPeopleList.size();
                // Each recipient gets its own private message, and each success decrements size.
                // With 3 recipients the count runs 3→2→1→0, and only at 0 does the success dialog
                // appear. Failures never decrement it, so one failure keeps the dialog from
                // showing.
                for (final SimpleUser simpleUserInfo : noReadPeopleList) {
                    RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, simpleUserInfo.getClient_id(), messageContent, null, null, new IRongCallback.ISendMessageCallback() {
                        @Override
                        public void onAttached(Message message) {

                        }

                        @Override
                        public void onSuccess(Message message) {
                            Logger.logDebug(TAG, message.getMessageId() + "发送成功");
                            // After a private send succeeds, the sent message is deleted remotely
                            // from that private conversation.
                            RongIM.getInstance().deleteRemoteMessages(Conversation.ConversationType.PRIVATE, simpleUserInfo.getClient_id(), new Message[]{message}, null);
                            size--;
                            if (size == 0) {
                                success_dialog(mContext, "发送成功");
                            }
                        }

                        @Override
                        public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
                            Logger.logDebug(TAG, errorCode.getMessage() + "发送失败" + errorCode.getValue());
                        }
                    });
                }
                // The group copy goes to mMessage's target, so this path needs mMessage to be
                // non-null.
                Message groupMessage = Message.obtain(mMessage.getTargetId(), Conversation.ConversationType.GROUP, messageContent);
                RongIM.getInstance().sendMessage(groupMessage, "", "", new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {

                    }

                    @Override
                    public void onSuccess(Message message) {
                        Logger.logDebug(TAG, message.getMessageId() + "发送成功");

                    }

                    @Override
                    public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
                        Logger.logDebug(TAG, errorCode.getMessage() + "发送失败" + errorCode.getValue());
                    }
                });
            }
        } else {//如果是私信，向私信发一条消息
            // The private path also takes its target from mMessage rather than from targentId.
            RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, mMessage.getTargetId(), messageContent, null, null, null, new RongIMClient.ResultCallback<Message>() {
                @Override
                public void onSuccess(Message message) {
                    Logger.logDebug(TAG, message.getMessageId() + "发送成功");
                    success_dialog(mContext, "发送成功");
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Logger.logDebug(TAG, errorCode.getMessage() + "发送失败" + errorCode.getValue());
                }
            });
        }
    }
    //发送通知
    private void sendArriveMessageContent(String arriveId, String arriveMessage) {
        // The listener is notified first, before the payload is built or the send is attempted.
        if (successListener != null) {
            successListener.onSuccess(arriveId);
        }
        JSONObject messageObj = new JSONObject();
        try {
            messageObj.put("arrive_id", arriveId);
            messageObj.put("arrive_message", arriveMessage);
            // The original message uid and the recipient list are added only when a source message
            // exists.
            if(mMessage!=null){
                messageObj.put("arrive_original_message_uid",mMessage.getUId());
                messageObj.put("arrive_accept_users",receiverUsers);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArriveMessageContentEx messageContent = ArriveMessageContentEx.obtain("[必达]", messageObj.toString());
        // Uses the stored conversationType and targentId; "[必达]" is passed as both the push
        // content and the push data.
        RongIM.getInstance().sendMessage(conversationType, targentId, messageContent,"[必达]","[必达]", null, new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message message) {
                Logger.logDebug(TAG, message.getMessageId() + "发送成功");
                success_dialog(mContext, "发送成功");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Logger.logDebug(TAG, errorCode.getMessage() + "发送失败" + errorCode.getValue());
            }
        });

    }

    //发送报备结束发送广播
    private void sendBroadcast(String arrive_id) {
        // A local broadcast reaches only receivers registered in this app's process.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        Intent intent = new Intent("org.lanvavo.dingwork.bida.send");
        intent.putExtra("info_id", info_id);
        // The category code comes from info_type; for example ARRIVE_MESSAGE_APPROVE gives "6",
        // and ARRIVE_MESSAGE_SEND gives "0".
        intent.putExtra("info_type", getTypeCategoryString(info_type));
        intent.putExtra("bida_id", arrive_id);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void freshDialog() {
        // The dialog is updated even after it has been dismissed, as long as the reference
        // remains.
        if (dlg != null) {
            dlg.getWindow().findViewById(R.id.disable).setVisibility(disablePhone ? View.VISIBLE : View.INVISIBLE);
            // When phone is disabled, the flag and the drawable are reset; the checkbox's own
            // checked state is left as it is.
            if (disablePhone) {
                phoneCheckedValue = false;
                ((CheckBox) dlg.getWindow().findViewById(R.id.phone_mode)).setButtonDrawable(R.drawable.arrive_check_normal);
            }
        }
        // The chooser gets the same treatment using its own flag and drawables, plus a label that
        // marks a low count.
        if (modeChooseView != null) {
            CheckBox phoneModeCheckBox = (CheckBox) modeChooseView.findViewById(R.id.chat_phone_mode);
            if(disablePhone){
                inputPhoneCheckedValue = false;
                phoneModeCheckBox.setButtonDrawable(R.drawable.arrive_check_input_normal);
                SpannableStringBuilder builder = new SpannableStringBuilder("电话 (次数不足)");
                ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#FF4C4C"));
                // In "电话 (次数不足)", which has length 9, the range 3 to 9 covers the parenthesised
                // text, which is drawn red at 10 dip.
                builder.setSpan(redSpan, 3, 9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                AbsoluteSizeSpan yourSizeSpan = new AbsoluteSizeSpan(10, true);
                builder.setSpan(yourSizeSpan, 3, 9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                phoneModeCheckBox.setText(builder);
            }else {
                phoneModeCheckBox.setText("电话");
            }
        }
    }

    //显示对话框
    public ArriveMessageSendModeDialog sendMessageDialog(final Context mContext) {
        this.mContext = mContext;
        // When the arrive status check fails, only a toast is shown; no state is reset and no
        // dialog appears.
        boolean isOpenArrive = BaseUtil.getArriveStatus(mContext);
        if (!isOpenArrive) {
            Toast.makeText(mContext, "因违规使用次数过多，功能被禁止使用", Toast.LENGTH_SHORT).show();
            return this;
        }
        // Runs before the dialog exists; the count request answers asynchronously, and freshDialog
        // later finds dlg set.
        initParams();

        dlg = new AlertDialog.Builder(mContext).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_send_arrive_message_mode);
        CheckBox innerCheckBox = (CheckBox) window.findViewById(R.id.inner_message_mode);
        CheckBox phoneCheckBox = (CheckBox) window.findViewById(R.id.phone_mode);
        innerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BaseUtil.setUmengEvent(mContext, "bida_yingyongnei");
                innerCheckedValue = isChecked;
                buttonView.setButtonDrawable(isChecked ? R.drawable.arrive_check_checked : R.drawable.arrive_check_normal);
            }
        });
        phoneCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BaseUtil.setUmengEvent(mContext, "bida_phone");
                // When phone is disabled, checking it clears the flag, resets the drawable and
                // opens the recharge screen with request code 202. The cast requires mContext to
                // be an Activity.
                if (disablePhone) {
                    phoneCheckedValue = false;
                    buttonView.setButtonDrawable(R.drawable.arrive_check_normal);
                    ((Activity) mContext).startActivityForResult(new Intent(mContext, ArriveMessageRechargeActivity.class).putExtra("fron_web_cz", true), 202);//打开充值界面
                } else {
                    phoneCheckedValue = isChecked;
                    buttonView.setButtonDrawable(isChecked ? R.drawable.arrive_check_checked : R.drawable.arrive_check_normal);
                }
            }
        });
        // Initial state of the disabled marker. Because initParams sets disablePhone true, the
        // marker is shown until the count response arrives.
        window.findViewById(R.id.disable).setVisibility(disablePhone ? View.VISIBLE : View.INVISIBLE);
        // 关闭alert对话框架
        window.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        // 为发送按钮添加事件
        window.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending needs at least one mode; the dialog stays open when neither is chosen.
                if (!phoneCheckedValue && !innerCheckedValue) {
                    Toast.makeText(mContext, "至少选择一项", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is dismissed before the request, so a failure later appears only as a
                // toast.
                dlg.dismiss();

                sendArriveMessageToserver(mContext);
            }
        });

        return this;
    }

    //初始化数据
    private void initParams() {
        // Resets both flag sets and assumes phone is disabled until the count response says
        // otherwise.
        innerCheckedValue = false;
        disablePhone = true;
        phoneCheckedValue = false;
        // clear() empties the list object currently held, which may be the caller's own list, so
        // recipients have to be set after this call.
        noReadPeopleList.clear();

        inputInnerCheckedValue = false;
        inputPhoneCheckedValue = false;
        // Asynchronous; parseArriveTimesData and freshDialog run when it answers.
        getArrivePhoneCounts(mContext);
        successListener = null;
    }

    public void dissMiss() {
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
    }

    public String getMessageContent() {
        return messageContent;
    }

    public ArriveMessageSendModeDialog setMessageContent(String messageContent) {
        this.messageContent = messageContent;
        return this;
    }

    public ArrayList<SimpleUser> getNoReadPeopleList() {
        return noReadPeopleList;
    }

    public ArriveMessageSendModeDialog setNoReadPeopleList(ArrayList<SimpleUser> noReadPeopleList) {
        return setNoReadPeopleList(mContext, noReadPeopleList);
    }

    /**
     * Compares the stored count with the number of recipients. A stored "5" with 8 recipients
     * disables phone; with no stored value the count defaults to 10.
     */
    public ArriveMessageSendModeDialog setNoReadPeopleList(Context mContext, ArrayList<SimpleUser> noReadPeopleList) {
        this.noReadPeopleList = noReadPeopleList;
        // A null list leaves disablePhone unchanged, and a later send toasts instead of posting.
        if (noReadPeopleList != null) {
            disablePhone = getArriveNumber(mContext) < noReadPeopleList.size();
        }
        return this;
    }

    /**
     * An explicit id turns off the message-uid fallback, so sendArriveMessageToserver uses it as
     * given.
     */
    public ArriveMessageSendModeDialog setInfo_id(String info_id) {
        this.info_id = info_id;
        this.infoIdFromMessage = false;
        return this;
    }

    public ArriveMessageSendModeDialog setInfo_type(int info_type) {
        this.info_type = info_type;
        return this;
    }

    /**
     * Shows a confirmation that the user can't dismiss by touching outside; it closes itself after
     * a delay.
     */
    public void success_dialog(final Context context, String title) {
        dlgTips = new AlertDialog.Builder(context, R.style.defdialog).create();
        dlgTips.setCanceledOnTouchOutside(false);
        dlgTips.show();
        Window window = dlgTips.getWindow();

        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_add_success);
        TextView titletips = (TextView) window.findViewById(R.id.title);
        titletips.setText(title);
        // After 1500 ms the shared runnable dismisses whichever dialog dlgTips holds at that
        // moment.
        titletips.postDelayed(runnable, 1500);
    }

    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (dlgTips != null) {
                dlgTips.dismiss();
            }
        }
    };


    /**
     * A null message sets the PRIVATE type and leaves targentId as it was; otherwise type and
     * target are copied from the message.
     */
    public ArriveMessageSendModeDialog setConversationMessage(Message mMessage) {
        this.mMessage = mMessage;
        this.conversationType=mMessage==null?Conversation.ConversationType.PRIVATE:mMessage.getConversationType();
        if(mMessage!=null){
            this.targentId=mMessage.getTargetId();
        }
        return this;
    }

    /**
     * Posts a delete for the given notice id; a success response is ignored, and only a failure
     * produces a toast.
     */
    public void deleteArriveMessage(final Context mContext, String id) {
        NetRequestWorker mNetRequestWorker = new NetRequestWorker(mContext, 5);
        mNetRequestWorker.setListener(new NetRequestWorker.NetRequestListener() {
            @Override
            public void onPreExecute(NetRequestWorker worker, HttpRequest request) {

            }

            @Override
            public void onPostExecute(NetRequestWorker worker, HttpRequest request) {

            }

            @Override
            public void onExecuteSuccess(NetRequestWorker worker, HttpRequest request, Object result) {

            }

            @Override
            public void onExecuteFailed(NetRequestWorker worker, HttpRequest request, int errorCode) {
                ToastUtil.showToast(mContext, "网络请求失败");
            }
        });

        HashMap<String, String> params = new HashMap<>();
        params.put("uid", getUserId(mContext));
        params.put("id", id);
        HttpRequest mRequest = new HttpRequest(463, "http://server.example/mustarrive/delete", params, "arrive") {
            @Override
            public Object parse(JSONObject succJsonObj) throws DataParseException {
                return new BaseResult(succJsonObj);
            }
        };
        mNetRequestWorker.submit(mRequest);
    }

    //隐藏应用内推送和电话时间选择器
    public ArriveMessageSendModeDialog hideModeChooseView() {
        // Acts only when the view is visible, so a second call does nothing.
        if (modeChooseView != null && modeChooseView.getVisibility() == View.VISIBLE) {
            modeChooseView.setVisibility(View.GONE);
            modeChooseView.setAnimation(AnimationUtils.makeOutAnimation(modeChooseView.getContext(), true));
        }
        return this;
    }

    /**
     * Removes the chooser from its parent and drops the reference, so the next
     * showChatConversationModeChoose inflates a new view and runs initParams again.
     */
    public ArriveMessageSendModeDialog destoryView() {
        if (modeChooseView != null) {
            modeChooseView.setVisibility(View.GONE);
            modeChooseView.setAnimation(AnimationUtils.makeOutAnimation(modeChooseView.getContext(), true));
            ((ViewGroup) modeChooseView.getParent()).removeView(modeChooseView);
        }
        modeChooseView = null;
        return this;
    }

    //显示应用内推送和电话时间选择器
    public ArriveMessageSendModeDialog showChatConversationModeChoose(final Context mContext, View aboveView, final ArriveMessageChatSendUtil chatUtil) {
        this.mContext = mContext;
        boolean isOpenArrive = BaseUtil.getArriveStatus(mContext);
        if (!isOpenArrive) {
            Toast.makeText(mContext, "因违规使用次数过多，功能被禁止使用", Toast.LENGTH_SHORT).show();
            return this;
        }
        // The first call builds the chooser; later calls only toggle its visibility.
        if (modeChooseView == null) {
            modeChooseView = LayoutInflater.from(mContext).inflate(R.layout.dialog_send_arrive_message_mode_popwindow, null);//获取popWindow布局
            // 300×36 dp, placed above the control and right-aligned to it. The margins passed to
            // setMargins are pixels, not dp.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(BaseUtil.dip2px(mContext, 300), BaseUtil.dip2px(mContext, 36));
            int btnId = aboveView.getId();
            lp.addRule(RelativeLayout.ABOVE, btnId);
            lp.addRule(RelativeLayout.ALIGN_RIGHT, btnId);
            lp.setMargins(0, 0, 20, 10);
            ((ViewGroup) aboveView.getParent()).addView(modeChooseView, lp);
            modeChooseView.setAnimation(AnimationUtils.makeInAnimation(mContext, false));
            // initParams runs only when the view is created, so hiding and showing it again keeps
            // the chosen flags and recipients.
            initParams();
            final CheckBox innerCheckBox = (CheckBox) modeChooseView.findViewById(R.id.chat_inner_message_mode);
            final CheckBox phoneCheckBox = (CheckBox) modeChooseView.findViewById(R.id.chat_phone_mode);
            innerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    inputInnerCheckedValue = isChecked;
                    buttonView.setButtonDrawable(isChecked ? R.drawable.arrive_check_input_checked : R.drawable.arrive_check_input_normal);
                    // The chat control is marked selected while either inline mode is on.
                    chatUtil.setSelected(inputInnerCheckedValue || inputPhoneCheckedValue);
                }
            });
            phoneCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A disabled phone option never turns on; it opens the recharge screen
                    // instead, and the caller must be an Activity.
                    if (disablePhone) {
                        inputPhoneCheckedValue = false;
                        buttonView.setButtonDrawable(R.drawable.arrive_check_input_normal);
                        ((Activity) mContext).startActivityForResult(new Intent(mContext, ArriveMessageRechargeActivity.class).putExtra("fron_web_cz", true), 202);//打开充值界面
                    } else {
                        inputPhoneCheckedValue = isChecked;
                        buttonView.setButtonDrawable(isChecked ? R.drawable.arrive_check_input_checked : R.drawable.arrive_check_input_normal);
                    }
                    chatUtil.setSelected(inputInnerCheckedValue || inputPhoneCheckedValue);
                }
            });
            modeChooseView.findViewById(R.id.hide_arrow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideModeChooseView();
                }
            });
            // The label is set once at creation; freshDialog updates it later when the count
            // response arrives.
            if(disablePhone){
                SpannableStringBuilder builder = new SpannableStringBuilder("电话 (次数不足)");
                ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#FF4C4C"));
                builder.setSpan(redSpan, 3, 9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                AbsoluteSizeSpan yourSizeSpan = new AbsoluteSizeSpan(10, true);
                builder.setSpan(yourSizeSpan, 3, 9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                phoneCheckBox.setText(builder);
            }else {
                phoneCheckBox.setText("电话");
            }
        } else {
            // Toggles the existing view: a visible view is hidden with an out animation, a hidden
            // one shown with an in animation.
            if (modeChooseView.getVisibility() == View.VISIBLE) {
                modeChooseView.setVisibility(View.GONE);
                modeChooseView.setAnimation(AnimationUtils.makeOutAnimation(mContext, true));
            } else {
                modeChooseView.setVisibility(View.VISIBLE);
                modeChooseView.setAnimation(AnimationUtils.makeInAnimation(mContext, false));
            }
        }
        return this;
    }


    /**
     * Reads the stored phone count for this user. No value or an empty one gives 10; an unparsable
     * one gives 0; "5" gives 5.
     */
    private int getArriveNumber(Context mContext) {
        String key = "arrive_msg_num_" + getUserId(mContext);
        String value = PreferenceUtil.getString2(mContext, key);
        int defaultValue = 10;
        if (value != null && !value.isEmpty()) {
            defaultValue = 0;
            try {
                defaultValue = Integer.parseInt(value);
            } catch (Exception ignored) {
            }
        }
        return defaultValue;
    }

    public ArriveMessageSendModeDialog setTargetId(String targentId) {
        this.targentId = targentId;
        return this;
    }

    public ArriveMessageSendModeDialog setConversationType(Conversation.ConversationType conversationType) {
        this.conversationType = conversationType;
        return this;
    }

    /**
     * Handles the count response: errcode 0 with data.times stores the count and recomputes
     * disablePhone; any other errcode shows the text of data, or a default.
     */
    private void parseArriveTimesData(Context mContext, String data) {
        try {
            JSONObject obj = new JSONObject(data);
            int errcode = obj.getInt("errcode");
            if (errcode == 0) {
                if (obj.has("data")) {
                    String times = obj.getJSONObject("data").getString("times");
                    if (noReadPeopleList != null) {
                        // For example, times "3" with 4 recipients sets disablePhone true.
                        disablePhone = Integer.parseInt(times) < noReadPeopleList.size();
                    }
                    String key = "arrive_msg_num_" + getUserId(mContext);
                    // Stored under the same per-user key that getArriveNumber reads, so later
                    // checks work without a request.
                    PreferenceUtil.putString2(this.mContext, key, times);
                }
            } else {
                String msg = "请求失败";
                if (obj.has("data")) {
                    msg = obj.getString("data");
                }
                ToastUtil.showToast(this.mContext, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes disablePhone from the stored count without a network call, then updates both UIs.
     */
    public void freshArriveNumber(Context mContext) {
           //重新检查必达签收次数
        if (noReadPeopleList != null) {
            disablePhone = getArriveNumber(mContext) < noReadPeopleList.size();
        }
        freshDialog();
    }

    /**
     * True only while the inline chooser exists and is visible.
     */
    public boolean isShow() {
        return modeChooseView != null && modeChooseView.getVisibility() == View.VISIBLE;
    }


    /**
     * default sits with ARRIVE_MESSAGE, so ARRIVE_MESSAGE_SEND and any unknown value give "0".
     */
    private String getTypeCategoryString(int type) {
        switch (type) {
            default:
            case ARRIVE_MESSAGE:
                return "0";
            case ARRIVE_MESSAGE_APPROVE:
                return "6";
            case ARRIVE_MESSAGE_REPORT:
                return "7";
            case ARRIVE_MESSAGE_GONGGAO:
                return "9";
        }
    }

    /**
     * ARRIVE_MESSAGE_SEND and ARRIVE_MESSAGE share "1"; any value outside the constants gives "0".
     */
    private String getTypeString(int type) {
        switch (type) {
            case ARRIVE_MESSAGE_SEND:
            case ARRIVE_MESSAGE:
                return "1";
            case ARRIVE_MESSAGE_APPROVE:
                return "2";
            case ARRIVE_MESSAGE_REPORT:
                return "3";
            case ARRIVE_MESSAGE_GONGGAO:
                return "4";
            default:
                return "0";
        }
    }

    public ArriveMessageSendModeDialog setOnSendArriveSuccessListener(OnSendArriveSuccess successListener) {
        this.successListener = successListener;
        return this;
    }

    /**
     * Fetches the user's arrive status and stores it as an int under a per-user key; nothing on
     * screen is updated.
     */
    public void getUserArriveStatus(final Context mContext) {
        NetRequestWorker mNetRequestWorker = new NetRequestWorker(mContext, 5);
        mNetRequestWorker.setListener(new NetRequestWorker.NetRequestListener() {
            @Override
            public void onPreExecute(NetRequestWorker worker, HttpRequest request) {

            }

            @Override
            public void onPostExecute(NetRequestWorker worker, HttpRequest request) {

            }

            @Override
            public void onExecuteSuccess(NetRequestWorker worker, HttpRequest request, Object result) {
                String data = ((BaseResult) result).getJsonString();
                Logger.logDebug(TAG, data);
                try {
                    JSONObject obj = new JSONObject(data);
                    int errocode = obj.getInt("errcode");
                    if (errocode == 0) {
                        JSONObject youstatus = null;
                        // The data field may be an array, of which the first element is used, or
                        // an object.
                        if (obj.get("data") instanceof JSONArray) {
                            JSONArray youstatusArray = obj.getJSONArray("data");
                            youstatus = youstatusArray.getJSONObject(0);
                        } else {
                            youstatus = obj.getJSONObject("data");
                        }
                        if (youstatus != null) {
                            // A status that isn't an integer throws, and the catch below swallows
                            // it, so nothing is stored.
                            int status = Integer.parseInt(youstatus.getString("status"));
                            String key = "arrive_status_" + getUserId(mContext);
                            PreferenceUtil.putInt2(mContext, key, status);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception ignore) {

                }
            }

            @Override
            public void onExecuteFailed(NetRequestWorker worker, HttpRequest request, int errorCode) {
                ToastUtil.showToast(mContext, "网络请求失败");
            }
        });
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", getUserId(mContext));
        HttpRequest mRequest = new HttpRequest(463, "http://server.example/mustarriveorder/status", params, "arrive") {
            @Override
            public Object parse(JSONObject succJsonObj) throws DataParseException {
                return new BaseResult(succJsonObj);
            }
        };
        mNetRequestWorker.submit(mRequest);
    }

}
