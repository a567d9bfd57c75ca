/*
 * Renders sign-in reminder messages as a chat bubble with a text line and a punch button, and
 * offers delete on long press. newView inflates the row, nests the punch item layout inside it and
 * caches the views in a ViewHolder stored as the view's tag. bindView reads that tag, so it
 * depends on newView having built the row; it parses the content's extra through
 * SignRemindMessageUtils and wires the punch button. The punch click either stops with a toast or
 * starts PunchSignService with the current user and the reminder's task, schedule and time fields.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.ArraysDialogFragment;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

import java.util.Calendar;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.SelOneActivity;
import org.lanvavo.dingwork.rongIM.utils.SignRemindMessageUtils;
import org.lanvavo.dingwork.service.PunchSignService;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.util.ToastUtil;

/**
 * 打卡提醒消息
 */
@ProviderTag(messageContent = SignRemindMessageContent.class, showReadState = true)
public class SignRemindMessageProvider extends IContainerItemProvider.MessageProvider<SignRemindMessageContent> {

    /**
     * Views cached per row by newView and fetched again in bindView through the view tag, so a
     * recycled row skips the lookups.
     */
    private class ViewHolder {

        RelativeLayout contentLayout;

        LinearLayout msgLayout;

        TextView ex_messagee_content;

        TextView ex_sign_punch;
    }

    @Override
    public void bindView(View v, int position, SignRemindMessageContent content, UIMessage message) {
        final ViewHolder holder = (ViewHolder) v.getTag();
        String extra = content.getExtra();
        String msg = "";
        // Text and the punch click handler are set only when extra is non-empty. With no extra,
        // the text is cleared, the punch click handler removed and the bubble background changes.
        if (extra != null && !content.getExtra().isEmpty()) {
            final SignRemindMessageUtils exMessage = new SignRemindMessageUtils(content.getExtra());
            // The reminder text is chosen in order: a non-empty msg from the extra wins, and an
            // empty msg falls back to a text picked by type. Types "0" and "2" insert getTime() as
            // minutes, while "1" needs no number. A null msg or an unknown type leaves the bubble
            // blank. Example: msg "" with type "0" and time "15" yields the clock-in text with 15
            // minutes.
            if (exMessage.getMsg() != null) {
                if (!isNull(exMessage.getMsg())) {
                    msg = exMessage.getMsg();
                } else if ("1".equals(exMessage.getType())) {
                    msg = "下班时间到了,记得打卡下班哟~";
                } else if ("0".equals(exMessage.getType())) {
                    msg = String.format("距离上班打卡还有%s分钟,请记得打卡哟~", exMessage.getTime());
                } else if ("2".equals(exMessage.getType())) {
                    msg = String.format("距离打卡时间还有%s分钟,请记得打卡哟~", exMessage.getTime());
                }
            }

            holder.ex_messagee_content.setText(msg);

            // Sent reminders that carry data use the file bubble, while the no-data branch below
            // uses the expand bubble for sent ones; received ones get the same background in both
            // branches.
            holder.contentLayout.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND
                    ? R.drawable.chatto_file
                    : R.drawable.chatfrom_expand);

            holder.ex_sign_punch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A photo value of "1" means the punch needs a photo note first, so the click
                    // ends with a toast instead of punching.
                    if ("1".equals(exMessage.getPhoto())) {
                        ToastUtil.showToast(view.getContext(), "需要拍照备注后才可打卡哦~");
                        return;
                    }
                    // Punching from chat is allowed only on the reminder's work date: work_date is
                    // turned into a Calendar and compared with now by day, so a reminder opened on
                    // a later day only shows the expired toast.
                    if (BaseUtil.isSameDay(BaseUtil.TransCalendar2(exMessage.getWork_date()), Calendar.getInstance())) {
                        PunchSignService.startChatPunchTips(view.getContext(),
                                ((DingdingApplication) DingdingApplication.getmAppContext()).getCurrentUser().getId(),
                                exMessage.getTask_id(),
                                exMessage.getSchedule_id(),
                                exMessage.getId(),
                                exMessage.getRequire_time(),
                                exMessage.getWork_date()
                        );
                    } else {
                        ToastUtil.showToast(DingdingApplication.getmAppContext(), "该打卡规则已过期");
                    }
                }

            });
        } else {
            holder.ex_messagee_content.setText(msg);
            // Rows are recycled, so without clearing the listener a row that once showed a
            // punchable reminder would keep punching with that older reminder's data.
            holder.ex_sign_punch.setOnClickListener(null);
            holder.contentLayout.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND
                    ? R.drawable.chatto_expand
                    : R.drawable.chatfrom_expand);
        }

    }

    @Override
    public Spannable getContentSummary(SignRemindMessageContent content) {

        // A null content gives an empty preview rather than null.
        String str = content.getContent();
        if (str != null) {
            return new SpannableString(str);
        } else {
            return new SpannableString("");
        }
    }

    @Override
    public void onItemClick(View view, int position, SignRemindMessageContent content, UIMessage message) {

    }

    @Override
    public void onItemLongClick(final View view, int position, final SignRemindMessageContent signRemindMessageContent, final UIMessage message) {
        // The dialog lists one item, delete, so index 0 removes this message through RongIM by its
        // message id.
        ArraysDialogFragment.newInstance("", new String[]{view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete)}).setArraysDialogItemListener(new ArraysDialogFragment.OnArraysDialogItemListener() {
            @Override
            public void OnArraysDialogItemClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, null);
                } else if (which == 1) {// 转发消息

                    Intent intent = new Intent(
                            view.getContext(),
                            SelOneActivity.class);
                    intent.putExtra("forward_msg_type", true); //转发/分享消息
                    intent.putExtra("forward_msg", signRemindMessageContent);
                    ((FragmentActivity) view.getContext()).startActivityForResult(
                            intent, 32);
                }
            }
        }).show(((FragmentActivity) view.getContext()).getSupportFragmentManager());

    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_row_att_punch_tips, null);

        ViewHolder holder = new ViewHolder();

        holder.contentLayout = (RelativeLayout) view.findViewById(R.id.ex_message_layout);
        // -2 is WRAP_CONTENT, so the bubble grows with its text instead of keeping the layout's
        // height; the cast requires the bubble's parent in the layout to be a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.contentLayout.getLayoutParams();
        params.height = -2;
        holder.contentLayout.setLayoutParams(params);
        holder.msgLayout = (LinearLayout) view.findViewById(R.id.message_content_layout);
        // The generic content area is emptied and replaced by the punch item layout, stretched to
        // fill it; the text and button lookups below then find views inside that added layout.
        holder.msgLayout.removeAllViews();

        View v = LayoutInflater.from(context).inflate(R.layout.item_attsign_chat_punch, null);
        LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        holder.msgLayout.addView(v, par);
        holder.ex_messagee_content = (TextView) view.findViewById(R.id.content);
        holder.ex_sign_punch = (TextView) view.findViewById(R.id.punchbuttom);
        view.setTag(holder);
        return view;
    }

    /**
     * Treats null and the empty string alike.
     */
    private boolean isNull(String msg) {
        return msg == null || "".equals(msg);
    }
}
