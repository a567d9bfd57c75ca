/*
 * Shows a long-press menu for one chat message and returns the user's choice to the activity that
 * started it. onCreate reads the Message from the launch Intent and picks a layout by the concrete
 * content type. It then reveals the recall and remind rows only when the message qualifies for
 * them. Each click handler sets one of the RESULT_CODE values with the unchanged launch Intent, so
 * the caller gets back both the action and the original message, and then closes the menu.
 */
package org.lanvavo.dingwork.rongIM.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.rongIM.utils.ExMessageUtils;
import org.lanvavo.dingwork.rongIM.widget.provider.ExMessageContent;
import org.lanvavo.dingwork.rongIM.widget.provider.OKRMessageContent;
import org.lanvavo.dingwork.rongIM.widget.provider.OKRNewMessageContent;
import org.lanvavo.dingwork.rongIM.widget.provider.ShareMessageContent;
import org.lanvavo.dingwork.util.BaseUtil;

/**
 * 长按消息dialog
 */
public class ContextMenuActivity extends FragmentActivity {
    /**
     * Distinct result codes handed to setResult, by which the caller tells the chosen action
     * apart.
     */
    public static final int RESULT_CODE_COPY = 1;
    public static final int RESULT_CODE_DELETE = 2;
    public static final int RESULT_CODE_FORWARD = 3;
    public static final int RESULT_CODE_FORTASK = 4;
    public static final int RESULT_CODE_RECALL = 5;
    public static final int RESULT_CODE_REMIND = 6;
    public static final int RESULT_CODE_UPTOMYDISK = 7;
    public static final int RESULT_CODE_FORWARDFILE = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The caller must supply the message under the "message" extra, because its content and
        // sender drive every choice below.
        Message msgEntity = getIntent().getParcelableExtra("message");
        MessageContent messageContent = msgEntity.getContent();

        // Several content types share a layout; for example, sight and share messages reuse the
        // image menu. A content type that matches no branch sets no layout, so the row lookups
        // below find nothing.
        if (messageContent instanceof TextMessage) {
            setContentView(R.layout.em_context_menu_for_text);
        } else if (messageContent instanceof LocationMessage) {
            setContentView(R.layout.em_context_menu_for_location);
        } else if (messageContent instanceof ImageMessage) {
            setContentView(R.layout.em_context_menu_for_image);
        } else if (messageContent instanceof SightMessage) {
            setContentView(R.layout.em_context_menu_for_image);
        } else if (messageContent instanceof VoiceMessage) {
            setContentView(R.layout.em_context_menu_for_voice);
        } else if (messageContent instanceof RichContentMessage) {
            setContentView(R.layout.em_context_menu_for_location);
        } else if (messageContent instanceof ExMessageContent) {
            //扩展类型
            ExMessageContent content = (ExMessageContent) messageContent;
            ExMessageUtils exMsgUtil = new ExMessageUtils(content.getExtra());

            // Extended messages are told apart by their category string: "12" gets the vote menu,
            // "1" gets the gonggao menu, and any other value gets the work menu.
            if("12".equals(exMsgUtil.getCategory())){//投票
                setContentView(R.layout.em_context_menu_for_vote);

            }else {
                if(exMsgUtil.getCategory().equals("1")){
                    setContentView(R.layout.em_context_menu_for_gonggao);
                }else{
                    setContentView(R.layout.em_context_menu_for_work);
                }
            }

        } else if (messageContent instanceof OKRMessageContent) {//KR汇报
            setContentView(R.layout.em_context_menu_for_work);
        } else if (messageContent instanceof ShareMessageContent) {
            setContentView(R.layout.em_context_menu_for_image);
        } else if (messageContent instanceof OKRNewMessageContent) {
            setContentView(R.layout.em_context_menu_for_work);
        } else if(messageContent instanceof FileMessage){//文件
            setContentView(R.layout.em_context_menu_for_file);
        }
        //设置可撤回的消息
        if(null != msgEntity.getSenderUserId() && msgEntity.getSenderUserId().equals(RongIM.getInstance().getCurrentUserId())){
            View recall_item = findViewById(R.id.recall_item);
            // Not every layout has a recall row, so a missing view is skipped.
            if(null != recall_item)
                recall_item.setVisibility(View.VISIBLE);
        }
        //设置可提醒的消息
        if(null != msgEntity && null != msgEntity.getUId() && msgEntity.getSentStatus() != Message.SentStatus.READ
                && msgEntity.getSenderUserId().equals(RongIM.getInstance().getCurrentUserId())
                && msgEntity.getConversationType().equals(Conversation.ConversationType.PRIVATE)){
            View arriveView = findViewById(R.id.remind_item);
            if(null != arriveView){
                arriveView.setVisibility(View.VISIBLE);
                // When getArriveStatus returns false, the row stays visible but its label is
                // greyed, changed to say the feature is disabled, and made unclickable.
                if(!BaseUtil.getArriveStatus(this)){
                    TextView remindTextView= (TextView)findViewById(R.id.remind_text);
                    remindTextView.setText("提醒（功能被禁止使用）");
                    remindTextView.setTextColor(getResources().getColor(R.color.grayDA));
                    remindTextView.setClickable(false);
                    remindTextView.setEnabled(false);
                }
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that no menu row consumed, such as one outside the rows, closes the menu without
        // setting a result, so the caller sees it as cancelled.
        finish();
        return true;
    }

    public void copy(View v) {
        // Returning getIntent() gives the caller back its own extras, including the message,
        // together with the action code; every handler below follows the same pattern.
        setResult(RESULT_CODE_COPY, getIntent());
        finish();
    }

    public void delete(View v) {
        setResult(RESULT_CODE_DELETE, getIntent());
        finish();
    }

    public void forward(View v) {
        setResult(RESULT_CODE_FORWARD, getIntent());
        finish();
    }

    public void fortask(View v) {
        setResult(RESULT_CODE_FORTASK, getIntent());
        finish();
    }

    public void forrecall(View v) {
        setResult(RESULT_CODE_RECALL, getIntent());
        finish();
    }

    public void forremind(View v) {
        setResult(RESULT_CODE_REMIND, getIntent());
        finish();
    }

    public void upToMyDisk(View v){
        setResult(RESULT_CODE_UPTOMYDISK, getIntent());
        finish();
    }

    /**
     * 转发文件
     * @param v
     */
    public void forwardFile(View v){
        setResult(RESULT_CODE_FORWARDFILE, getIntent());
        finish();
    }
}
