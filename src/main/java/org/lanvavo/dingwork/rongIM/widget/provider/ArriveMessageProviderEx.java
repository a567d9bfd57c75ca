/*
 * Draws arrival notices in the chat list, tracks whether the current user has opened each one, and
 * handles taps and long presses. bindView parses the extra with ArriveMessageUtils for the title
 * and arrive id. It then queries ArriveMessageClick records in LitePal; a match switches the row
 * to the grey icon with the send label, and no match gives the normal icon with the content text.
 * A tap opens the detail screen and, for an unread received row, marks it read and saves a click
 * record that later binds find. A long press can delete both the arrival record and the local
 * message.
 */
package org.lanvavo.dingwork.rongIM.widget.provider;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.ArraysDialogFragment;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.util.List;

import org.litepal.LitePal;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.SelOneActivity;
import org.lanvavo.dingwork.messagearrive.ArriveMessageClick;
import org.lanvavo.dingwork.messagearrive.ArriveMessageDetailActivity;
import org.lanvavo.dingwork.messagearrive.ArriveMessageSendModeDialog;
import org.lanvavo.dingwork.rongIM.utils.ArriveMessageUtils;

/**
 * 自定义=到达消息
 */

@ProviderTag(messageContent = ArriveMessageContentEx.class, showReadState = true)
public class ArriveMessageProviderEx extends IContainerItemProvider.MessageProvider<ArriveMessageContentEx> {

    /**
     * Caches the row's child views so that binds and taps reach them through the view tag.
     */
    private class ViewHolder {
        ImageView ex_message_ico;
        TextView ex_message_title;
        TextView ex_messagee_content;
        TextView arrive_chat_send_tv;
        RelativeLayout contentLayout;
    }

    @Override
    public void bindView(View v, int position, ArriveMessageContentEx content, UIMessage data) {
        ViewHolder holder = (ViewHolder) v.getTag();

        //extra 不为空时解析到达消息，并选择相应背景
        if (content.getExtra() != null && !content.getExtra().isEmpty()) {

            ArriveMessageUtils utils = new ArriveMessageUtils(content.getExtra());
            holder.ex_message_title.setText(utils.getArrive_message());

            if (data.getMessageDirection() == Message.MessageDirection.SEND) {
                holder.contentLayout.setBackgroundResource(R.drawable.chatto_white);
            } else {
                holder.contentLayout.setBackgroundResource(R.drawable.chatfrom_white);
            }

            boolean isReaded = false;
            try {
                List<ArriveMessageClick> clickList = null;
                // Received rows also match on the sender id, so the same arrive id from two
                // senders is tracked separately. Sent rows match only the arrive id and the
                // current user.
                if (data.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                    clickList = LitePal.where("arriveid = ? and myuid = ? and messageUid = ?", utils.getArrive_id(), DingdingApplication.getInstance().getCurrentUser().getId(), data.getMessage().getSenderUserId()).find(ArriveMessageClick.class);
                } else {
                    clickList = LitePal.where("arriveid = ? and myuid = ?", utils.getArrive_id(), DingdingApplication.getInstance().getCurrentUser().getId()).find(ArriveMessageClick.class);
                }
                if (clickList != null && !clickList.isEmpty()) {
                    isReaded = true;
                } else {
                    isReaded = false;
                }
            } catch (Exception e) {
                isReaded = false;
            }

            // Read rows show the grey icon and the send label and hide the content text. Unread
            // rows show the opposite.
            if (isReaded) {
                //已读
                holder.ex_message_ico.setImageResource(R.drawable.arrive_chat_item_gray);
                holder.arrive_chat_send_tv.setVisibility(View.VISIBLE);
                holder.ex_messagee_content.setVisibility(View.GONE);
            } else {
                //未读
                holder.ex_message_ico.setImageResource(R.drawable.arrive_chat_item);
                holder.arrive_chat_send_tv.setVisibility(View.GONE);
                holder.ex_messagee_content.setVisibility(View.VISIBLE);
            }
        } else {
            // Empty title plus the unread look for messages that carry no arrival data.
            holder.ex_message_title.setText("");
            holder.ex_message_ico.setImageResource(R.drawable.arrive_chat_item);
            holder.arrive_chat_send_tv.setVisibility(View.GONE);
            holder.ex_messagee_content.setVisibility(View.VISIBLE);
            if (data.getMessageDirection() == Message.MessageDirection.SEND) {
                holder.contentLayout.setBackgroundResource(R.drawable.chatto_white);
            } else {
                holder.contentLayout.setBackgroundResource(R.drawable.chatfrom_white);
            }
        }
    }

    private boolean isNull(String str) {
        if (str == null || "".equals(str)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Spannable getContentSummary(ArriveMessageContentEx data) {
        // The conversation preview shows the message text, or an empty string when it is null.
        String messageContent = data.getContent();
        if (messageContent != null) {
            return new SpannableString(messageContent);
        } else {
            return new SpannableString("");
        }
    }

    @Override
    public void onItemClick(View v, int position, ArriveMessageContentEx content, UIMessage message) {

        // Only a null extra is skipped here, so an empty extra still reaches ArriveMessageUtils
        // and the detail screen.
        if (content.getExtra() != null) {
            //跳转到到达消息详情
            ArriveMessageUtils utils = new ArriveMessageUtils(content.getExtra());
            Intent intent = new Intent(v.getContext(), ArriveMessageDetailActivity.class);
            //将到达消息id 等跳转消息详情必需信息传入
            String arriveid = utils.getArrive_id();
            intent.putExtra("arrive_id", arriveid);
            intent.putExtra("send_id",message.getMessage().getSenderUserId());
            // The detail screen receives the arrive id, the sender id and the whole Message.
            intent.putExtra("message", message.getMessage());

            // Required because the activity is started from the application context, not from an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            v.getContext().getApplicationContext().startActivity(intent);

            //更新本地数据库
            ViewHolder holder = (ViewHolder) v.getTag();
            // The send label's visibility serves as the read flag. A tap on a row already shown as
            // read saves no duplicate record, and sent messages never record clicks.
            if (message.getMessageDirection() == Message.MessageDirection.RECEIVE && holder.arrive_chat_send_tv.getVisibility() != View.VISIBLE) {
                holder.ex_message_ico.setImageResource(R.drawable.arrive_chat_item_gray);
                holder.arrive_chat_send_tv.setVisibility(View.VISIBLE);
                holder.ex_messagee_content.setVisibility(View.GONE);

                // Saved under arrive id, current user id and sender id, the same three values
                // bindView queries for received messages.
                ArriveMessageClick click = new ArriveMessageClick(arriveid, DingdingApplication.getInstance().getCurrentUser().getId(), message.getMessage().getSenderUserId());
                click.save();
            }
        }
    }

    @Override
    public void onItemLongClick(View v, int position, final ArriveMessageContentEx content, final UIMessage message) {
        String[] items;
        // The menu shows one delete entry, which arrives as index 0.
        items = new String[]{v.getContext().getResources().getString(R.string.rc_dialog_item_message_delete)};
        ArraysDialogFragment.newInstance("", items).setArraysDialogItemListener(new ArraysDialogFragment.OnArraysDialogItemListener() {

                    @Override
                    public void OnArraysDialogItemClick(DialogInterface dialogInterface, int i) {
                        if (i == 0) {
                            ArriveMessageUtils utils = new ArriveMessageUtils(content.getExtra());
                            // When the extra yields an arrive id, the arrival is removed through
                            // ArriveMessageSendModeDialog with the application context before the
                            // chat message is deleted.
                            if (utils.getArrive_id() != null) {
                                ArriveMessageSendModeDialog.getInstance(v.getContext()).deleteArriveMessage(DingdingApplication.getmAppContext(), utils.getArrive_id());
                            }

                            int messageId;
                            messageId = message.getMessageId();
                            // Local deletion by message id with no callback, so its outcome is not
                            // observed.
                            RongIM.getInstance().deleteMessages(new int[]{messageId}, (RongIMClient.ResultCallback) null);
                        } else if (i == 1) {
                            //转发
                            Intent intent = new Intent(v.getContext(), SelOneActivity.class);
                            // Index 1 opens the contact picker with this content for forwarding
                            // and waits for a result under request code 32.
                            intent.putExtra("forward_msg_type", true);
                            intent.putExtra("forward_msg", content);
                            FragmentActivity activity = (FragmentActivity) v.getContext();
                            activity.startActivityForResult(intent, 32);
                        }
                    }
                }

        ).

                show(((FragmentActivity) v.getContext()).getSupportFragmentManager());

    }

    @Override
    public View newView(Context context, ViewGroup group) {
        ViewHolder holder;
        // Shares the row layout with the approval provider; this provider also binds the icon and
        // the send label.
        View v = LayoutInflater.from(context).inflate(R.layout.rc_row_arrive_message, null);
        holder = new ViewHolder();
        holder.ex_message_ico = (ImageView) v.findViewById(R.id.ex_message_ico);
        holder.ex_messagee_content = (TextView) v.findViewById(R.id.ex_message_content);
        holder.ex_message_title = (TextView) v.findViewById(R.id.ex_message_title);
        holder.arrive_chat_send_tv = (TextView) v.findViewById(R.id.arrive_chat_send_tv);
        holder.contentLayout = (RelativeLayout) v.findViewById(R.id.ex_message_layout);

        v.setTag(holder);
        return v;
    }
}
