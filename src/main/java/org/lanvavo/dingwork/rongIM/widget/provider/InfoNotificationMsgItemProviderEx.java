/*
 * Renders information-notification messages as centered chat items without portraits and builds
 * their conversation-list summaries. newView inflates the layout and stores a ViewHolder in the
 * view's tag, which bindView reads back to fill in the text. The JSON in the message's extra
 * selects a variant. Category "9" shows a separate check-in panel with a note-name text, category
 * "1" puts a note name before the read marker, and other categories keep the plain text. Note
 * names come from the list held by the application object and are matched by user id.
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

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.message.InformationNotificationMessage;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.NoteName;

@ProviderTag(messageContent = InformationNotificationMessage.class, centerInHorizontal = true, showPortrait = false, showSummaryWithName = false, showProgress = false, showWarning = false)
public class InfoNotificationMsgItemProviderEx extends IContainerItemProvider.MessageProvider<InformationNotificationMessage> {
    /**
     * The context given at construction is used only for its application context, which reaches
     * the note-name list.
     */
    Context mcontext;

    public InfoNotificationMsgItemProviderEx(Context context) {
        mcontext = context;
    }

    @Override
    public void bindView(View v, int position, InformationNotificationMessage content, UIMessage message) {
        // The tag was set in newView, and a recycled view keeps the same holder.
        ViewHolder viewHolder = (ViewHolder) v.getTag();

        // When the content is null or its message text is empty, bindView changes nothing on the
        // view.
        if (content != null && !TextUtils.isEmpty(content.getMessage())) {
            viewHolder.contentTextView.setText(content.getMessage());
            // Default styling is reapplied on every bind because a recycled view may still show
            // the check-in panel from an earlier item; parseQdNotify then changes visibility for
            // the special categories.
            viewHolder.contentTextView.setBackgroundResource(R.drawable.rc_corner_time);
            viewHolder.contentTextView.setTextColor(v.getContext().getResources().getColor(R.color.rc_text_color_primary_inverse));
            viewHolder.contentTextView.setCompoundDrawables(null, null, null, null);
            viewHolder.contentTextView.setVisibility(View.VISIBLE);
            viewHolder.rc_info_qiandao.setVisibility(View.GONE);
            parseQdNotify(content, viewHolder, v);
        }
    }

    private void parseQdNotify(InformationNotificationMessage content, ViewHolder viewHolder, View v) {
        try {
            String extra = content.getExtra();
            // Without extra, the plain-text layout set by bindView stays.
            if (extra != null) {
                JSONObject jsonObject = new JSONObject(extra);
                // For category "9" the text goes into the check-in panel and the plain text view
                // is hidden. When uid matches a note-name entry, the text becomes a fixed prefix
                // plus that note name; otherwise the original message is used. A missing uid makes
                // getString throw, and the catch leaves the default layout.
                if (jsonObject.has("category") && jsonObject.getString("category").equals("9")) {
                    ArrayList<NoteName> lists;
                    lists = ((DingdingApplication) mcontext.getApplicationContext()).getnote_names();
                    String message = content.getMessage();
                    String uid = jsonObject.getString("uid");
                    if (lists != null && lists.size() > 0) {
                        for (NoteName noteName : lists) {
                            if (uid != null && noteName.getuid().equals(uid)) {
                                message = "新签到：" + noteName.getnote_name();
                                break;
                            }
                        }
                    }
                    viewHolder.namestr.setText(message);
                    viewHolder.contentTextView.setVisibility(View.GONE);
                    viewHolder.rc_info_qiandao.setVisibility(View.VISIBLE);
                } else if (jsonObject.has("category") && jsonObject.getString("category").equals("1")) {
                    String name = null;
                    String message = content.getMessage();
                    String uid = jsonObject.getString("post_uid");
                    ArrayList<NoteName> lists;
                    lists = ((DingdingApplication) mcontext.getApplicationContext()).getnote_names();
                    if (lists != null && lists.size() > 0) {
                        for (NoteName noteName : lists) {
                            if (noteName.getuid().equals(uid)) {
                                name = noteName.getnote_name();
                                break;
                            }
                        }
                    }

                    // Example: with note name N and message "abc阅读了xyz", indexOf returns 3 and the
                    // text becomes "N阅读了xyz". An index of 0 or -1, meaning the marker is at the
                    // start or absent, leaves the message unchanged.
                    if (!TextUtils.isEmpty(name)) {
                        int index = message.indexOf("阅读了");
                        if (index > 0) {
                            message = name + message.substring(index);
                        }
                    }
                    viewHolder.contentTextView.setText(message);
                    viewHolder.contentTextView.setVisibility(View.VISIBLE);
                    viewHolder.rc_info_qiandao.setVisibility(View.GONE);
                } else {
                    viewHolder.contentTextView.setVisibility(View.VISIBLE);
                    viewHolder.rc_info_qiandao.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            // Malformed extra JSON is only logged, and the layout stays as bindView set it.
            e.printStackTrace();
        }
    }

    @Override
    public Spannable getContentSummary(InformationNotificationMessage data) {
        try {
            String extra = data.getExtra();
            if (extra != null) {
                JSONObject jsonObject = new JSONObject(extra);
                // The summary repeats the category "9" rewrite so the conversation list shows the
                // note name. Here a missing uid simply keeps the original message instead of
                // throwing.
                if (jsonObject.has("category") && jsonObject.getString("category").equals("9")) {
                    ArrayList<NoteName> lists;
                    lists = ((DingdingApplication) mcontext.getApplicationContext()).getnote_names();
                    String message = data.getMessage();
                    if (jsonObject.has("uid")) {
                        String uid = jsonObject.getString("uid");
                        if (lists != null && lists.size() > 0) {
                            for (NoteName noteName : lists) {
                                if (noteName.getuid().equals(uid)) {
                                    message = "新签到：" + noteName.getnote_name();
                                    break;
                                }
                            }
                        }
                    }
                    return new SpannableString(message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached when extra is absent, for other categories, or after a JSON error. It returns
        // the raw message, or null when there is none.
        if (data != null && !TextUtils.isEmpty(data.getMessage())) {
            return new SpannableString(data.getMessage());
        }
        return null;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_information_notification_message, null);

        ViewHolder contentViewHolder = new ViewHolder();
        contentViewHolder.contentTextView = (TextView) view.findViewById(R.id.rc_msg);
        // LinkMovementMethod makes links in the notification text clickable.
        contentViewHolder.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());

        contentViewHolder.namestr = (TextView) view.findViewById(R.id.namestr);
        contentViewHolder.rc_info_qiandao = view.findViewById(R.id.rc_info_qiandao);
        view.setTag(contentViewHolder);
        return view;
    }

    /**
     * Clicks and long clicks on these items do nothing.
     */
    @Override
    public void onItemClick(View view, int position, InformationNotificationMessage content, UIMessage message) {

    }

    @Override
    public void onItemLongClick(View view, int position, InformationNotificationMessage content, UIMessage message) {

    }

    /**
     * Holds one item's views: the plain text view, the check-in panel, and the name text shown for
     * check-ins.
     */
    class ViewHolder {
        TextView contentTextView;
        TextView namestr;
        View rc_info_qiandao;
    }
}
