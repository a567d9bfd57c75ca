/*
 * Renders DDW:okrnew messages as expandable rows with a type label, a title and a body. newView
 * inflates the row and tags it with a ViewHolder that bindView reads back. With a non-empty extra,
 * the row shows the parsed objective as title and the parsed result as body, labelled with the OKR
 * string. Without it, the plain content fills both title and body under a fallback label. A tap
 * opens the OKR detail screen by parsed id, and a long press offers delete or forward of the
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.ArraysDialogFragment;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.OKRInfoActivity;
import org.lanvavo.dingwork.activity.SelOneActivity;
import org.lanvavo.dingwork.rongIM.utils.OKRMessageUtils;

@ProviderTag(messageContent = OKRNewMessageContent.class, showReadState = true)
public class OKRNewMessageProvider extends IContainerItemProvider.MessageProvider<OKRNewMessageContent>
{


    /**
     * Holds the row views looked up once in newView; bindView casts the view tag back to this
     * type.
     */
    private class ViewHolder
    {
        RelativeLayout messageLayout;

        RelativeLayout contentLayout;

        TextView ex_messagee_content;

        TextView ex_message_type;

        TextView ex_message_title;
    }

    @Override
    public void bindView(View v, int position, OKRNewMessageContent content, UIMessage data)
    {
        ViewHolder holder = (ViewHolder) v.getTag();
        // Null and empty extra both go to the fallback branch that shows the plain content.
        if (content.getExtra() != null && !content.getExtra().isEmpty())
        {
            OKRMessageUtils utils = new OKRMessageUtils(content.getExtra());

            holder.ex_message_title.setText(utils.getOkr_objective());
            holder.ex_messagee_content.setText(utils.getOkr_result());

            // Made visible here for OKR rows; the fallback branch leaves visibility as the
            // recycled row had it.
            holder.ex_messagee_content.setVisibility(View.VISIBLE);

            if (data.getMessageDirection() == Message.MessageDirection.SEND)
            {
                holder.contentLayout.setBackgroundResource(R.drawable.chatto_file);
            }
            else
            {
                holder.contentLayout.setBackgroundResource(R.drawable.chatfrom_expand);
            }
            // The type label is set in both branches, so a recycled row never keeps the previous
            // message's label.
            holder.ex_message_type.setText(R.string.string_okr);
        }
        else
        {
            // Without OKR data, the same content text is used for title and body.
            holder.ex_message_title.setText(content.getContent());
            holder.ex_messagee_content.setText(content.getContent());

            if (data.getMessageDirection() == Message.MessageDirection.SEND)
            {
                holder.contentLayout.setBackgroundResource(R.drawable.chatto_expand);
            }
            else
            {
                holder.contentLayout.setBackgroundResource(R.drawable.chatfrom_expand);
            }
            // Fallback type label for rows that carry no OKR data.
            holder.ex_message_type.setText("未知");
        }
    }

    @Override
    public Spannable getContentSummary(OKRNewMessageContent data)
    {
        // getContent maps null to an empty string, so the summary is never built from null.
        String content = data.getContent();

        if (data != null)
        {
            if (content != null)
            {
                return new SpannableString(content);
            }
        }
        return new SpannableString("");
    }

    @Override
    public void onItemClick(final View view, int position, final OKRNewMessageContent content, final UIMessage message)
    {

        // A tap does nothing when extra is null; otherwise the id parsed from extra becomes the
        // okr_id extra.
        if (content.getExtra() != null)
        {
            OKRMessageUtils utils = new OKRMessageUtils(content.getExtra());

            Intent intent = new Intent(view.getContext(), OKRInfoActivity.class);
            intent.putExtra("okr_id", utils.getOkr_id());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Starting from the application context is why FLAG_ACTIVITY_NEW_TASK is added just
            // above.
            view.getContext().getApplicationContext().startActivity(intent);
        }
    }

    private boolean isNull(String input)
    {
        if (input == null || "".equals(input))
            return true;
        return false;
    }

    @Override
    public void onItemLongClick(final View view, int position, final OKRNewMessageContent content, final UIMessage message)
    {

        // Item 0 is delete and item 1 is forward; the listener's which values depend on this array
        // order.
        ArraysDialogFragment.newInstance("", new String[]
            {view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete),
                    view.getContext().getResources().getString(R.string.forward)}).setArraysDialogItemListener(new ArraysDialogFragment.OnArraysDialogItemListener()
        {
            @Override
            public void OnArraysDialogItemClick(DialogInterface dialog, int which)
            {
                if (which == 0)
                {
                    RongIM.getInstance().deleteMessages(new int[]
                        {message.getMessageId()}, null);
                }
                else if (which == 1)
                {
                    Intent intent2Me = new Intent(view.getContext(), SelOneActivity.class);
                    intent2Me.putExtra("forward_msg_type", true);
                    // The message content is passed as a Parcelable for the forward target screen,
                    // and result code 32 lets the hosting activity tell this result apart. The
                    // cast needs the view's context to be a FragmentActivity.
                    intent2Me.putExtra("forward_msg", content);
                    ((FragmentActivity) view.getContext()).startActivityForResult(intent2Me, 32);
                }
            }
        }).show(((FragmentActivity) view.getContext()).getSupportFragmentManager());
    }

    @Override
    public View newView(Context context, ViewGroup parent)
    {
        // Uses a different row layout from the okrfinish provider, one that also has the type
        // label and message_layout views.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_row_expand_okr, null);
        ViewHolder holder = new ViewHolder();
        holder.ex_messagee_content = (TextView) view.findViewById(R.id.ex_message_content);
        holder.ex_message_title = (TextView) view.findViewById(R.id.ex_message_title);

        holder.ex_message_type = (TextView) view.findViewById(R.id.ex_message_type);

        holder.contentLayout = (RelativeLayout) view.findViewById(R.id.ex_message_layout);
        holder.messageLayout = (RelativeLayout) view.findViewById(R.id.message_layout);
        view.setTag(holder);
        return view;
    }

}
