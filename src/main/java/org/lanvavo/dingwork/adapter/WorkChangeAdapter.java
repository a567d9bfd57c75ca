/*
 * Binds WorkChange entries into list rows that show who posted, when, and what. getView inflates a
 * row through get only when no recycled row is given, caching a ViewHolder under R.id.TAG. setData
 * then fills the row via setDataText and records the position under R.id.index, while the entity
 * itself goes in the view's plain tag. The change list and an optional list of NoteName aliases
 * are shared state that setList and setnote_names replace; neither calls notifyDataSetChanged, so
 * callers refresh the list themselves. Avatars load through the universal image loader with the
 * options built in the constructor.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.WorkChange;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.XtomAdapter;

public class WorkChangeAdapter extends XtomAdapter {

	private ArrayList<WorkChange> changelist;

	private ArrayList<NoteName> note_names;

	DisplayImageOptions options;

	public WorkChangeAdapter(Context context, ArrayList<WorkChange> changelist) {
		super(context);

		this.changelist = changelist;

		// Shared by every row: the headtest placeholder shows while loading, for an empty URI and
		// on failure. RGB_565 uses two bytes per pixel instead of four for ARGB_8888. Images are
		// cached in memory and on disk, and corners are rounded with radius 6.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(6))
				.build();

	}

	public void setList(ArrayList<WorkChange> changelist) {
		this.changelist = changelist;
	}

	public void setnote_names(ArrayList<NoteName> names) {
		note_names = names;

	}

    @Override
    public int getCount() {

	    // A null list yields zero rows rather than failing.
	    return changelist == null ? 0 : changelist.size();
    }

    @Override
    public Object getItem(int position) {
	    return null;
    }

    @Override
    public long getItemId(int position) {
	    return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

	    int viewtype = getItemViewType(position);

	    if (convertView == null) {

		    convertView = get(viewtype);
	    }

	    WorkChange entity = changelist.get(position);

	    setData(viewtype, convertView, entity, position);

	    // The plain tag carries the entity; the holder stays reachable because it lives under the
	    // separate R.id.TAG key.
	    convertView.setTag(entity);
	    return convertView;
    }

	private View get(int viewtype) {
		View convertView = null;

		convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_workchange, null);

		ViewHolder holder = new ViewHolder();
		findViewText(holder, convertView);
		convertView.setTag(R.id.TAG, holder);

		return convertView;

	}

	private void setData(int viewtype, View convertView, WorkChange entity, int position) {
		ViewHolder holder = (ViewHolder) convertView.getTag(R.id.TAG);
		setDataText(holder, entity, viewtype, position);

		convertView.setTag(R.id.index, position);
	}

	private void setDataText(ViewHolder holder, WorkChange entity, int viewtype, int position) {

		// Only the first row shows the top spacer view.
		if (position == 0) {
			holder.topview.setVisibility(View.VISIBLE);
		} else {
			holder.topview.setVisibility(View.GONE);
		}

		// A matching NoteName alias replaces the nickname: the first entry whose uid equals the
		// entity's uid wins, and a null or empty alias list leaves the nickname as it is. Each
		// NoteName uid must be non-null because equals is called on it.
		String username = entity.getnickname();
		if (note_names != null && note_names.size() > 0) {
			for (NoteName name : note_names) {
				String uid = name.getuid();
				if (uid.equals(entity.getuid())) {
					username = name.getnote_name();
					break;
				}
			}
		}

		holder.owener_name.setText(username);

		String time_txt = entity.getcreate_time();
		time_txt = BaseUtil.TransTime(time_txt);
		holder.send_time.setText(time_txt);

		String avatar = entity.getavatar();
		// When isNull reports an avatar URL, the loaded image shows and the coloured placeholder
		// is hidden.
		if (!isNull(avatar)) {
			ImageLoader.getInstance().displayImage(avatar, holder.avator, options, null);

			holder.avator.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);

		} else {
			//无头像的人
			holder.avator.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			String usercode = entity.getusercode();
			// Without an avatar, the last character of usercode picks one of ten oval backgrounds,
			// so usercode must end in a digit or parseInt throws NumberFormatException. For
			// example, usercode "10427" gives 7 and bg_oval_7.
			int code = Integer.parseInt(usercode.substring(usercode.length() - 1));

			switch (code) {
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

			// The placeholder shows at most the last two characters of the nickname, not of the
			// note alias. A five-character nickname keeps characters 3 and 4 via substring(3); a
			// name of two or fewer characters shows whole.
			String name_txt = entity.getnickname();
			int len = name_txt.length();
			if (len > 2) {
				name_txt = name_txt.substring(len - 2);
			}

			holder.avatar_name.setText(name_txt);
		}

		String content = entity.getcontent();

		holder.content_txt.setText(content);

	}

	private void findViewText(ViewHolder holder, View convertView) {

		holder.topview = convertView.findViewById(R.id.topview);

		holder.avator = (ImageView) convertView.findViewById(R.id.avator);

		holder.owener_name = (TextView) convertView.findViewById(R.id.owener_name);

		holder.send_time = (TextView) convertView.findViewById(R.id.send_time);

		holder.content_txt = (TextView) convertView.findViewById(R.id.content_txt);

		holder.userinfolay = (RelativeLayout) convertView.findViewById(R.id.userinfolay);

		holder.color_avatar = convertView.findViewById(R.id.color_avatar);

		holder.color_img = (ImageView) convertView.findViewById(R.id.color_img);

		holder.avatar_name = (TextView) convertView.findViewById(R.id.avatar_name);

	}

	private static class ViewHolder {
		View topview;//布局最上边

		ImageView avator;

		TextView avatar_name;

		TextView owener_name;

		TextView send_time;

		TextView content_txt;

		RelativeLayout userinfolay;//用户信息布局

		View color_avatar;//没有头像的几种颜色
		ImageView color_img;
	}

}
