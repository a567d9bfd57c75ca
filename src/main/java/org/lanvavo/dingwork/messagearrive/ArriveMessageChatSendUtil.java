package org.lanvavo.dingwork.messagearrive;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.util.PreferenceUtil;

/**
 * 到达消息发送给某人
 */
public class ArriveMessageChatSendUtil {
    private View tipsView;
    private EditText inputEdit;
    private ViewGroup editParentView;
    private boolean isSelect;
    private View rootView;
    private Conversation.ConversationType type;
    private String targetId;


    /**
     * 到达消息tips
     *
     * @param inputEdit    输入框
     * @param rootView     发送到达消息请选择
     */
    public ArriveMessageChatSendUtil(EditText inputEdit, View rootView) {
        this.inputEdit = inputEdit;
        this.rootView = rootView;
        // The ALIGN rules in show() take effect only when this parent is a RelativeLayout.
        editParentView = (ViewGroup) inputEdit.getParent();
    }

    public void show(Activity activity) {
        tipsView = LayoutInflater.from(inputEdit.getContext()).inflate(R.layout.dialog_send_arrive_message_input_tips, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, inputEdit.getId());
        params.addRule(RelativeLayout.ALIGN_RIGHT, inputEdit.getId());
        params.setMargins(0, 0, 10, 10);
        editParentView.addView(tipsView, params);

        // The width is 0 until layout, so the padding is set in a posted runnable after tipsView
        // is measured. A right padding equal to the tip width keeps the typed text from running
        // under the tip.
        tipsView.post(new Runnable() {
            @Override
            public void run() {
                inputEdit.setPadding(inputEdit.getPaddingLeft(), inputEdit.getPaddingTop(), tipsView.getWidth(), inputEdit.getPaddingBottom());
                // setConversationInfo must be called before this runs, or type is still null and
                // no guide shows.
                if (type == Conversation.ConversationType.PRIVATE) {
                    GuideArriveMsgUtil.getInstance().showArriveTopGuide(activity, tipsView, R.drawable.arrive_guide_chat_input_tips);
                }
            }
        });

        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The no-read list is built again on every click, so it follows the current group
                // members.
                ArrayList<SimpleUser> noReadList = getNoreadList(view.getContext());
                if (noReadList == null) {
                    return;
                }
                ArriveMessageSendModeDialog.getInstance(view.getContext()).showChatConversationModeChoose(view.getContext(), rootView, ArriveMessageChatSendUtil.this).setNoReadPeopleList(noReadList);
                if (Conversation.ConversationType.GROUP == type) {
                    BaseUtil.setUmengEvent(activity,"bida_grouplingdang");
                }else {
                    BaseUtil.setUmengEvent(activity,"bida_singlelingdang");
                }
            }
        });
    }

    public boolean isShow(FragmentActivity activity) {
        return ArriveMessageSendModeDialog.getInstance(activity).isShow();
    }

    /**
     * This works only after show(), because tipsView is null before that. It also expects the
     * inflated root to be an ImageView.
     */
    public void setSelected(boolean select) {
        isSelect = select;
        ((ImageView) tipsView).setImageResource(select ? R.drawable.arrive_chat_input_select : R.drawable.arrive_chat_input_none);
    }

    public boolean isArriveSelected() {
        return isSelect;
    }


    /**
     * 设置当前会话的信息
     *
     * @param targetId 会话ＩＤ
     * @param type     会话类型
     */
    public void setConversationInfo(String targetId, Conversation.ConversationType type) {
        this.type = type;
        this.targetId = targetId;
    }

    /**
     * 因为不读人是由不读人名单剔除发送人的，
     * 所以发送人隐藏
     */
    private ArrayList<SimpleUser> getNoreadList(Context context) {
        String userId = PreferenceUtil.getString2(context, "userId");
        ArrayList<SimpleUser> list = new ArrayList<>();
        if (Conversation.ConversationType.GROUP == type) {
            try {
                list.addAll(AllUserDBClient.get(context, userId).getGroupUers_s(userId, targetId));
                // The break straight after remove is needed: iterating on after removing would
                // throw ConcurrentModificationException. Only the first match is removed.
                for (SimpleUser user : list) {
                    if (userId.equals(user.getClient_id())) {
                        list.remove(user);
                        break;
                    }
                }
            } catch (Exception e) {
                Log.e("ArriveMessageChatSendUtil", "load group members failed", e);
                return null;
            }
        } else {
            list.add(new SimpleUser(targetId, "", ""));
        }
        return list;
    }
}
