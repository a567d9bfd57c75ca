/*
 * Renders GreetingCardMessageContent in the chat list, with read state shown. newView inflates the
 * bubble layout and stores its views in a ViewHolder tag that bindView reuses. bindView parses the
 * extra JSON with Gson into a GreetingCard, then sets the icon, a background chosen by message
 * direction and the card text. The conversation-list summary wraps the content in brackets. A tap
 * parses the same JSON and opens GreetingCardActivity with the card's URL.
 */
package org.lanvavo.dingwork.rongIM.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.google.gson.Gson;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.GreetingCard;
import org.lanvavo.dingwork.greetingcard.GreetingCardActivity;

//消息展示界面，按照自己的需求设置消息样式
@ProviderTag(messageContent = GreetingCardMessageContent.class, showReadState = true)
public class GreetingCardMessageProvider extends IContainerItemProvider.MessageProvider<GreetingCardMessageContent> {

    private DisplayImageOptions options;

    public GreetingCardMessageProvider() {
        // Image options: RGB_565 bitmaps, memory and disk caching, and corners rounded with radius
        // 6.
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6)).build();
    }

    //展示自定义消息内容
    @Override
    public void bindView(View v, int position, GreetingCardMessageContent content, UIMessage message) {
        // With no extra, the method returns early, so a recycled view keeps whatever it showed
        // before.
        String jsonstr = content.getExtra();
        if (jsonstr == null) {
            return;
        }

        Gson gson = new Gson();
        GreetingCard helpDetailView = gson.fromJson(jsonstr, GreetingCard.class);

        // The holder was attached by newView, so this view must have come from newView.
        ViewHolder holder = (ViewHolder) v.getTag();
        holder.iv_right.setImageResource(R.drawable.icon_greetingcard);
        // Sent messages get the right-side background and received ones the left-side background.
        holder.rv_bg.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.greetingcard_right : R.drawable.greetingcard_left);
        holder.tv_content.setText(helpDetailView.getContent());
    }

    //在会话列表中展示
    @Override
    public Spannable getContentSummary(GreetingCardMessageContent data) {
        // getContent never returns null, so the check always passes; e.g. content "Happy" gives
        // "[Happy]" and an empty one gives "[]".
        String content = data.getContent();
        if (content != null) {
            return new SpannableString("[" + content + "]");
        }
        return new SpannableString("");
    }


    //点击自定义消息后所处理的事件
    @Override
    public void onItemClick(View view, int position, GreetingCardMessageContent content, UIMessage message) {
        // Gson returns null for a null string, so a missing extra ends at the null check below.
        String jsonstr = content.getExtra();
        Gson gson = new Gson();
        GreetingCard greetingCard = gson.fromJson(jsonstr, GreetingCard.class);
        if (greetingCard == null) {
            return;
        }
        // Starts from the application context, which requires FLAG_ACTIVITY_NEW_TASK because it is
        // not an Activity.
        Intent intent = new Intent(view.getContext().getApplicationContext(), GreetingCardActivity.class);
        intent.putExtra("weburl", greetingCard.getUrl());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        view.getContext().getApplicationContext().startActivity(intent);
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflated without a parent; the ViewHolder tag lets bindView skip repeated findViewById
        // calls.
        View view = LayoutInflater.from(context).inflate(R.layout.item_greetingcard, null);

        ViewHolder holder = new ViewHolder();
        holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
        holder.iv_right = (ImageView) view.findViewById(R.id.iv_right);
        holder.rv_bg = (RelativeLayout) view.findViewById(R.id.rv_bg);
        view.setTag(holder);
        return view;
    }

    private class ViewHolder {
        TextView tv_content;
        ImageView iv_right;
        RelativeLayout rv_bg;
    }
}
