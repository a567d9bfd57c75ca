/*
 * Feeds a grid of member avatars, optionally led by an add cell. getCount shows every user while
 * the list is shorter than maxnum, otherwise maxnum - 1, and adds one cell when isCanAdd is set.
 * With isCanAdd set, position 0 is the add cell and getView reads users at position - 1. Member
 * cells show the avatar image or a coloured placeholder with the name's last two characters. Each
 * member cell is tagged with its user under R.id.TAG and given imglistener.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.SimpleUser;

import xtom.frame.XtomAdapter;

public class GroupmemGridAdapter extends XtomAdapter {
 //群聊的   成员头像 adapter
	private static final int VIEWTYPE_NORAML = 0;
	private static final int VIEWTYPE_ADD = 1;
	private List<SimpleUser> users;


	private Context mContext;
	private LayoutInflater mInflater;
	private View.OnClickListener imglistener;
	private View.OnClickListener addlistener;
	/**
	 * Cap on grid cells; with maxnum 10 and 15 users, 9 members plus the add cell give 10 cells.
	 */
	private int maxnum = 0;
	/**
	 * Set only by the four-argument constructor; the three-argument one keeps the add cell.
	 */
	private boolean isCanAdd = true;  
	private boolean bmanager;
	
	public GroupmemGridAdapter(Context con, List<SimpleUser> users, int maxnum) {
		this.mContext = con;
		this.users = users;
		this.maxnum = maxnum;
		mInflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public GroupmemGridAdapter(Context con, List<SimpleUser> users, int maxnum,boolean isCanAdd) {
		this.mContext = con;
		this.users = users;
		this.maxnum = maxnum;
		this.isCanAdd = isCanAdd;
		mInflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * users must be non-null, since getCount calls size() on it.
	 */
	public void setUsers(List<SimpleUser> users){
		this.users = users;
	} 
	
	public void setImgListener(View.OnClickListener listener) {
		this.imglistener = listener;
	}

	/**
	 * Must be called before the add cell is first inflated, because get attaches the listener only
	 * at inflation time.
	 */
	public void setAddListener(View.OnClickListener addlistener) {
		this.addlistener = addlistener;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		// With maxnum 5: 3 users give 3 cells, and 5 or more give 4; the add cell then adds one.
		int ret = 0;
		if (users.size() < maxnum)
			ret = users.size();
		else
			ret = maxnum - 1;

		if ( isCanAdd) { // 可添加时，计入添加按钮
			ret += 1;
		}
		return ret;
	}

	@Override
	public Object getItem(int index) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {

		if (isCanAdd && position == 0) {
			return VIEWTYPE_ADD;
		} else {
			return VIEWTYPE_NORAML;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);
		if (convertView == null) {
			convertView = get(type);
		}
		SimpleUser user = null;
		// The add cell takes position 0, so member positions shift back by one to index users.
		if (type == VIEWTYPE_NORAML ) {
			if(isCanAdd)
				user = users.get(position - 1);
			else
				user = users.get(position);
		}

		setData(position, type, convertView, user);

		return convertView;
	}

	/**
	 * The add cell gets no holder; setData binds nothing for it, and getView passes it a null
	 * user.
	 */
	private View get(int type) {
		View convertView = null;
		switch (type) {
		case VIEWTYPE_ADD:
			convertView = mInflater.inflate(R.layout.listitem_gallery_add2, null);
			ImageView mImage = (ImageView) convertView.findViewById(R.id.imageview);
			mImage.setOnClickListener(addlistener);
			break;
		case VIEWTYPE_NORAML:
			convertView = mInflater.inflate(R.layout.listitem_gallery_team2, null);
			ViewHolder holder = new ViewHolder();
			holder.mImage = (ImageView) convertView.findViewById(R.id.imageview);
			holder.color_avatar = convertView.findViewById(R.id.color_avatar);
			holder.color_img = (ImageView) convertView.findViewById(R.id.color_img);
			holder.avatar_name = (TextView)convertView.findViewById(R.id.avatar_name);
			convertView.setTag(holder);
			break;

		}
		return convertView;
	}

	private void setData(int position, int type, View sel_view, SimpleUser user) {

		if (type == VIEWTYPE_NORAML) {
			ViewHolder holder = (ViewHolder) sel_view.getTag();

			// A non-empty avatar URL loads through ImageLoader, building new display options on
			// each bind.
			if (!isNull(user.getAvatar())) {
				holder.mImage.setVisibility(View.VISIBLE);
				holder.color_avatar.setVisibility(View.GONE);
				DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest) 	// resource or drawable
						.showImageForEmptyUri(R.drawable.headtest) 	// resource or drawable
						.showImageOnFail(R.drawable.headtest) 	// resource or drawable
						.displayer(new RoundedBitmapDisplayer(6)).cacheInMemory(true)
						.cacheOnDisk(true)
						.build();
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(user.getAvatar(), holder.mImage, options, null);
			}else{
				holder.mImage.setVisibility(View.INVISIBLE);
				holder.color_avatar.setVisibility(View.VISIBLE);
				// Colour key fallback is usercode, then mobile, then client id. A missing key or a
				// last character that is not a digit picks bg_oval_0. For example, "5523" picks bg_oval_3.
				String suid = user.getusercode();
				if(isNull(suid)){
					suid = user.getmobile();
				}
				if(isNull(suid))
					suid = user.getClient_id();
				
				int colorIndex = (!isNull(suid) && Character.isDigit(suid.charAt(suid.length() - 1)))
						? Character.digit(suid.charAt(suid.length() - 1), 10) : 0;
				switch(colorIndex){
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
				
				// A null nickname shows as empty; longer names keep their last two characters,
				// e.g. "Li Ming" gives "ng".
				String avatar_name = user.getNickname();
				if(avatar_name == null)
					avatar_name = "";
				int len = avatar_name.length();
				if(len > 2){
					avatar_name = avatar_name.substring(len - 2);
				}
				
				holder.avatar_name.setText(avatar_name);
			}

			// The tag and listener are set on every bind, so a new imglistener reaches each cell
			// the next time it is bound.
			sel_view.setTag(R.id.TAG, user);
			sel_view.setOnClickListener(imglistener);
		}

	}

	private static class ViewHolder {
		private ImageView mImage;
		ImageView color_img;
		TextView avatar_name;
		View color_avatar;
	}

}
