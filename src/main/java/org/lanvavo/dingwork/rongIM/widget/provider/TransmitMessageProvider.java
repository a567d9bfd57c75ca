/*
 * Renders and handles taps on forwarded-content chat messages in a RongIM conversation. newView
 * inflates the item layout once and stores a ViewHolder as the view's tag. bindView reads that
 * tag, parses the message extra into a TransmitMessage, and fills in the title, emoji-aware
 * content, thumbnail and a bubble that depends on the message direction. onItemClick parses the
 * same extra again and opens a web page, a video screen or an article screen, chosen by the link,
 * media type and source type flags. getContentSummary supplies the plain summary text for the
 * message.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

import org.lanvavo.dingwork.GlideApp;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.ActiveWebActivity;
import org.lanvavo.dingwork.infostream.activity.InfoStreamVideoActivity;
import org.lanvavo.dingwork.infostream.activity.InfoStreamWebActivity;
import org.lanvavo.dingwork.mediaaccount.entity.TransmitMessage;
import org.lanvavo.dingwork.view.RoundImageView;

/**
 * Description:转发消息
 */
@ProviderTag(messageContent = TransmitMessageContent.class)
public class TransmitMessageProvider extends IContainerItemProvider.MessageProvider<TransmitMessageContent> {
	private DisplayImageOptions options;

	public TransmitMessageProvider() {
		options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(6)).build();

	}

	/**
	 * Holds the child views looked up once in newView, so bindView can reuse them without calling
	 * findViewById on every bind.
	 */
	private class ViewHolder {
		TextView tv_title;
		TextView tv_content;
		RoundImageView image;
		LinearLayout content_layout;
	}

	@Override
	public void bindView(View view, int i, TransmitMessageContent transmitMessageContent, UIMessage uiMessage) {
		// The tag is a ViewHolder only for views built by newView; any other view would fail this
		// cast.
		ViewHolder holder = (ViewHolder) view.getTag();
		// With a null or empty extra nothing is set, so the item keeps whatever its views already
		// show.
		if (transmitMessageContent.getExtra() != null && !transmitMessageContent.getExtra().isEmpty()) {
			TransmitMessage transmitMessage = new TransmitMessage(transmitMessageContent.getExtra());
			// AndroidEmoji.ensure turns emoji characters into image spans, and
			// BufferType.SPANNABLE keeps those spans in the TextView's text.
			holder.tv_content.setText(AndroidEmoji.ensure(transmitMessage.getContent()), TextView.BufferType.SPANNABLE);
			holder.tv_title.setText(transmitMessage.getTitle());
			// When is_link is "1", a failed image load falls back to the share-link icon; other
			// items get no error image.
			if ("1".equals(transmitMessage.getIs_link())) {
				GlideApp.with(view.getContext()).load(transmitMessage.getImgUrl()).
						error(R.drawable.icon_share_link).
						into(holder.image);
			} else {
				GlideApp.with(view.getContext()).load(transmitMessage.getImgUrl()).
						into(holder.image);
			}
			// Sent messages use the chatto_file bubble and received ones use chatfrom_expand, so
			// one layout serves both sides of the chat.
			holder.content_layout.setBackgroundResource(uiMessage.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.chatto_file : R.drawable.chatfrom_expand);

		}
	}

	@Override
	public Spannable getContentSummary(TransmitMessageContent transmitMessageContent) {
		// A null content yields an empty SpannableString, so callers always get a non-null
		// summary.
		String content = transmitMessageContent.getContent();
		if (content != null) {
			return new SpannableString(content);
		} else {
			return new SpannableString("");
		}

	}

	@Override
	public void onItemClick(View view, int i, TransmitMessageContent transmitMessageContent, UIMessage uiMessage) {
		// The extra is parsed again on each tap; no state is kept from bindView.
		TransmitMessage transmitMessage = new TransmitMessage(transmitMessageContent.getExtra());
		// An is_link value of "1" takes priority over the media checks; the share URL and title go
		// to ActiveWebActivity under the keys weburl and title.
		if ("1".equals(transmitMessage.getIs_link())) {
			Intent intent = new Intent(view.getContext(), ActiveWebActivity.class);
			intent.putExtra("weburl", transmitMessage.getShare_url());
			intent.putExtra("title", transmitMessage.getTitle());
			// NEW_TASK lets startActivity work even when the view's context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			view.getContext().startActivity(intent);
		} else {
			// Media types "2" and "3" open the video screen and "1" opens the article web screen.
			// Within each, source_type "1" and "2" use startMediaActivity, with "2" adding a
			// second true flag, and "0" uses startActivity. Any other media or source type value
			// does nothing on tap.
			if ("2".equals(transmitMessage.getMedia_type()) ||"3".equals(transmitMessage.getMedia_type())) {
				if ("1".equals(transmitMessage.getSource_type())) {
					InfoStreamVideoActivity.startMediaActivity(view.getContext().getApplicationContext(),
							transmitMessage.getArticleid(), transmitMessage.getAuthor_id(), true);
				} else if ("0".equals(transmitMessage.getSource_type())) {
					InfoStreamVideoActivity.startActivity(view.getContext().getApplicationContext(),transmitMessage.getArticleid(),transmitMessage.getAuthor_id(),
							true);
				} else if ("2".equals(transmitMessage.getSource_type())) {
					InfoStreamVideoActivity.startMediaActivity(view.getContext().getApplicationContext(),
							transmitMessage.getArticleid(), transmitMessage.getAuthor_id(), true,true);
				}
			} else if ("1".equals(transmitMessage.getMedia_type())) {
				if ("1".equals(transmitMessage.getSource_type())) {
					InfoStreamWebActivity.startMediaActivity(view.getContext().getApplicationContext(),
							transmitMessage.getArticleid(), transmitMessage.getAuthor_id(), true);
				} else if ("0".equals(transmitMessage.getSource_type())) {
					InfoStreamWebActivity.startActivity(view.getContext().getApplicationContext(),transmitMessage.getArticleid(),
							transmitMessage.getAuthor_id(), true);
				} else if ("2".equals(transmitMessage.getSource_type())) {
					InfoStreamWebActivity.startMediaActivity(view.getContext().getApplicationContext(),
							transmitMessage.getArticleid(), transmitMessage.getAuthor_id(), true,true);
				}

			}
		}
	}

	@Override
	public View newView(Context context, ViewGroup viewGroup) {
		// Inflating with a null parent means the root's layout parameters are not resolved against
		// a parent at this point.
		View view = LayoutInflater.from(context).inflate(R.layout.item_message_transmit_from, null);
		ViewHolder holder = new ViewHolder();
		holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
		holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
		holder.image = (RoundImageView) view.findViewById(R.id.image);
		holder.content_layout = (LinearLayout) view.findViewById(R.id.content_layout);

		// bindView depends on this tag being the holder when it casts getTag.
		view.setTag(holder);
		return view;
	}
}
