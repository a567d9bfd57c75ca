/*
 * Renders chat-list bubbles and conversation summaries for recalled messages as one line of text,
 * which names who recalled the message. newView inflates the notification layout and attaches a
 * ViewHolder, and bindView later fetches that holder through getTag. Both bindView and
 * getContentSummary resolve the operator the same way. The current user gets the "you recalled"
 * string. Anyone else gets their cached user name, replaced by a note name from the application's
 * list when one matches, and an unresolved operator falls back to the raw id.
 */
package org.lanvavo.dingwork.rongIM.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.UserInfo;
import io.rong.message.RecallNotificationMessage;

import java.util.ArrayList;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.NoteName;

/**
 * Registers this provider for RecallNotificationMessage and lays the item out centred, with no
 * portrait, progress indicator or warning icon.
 */
@ProviderTag(
        messageContent = RecallNotificationMessage.class,
        showProgress = false,
        showWarning = false,
        showPortrait = false,
        centerInHorizontal = true,
        showSummaryWithName = false
)
public class RecallMessageItemProviderEx extends IContainerItemProvider.MessageProvider<RecallNotificationMessage> {

    /**
     * Its application context must be a DingdingApplication, because both text builders cast it to
     * read the note-name list.
     */
    Context mcontext;
    public RecallMessageItemProviderEx(Context context) {

        mcontext = context;
    }

    /**
     * Caches the single TextView so bindView avoids a findViewById on every rebind.
     */
    class ViewHolder {
        TextView contentTextView;
    }

    /**
     * The holder is only present on views created by newView, which set it as the tag. If content
     * or message is null the view is left untouched and keeps any text from a previous bind.
     */
    @Override
    public void bindView(View v, int position, RecallNotificationMessage content, UIMessage message) {
        final ViewHolder holder = (ViewHolder) v.getTag();
        if (content !=null && message != null) {
            String text;
            String operatorId = content.getOperatorId();
            // Falls back to the user info attached to the message when the notification carries no
            // operator id.
            if (TextUtils.isEmpty(operatorId) && content.getUserInfo() != null) {
                operatorId =  content.getUserInfo().getUserId();
            }
            // With no operator at all, the text is the generic recalled string with no name
            // prefix.
            if ( TextUtils.isEmpty(operatorId)) {
                holder.contentTextView.setText(RongContext.getInstance().getString(R.string.rc_recalled_a_message));
            }else {
                if (operatorId.equals( RongIM.getInstance().getCurrentUserId())) {
                    text = RongContext.getInstance().getString(R.string.rc_you_recalled_a_message);
                } else {
                    // The name comes from the local user-info cache. A cache miss leads to the
                    // raw-id branch below.
                    UserInfo nameUser = RongUserInfoManager.getInstance().getUserInfo(operatorId);
                    if (nameUser != null && nameUser.getName() != null)
                    {
                        //处理备注名
                        ArrayList<NoteName> nameList = ((DingdingApplication) mcontext.getApplicationContext())
                                .getnote_names();

                        String noteName = nameUser.getName();
                        String curUserId = nameUser.getUserId();
                        // The first entry whose uid equals the cached user's id wins. Example:
                        // cached name "Chen" plus a list entry with that uid and note "Lead" gives
                        // "Lead" followed by the recalled string.
                        if (nameList != null && nameList.size() > 0) {

                            for (NoteName temp : nameList) {
                                if (temp.getuid().equals(curUserId)) {
                                    noteName = temp.getnote_name();
                                    break;
                                }
                            }
                        }

                        text = noteName + RongContext.getInstance().getString(R.string.rc_recalled_a_message);
                    }
                    else
                    {
                        // Unknown operators are shown by id, so the line never comes out nameless.
                        text = operatorId + RongContext.getInstance().getString(R.string.rc_recalled_a_message);
                    }

                }
                holder.contentTextView.setText(text);
            }
        }
    }

    /**
     * Repeats bindView's naming rules but reads only getOperatorId, without the attached-user
     * fallback.
     */
    @Override
    public Spannable getContentSummary(RecallNotificationMessage data) {
        String text;
        // Returning null here means no summary when the operator id is missing or empty.
        if (data == null || TextUtils.isEmpty(data.getOperatorId())) {
            return null;
        }
        if (data.getOperatorId().equals(RongIM.getInstance().getCurrentUserId())) {
            text = RongContext.getInstance().getString(R.string.rc_you_recalled_a_message);
        } else {
            UserInfo nameUser = RongUserInfoManager.getInstance().getUserInfo(data.getOperatorId());
            if (nameUser != null && nameUser.getName() != null)
            {
                //处理备注名
                ArrayList<NoteName> nameList = ((DingdingApplication) mcontext.getApplicationContext())
                        .getnote_names();

                String noteName = nameUser.getName();
                String curUserId = nameUser.getUserId();
                if (nameList != null && nameList.size() > 0) {

                    for (NoteName temp : nameList) {
                        if (temp.getuid().equals(curUserId)) {
                            noteName = temp.getnote_name();
                            break;
                        }
                    }
                }
                text = noteName + RongContext.getInstance().getString(R.string.rc_recalled_a_message);
            }
            else
            {
                text = data.getOperatorId() + RongContext.getInstance().getString(R.string.rc_recalled_a_message);
            }
        }
        return new SpannableString(text);
    }

    /**
     * The layout is inflated with a null parent, so its root layout parameters are not applied
     * against the list.
     */
    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_information_notification_message, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.contentTextView = (TextView) view.findViewById(R.id.rc_msg);
        // LinkMovementMethod makes any links in the text clickable.
        viewHolder.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        view.setTag(viewHolder);
        return view;
    }

    /**
     * Taps and long presses on the recall notice trigger no action.
     */
    @Override
    public void onItemClick(View view, int position, RecallNotificationMessage content, UIMessage message) {

    }

    @Override
    public void onItemLongClick(View view, int position, RecallNotificationMessage content, UIMessage message) {

    }
}
