/*
 * Draws approval notices in the chat list and reacts to taps and long presses on them. newView
 * inflates the arrive-message row layout and caches its title, content and bubble views in a
 * ViewHolder tag. bindView then sets the bubble by message direction and puts the message text
 * into the title. A tap parses "approve_id" from the extra JSON and opens the approval detail
 * screen. A long press shows a one-item menu that deletes the message locally through RongIM.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.ArraysDialogFragment;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.ApproveDetailNewActivity;

/**
 * 审批消息
 */

@ProviderTag(messageContent = ApproveMessageContentEx.class, showReadState = true)
public class ApproveMessageProviderEx extends IContainerItemProvider.MessageProvider<ApproveMessageContentEx> {


    /**
     * Child views are found once in newView. bindView sets only the title and the bubble, so the
     * content view keeps whatever the layout gives it.
     */
    private class ViewHolder {
        TextView ex_message_title;
        TextView ex_messagee_content;
        RelativeLayout contentLayout;
    }

    @Override
    public void bindView(View v, int position, ApproveMessageContentEx content, UIMessage data) {
        ViewHolder holder = (ViewHolder) v.getTag();

        if (data.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.contentLayout.setBackgroundResource(R.drawable.chatto_white);
        } else {
            holder.contentLayout.setBackgroundResource(R.drawable.chatfrom_white);
        }

        // getContent returns "" instead of null, so a message without text shows an empty title.
        holder.ex_message_title.setText(content.getContent());
    }

    private boolean isNull(String str) {
        if (str == null || "".equals(str)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The message text becomes the preview line for this conversation, or an empty string when it
     * is null.
     */
    @Override
    public Spannable getContentSummary(ApproveMessageContentEx data) {
        String messageContent = data.getContent();
        if (messageContent != null) {
            return new SpannableString(messageContent);
        } else {
            return new SpannableString("");
        }
    }

    @Override
    public void onItemClick(View v, int position, ApproveMessageContentEx content, UIMessage message) {


        // A null extra skips parsing. Invalid JSON or a missing "approve_id" is caught and leaves
        // approveid null, so nothing opens.
        if (content.getExtra() != null) {
            //跳转到审批详情
            JSONObject jsonObj = null;
            String approveid = null;
            try {
                jsonObj = new JSONObject(content.getExtra());
                approveid = jsonObj.getString("approve_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (approveid != null) {
                Intent intent = new Intent(v.getContext(), ApproveDetailNewActivity.class);
                intent.putExtra("approve_id", approveid);
                // An activity started from the application context, which is not an Activity,
                // needs FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().getApplicationContext().startActivity(intent);
            }
        }
    }

    @Override
    public void onItemLongClick(View v, int position, ApproveMessageContentEx content, final UIMessage message) {
        String[] items;
        // The menu holds a single delete item, so a pick arrives as index 0.
        items = new String[]{v.getContext().getResources().getString(R.string.rc_dialog_item_message_delete)};
        // The dialog is shown through the support fragment manager, which requires the row's
        // context to be a FragmentActivity or the cast throws.
        ArraysDialogFragment.newInstance("", items).setArraysDialogItemListener(new ArraysDialogFragment.OnArraysDialogItemListener() {

                    @Override
                    public void OnArraysDialogItemClick(DialogInterface dialogInterface, int i) {

                        int messageId;
                        if (i == 0) {
                            messageId = message.getMessageId();
                            // Deletes by local message id with a null callback, so the result of
                            // the deletion is not reported back here.
                            RongIM.getInstance().deleteMessages(new int[]{messageId}, (RongIMClient.ResultCallback) null);
                        }
                    }
                }

        ).

                show(((FragmentActivity) v.getContext()).getSupportFragmentManager());

    }

    @Override
    public View newView(Context context, ViewGroup group) {
        ViewHolder holder;
        // Uses the same row layout as arrival notices; this provider does not bind its icon or
        // send label.
        View v = LayoutInflater.from(context).inflate(R.layout.rc_row_arrive_message, null);
        holder = new ViewHolder();
        holder.ex_messagee_content = (TextView) v.findViewById(R.id.ex_message_content);
        holder.ex_message_title = (TextView) v.findViewById(R.id.ex_message_title);
        holder.contentLayout = (RelativeLayout) v.findViewById(R.id.ex_message_layout);

        v.setTag(holder);
        return v;
    }
}
