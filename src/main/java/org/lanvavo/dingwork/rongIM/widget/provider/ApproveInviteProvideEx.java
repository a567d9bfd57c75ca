/*
 * Renders the invitation card for opening the approval service in a RongIM chat list, and handles
 * taps on it. newView inflates the row and caches its child views in a ViewHolder tag. bindView
 * picks a bubble by message direction and builds the title from the stored "privateChatName"
 * preference. A tap reads "groupid" from the message extra JSON and opens a web page, passing that
 * group's stored record.
 */
package org.lanvavo.dingwork.rongIM.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.CommonWebActivity;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.util.H5UrlFactory;

import xtom.frame.util.PreferenceUtil;

/**
 * 开通审批消息
 */
@ProviderTag(messageContent = ApproveInviteContentEx.class, showReadState = true)
public class ApproveInviteProvideEx extends IContainerItemProvider.MessageProvider<ApproveInviteContentEx> {


    /**
     * Caches the row's child views so bindView reads them from the view tag instead of searching
     * the layout on every rebind.
     */
    class ViewHolder {
        RelativeLayout ex_message_layout;
        TextView ex_message_title;
        ImageView iv_detail;
    }

    @Override
    public void bindView(View v, int position, ApproveInviteContentEx content, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // Sent messages get the outgoing bubble and received ones the incoming bubble. The title
        // text below flips the same way, naming the peer as invitee or as inviter.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.ex_message_layout.setBackgroundResource(R.drawable.chatto_file);
        } else {
            holder.ex_message_layout.setBackgroundResource(R.drawable.chatfrom_expand);
        }
        String nickname = PreferenceUtil.getString2(v.getContext(), "privateChatName");
        if (message.getMessageDirection() == Message.MessageDirection.SEND)
            holder.ex_message_title.setText("邀请" + nickname + "开通审批服务");
        else
            holder.ex_message_title.setText(nickname + "邀请你开通审批服务");
    }


    @Override
    public Spannable getContentSummary(ApproveInviteContentEx data) {
        // An empty summary means this card adds no preview text to the conversation list.
        return new SpannableString("");
    }

    @Override
    public void onItemClick(View v, int position, ApproveInviteContentEx data, UIMessage message) {
        //点击进入开通审批
        String groupId = null;
        // A null or non-JSON extra, or one without "groupid", is caught and leaves groupId null,
        // so no page opens.
        try {
            JSONObject jsonObj = null;
            String extra = data.getExtra();
            jsonObj = new JSONObject(extra);
            groupId = jsonObj.getString("groupid");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String uid = PreferenceUtil.getString2(v.getContext(), "userId");

        if (groupId != null) {
            Intent in = new Intent(v.getContext(), CommonWebActivity.class);
            // Adds a fixed is_pay=0 query, so the URL is the "applyintro" page URL followed by
            // "?is_pay=0".
            String urlstr = H5UrlFactory.getH5ApproveFullHttpUrl("applyintro") + "?is_pay="+0;
            in.putExtra("weburl", urlstr);
            // The group record is looked up by group id together with the current user id read
            // from preferences.
            in.putExtra("groupinfo", GroupListDBClient.get(v.getContext()).select(groupId, uid));
            v.getContext().startActivity(in);
        }
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        ViewHolder holder = null;

        // Inflated without a parent view, so the layout's root is returned as is.
        View v = LayoutInflater.from(context).inflate(R.layout.approve_invite_msg, null);
        holder = new ViewHolder();
        holder.iv_detail = (ImageView) v.findViewById(R.id.iv_detail);
        holder.ex_message_layout = (RelativeLayout) v.findViewById(R.id.ex_message_layout);
        holder.ex_message_title = (TextView) v.findViewById(R.id.ex_message_title);
        v.setTag(holder);
        return v;
    }
}
