package org.lanvavo.dingwork.messagearrive;

import android.content.Context;

import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.rongIM.utils.ArriveMessageUtils;
import org.lanvavo.dingwork.rongIM.widget.provider.ArriveMessageContentEx;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetRequestWorker;
import xtom.frame.util.PreferenceUtil;

/**
 * 到达消息处理
 */

public class ArriveMessageHandleUtil {
    /**
     * Keyed by the original message uid from an arrive message's extra. Entries stay until
     * clearArriveList.
     */
    private HashMap<String, Message> arriveMessageList = new HashMap<>();

    private volatile static ArriveMessageHandleUtil INSTANCE = null;

    // 私有化构造方法
    private ArriveMessageHandleUtil() {

    }

    public static ArriveMessageHandleUtil getInstance() {
        if (INSTANCE == null) {
            synchronized (ArriveMessageHandleUtil.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ArriveMessageHandleUtil();
                }
            }
        }
        return INSTANCE;
    }

    public void clearArriveList(){
        arriveMessageList.clear();
    }

    /**
     * Only received messages count. The arrive message must come before its text: a text whose uid
     * is not yet a key here is ignored.
     */
    public void addMessage(Message message) {
        if (message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
            //到达消息本身
            if (message.getContent() instanceof ArriveMessageContentEx) {
                ArriveMessageContentEx content = (ArriveMessageContentEx) message.getContent();
                ArriveMessageUtils utils = new ArriveMessageUtils(content.getExtra());
                arriveMessageList.put(utils.getArrive_original_message_uid(), message);
            }
            //到达消息文本
            else if (message.getContent() instanceof TextMessage) {
                if (arriveMessageList.containsKey(message.getUId())) {
                    //通过消息ＩＤ找到到达消息
                    Message messageArrive = arriveMessageList.get(message.getUId());
                    ArriveMessageContentEx content = (ArriveMessageContentEx) messageArrive.getContent();
                    ArriveMessageUtils utilsArrive = new ArriveMessageUtils(content.getExtra());
                    //是不是发给我的
                    String userUid = PreferenceUtil.getString2(DingdingApplication.getmAppContext(), "userId");
                    // The detail is fetched only when the current user is among the accepting
                    // users.
                    if (utilsArrive.isInAcceptUsers(userUid)) {
                        String arriveid = utilsArrive.getArrive_id();
                        // 是不是读过了
                        if (isArriveRequested(arriveid)) {
                            //已经读过了
                        } else {
                            //　去到达消息的信息
                            getArriveDetial(DingdingApplication.getmAppContext(), arriveid, userUid);
                            // The id is saved once the request is sent, not when it succeeds, so
                            // it is never requested again, even after a failure.
                            saveRequestArriveId(arriveid);
                        }
                    }
                }
            }
        }
    }

    /**
     * Any query exception counts as "not requested", so the detail may be fetched again.
     */
    private boolean isArriveRequested(String arriveId) {
        try {
            List<ArriveMessageReadRecords> list = LitePal.where("arriveid = ?", arriveId).find(ArriveMessageReadRecords.class);
            if (list != null && !list.isEmpty()) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    private void saveRequestArriveId(String arriveId) {
        ArriveMessageReadRecords arriveMessageReadRecords = new ArriveMessageReadRecords();
        arriveMessageReadRecords.setArriveid(arriveId);
        arriveMessageReadRecords.save();
    }

    @SuppressWarnings("unchecked")
    public void getArriveDetial(Context context, String arriveid, String myuid) {
        NetRequestWorker worker = new NetRequestWorker(context, 5);
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", myuid);
        params.put("id", arriveid);
        worker.submit(new HttpRequest(0, "http://api.example/mustarrive/detail", params, "") {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new BaseResult(json);
            }
        });
    }
}
