/*
 * Shows system messages in a RecyclerView using two row layouts. The row type comes from
 * SystemMsg.getType(): "normal", "report", "new_fans" and "new_customer" use a text-only row, and
 * any other type uses a reaction row. The reaction row fills its texts for "zan", "comment" and
 * "reply" and blanks them for other types. Both rows share avatar, username and date binding.
 * Person and article click listeners come from setters and are read at bind time, so they should
 * be set before rows bind. The clicked view's tag carries the SystemMsg.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Calendar;
import java.util.List;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.RoundCenterDisplayer;
import org.lanvavo.dingwork.entity.SystemMsg;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.GlideRoundTransform;

public class SystemMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final int VIEWTYPE_ONLY_TEXT = 0;
	private static final int VIEWTYPE_PINGLUN = 1;

	private LayoutInflater mInflater;
	protected Context mContext;
	private List<SystemMsg> msgs;
	private String year;
	private RequestOptions mRequestOptions;
    private DisplayImageOptions options;

	public SystemMessageAdapter(Context context, List<SystemMsg> vlist) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);

		this.msgs = vlist;

        this.options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
				.cacheOnDisk(true)
                .displayer(new RoundCenterDisplayer(10))
                .build();

        // Built once and reused for every avatar request, applying GlideRoundTransform with radius
        // 4.
        mRequestOptions = new RequestOptions().transform(new GlideRoundTransform(mContext, 4));


		// Current year at construction, used by setDate to drop the year from dates in that year.
		this.year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

	}
	
	@Override
	public int getItemViewType(int position) {
		SystemMsg vote = this.msgs.get(position);
		String type= vote.getType();
		// A null type, or any type not listed here, falls into VIEWTYPE_PINGLUN.
		if("normal".equals(type)||"report".equals(type)||"new_fans".equals(type) || "new_customer".equals(type)){
			return VIEWTYPE_ONLY_TEXT;
		}else{
			return VIEWTYPE_PINGLUN;
		}

	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		if (viewType == VIEWTYPE_ONLY_TEXT) {
			return new ViewHolder_Txt(mInflater.inflate(R.layout.item_systemmsg_txt, viewGroup, false));
		} else if (viewType == VIEWTYPE_PINGLUN) {
			return new ViewHolder1_PL(mInflater.inflate(R.layout.item_systemmsg_pl, viewGroup, false));
		} else {
			// Only reached for a viewType other than 0 or 1, and getItemViewType yields no other
			// value.
			return null;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		SystemMsg pl = this.msgs.get(position);
		if (holder instanceof ViewHolder_Txt) {
			ViewHolder_Txt holder_txt = (ViewHolder_Txt) holder;
			loadAvatar(holder_txt.avatar,holder_txt.color_avatar,holder_txt.color_img,holder_txt.avatar_name,pl);
			setUserName(holder_txt.username, pl);
			setDate(holder_txt.datetxt, pl);
			holder_txt.content.setText(pl.getContent());


			// Only "normal" messages show see_tv and route its clicks to the article listener.
			if ("normal".equals(pl.getType())) {
				holder_txt.see_tv.setVisibility(View.VISIBLE);
				holder_txt.content.setTag(pl);
				holder_txt.see_tv.setTag(pl);
				holder_txt.see_tv.setOnClickListener(this.wenzhangClickListener);
			} else {
				holder_txt.see_tv.setVisibility(View.GONE);
			}

		} else if (holder instanceof ViewHolder1_PL) {
			ViewHolder1_PL holder_1 = (ViewHolder1_PL) holder;

			loadAvatar(holder_1.avatar,holder_1.color_avatar,holder_1.color_img,holder_1.avatar_name,pl);
			setUserName(holder_1.username, pl);
			setDate(holder_1.datetxt, pl);

			String type = pl.getType();
			// A like clears the text line, shows the zan marker and shows only the target's title;
			// a type-2 target is wrapped in 《》, with a fixed label when the title is empty.
			if("zan".equals(type)){
				holder_1.content.setText("");
				holder_1.zan.setVisibility(View.VISIBLE);
				//2是视频类型
				if("2".equals(pl.getItem_type())){
					if(TextUtils.isEmpty(pl.getItem_title())){
						holder_1.media_content.setText("《视频》");
					}else{
						holder_1.media_content.setText("《"+pl.getItem_title()+"》");
					}
				}else{
					holder_1.media_content.setText(pl.getItem_title());
				}


			}else if("comment".equals(type)){
				holder_1.zan.setVisibility(View.GONE);
				holder_1.content.setText(pl.getComment());
				//2是视频类型
				if("2".equals(pl.getItem_type())){
					if(TextUtils.isEmpty(pl.getItem_title())){
						holder_1.media_content.setText("《视频》");
					}else{
						holder_1.media_content.setText("《"+pl.getItem_title()+"》");
					}
				}else{
					holder_1.media_content.setText(pl.getItem_title());
				}
			}else if("reply".equals(type)){
				holder_1.zan.setVisibility(View.GONE);
				// A reply puts its own text on the content line and appends the replied comment to
				// the target title; e.g. item type "1", title "T" and comment "C" give
				// media_content "T: C".
				holder_1.content.setText("回复了你: "+pl.getReply());
				//2是视频类型
				if("2".equals(pl.getItem_type())){
					if(TextUtils.isEmpty(pl.getItem_title())){
						holder_1.media_content.setText("《视频》: "+pl.getComment());
					}else{
						holder_1.media_content.setText("《"+pl.getItem_title()+"》: "+pl.getComment());
					}
				}else{
					holder_1.media_content.setText(pl.getItem_title()+": "+pl.getComment());
				}
			}else{
				// Types other than zan, comment and reply blank both texts and hide zan, so a
				// recycled holder keeps no text from its last message.
				holder_1.zan.setVisibility(View.GONE);
				holder_1.content.setText("");
				holder_1.media_content.setText("");
			}


			// The target line carries the message and the article listener for every type in this
			// row, blank ones included.
			holder_1.media_content.setTag(pl);
			holder_1.media_content.setOnClickListener(this.wenzhangClickListener);
		}
	}



	/**
	 * Holds the views of the reaction row; zan is shown only for likes.
	 */
	class ViewHolder1_PL extends RecyclerView.ViewHolder {
		ImageView	avatar;
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;
		TextView username,content,datetxt,media_content;
		View devideline;
		View zan;

		public ViewHolder1_PL(View v) {
			super(v);
			avatar = (ImageView) v.findViewById(R.id.avatar);
			color_avatar =v.findViewById(R.id.color_avatar);
			color_img = (ImageView) v.findViewById(R.id.color_img);
			avatar_name = (TextView) v.findViewById(R.id.avatar_name);
			username = (TextView) v.findViewById(R.id.username);
			content = (TextView) v.findViewById(R.id.content);
			datetxt = (TextView) v.findViewById(R.id.datetxt);
			devideline = v.findViewById(R.id.devideline);
			zan =  v.findViewById(R.id.zan);
			media_content = (TextView) v.findViewById(R.id.media_content);
		}
	}



	/**
	 * Holds the views of the text-only row, including the see_tv link used by "normal" messages.
	 */
	class ViewHolder_Txt extends RecyclerView.ViewHolder {
		ImageView	avatar;
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;
		TextView username,content,datetxt;
		TextView see_tv;
		View devideline;



		public ViewHolder_Txt(View v) {
			super(v);
			avatar = (ImageView) v.findViewById(R.id.avatar);
			color_avatar =v.findViewById(R.id.color_avatar);
			color_img = (ImageView) v.findViewById(R.id.color_img);
			avatar_name = (TextView) v.findViewById(R.id.avatar_name);
			username = (TextView) v.findViewById(R.id.username);
			content = (TextView) v.findViewById(R.id.content);
			see_tv = (TextView) v.findViewById(R.id.see_tv);
			datetxt = (TextView) v.findViewById(R.id.datetxt);
			devideline = v.findViewById(R.id.devideline);


		}
	}


	private void loadAvatar(ImageView avatar_view,View color_avatar,ImageView color_img,TextView avatar_name,SystemMsg msg) {
		// An avatar that is empty or the literal text "null" counts as missing.
		if (TextUtils.isEmpty(msg.getAvatar()) || "null".equals(msg.getAvatar())) {
            // color placeholder chosen by the last digit of the user id
            int avaid = 1;
			String userid = msg.getUserid();
			// getUserid() must not be null here. An empty id keeps avaid at 1, so it gets
			// bg_oval_1.
			int len = userid.length();
			if (len > 0) {
				String lastid = userid.substring(len - 1);
				try {
					// The last character must be a digit; e.g. id "1037" gives 7 and bg_oval_7,
					// while a last character such as "x" or "-" fails parsing and sets -1.
					avaid = Integer.parseInt(lastid);
				} catch (NumberFormatException e) {
					avaid = -1;
				}
			}
			if (avaid >= 0) {
				avatar_view.setVisibility(View.INVISIBLE);
				color_avatar.setVisibility(View.VISIBLE);
				color_avatar.setTag(msg);
				color_avatar.setOnClickListener(this.persionClickListener);

				switch (avaid) {
					case 0:
						color_img.setImageResource(R.drawable.bg_oval_0);
						break;
					case 1:
						color_img.setImageResource(R.drawable.bg_oval_1);
						break;
					case 2:
						color_img.setImageResource(R.drawable.bg_oval_2);
						break;
					case 3:
						color_img.setImageResource(R.drawable.bg_oval_3);
						break;
					case 4:
						color_img.setImageResource(R.drawable.bg_oval_4);
						break;
					case 5:
						color_img.setImageResource(R.drawable.bg_oval_5);
						break;
					case 6:
						color_img.setImageResource(R.drawable.bg_oval_6);
						break;
					case 7:
						color_img.setImageResource(R.drawable.bg_oval_7);
						break;
					case 8:
						color_img.setImageResource(R.drawable.bg_oval_8);
						break;
					case 9:
						color_img.setImageResource(R.drawable.bg_oval_9);
						break;
				}
				String username = msg.getUsername();
				if (username != null && username.length() > 0) {
					String namestr;
					int slen = username.length();
					// The placeholder shows at most the last two characters of the name; e.g.
					// "abcd" shows "cd", and "ab" or "a" are shown whole.
					if (slen > 2) {
						namestr = username.substring(slen - 2);
					} else {
						namestr = username;
					}
					avatar_name.setText(namestr);
				} else {
					avatar_name.setText("");
				}

			} else {
				// When the last character is not a digit, neither the photo nor the placeholder is
				// shown.
				avatar_view.setVisibility(View.INVISIBLE);
				color_avatar.setVisibility(View.GONE);
			}


		}else{
			// A value starting with "http" is loaded as is; any other value is treated as a path
			// and prefixed with a fixed base address. Loading with the application context keeps
			// the request from being tied to an activity's lifecycle.
			if(msg.getAvatar().startsWith("http")){
                Glide.with(DingdingApplication.getmAppContext()).load(msg.getAvatar()).apply(mRequestOptions).into(avatar_view);
            }else{
				Glide.with(DingdingApplication.getmAppContext()).load("https://storage.example/"+msg.getAvatar()).apply(mRequestOptions).into(avatar_view);
            }
			// The photo replaces the placeholder, and the photo view carries the message and the
			// person listener instead.
			avatar_view.setVisibility(View.VISIBLE);
			color_avatar.setVisibility(View.GONE);
			avatar_view.setTag(msg);
			avatar_view.setOnClickListener(this.persionClickListener);
		}
	}

	/**
	 * The name view also carries the message and the person listener, so tapping the name acts
	 * like tapping the avatar.
	 */
	private void setUserName(TextView tv_username, SystemMsg wb) {
		tv_username.setText(wb.getUsername());
		tv_username.setTag(wb);
		tv_username.setOnClickListener(this.persionClickListener);

	}

	private void setDate(TextView tv_time, SystemMsg wb) {
		String timestr =BaseUtil.TransLongTimeAndDate(wb.getDate());
		String showtime  = "";
		// The formatted text must be at least 16 characters long; with the layout yyyy-MM-dd
		// HH:mm:ss, a date in the current year shows "MM-dd HH:mm", and any other year shows
		// "yyyy-MM-dd HH:mm".
		if(timestr.startsWith(this.year)){
			showtime = timestr.substring(5,16);
		}else{
			showtime = timestr.substring(0,16);
		}
		tv_time.setText(showtime);
	}

	/**
	 * May be null until the setter runs; each bind passes the value current at that moment, so
	 * rows bound earlier keep their old listener.
	 */
	private View.OnClickListener persionClickListener;
	public void setPersionClickListener(View.OnClickListener onclicklistener) {
		this.persionClickListener = onclicklistener;
	}

	private View.OnClickListener wenzhangClickListener;
	public void setWenzhangClickListener(View.OnClickListener onclicklistener) {
		this.wenzhangClickListener = onclicklistener;
	}




	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return msgs == null ? 0 : msgs.size();
	}

}
