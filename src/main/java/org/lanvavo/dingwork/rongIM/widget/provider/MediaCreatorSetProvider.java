/*
 * Draws "DDW:mediaCreatorSet" messages with a link-style label that opens a business media page.
 * bindView sets the bubble background by direction, shows the content text, and makes only one of
 * two labels visible: the right one for sent messages, the left one for received ones. The visible
 * label gets the message's extra string as its tag and a shared click listener. That listener
 * parses the JSON for companyid and starts PersonalMediaActivity with business extras. Taps on the
 * item itself do nothing.
 */
package org.lanvavo.dingwork.rongIM.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.mediaaccount.activity.PersonalMediaActivity;

@ProviderTag(messageContent = MediaCreatorSetContent.class, showReadState = true)
public class MediaCreatorSetProvider extends IContainerItemProvider.MessageProvider<MediaCreatorSetContent> {


    @Override
    public void bindView(View v, int position, MediaCreatorSetContent content, UIMessage message) {
        ViewHolder viewHolder = (ViewHolder) v.getTag();
        // Sent messages get the outgoing bubble; every other direction gets the incoming one.
        viewHolder.ex_message_layout.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.chatto_file : R.drawable.chatfrom_expand);
        viewHolder.ex_message_title.setText(content.getContent());
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            viewHolder.tv_into_right.setVisibility(View.VISIBLE);

            // The raw extra is stored on the label, so the shared listener needs no reference to
            // the message. Each bind overwrites the tag left by the previous item on a recycled
            // view.
            viewHolder.tv_into_right.setTag(content.getExtra());
            viewHolder.tv_into_right.setOnClickListener(tvClickListener);

            viewHolder.tv_into_left.setVisibility(View.GONE);
        } else {
            viewHolder.tv_into_left.setVisibility(View.VISIBLE);

            viewHolder.tv_into_left.setTag(content.getExtra());
            viewHolder.tv_into_left.setOnClickListener(tvClickListener);

            viewHolder.tv_into_right.setVisibility(View.GONE);
        }

    }

    /**
     * One listener instance serves every label bound by this provider and relies only on the
     * clicked view's tag.
     */
    private View.OnClickListener tvClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            // A null tag means the message had no extra, so nothing opens.
            if (tag == null) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(tag);
                // A missing companyid or malformed JSON throws JSONException, which is caught and
                // ignored, so the tap has no effect.
                String companyid = jsonObject.getString("companyid");
                Intent intent = new Intent(v.getContext(), PersonalMediaActivity.class);
                intent.putExtra("isBusinessMedia",true);
                intent.putExtra("businessId",companyid);
                v.getContext().startActivity(intent);
            } catch (JSONException e) {
            }
        }
    };

    @Override
    public Spannable getContentSummary(MediaCreatorSetContent data) {
        // getContent never returns null, so the summary is the content text, possibly empty.
        String summary = data.getContent();
        if (summary != null) {
            return new SpannableString(summary);
        }
        return new SpannableString("");
    }

    /**
     * The item as a whole ignores taps; only the labels react.
     */
    @Override
    public void onItemClick(View view, int position, MediaCreatorSetContent content, UIMessage message) {

    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_messageprovider_mediacreator, null);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.ex_message_layout = (RelativeLayout) view.findViewById(R.id.ex_message_layout);
        viewHolder.ex_message_title = (TextView) view.findViewById(R.id.ex_message_title);
        viewHolder.tv_into_right = (TextView) view.findViewById(R.id.tv_into_right);
        viewHolder.tv_into_left = (TextView) view.findViewById(R.id.tv_into_left);
        view.setTag(viewHolder);
        return view;
    }

    /**
     * Caches the views found once in newView: the bubble layout, the title, and the two
     * direction-specific labels.
     */
    class ViewHolder {
        RelativeLayout ex_message_layout;
        TextView ex_message_title;
        TextView tv_into_right;
        TextView tv_into_left;
    }
}
