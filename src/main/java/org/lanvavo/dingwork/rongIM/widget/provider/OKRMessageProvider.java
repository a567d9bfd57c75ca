/*
 * Renders DDW:okrfinish messages in the chat list and handles taps on them. newView inflates the
 * row and stores a ViewHolder as the view tag, which bindView casts back, so bound rows must come
 * from newView. When the message has a non-empty extra, bindView shows the objective parsed from
 * it. The bubble background depends on whether the message was sent or received. A tap opens the
 * OKR detail screen with the parsed id, and a long press offers delete or forward.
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

@ProviderTag(messageContent = OKRMessageContent.class, showReadState = true)
public class OKRMessageProvider extends IContainerItemProvider.MessageProvider<OKRMessageContent>
{


    /**
     * Caches the row's child views found once in newView so that bindView can reuse them on every
     * bind.
     */
    private class ViewHolder
    {
        RelativeLayout contentLayout;
        TextView ex_messagee_content;

        TextView ex_message_title;
    }

    @Override
    public void bindView(View v, int position, OKRMessageContent content, UIMessage data)
    {
        ViewHolder holder = (ViewHolder) v.getTag();
        // Null and empty extra both take the else branch, which sets only the bubble background
        // and no text.
        if (content.getExtra() != null && !content.getExtra().isEmpty())
        {
            OKRMessageUtils utils = new OKRMessageUtils(content.getExtra());

            holder.ex_messagee_content.setText(utils.getOkr_objective());
            // Only the sender side differs between branches: chatto_file with OKR data,
            // chatto_expand without; received rows use chatfrom_expand either way.
            if (data.getMessageDirection() == Message.MessageDirection.SEND)
            {
                holder.contentLayout.setBackgroundResource(R.drawable.chatto_file);
            }
            else
            {
                holder.contentLayout.setBackgroundResource(R.drawable.chatfrom_expand);
            }

        }
        else
        {
            if (data.getMessageDirection() == Message.MessageDirection.SEND)
            {
                holder.contentLayout.setBackgroundResource(R.drawable.chatto_expand);
            }
            else
            {
                holder.contentLayout.setBackgroundResource(R.drawable.chatfrom_expand);
            }
        }
    }

    @Override
    public Spannable getContentSummary(OKRMessageContent data)
    {
        // getContent never returns null, so a message without content yields an empty
        // SpannableString as its summary.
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
    public void onItemClick(final View view, int position, final OKRMessageContent content, final UIMessage message)
    {

        // A null extra makes the tap do nothing; otherwise the id parsed from extra is passed to
        // the detail screen as okr_id.
        if (content.getExtra() != null)
        {
            OKRMessageUtils utils = new OKRMessageUtils(content.getExtra());

            Intent intent = new Intent(view.getContext(), OKRInfoActivity.class);
            intent.putExtra("okr_id", utils.getOkr_id());
            // NEW_TASK is required because the activity is started from the application context,
            // not from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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
    public void onItemLongClick(final View view, int position, final OKRMessageContent content, final UIMessage message)
    {

        // Items are indexed in array order, so index 0 is delete and index 1 is forward, as the
        // listener below expects.
        ArraysDialogFragment.newInstance("", new String[]
            {view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete),
                    view.getContext().getResources().getString(R.string.forward)}).setArraysDialogItemListener(new ArraysDialogFragment.OnArraysDialogItemListener()
        {
            @Override
            public void OnArraysDialogItemClick(DialogInterface dialog, int which)
            {
                if (which == 0)
                {
                    // Deletes by local message id; the null argument means no callback reports the
                    // outcome.
                    RongIM.getInstance().deleteMessages(new int[]
                        {message.getMessageId()}, null);
                }
                else if (which == 1)
                {
                    Intent intent2Me = new Intent(view.getContext(), SelOneActivity.class);
                    intent2Me.putExtra("forward_msg_type", true);
                    // The content object goes into the intent as a Parcelable, so it passes
                    // through writeToParcel and the Parcel constructor. Request code 32 marks the
                    // forward result for the hosting activity, and the casts require the view's
                    // context to be a FragmentActivity.
                    intent2Me.putExtra("forward_msg", content);
                    ((FragmentActivity) view.getContext()).startActivityForResult(intent2Me, 32);
                }
            }
        }).show(((FragmentActivity) view.getContext()).getSupportFragmentManager());
    }

    @Override
    public View newView(Context context, ViewGroup parent)
    {
        // Inflating with a null root means the layout's root layout params are not applied at
        // inflate time.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_row_okr_message, null);
        ViewHolder holder = new ViewHolder();
        holder.ex_messagee_content = (TextView) view.findViewById(R.id.ex_message_content);
        holder.ex_message_title = (TextView) view.findViewById(R.id.ex_message_title);
        holder.contentLayout = (RelativeLayout) view.findViewById(R.id.ex_message_layout);
        view.setTag(holder);
        return view;
    }

}
