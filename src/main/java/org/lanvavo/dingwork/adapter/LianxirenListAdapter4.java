/*
 * Binds a RecyclerView of contacts. Each row shows a display name, an avatar and, when editing is
 * allowed, a delete button. onBindViewHolder resolves the name from the user and any note names
 * given through setnote_names. It then either loads the avatar URL through Universal Image Loader
 * or draws a coloured circle with the last two characters of the name. The first row shows a top
 * spacer, and the last row swaps its divider for an end marker. The delete listener receives the
 * SimpleUser through the button's tag.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;

public class LianxirenListAdapter4 extends
		RecyclerView.Adapter<LianxirenListAdapter4.MyViewHolder> {
	private LayoutInflater mInflater;
	private ArrayList<SimpleUser> userList;
	private View.OnClickListener del_listener;
	private ArrayList<NoteName> note_names;
	private boolean can_edit = false;
	DisplayImageOptions options;

	public LianxirenListAdapter4(Context context, ArrayList<SimpleUser> list,
			boolean canedit) {
		this.mInflater = LayoutInflater.from(context);
		this.userList = list;
		this.can_edit = canedit;
		// Avatars are kept in both the memory and the disk cache, so a row that is bound again
		// does not fetch its URL again.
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

	public void setdel_listener(View.OnClickListener listener) {
		this.del_listener = listener;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		MyViewHolder holder = new MyViewHolder(mInflater.inflate(
				R.layout.listitem_lianxi_del, parent, false));
		return holder;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		// Visibility is set in both branches because holders are reused for other positions.
		if (position == 0) {
			holder.view_emp.setVisibility(View.VISIBLE);
		} else {
			holder.view_emp.setVisibility(View.GONE);
		}
		// userList must not be null, both here and in getItemCount.
		if (position == userList.size() - 1) {
			holder.lineimg.setVisibility(View.GONE);
			holder.lastimg.setVisibility(View.VISIBLE);
		} else {
			holder.lineimg.setVisibility(View.VISIBLE);
			holder.lastimg.setVisibility(View.GONE);
		}
		SimpleUser user = userList.get(position);
		String username = user.getnote_nickname();
		// An is_added value of 100 always uses user_nickname and skips note names entirely.
		if (user.getis_added() == 100) {
			username = user.getuser_nickname();
		} else {
			// Otherwise the first note name whose uid equals the client id replaces note_nickname.
			// If the result is still empty, the plain nickname is used.
			if (note_names != null && note_names.size() > 0) {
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
		// With no avatar URL, or when is_added is 100, a coloured circle with text replaces the
		// image. INVISIBLE keeps the image's space in the layout.
		if (isNull(user.getAvatar()) || user.getis_added() == 100) {
			holder.mem_avatar.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			// Usercode is tried first, then mobile, then client id. The chosen value must end in a
			// digit, or parseInt throws. For example, a usercode of "A1027" ends in 7 and selects
			// bg_oval_7.
			String flag = user.getusercode();
			if (isNull(flag)) {
				flag = user.getmobile();
			}
			if (isNull(flag)) {
				flag = user.getClient_id();
			}
			// the last digit of the code picks the avatar background colour
			switch (Integer.parseInt(flag.substring(flag.length() - 1))) {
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
			// The text is the last two characters of the name, so "Alice" shows "ce". Names of two
			// characters or fewer are shown whole.
			String ustr = user.getNickname();
			if (user.getis_added() == 100) {
				ustr = user.getuser_nickname();
			}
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
		// The button is given the user and the listener only while editing. When it is GONE it
		// receives no clicks.
		if (can_edit) {
			holder.del_btn.setVisibility(View.VISIBLE);
			holder.del_btn.setTag(user);
			holder.del_btn.setOnClickListener(del_listener);
		} else {
			holder.del_btn.setVisibility(View.GONE);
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

	class MyViewHolder extends RecyclerView.ViewHolder {
		public MyViewHolder(View itemView) {
			super(itemView);
			mem_avatar = (ImageView) itemView.findViewById(R.id.mem_avatar);
			color_avatar = itemView.findViewById(R.id.color_avatar);
			color_img = (ImageView) itemView.findViewById(R.id.color_img);
			avatar_name = (TextView) itemView.findViewById(R.id.avatar_name);
			del_btn = (ImageButton) itemView.findViewById(R.id.del_btn);
			mem_name = (TextView) itemView.findViewById(R.id.list_member_name);
			view_emp = itemView.findViewById(R.id.view_emp);
			lineimg = itemView.findViewById(R.id.lineimg);
			lastimg = itemView.findViewById(R.id.lastimg);
		}

		ImageView mem_avatar;
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;
		ImageButton del_btn;
		TextView mem_name;
		View view_emp;
		View lineimg;
		View lastimg;
	}

}
