/*
 * Renders ApplyCustomerMessageContent bubbles in the RongIM conversation view. newView inflates
 * the row and stores a ViewHolder as its tag, which bindView casts back. bindView picks the bubble
 * background and the state label by message direction. Sent messages get a grey
 * waiting-for-agreement label with no click, and received ones get a clickable view-details label.
 * On received rows the label carries the message content as its plain tag and the conversation
 * target id under R.id.usertag. The shared listener reads both, takes companyid from the extra
 * JSON and opens CrmApplyStatusDetail with companyid, targetId and the content text.
 */
package org.lanvavo.dingwork.rongIM.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import org.lanvavo.dingwork.mediaaccount.activity.CrmApplyStatusDetail;

@ProviderTag(messageContent = ApplyCustomerMessageContent.class, showReadState = true)
public class ApplyCustomerMessageProvider
        extends IContainerItemProvider.MessageProvider<ApplyCustomerMessageContent>
{
    /**
     * One listener serves every row, so all per-row data comes from the tags that bindView set on
     * the clicked label.
     */
    private View.OnClickListener tvClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            ApplyCustomerMessageContent content = (ApplyCustomerMessageContent)view.getTag();
            String extra = content.getExtra();
            // A message without extra has no company to show, so the click is ignored.
            if (extra == null) {
                return;
            }
            String targetId = (String)view.getTag(R.id.usertag);
            try
            {
                // getString throws if extra is not JSON or lacks companyid. The exception is
                // caught below, and the click then does nothing.
                String companyId = new JSONObject(extra).getString("companyid");
                Intent intent = new Intent(view.getContext(), CrmApplyStatusDetail.class);
                intent.putExtra("companyid", companyId);
                intent.putExtra("targetId", targetId);
                intent.putExtra("tipstr", content.getContent());
                view.getContext().startActivity(intent);
                return;
            }
            catch (JSONException e) {}
        }
    };

    @Override
    public void bindView(View view, int position, ApplyCustomerMessageContent content,
                         UIMessage message)
    {
        // The holder was attached in newView; a view not created there would have no holder here.
        ViewHolder holder = (ViewHolder)view.getTag();
        holder.ex_message_layout.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND
                ? R.drawable.chatto_expand : R.drawable.chatfrom_expand);
        holder.contentTv.setText(content.getContent());
        // Sent rows clear the listener because a recycled view may still hold one from a received
        // message it showed before.
        if (message.getMessageDirection() == Message.MessageDirection.SEND)
        {
            holder.stateTv.setText("等待对方同意");
            holder.stateTv.setTextColor(Color.GRAY);
            holder.stateTv.setOnClickListener(null);
            return;
        }
        holder.stateTv.setText("查看详情");
        holder.stateTv.setTextColor(-13777735);
        // Both tags are set before the listener is attached, so a click always finds the data of
        // the message this row now shows.
        holder.stateTv.setTag(R.id.usertag, message.getTargetId());
        holder.stateTv.setTag(content);
        holder.stateTv.setOnClickListener(this.tvClickListener);
    }

    @Override
    public Spannable getContentSummary(ApplyCustomerMessageContent content)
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
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_apply_costomer, null);
        view.setTag(new ViewHolder(view));
        return view;
    }

    /**
     * Clicks on the whole bubble are ignored; only the state label reacts.
     */
    @Override
    public void onItemClick(View view, int position, ApplyCustomerMessageContent content,
                            UIMessage message) {}

    @Override
    public void onItemLongClick(View view, int position, ApplyCustomerMessageContent content,
                                UIMessage message) {}

    /**
     * Caches the child views once per inflated row, so rebinding a recycled row skips the
     * findViewById lookups.
     */
    public static class ViewHolder
    {
        public TextView contentTv;
        public LinearLayout ex_message_layout;
        public TextView indroTv;
        public View rootView;
        public TextView stateTv;

        public ViewHolder(View rootView)
        {
            this.rootView = rootView;
            this.contentTv = ((TextView)rootView.findViewById(R.id.contentTv));
            this.indroTv = ((TextView)rootView.findViewById(R.id.indroTv));
            this.stateTv = ((TextView)rootView.findViewById(R.id.stateTv));
            this.ex_message_layout = ((LinearLayout)rootView.findViewById(R.id.ex_message_layout));
        }
    }
}
