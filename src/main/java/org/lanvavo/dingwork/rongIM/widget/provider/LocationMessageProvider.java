/*
 * Draws "DDW:staffLocation" messages in a chat and opens a location-status screen from them.
 * bindView chooses a sent or received bubble, shows the content text, and checks the isReceipt
 * value parsed from extra. For a sent message, "N" shows a waiting label; for a received one, "N"
 * shows a detail icon. onItemClick applies the same rule and, for a received "N" message, starts
 * LocationStatusDetail with the sender's name, user id and location id. newView and bindView share
 * views through a ViewHolder kept in the view's tag.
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

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.stuffLocation.activity.LocationStatusDetail;
import org.lanvavo.dingwork.stuffLocation.entity.GroupMessage;

@ProviderTag(messageContent = LocationMessageContent.class,showReadState = true)
public class LocationMessageProvider extends IContainerItemProvider.MessageProvider<LocationMessageContent> {


    @Override
    public void bindView(View v, int position, LocationMessageContent content, UIMessage message) {
        ViewHolder viewHolder = (ViewHolder) v.getTag();
        // The bubble background depends only on direction: the outgoing drawable for sent messages
        // and the incoming drawable for everything else.
        viewHolder.ex_message_layout.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.chatto_file : R.drawable.chatfrom_expand);
        viewHolder.ex_message_title.setText(content.getContent());
        if(message.getMessageDirection() == Message.MessageDirection.SEND){
            viewHolder.iv_detail.setVisibility(View.GONE);
            // extra is parsed again on every bind. Any isReceipt other than exactly "N", including
            // null, counts as answered and hides the waiting label.
            if("N".equals(GroupMessage.groupMessage(content.getExtra()).getIsReceipt())){
                viewHolder.tv_wait.setVisibility(View.VISIBLE);
            }else{
                viewHolder.tv_wait.setVisibility(View.GONE);
                viewHolder.ex_message_title.setText(content.getContent());
            }

        }else if(message.getMessageDirection() == Message.MessageDirection.RECEIVE){

            // Received messages never show the waiting label. The detail icon marks the items that
            // open the detail screen on a tap.
            viewHolder.tv_wait.setVisibility(View.GONE);
            if("N".equals(GroupMessage.groupMessage(content.getExtra()).getIsReceipt())){
                viewHolder.iv_detail.setVisibility(View.VISIBLE);

            }else{
                viewHolder.iv_detail.setVisibility(View.GONE);

            }
        }

    }

    @Override
    public Spannable getContentSummary(LocationMessageContent data) {
        // getContent never returns null, so the summary is the content text, possibly empty.
        String summary = data.getContent();
        if (summary != null) {
            return new SpannableString(summary);
        }
        return new SpannableString("");
    }

    @Override
    public void onItemClick(View view, int position, LocationMessageContent content, UIMessage message) {
        // Taps are ignored on sent messages and on received ones whose isReceipt is not "N".
        if(message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
            if("N".equals(GroupMessage.groupMessage(content.getExtra()).getIsReceipt())){
                Intent intent=new Intent(view.getContext().getApplicationContext(), LocationStatusDetail.class);
                // Name and id come from the user info decoded from the message's JSON user key.
                intent.putExtra("username",content.getUserInfo().getName());
                intent.putExtra("targetId",content.getUserInfo().getUserId());

                // extra is parsed once more to get the location id, which is passed as groupId.
                intent.putExtra("groupId",GroupMessage.groupMessage(content.getExtra()).getLocationid());
                view.getContext().startActivity(intent);
            }
        }
    }

    @Override
    public View newView(Context context, ViewGroup group) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_messageprovider_loaction, null);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.iv_detail = (ImageView) view.findViewById(R.id.iv_detail);
        viewHolder.ex_message_layout = (RelativeLayout) view.findViewById(R.id.ex_message_layout);
        viewHolder.ex_message_title = (TextView) view.findViewById(R.id.ex_message_title);
        viewHolder.tv_wait = (TextView) view.findViewById(R.id.tv_wait);
        view.setTag(viewHolder);
        return view;
    }

    /**
     * Caches the views looked up once in newView: the detail icon, the bubble layout, the title
     * and the waiting label.
     */
    class ViewHolder {
        ImageView iv_detail;
        RelativeLayout ex_message_layout;
        TextView ex_message_title;
        TextView tv_wait;
    }
}
