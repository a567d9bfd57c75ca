package org.lanvavo.dingwork.messagearrive;

import android.os.Bundle;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.activity.CommonWebActivity;

import xtom.frame.http.HttpRequest;

/**
 * 到达消息
 */

public class ArriveMessageDetailActivity extends CommonWebActivity {
    private Message message;
    private String arriveMsgId;
    private String sendId;
    private boolean fromTrade;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void otherMothdForH5(String action, JSONObject json) {
        super.otherMothdForH5(action, json);
        // The local IM message is deleted only if one was passed in, and the page closes either
        // way. The null callback means the delete result is ignored.
        if ("h5deleteBeReachMessage".equals(action)) {
            if (message != null) {
                RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, (RongIMClient.ResultCallback) null);
            }
            finish();
        }
    }

    @Override
    protected void findView() {
        super.findView();
    }

    @Override
    protected void getExras() {
        message = getIntent().getParcelableExtra("message");
        arriveMsgId = getIntent().getStringExtra("arrive_id");
        sendId = getIntent().getStringExtra("send_id");
        fromTrade = getIntent().getBooleanExtra("from_trade", false);
        // A URL is built only when none was supplied. The sender falls back to the message's
        // sender. Missing values become the text "null" in the query, and fromtrade is sent as 1
        // or 0.
        if (isNull(url)) {
            if (isNull(sendId) && message != null) {
                sendId = message.getSenderUserId();
            }
            url = "https://web.example/mustKown/v2/#/bida?detailid=" + arriveMsgId + "&senderid=" + sendId + "&fromtrade=" + (fromTrade ? 1 : 0);
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }
}
