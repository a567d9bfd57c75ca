/*
 * Binds a read-only RecyclerView of contacts, with a display name and an avatar in each row and no
 * delete action. Names come from the user and can be replaced by note names from setnote_names,
 * unless is_added is 100. Each avatar is either loaded from a URL through Universal Image Loader
 * or drawn as a coloured circle with the last two characters of the name. The first row shows a
 * top spacer, and the last row hides its divider and shows a bottom view.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;

public class LianxirenListAdapter5 extends
		RecyclerView.Adapter<LianxirenListAdapter5.MyViewHolder> {
	private LayoutInflater mInflater;
	private ArrayList<SimpleUser> userList;
	private ArrayList<NoteName> note_names;
	DisplayImageOptions options;

	public LianxirenListAdapter5(Context context, ArrayList<SimpleUser> list) {
		this.mInflater = LayoutInflater.from(context);
		this.userList = list;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.headtest) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.headtest) // 设置图片加载\解码过程中错误时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.displayer(new RoundedBitmapDisplayer(6)) // 设置成圆角图片
				.build();
	}

	public void setnote_names(ArrayList<NoteName> list) {
		this.note_names = list;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Passing the parent with false gives the row the RecyclerView's layout params without
		// attaching it; the RecyclerView attaches the row itself.
		MyViewHolder holder = new MyViewHolder(mInflater.inflate(
				R.layout.listitem_lainxi_5, parent, false));
		return holder;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		// Both branches set visibility because a holder may have shown another position before.
		if (position == 0) {
			holder.view_emp.setVisibility(View.VISIBLE);
		} else {
			holder.view_emp.setVisibility(View.GONE);
		}
		// userList must not be null, both here and in getItemCount.
		if (position == userList.size() - 1) {
			holder.lineimg.setVisibility(View.GONE);
			holder.bottomview.setVisibility(View.VISIBLE);
		} else {
			holder.lineimg.setVisibility(View.VISIBLE);
			holder.bottomview.setVisibility(View.GONE);
		}
		SimpleUser user = userList.get(position);
		String username = user.getnote_nickname();
		// When is_added is 100, user_nickname is used directly; note names and fallbacks apply
		// only in the other case.
		if (user.getis_added() == 100) {
			username = user.getuser_nickname();
		} else {
			if (note_names != null && note_names.size() > 0) {
				// The first note name whose uid equals the client id wins. If none matches and
				// note_nickname is empty, the plain nickname is used.
				for (NoteName name : note_names) {
					if (name.getuid().equals(user.getClient_id())) {
						username = name.getnote_name();
						break;
					}
				}
			}
			if (isNull(username)) {
				username = user.getNickname();
			}
		}
		holder.mem_name.setText(username);
		holder.mem_avatar.setTag(R.id.TAG, user);
		// INVISIBLE keeps the image's space in the layout while the coloured circle is shown
		// instead.
		if (isNull(user.getAvatar()) || user.getis_added() == 100) {
			holder.mem_avatar.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			// Tries usercode, then mobile, then client id. A last character that is not a digit
			// picks no colour.
			String flag = user.getusercode();
			if (isNull(flag)) {
				flag = user.getmobile();
			}
			if (isNull(flag)) {
				flag = user.getClient_id();
			}
			// the last digit of the code picks the avatar background colour
			switch (Character.digit(flag.charAt(flag.length() - 1), 10)) {
			case 0:
				holder.color_img.setImageResource(R.drawable.bg_oval_0);
				break;
			case 1:
				holder.color_img.setImageResource(R.drawable.bg_oval_1);
				break;
			case 2:
				holder.color_img.setImageResource(R.drawable.bg_oval_2);
				break;
			case 3:
				holder.color_img.setImageResource(R.drawable.bg_oval_3);
				break;
			case 4:
				holder.color_img.setImageResource(R.drawable.bg_oval_4);
				break;
			case 5:
				holder.color_img.setImageResource(R.drawable.bg_oval_5);
				break;
			case 6:
				holder.color_img.setImageResource(R.drawable.bg_oval_6);
				break;
			case 7:
				holder.color_img.setImageResource(R.drawable.bg_oval_7);
				break;
			case 8:
				holder.color_img.setImageResource(R.drawable.bg_oval_8);
				break;
			case 9:
				holder.color_img.setImageResource(R.drawable.bg_oval_9);
				break;

			default:
				break;
			}
			String ustr = user.getNickname();
			if (user.getis_added() == 100) {
				ustr = user.getuser_nickname();
			}
			// Keeps the last two characters, so "Alice" gives "ce". Names of two characters or
			// fewer are kept whole.
			int zx = ustr.length();
			String str = ustr;
			if (zx > 2) {
				str = ustr.substring(zx - 2);
			}
			holder.avatar_name.setText(str);
		} else {
			ImageLoader.getInstance().displayImage(user.getAvatar(),
					holder.mem_avatar, options, null);
			holder.mem_avatar.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemCount() {
		return userList.size();
	}

	/**
	 * Treats null and the empty string alike.
	 */
	protected boolean isNull(String str) {
		if (str == null || "".equals(str)) {
			return true;
		}
		return false;
	}

	/**
	 * Views are looked up once when the holder is created, so binding does no further lookups.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder {
		public MyViewHolder(View itemView) {
			super(itemView);
			mem_avatar = (ImageView) itemView.findViewById(R.id.mem_avatar);
			color_avatar = itemView.findViewById(R.id.color_avatar);
			color_img = (ImageView) itemView.findViewById(R.id.color_img);
			avatar_name = (TextView) itemView.findViewById(R.id.avatar_name);
			mem_name = (TextView) itemView.findViewById(R.id.list_member_name);
			view_emp = itemView.findViewById(R.id.view_emp);
			lineimg = itemView.findViewById(R.id.lineimg);
			bottomview = itemView.findViewById(R.id.bottomview);
		}

		ImageView mem_avatar;
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;
		TextView mem_name;
		View view_emp;
		View lineimg;
		View bottomview;
	}

}
