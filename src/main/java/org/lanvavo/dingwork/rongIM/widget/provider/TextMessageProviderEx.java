/*
 * Replaces the default text message row with a bubble whose colors and padding depend on direction
 * and on whether the chat is with the system service account. newView inflates the row, caches the
 * text view and its original link colors in a ViewHolder, stores the context and computes the
 * paddings once; bindView relies on that context and those paddings. bindView sets the text,
 * either at once or after a short delay for long messages. For two service accounts it turns a
 * keyword into a clickable span that opens a manual or a web page. Link clicks go to RongIM's
 * conversation behavior listener, and other span clicks become a local broadcast.
 */
package org.lanvavo.dingwork.rongIM.widget.provider;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.ArraysDialogFragment;
import io.rong.imkit.widget.ILinkClickListener;
import io.rong.imkit.widget.LinkTextViewMovementMethod;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.PublicServiceProfile;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.ShouceActivity;
import org.lanvavo.dingwork.qyxy.QyxyWebActivity;
import org.lanvavo.dingwork.view.RongSpannableTextView;

import xtom.frame.util.PreferenceUtil;

@ProviderTag(messageContent = TextMessage.class, showReadState = true)
public class TextMessageProviderEx extends IContainerItemProvider.MessageProvider<TextMessage> {

    /**
     * Per-row state; pending is a token for the delayed text set, so only the runnable posted by
     * the latest bind may write the text.
     */
    class ViewHolder {

        RongSpannableTextView message;

        boolean longClick;

        /**
         * Kept from the inflated layout so that received system messages can restore the default
         * link colors after other binds set them to black or white.
         */
        ColorStateList linkColors;

        Runnable pending;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_txt_msg, null);

        ViewHolder holder = new ViewHolder();
        holder.message = (RongSpannableTextView) view.findViewById(R.id.text1);
        holder.linkColors = holder.message.getLinkTextColors();

        view.setTag(holder);
        mContext = context;

        // Paddings are shared by every row of this provider and computed once from screen density,
        // rounded by adding 0.5 before truncation. At density 2.0 this gives bigpad 44, smallpad
        // 32, and 20 for top and bottom.
        if (bigpad == 0 || smallpad == 0) {
            float density = context.getResources().getDisplayMetrics().density;
            bigpad = (int) (22 * density + 0.5f);
            smallpad = (int) (16 * density + 0.5f);
            toppad = (int) (10 * density + 0.5f);
            bottompad = (int) (10 * density + 0.5f);
        }
        return view;
    }

    @Override
    public Spannable getContentSummary(TextMessage data) {

        if (data == null) {
            return null;
        }
        String content = data.getContent();

        if (content != null) {
            // Previews keep at most the first 100 characters, and emoji codes are converted for
            // display; null data or null content gives a null summary.
            if (content.length() > 100) {
                content = content.substring(0, 100);
            }
            return new SpannableString(AndroidEmoji.ensure(content));
        }

        return null;
    }

    @Override
    public void onItemLongClick(View view, int position, TextMessage content, final UIMessage message) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.longClick = true;

        // Any selection in a text view is removed before the dialog opens.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();

            if (text != null && text instanceof Spannable) {
                Selection.removeSelection((Spannable) text);
            }
        }


        String name = null;

        // The dialog title is the sender's name. Public service chats use the message's user info,
        // or else the cached public service profile. Other chats use the attached user info unless
        // it or its name is null, in which case the cache is asked by sender id. If nothing is
        // found the title is null.
        if (message.getConversationType().getName().equals(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName())
                || message.getConversationType().getName().equals(Conversation.ConversationType.PUBLIC_SERVICE.getName())) {
            if (message.getUserInfo() != null) {
                name = message.getUserInfo().getName();
            } else {
                Conversation.PublicServiceType publicServiceType = Conversation.PublicServiceType.setValue(message.getConversationType().getValue());

                PublicServiceProfile profile = RongUserInfoManager.getInstance().getPublicServiceProfile(publicServiceType, message.getTargetId());
                if (profile != null) {
                    name = profile.getName();
                }
            }
        } else if (message.getSenderUserId() != null) {
            UserInfo userInfo = message.getUserInfo();
            if (userInfo == null || userInfo.getName() == null) {
                userInfo = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
            }
            if (userInfo != null) {
                name = userInfo.getName();
            }
        }

        ArraysDialogFragment.newInstance(name, new String[]{
                view.getContext().getResources().getString(R.string.rc_dialog_item_message_copy),
                view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete)}
        ).setArraysDialogItemListener(new ArraysDialogFragment.OnArraysDialogItemListener() {
            @Override
            public void OnArraysDialogItemClick(DialogInterface dialog, int which) {
                // Index 1 is delete in the two-item list of copy and delete.
                if (which == 1) {
                    RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()},
                            null
                    );
                }
            }
        }).show(((FragmentActivity) view.getContext()).getSupportFragmentManager());
    }

    @Override
    public void onItemClick(View v, int position, TextMessage content, UIMessage data) {

    }

    /**
     * 较大的水平内边距（气泡箭头一侧）
     */
    private int bigpad = 0;
    /**
     * 较小的水平内边距
     */
    private int smallpad = 0;

    private int toppad = 0;

    private int bottompad = 0;

    private Context mContext;

    @Override
    public void bindView(final View v, int position, final TextMessage textMessage, final UIMessage data) {
        String url = "";
        String text = "";
        final ViewHolder holder = (ViewHolder) v.getTag();
        // sys_uid identifies the system service account; it decides both the received link color
        // and the manual keyword span below.
        String sys_uid = ((DingdingApplication) mContext.getApplicationContext()).getSysInitInfo().getsys_service_uid();
        if (data.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.message.setBackgroundResource(R.drawable.chatto_blue);
            holder.message.setTextColor(Color.WHITE);
            holder.message.setLinkTextColor(Color.WHITE);//设置LinkTextview内部文字颜色
            holder.message.setSpanTextColor(Color.WHITE);//设置Span文字颜色

            // The larger padding sits on the side with the bubble arrow: right for sent bubbles,
            // left for received ones.
            holder.message.setPadding(smallpad, toppad, bigpad, bottompad);
        } else {
            holder.message.setBackgroundResource(R.drawable.chatfrom_white);
            holder.message.setTextColor(Color.BLACK);
            holder.message.setSpanTextColor(Color.BLACK);//设置Span文字颜色

            if (!data.getTargetId().equals(sys_uid)) {//系统消息设置字体默认
                holder.message.setLinkTextColor(Color.BLACK);
            } else {
                holder.message.setLinkTextColor(holder.linkColors);
            }

            holder.message.setPadding(bigpad, toppad, smallpad, bottompad);
        }

        final RongSpannableTextView textView = holder.message;
        CharSequence textContent = data.getTextMessageContent();
        holder.pending = null;

        if (null != textContent) {
            final int l = textContent.length();
            // Messages longer than 500 characters are set 50 ms later on the view's handler when
            // one is attached; shorter ones, or any message when the view has no handler, are set
            // at once. The runnable checks pending before writing, and pending is cleared at the
            // start of every bind, so a row rebound to another message in the meantime is not
            // overwritten.
            if (v.getHandler() != null && l > 500) {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        if (holder.pending == this) {
                            textView.setText(data.getTextMessageContent());
                        }
                    }
                };

                holder.pending = r;
                v.getHandler().postDelayed(r, 50);
            } else {
                textView.setText(data.getTextMessageContent());
            }
        }

        String sysServiceRongId = PreferenceUtil.getString2(v.getContext(), "sys_service_rongId");
        if (data.getTargetId().equals(sys_uid) && data.getMessageDirection() == Message.MessageDirection.RECEIVE) {


            // For received messages from the system account, the first occurrence of the manual
            // keyword becomes a clickable span that opens ShouceActivity with type 200; if the
            // keyword is absent, the plain text set above stays.
            final Spannable spannable = new SpannableString(data.getTextMessageContent());

            SpannableString keyName = new SpannableString("使用手册");
            int start = data.getTextMessageContent().toString().indexOf("使用手册");
            if (start != -1) {
                spannable.setSpan(new ClickableSpan() {


                    @Override
                    public void onClick(View widget) {

                        Intent intent = new Intent(mContext, ShouceActivity.class);
                        intent.putExtra("type", 200);
                        mContext.startActivity(intent);

                    }


                }, start, start + keyName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Clearing pending stops a delayed plain-text set from replacing the spannable.
                // For example, a 600-character message with the keyword posts the runnable, but
                // the runnable then finds pending null and does nothing.
                holder.pending = null;
                holder.message.setText(spannable);

            }

        } else if (data.getTargetId().equals(sysServiceRongId)) {
            // For the second service account the extra must be JSON with url and text keys.
            // getString throws when a key is missing, which keeps the values read so far and can
            // leave text empty. An empty text is found at index 0, so a zero-length span is set
            // and the spannable still replaces the text.
            String str = textMessage.getExtra();

            if (str != null && !str.isEmpty()) {
                try {
                    JSONObject jsob = new JSONObject(str);
                    url = jsob.getString("url");
                    text = jsob.getString("text");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final Spannable spannable = new SpannableString(data.getTextMessageContent());

                String finalUrl = url;

                SpannableString keyName = new SpannableString(text);
                int start = data.getTextMessageContent().toString().indexOf(text);
                if (start != -1) {
                    // The link color becomes this blue only when the link text is found, replacing
                    // the black or white chosen above.
                    holder.message.setLinkTextColor(Color.parseColor("#4baff9"));
                    spannable.setSpan(new ClickableSpan() {


                        @Override
                        public void onClick(View widget) {

                            Intent intent = new Intent(mContext, QyxyWebActivity.class);
                            intent.putExtra("weburl", finalUrl);
                            mContext.startActivity(intent);

                        }


                    }, start, start + keyName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.pending = null;
                    holder.message.setText(spannable);
                }
            }

        }

        // URL clicks are handed to the app's conversation behavior listener; with no listener
        // registered the click handler returns false.
        holder.message.setMovementMethod(new LinkTextViewMovementMethod(new ILinkClickListener() {
            @Override
            public boolean onLinkClick(String link) {
                boolean result = false;
                RongIM.ConversationBehaviorListener listener = RongContext.getInstance().getConversationBehaviorListener();
                if (listener != null) {
                    result = listener.onMessageLinkClick(v.getContext(), link);
                }

                return result;
            }
        }));

        holder.message.setmSpannableListener(spannableListener);
    }

    /**
     * The clicked span text is sent as a local broadcast under a fixed action, carried in
     * "spantxt", so any local receiver for that action can react; mContext must already be set by
     * newView.
     */
    private RongSpannableTextView.MySpannableListener spannableListener = new RongSpannableTextView.MySpannableListener() {
        @Override
        public void onSpannableClick(CharSequence sel) {
            //获取点击事件
            String spantxt = sel.toString();


            Intent intent = new Intent("org.lanvavo.dingwork.chat.spanclick");
            intent.putExtra("spantxt", spantxt);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

            Log.w("chat", "sel =" + spantxt);
        }
    };
}
