/*
 * Shows a list of recent chats as RecyclerView rows, optionally led by a single header row. The
 * has_type0 flag drives getItemViewType, getItemCount and the index shift in onBindViewHolder
 * together. With the flag on, position 0 is the header and each later position p maps to userList
 * entry p−1. Each data row shows a display name and either a loaded image or a coloured oval with
 * short name text. Click listeners, the list and the note names come in through setters and are
 * read only at bind time.
 */
package com.brirobex.share.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirobex.share.entity.Recent;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.dingwork.entity.NoteName;

import xtom.frame.R;

public class DdShareRecentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	protected Context mContext;
	private LayoutInflater mInflater;
	private static final int VIEWTYPE_0 = 0;
	private static final int VIEWTYPE_1 = 1;
	private ArrayList<Recent> userList;
	private View.OnClickListener seluserClickListener;
	/**
	 * Defaults to true, so a new adapter shows the header row until setHas_type0(false) is called.
	 */
	private boolean has_type0 = true;
	private View.OnClickListener toselClickListener;

	private DisplayImageOptions options;
	private DisplayImageOptions options2;
	private DisplayImageOptions options_company;
 	/**
 	 * Optional lookup for individual rows; when null or empty, those rows keep their nickname.
 	 */
 	private ArrayList<NoteName> note_names;

	public DdShareRecentAdapter(Context context, ArrayList<Recent> userList) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.userList = userList;
 
		// The three option sets share RGB_565 decoding, memory and disk caching and corner radius
		// 6. They differ only in the drawable shown while loading, for an empty URI and on
		// failure: headtest here, team_image next, creat_company last.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest).showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6))
				.build();
		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.team_image).showImageForEmptyUri(R.drawable.team_image)
				.showImageOnFail(R.drawable.team_image).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6))
				.build();
		options_company = new DisplayImageOptions.Builder()
				.showImageOnLoading(org.lanvavo.dingwork.R.drawable.creat_company).showImageForEmptyUri(org.lanvavo.dingwork.R.drawable.creat_company)
				.showImageOnFail(org.lanvavo.dingwork.R.drawable.creat_company).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6))
				.build();
	}
 
	public void setSeluserClickListener(View.OnClickListener seluserClickListener) {
		this.seluserClickListener = seluserClickListener;
	}

	public void setToselClickListener(View.OnClickListener toselClickListener) {
		this.toselClickListener = toselClickListener;
	}

	/**
	 * None of these setters notifies the RecyclerView, so the caller must trigger a refresh for a
	 * change to show.
	 */
	public void setHas_type0(boolean has_type0) {
		this.has_type0 = has_type0;

	}

	public void setList(ArrayList<Recent> userList) {
		this.userList = userList;
	}
	public void setnote_names(ArrayList<NoteName> note_names){
		this.note_names=note_names;
	}
	class ViewHolder0 extends RecyclerView.ViewHolder {

		View sel_lay1;

		public ViewHolder0(View itemView) {
			super(itemView);
			sel_lay1 = itemView.findViewById(com.brirobex.selectuser.R.id.sel_lay1);
		}
	}

	class ViewHolder1 extends RecyclerView.ViewHolder {
		TextView name;
		ImageView avator;
		View userinfolay;
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;
		public ViewHolder1(View itemView) {
			super(itemView);
			name = (TextView) itemView.findViewById(org.lanvavo.dingwork.R.id.list_member_name);
			avator = (ImageView) itemView
					.findViewById(org.lanvavo.dingwork.R.id.list_member_img);
			color_avatar = itemView.findViewById(org.lanvavo.dingwork.R.id.color_avatar);
			color_img = (ImageView) itemView.findViewById(org.lanvavo.dingwork.R.id.color_img);
			avatar_name = (TextView) itemView.findViewById(org.lanvavo.dingwork.R.id.avatar_name);
			userinfolay=itemView.findViewById(org.lanvavo.dingwork.R.id.userinfolay);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		// Only 0 and 1 reach this method, because getItemViewType returns nothing else, so holder
		// is never left null in practice.
		if (viewType == VIEWTYPE_0) {
			View view = mInflater.inflate(
					org.lanvavo.dingwork.R.layout.ddshare_item_selall, parent, false);
			holder = new ViewHolder0(view);
		} else if (viewType == VIEWTYPE_1) {
			View view = mInflater.inflate(
					org.lanvavo.dingwork.R.layout.ddshare_item_user, parent, false);
			holder = new ViewHolder1(view);
		}
		return holder;
	}

	@Override
	public int getItemViewType(int position) {
		// With the header on, only position 0 is the header; every other position, and all
		// positions with the header off, is a data row.
		if (has_type0) {
			if (position == 0) {
				return VIEWTYPE_0;
			} else {
				return VIEWTYPE_1;
			}
		} else {
			return VIEWTYPE_1;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof ViewHolder0) {
			setData_0((ViewHolder0) holder,position);
		} else if (holder instanceof ViewHolder1) {
			int pos;
			// Undoes the header shift: with the header on, position 3 reads userList.get(2); with
			// it off, it reads userList.get(3).
			if (has_type0)
				pos = position - 1;
			else
				pos = position;
			Recent user= userList.get(pos);
			setData_1((ViewHolder1) holder,user);
			((ViewHolder1) holder).itemView.setTag(user);
		}
	}

	private void setData_0(ViewHolder0 holder, int position) {
		// The header row carries no data, so binding it only wires its clickable area to
		// toselClickListener.
		holder.sel_lay1.setOnClickListener(toselClickListener);
	}

	protected void setData_1(ViewHolder1 holder, Recent user) {
		String nickname  =user.getNickname();
		// Individual rows prefer a note name whose uid matches the user's id, taking the first
		// match. Group rows prefer a non-empty short name and fall back to the nickname.
		if(!user.isBgroup()){
			String client_id = user.getId();
			if(note_names!= null&&note_names.size()>0){
				for(NoteName note_name:note_names){
					if(note_name.getuid().equals(client_id)){
						nickname = note_name.getnote_name();
						break;
					}
				}
			}
			holder.name.setText(nickname);
		} else {
			if(isNull(user.getShort_name())){
				nickname  =user.getNickname();
				holder.name.setText(nickname);
			}else{
				nickname  =user.getShort_name();
				holder.name.setText(nickname);
			}
		}
		// This keyed tag holds the shown name and is separate from the plain tag set to the Recent
		// at the end, so both can be read back from the view.
		holder.userinfolay.setTag(io.rong.sight.R.id.name, nickname);
		// group_type 2 is checked before isBgroup, so such an entry always gets the creat_company
		// placeholder even if it is also a group.
		if(user.getGroup_type()==2){
			holder.avator.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(user
					.getAvatar(), holder.avator, options_company, null);
		}else{
			if(user.isBgroup()){
				holder.avator.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(user
						.getAvatar(), holder.avator, options2, null);
				holder.color_avatar.setVisibility(View.GONE);
			}else{
				// Individual users with no avatar URL hide the image view with INVISIBLE, not
				// GONE, and show the coloured oval instead.
				if (!isNull(user.getAvatar())) {
					ImageLoader.getInstance().displayImage(user
							.getAvatar(), holder.avator, options, null);
					holder.avator.setVisibility(View.VISIBLE);
					holder.color_avatar.setVisibility(View.GONE);
				} else {
					holder.avator.setVisibility(View.INVISIBLE);
					holder.color_avatar.setVisibility(View.VISIBLE);
					// The colour key falls back from usercode to mobile to id. A key ending in "7"
					// picks bg_oval_7; an empty key or one not ending in a digit picks
					// bg_oval_0.
					String avatar = user.getUsercode();
					if(isNull(avatar))
						avatar = user.getMobile();
					if(isNull(avatar))
						avatar = user.getId();
					int nameint = 0;
					if (!isNull(avatar) && Character.isDigit(avatar.charAt(avatar.length() - 1)))
						nameint = Character.digit(avatar.charAt(avatar.length() - 1), 10);
					switch (nameint) {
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
					}
					// The oval text is the last two characters of the nickname: "abcd" shows "cd",
					// while names of one or two characters are shown whole.
					String nickname0 = user.getNickname();
					int length = nickname0.length();
					String avaname = nickname0;
					if (length > 2) {
						int rindex = length - 2;
						avaname = nickname0.substring(rindex);
					}
					holder.avatar_name.setText(avaname);
				}
			}
		}
		// Every data row gets the same listener, so it must tell rows apart by the Recent stored
		// in the plain tag below.
		holder.userinfolay.setOnClickListener(seluserClickListener);
 		holder.userinfolay.setTag(user);
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, but the header still adds one, so with the header on the
		// count is never below 1.
		int size = userList == null ? 0 : userList.size();
		if (has_type0)
			size = size + 1;
		return size;
	}

	/**
	 * Treats null and the empty string alike; the name and avatar fallbacks above rely on this.
	 */
	protected boolean isNull(String string) {
		if (string == null || "".equals(string))
			return true;
		return false;
	}
}
