/*
 * Renders call-ended messages (CallSTerminateMessage) as a chat bubble. The bubble's text depends
 * on the termination reason, and its icon, colour and padding depend on media type and call
 * direction. newView inflates the text-message layout and lazily converts fixed dp paddings into
 * pixels that every later bind shares; bindView fills a recycled view through its ViewHolder. A
 * tap starts a new outgoing call of the same media type to the conversation target unless a call
 * is already active, and a long press offers to delete the message. getContentSummary supplies the
 * conversation-list preview text.
 */
package org.lanvavo.dingwork.rongIM.widget.provider;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import io.rong.callkit.RongCallAction;
import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallCommon;
import io.rong.calllib.RongCallSession;
import io.rong.calllib.message.CallSTerminateMessage;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.ArraysDialogFragment;
import io.rong.imkit.widget.AutoLinkTextView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import org.lanvavo.dingwork.R;

@ProviderTag(messageContent = CallSTerminateMessage.class, showProgress = false, showSummaryWithName = false, showWarning = false)
public class CallEndMessageItemProvider extends IContainerItemProvider.MessageProvider<CallSTerminateMessage> {
    /**
     * Pixel paddings are computed once in newView and reused by bindView for audio bubbles. Zero
     * means they are not yet computed.
     */
    private int bigpad = 0;
    private int smallpad = 0;
    private int toppad = 0;
    private int bottompad = 0;

    class ViewHolder {
        AutoLinkTextView message;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_text_message, null);

        ViewHolder holder = new ViewHolder();
        holder.message = (AutoLinkTextView) view.findViewById(android.R.id.text1);
        view.setTag(holder);

        // Converts dp to px with rounding. At density 2.0, 22 dp gives 44.5, which truncates to
        // 44, and 16 dp gives 32.
        if (bigpad == 0 || smallpad == 0) {
            float scale = context.getResources().getDisplayMetrics().density;
            bigpad = (int) (22 * scale + 0.5f);
            smallpad = (int) (16 * scale + 0.5f);
            toppad = (int) (10 * scale + 0.5f);
            bottompad = (int) (10 * scale + 0.5f);
        }
        return view;
    }

    @Override
    public void bindView(View v, int position, CallSTerminateMessage content, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // When either the message or the content is null, nothing is bound and the view keeps its
        // previous state.
        if(message == null || content == null)
            return;
        // Sent messages use the right-hand bubble and received ones the left.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.message.setBackgroundResource(R.drawable.rc_ic_bubble_right);
        } else {
            holder.message.setBackgroundResource(R.drawable.rc_ic_bubble_left);
        }
        String text = "";
        RongCallCommon.CallMediaType mediaType = content.getMediaType();

        String direction = content.getDirection();

        CallSTerminateMessage.CallCompletedReason reason = content.getReason();

        // A reason with no case here leaves the text empty. Several local and remote reasons share
        // the same strings. Both hangup cases show the call-length label followed by the message's
        // extra field.
        switch (reason) {
            case CANCEL:
                text = v.getResources().getString(R.string.rc_voip_mt_cancel_start);
                break;
            case REJECT:
                text = v.getResources().getString(R.string.rc_voip_mt_reject_start);
                break;
            case NO_RESPONSE:
            case BUSY_LINE:
                text = v.getResources().getString(R.string.rc_voip_mo_no_response);
                break;
            case REMOTE_BUSY_LINE:
                text = v.getResources().getString(R.string.rc_voip_mt_cancel_start);
                break;
            case REMOTE_CANCEL:
                text = v.getResources().getString(R.string.rc_voip_mt_cancel_start);
                break;
            case REMOTE_REJECT:
                text = v.getResources().getString(R.string.rc_voip_mt_reject_start);
                break;
            case REMOTE_NO_RESPONSE:
                text = v.getResources().getString(R.string.rc_voip_mt_cancel_start);
                break;
            case HANGUP:
            case REMOTE_HANGUP:
                text = v.getResources().getString(R.string.rc_voip_call_time_length) + content.getExtra();
                break;
            case NETWORK_ERROR:
            case REMOTE_NETWORK_ERROR:
                text = v.getResources().getString(R.string.rc_voip_mt_cancel_start);
                break;
        }

        holder.message.setText(text);
        // Gap in pixels between the text and its icon.
        holder.message.setCompoundDrawablePadding(15);
        // For video calls, an "MO" direction puts the icon after the text on the right, and every
        // other direction puts it on the left. Only the audio branches below also set text colour
        // and padding.
        if (mediaType.equals(RongCallCommon.CallMediaType.VIDEO)) {
            if (direction != null && direction.equals("MO")) {
                Drawable drawable = v.getResources().getDrawable(R.drawable.rc_voip_video_right);
                // setCompoundDrawables draws a drawable only within bounds already set on it, so
                // each drawable first gets its intrinsic size.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                holder.message.setCompoundDrawables(null, null, drawable, null);
            } else {
                Drawable drawable = RongContext.getInstance().getResources().getDrawable(R.drawable.rc_voip_video_left);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                holder.message.setCompoundDrawables(drawable, null, null, null);
            }
        } else {
            if (direction != null && direction.equals("MO")) {
                Drawable drawable = RongContext.getInstance().getResources().getDrawable(R.drawable.chat_dw_voip_right);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                holder.message.setCompoundDrawables(drawable, null, null, null);
                holder.message.setTextColor(holder.message.getResources().getColor(R.color.rc_text_color_primary_inverse));
                // Outgoing audio bubbles use the inverse text colour with the larger padding on
                // the right. Incoming ones below mirror this.
                holder.message.setPadding(smallpad, toppad, bigpad, bottompad);
            } else {
                Drawable drawable = RongContext.getInstance().getResources().getDrawable(R.drawable.chat_dw_voip_icon);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                holder.message.setCompoundDrawables(drawable, null, null, null);
                holder.message.setTextColor(holder.message.getResources().getColor(R.color.rc_text_color_primary));
                holder.message.setPadding(bigpad, toppad, smallpad, bottompad);
            }
        }
    }

    @Override
    public Spannable getContentSummary(CallSTerminateMessage data) {
        // Only AUDIO gets the audio preview. Any other media type uses the video text.
        if (data.getMediaType().equals(RongCallCommon.CallMediaType.AUDIO)) {
            return new SpannableString(RongContext.getInstance().getString(R.string.rc_voip_message_audio));
        } else {
            return new SpannableString(RongContext.getInstance().getString(R.string.rc_voip_message_video));
        }
    }

    @Override
    public void onItemClick(View view, int position, CallSTerminateMessage content, UIMessage message) {
        // While a session with a positive active time exists, a toast reports that a new call
        // cannot start and no intent is sent.
        RongCallSession session = RongCallClient.getInstance().getCallSession();
        String intentActionString;
        if (session != null && session.getActiveTime() > 0) {
            Toast.makeText(view.getContext(), view.getContext().getString(R.string.rc_voip_call_start_fail), Toast.LENGTH_SHORT).show();
        } else {
            if (content.getMediaType().equals(RongCallCommon.CallMediaType.VIDEO)) {
                intentActionString = "io.rong.intent.action.voip.SINGLEVIDEO";
            } else {
                intentActionString = "io.rong.intent.action.voip.SINGLEAUDIO";
            }
            // The implicit intent is limited to this app's package, so only the app's own handler
            // for the single video or audio action receives it.
            Intent intent = new Intent(intentActionString);
            intent.setPackage(view.getContext().getPackageName());

            // The call targets the tapped message's conversation, with the type given as its
            // lowercase name. callAction marks it as an outgoing call.
            intent.putExtra("conversationType", message.getConversationType().getName().toLowerCase());
            intent.putExtra("targetId", message.getTargetId());
            intent.putExtra("entry", "5");
            intent.putExtra("callAction", RongCallAction.ACTION_OUTGOING_CALL.getName());
            view.getContext().startActivity(intent);
        }
    }

    @Override
    public void onItemLongClick(View view, int position, CallSTerminateMessage content, final UIMessage message) {
        String name = null;

        // The dialog title is the sender's name. The message's own UserInfo is used when it has a
        // name, and otherwise the cached entry for the sender id. If neither yields a name, the
        // title is null.
        if (message.getSenderUserId() != null) {
            UserInfo userInfo = message.getUserInfo();

            if (userInfo == null || userInfo.getName() == null)
                userInfo = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());

            if (userInfo != null)
                name = userInfo.getName();
        }

        // One-item dialog whose only entry, index 0, deletes this message by id. Showing it
        // requires the view's context to be a FragmentActivity, as the cast demands.
        ArraysDialogFragment.newInstance(name,
                new String[]{view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete)}).setArraysDialogItemListener(new ArraysDialogFragment.OnArraysDialogItemListener() {
            @Override
            public void OnArraysDialogItemClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, null);
                }
            }
        }).show(((FragmentActivity) view.getContext()).getSupportFragmentManager());
    }
}
