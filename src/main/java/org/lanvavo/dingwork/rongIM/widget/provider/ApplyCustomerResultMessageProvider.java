/*
 * Renders ApplyCustomerResultMessageContent bubbles and offers an add-customer action on accepted
 * replies. bindView sets the background by direction and shows the content. It reveals agreelay
 * only on received messages whose extra JSON has agree equal to 1. In that case it tags
 * addCustomerTv with the companyid as its plain tag and with the conversation target id under
 * R.id.usertag. On click, the shared listener reads the stored userId preference, loads the Group
 * for that company and user and the SimpleUser for the target from local databases, and then
 * starts CRMActivity with a JSON of the target's name and phone. If either lookup returns null,
 * the click does nothing.
 */
package org.lanvavo.dingwork.rongIM.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.crm.CRMActivity;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.db.PersionDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.SimpleUser;

import xtom.frame.util.PreferenceUtil;

@ProviderTag(messageContent = ApplyCustomerResultMessageContent.class, showReadState = true)
public class ApplyCustomerResultMessageProvider
        extends IContainerItemProvider.MessageProvider<ApplyCustomerResultMessageContent>
{
    /**
     * Shared by all rows; it relies on the two tags that bindView set on addCustomerTv.
     */
    private View.OnClickListener tvClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            String companyId = (String)view.getTag();
            String targetId = (String)view.getTag(R.id.usertag);
            // The group lookup is keyed by both the company and the current user, so the same
            // companyid can map to different groups for different logged-in users.
            String userId = PreferenceUtil.getString2(view.getContext(), "userId");
            Group group = GroupListDBClient.get(view.getContext()).select(companyId, userId);
            SimpleUser user = PersionDBClient.get(view.getContext()).getuserbyuid(targetId);
            // Both records must exist locally; if either is missing, no activity is started.
            if ((user != null) && (group != null)) {
                try
                {
                    // Builds the customer prefill. For example, a user with nickname A and mobile
                    // 100 gives {"name":"A","phone":"100"}.
                    JSONObject object = new JSONObject();
                    object.put("name", user.getNickname());
                    object.put("phone", user.getmobile());
                    String customerJson = object.toString();
                    CRMActivity.startAction(view.getContext(), group, "添加客户", "apply", "1", "company", "", customerJson, 1);
                    return;
                }
                catch (JSONException e) {}
            }
        }
    };

    @Override
    public void bindView(View view, int position, ApplyCustomerResultMessageContent content,UIMessage message)
    {
        // The holder was set as the row tag in newView.
        ViewHolder viewHolder = (ViewHolder)view.getTag();
        viewHolder.ex_message_layout.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND
                ? R.drawable.chatto_white : R.drawable.chatfrom_white);
        viewHolder.contentTv.setText(content.getContent());
        String extra = content.getExtra();
        // The add action is only for the receiving side. It is hidden on sent bubbles and on replies
        // without extra because a recycled row may have shown it before.
        if (message.getMessageDirection() == Message.MessageDirection.SEND || extra == null)
        {
            viewHolder.agreelay.setVisibility(View.GONE);
            return;
        }
        try
        {
            // Both companyid and agree must be present. A missing key throws, and the action is
            // then hidden.
            JSONObject object = new JSONObject(extra);
            String companyId = object.getString("companyid");
            // org.json's getString turns a number into text, so both "agree":"1" and "agree":1
            // show the action. For example, {"companyid":"7","agree":"1"} shows it and tags the
            // button with 7.
            if ("1".equals(object.getString("agree")))
            {
                viewHolder.agreelay.setVisibility(View.VISIBLE);
                viewHolder.addCustomerTv.setTag(companyId);
                viewHolder.addCustomerTv.setTag(R.id.usertag, message.getTargetId());
                viewHolder.addCustomerTv.setOnClickListener(this.tvClickListener);
                return;
            }
            // Any other agree value hides the action. This reset matters because the row may be
            // recycled from an accepted reply.
            viewHolder.agreelay.setVisibility(View.GONE);
            return;
        }
        catch (JSONException e)
        {
            // A parse failure also hides the action, so a bad extra never leaves a stale button
            // visible.
            viewHolder.agreelay.setVisibility(View.GONE);
        }
    }

    @Override
    public Spannable getContentSummary(ApplyCustomerResultMessageContent content)
    {
        String text = content.getContent();
        if (text != null) {
            return new SpannableString(text);
        }
        return new SpannableString("");
    }

    @Override
    public View newView(Context context, ViewGroup group)
    {
        // Uses its own layout, separate from the apply request bubble, because this row has the
        // agree container and add button.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_apply_costomer_result, null);
        view.setTag(new ViewHolder(view));
        return view;
    }

    @Override
    public void onItemClick(View view, int position, ApplyCustomerResultMessageContent content, UIMessage message) {}

    @Override
    public void onItemLongClick(View view, int position, ApplyCustomerResultMessageContent content, UIMessage message) {}

    /**
     * Caches the row's child views. agreelay is the container whose visibility decides whether
     * addCustomerTv can be reached.
     */
    public static class ViewHolder
    {
        public TextView addCustomerTv;
        public View agreelay;
        public TextView contentTv;
        public LinearLayout ex_message_layout;
        public View line;
        public View rootView;

        public ViewHolder(View rootView)
        {
            this.rootView = rootView;
            this.contentTv = ((TextView)rootView.findViewById(R.id.contentTv));
            this.line = rootView.findViewById(R.id.line);
            this.addCustomerTv = ((TextView)rootView.findViewById(R.id.addCustomerTv));
            this.ex_message_layout = ((LinearLayout)rootView.findViewById(R.id.ex_message_layout));
            this.agreelay = rootView.findViewById(R.id.agreelay);
        }
    }
}
