/*
 * Fills a four-column grid with up to eight member cells, an optional add cell for managers, and
 * empty cells that pad the last row to four. Each grid position is first mirrored within its row
 * by trans_position, and the mirrored index picks the cell type. Indexes below the user count are
 * user cells, the next index is the add cell when bmanager is set, and the rest are empty. The
 * empty and add listeners are attached only when a cell is inflated, so their setters must run
 * before the grid first lays out. User cells show the avatar or a colored circle, the note name or
 * nickname, and a delete button for managers.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.view.NButton;

import xtom.frame.XtomAdapter;

public class ExeGridViewAdapter extends XtomAdapter {

	private Context mContext;
	private List<SimpleUser> users;
	private LayoutInflater mInflater;
	private boolean delimg;// 是否显示添加的按钮
	private View.OnClickListener imglistener, deluserlistener, addlistener,
			dellistener, emptylistener;
	private boolean bmanager;
	private ArrayList<NoteName> note_names;

	public ExeGridViewAdapter(Context context, List<SimpleUser> users,
			boolean bmanager) {
		this.mContext = context;
		this.users = users;
		this.bmanager = bmanager;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setnote_names(ArrayList<NoteName> note_names) {
		this.note_names = note_names;
	}

	/**
	 * Replaces the list without refreshing the grid; the caller must call notifyDataSetChanged.
	 */
	public void setUsers(List<SimpleUser> users) {
		this.users = users;
	}

	/**
	 * These three values match getViewTypeCount of 3, which lets the grid recycle each kind of
	 * cell separately.
	 */
	private final static int VIEWTYPE_NORAML = 0, VIEWTYPE_EMPTY = 1,
			VIEWTYPE_ADD = 2;

	public void setDelimg(boolean delimg) {
		this.delimg = delimg;
	}

	public void setImgListener(View.OnClickListener imglistener) {
		this.imglistener = imglistener;
	}

	public void setDelUserListener(View.OnClickListener imglistener) {
		this.deluserlistener = imglistener;
	}

	public void setAddListener(View.OnClickListener imglistener) {
		this.addlistener = imglistener;
	}

	public void setDelListener(View.OnClickListener imglistener) {
		this.dellistener = imglistener;
	}

	public void setEmptyListener(View.OnClickListener emptylistener) {
		this.emptylistener = emptylistener;
	}

	@Override
	public int getCount() {
		int count = 0;
		// Counts the users, plus one add cell for managers, caps the total at eight, then rounds
		// up to a whole row of four. For example, 5 users with bmanager give 6, padded to 8; 2
		// users without it give 2, padded to 4; no users without bmanager give 0.
		int userzie = users.size();
		if (bmanager) {
			count = userzie + 1;
		} else {
			count = userzie;
		}
		if (count >= 8) {
			count = 8;
		}
		int emptynum = count % 4;
		if (emptynum != 0) {
			count = count + 4 - emptynum;
		}
		return count;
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
	public int getItemViewType(int position) {
		// Uses the mirrored index, so the type reported to the grid matches the cell that getView
		// builds at the same position.
		int newpos = trans_position(position);
		int viewtype = getItemViewType_My(newpos);
		return viewtype;
	}

	private int getItemViewType_My(int position) {
		if (position >= 8) {
			return VIEWTYPE_EMPTY;
		}
		int count = users.size();
		// For 3 users with bmanager, indexes 0 to 2 are users, 3 is the add cell and 4 to 7 are
		// empty; without bmanager, indexes 3 to 7 are empty.
		if (bmanager) {
			if (position == count) {
				return VIEWTYPE_ADD;
			} else if (position > count) {
				return VIEWTYPE_EMPTY;
			} else {
				return VIEWTYPE_NORAML;
			}
		} else {
			if (position >= count) {
				return VIEWTYPE_EMPTY;
			} else {
				return VIEWTYPE_NORAML;
			}
		}
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int newpos = trans_position(position);
		log_w("getView  position=" + position + ", newpos=" + newpos);
		int mType = getItemViewType_My(newpos);
		View v = convertView;
		// A recycled convertView already has the right layout, because the grid only hands back
		// views of the same reported type.
		if (convertView == null)
			v = get(mType);
		SimpleUser mtop = null;
		// Only user cells carry a SimpleUser; mtop stays null for add and empty cells.
		if (mType == VIEWTYPE_NORAML) {
			mtop = users.get(newpos);
		}
		setData(newpos, mType, v, mtop);
		return v;
	}

	private View get(int viewtype) {
		View v = null;
		switch (viewtype) {
		case VIEWTYPE_EMPTY:
			v = mInflater.inflate(R.layout.listitem_gallery_exeempty, null);
			// The empty and add listeners are bound only here, at inflate time; a listener set
			// later reaches only cells inflated after that.
			v.setOnClickListener(emptylistener);
			break;
		case VIEWTYPE_ADD:
			v = mInflater.inflate(R.layout.listitem_gallery_exeadd, null);
			ImageView exeadd = (ImageView) v.findViewById(R.id.imageview);
			exeadd.setOnClickListener(addlistener);
			break;
		case VIEWTYPE_NORAML:
			v = mInflater.inflate(R.layout.listitem_gallery_exe, null);
			ViewHolder holder = new ViewHolder();
			holder.mImage = (ImageView) v.findViewById(R.id.avator);
			holder.delete = (NButton) v.findViewById(R.id.delete);
			holder.name = (TextView) v.findViewById(R.id.name);
			holder.avatar_name = (TextView) v.findViewById(R.id.avatar_name);
			v.setTag(R.id.TAG, holder);
		}
		return v;
	}

	private void setData(int newpos, int mType, View v, SimpleUser mtop) {
		switch (mType) {
		case VIEWTYPE_EMPTY:

			break;
		case VIEWTYPE_ADD:
			// When delimg is true the add cell is hidden but keeps its grid slot.
			if (delimg) {
				v.setVisibility(View.INVISIBLE);
			} else {
				v.setVisibility(View.VISIBLE);
			}

			break;
		case VIEWTYPE_NORAML:
			ViewHolder holder = (ViewHolder) v.getTag(R.id.TAG);
			// With an avatar URL the image is loaded and the initials are hidden; otherwise a
			// colored circle with initials is drawn.
			if (!isNull(mtop.getAvatar())) {
				loadImageOval(mtop.getAvatar(), holder.mImage,
						R.drawable.headtest);
				holder.avatar_name.setVisibility(View.GONE);
			} else {
				// The color key falls back from usercode to mobile to client id, taking the first
				// non-empty one. Its last character must be a digit: a mobile ending in 6 picks
				// bg_oval_6, and a non-digit ending makes parseInt throw NumberFormatException.
				String nullstr = mtop.getusercode();
				if (isNull(nullstr)) {
					nullstr = mtop.getmobile();
				}
				if (isNull(nullstr)) {
					nullstr = mtop.getClient_id();
				}
				int lastid = Integer.parseInt(nullstr.substring(
						nullstr.length() - 1, nullstr.length()));
				switch (lastid) {
				case 0:
					holder.mImage.setImageResource(R.drawable.bg_oval_0);
					break;
				case 1:
					holder.mImage.setImageResource(R.drawable.bg_oval_1);
					break;
				case 2:
					holder.mImage.setImageResource(R.drawable.bg_oval_2);
					break;
				case 3:
					holder.mImage.setImageResource(R.drawable.bg_oval_3);
					break;
				case 4:
					holder.mImage.setImageResource(R.drawable.bg_oval_4);
					break;
				case 5:
					holder.mImage.setImageResource(R.drawable.bg_oval_5);
					break;
				case 6:
					holder.mImage.setImageResource(R.drawable.bg_oval_6);
					break;
				case 7:
					holder.mImage.setImageResource(R.drawable.bg_oval_7);
					break;
				case 8:
					holder.mImage.setImageResource(R.drawable.bg_oval_8);
					break;
				case 9:
					holder.mImage.setImageResource(R.drawable.bg_oval_9);
					break;
				}
				String avatar_nameto = mtop.getNickname();
				int lastname = avatar_nameto.length();
				// Shows the nickname's last two characters, or the whole nickname when it is
				// shorter.
				if (lastname > 2) {
					avatar_nameto = avatar_nameto.substring(lastname - 2,
							lastname);
				}
				holder.avatar_name.setText(avatar_nameto);
				holder.avatar_name.setVisibility(View.VISIBLE);
			}

			String nametv = mtop.getNickname();
			// A note name whose uid equals the user's client id replaces the nickname; the first
			// match wins.
			if (null != note_names && note_names.size() > 0) {
				for (NoteName note_name : note_names) {
					if (note_name.getuid().equals(mtop.getClient_id())) {
						nametv = note_name.getnote_name();
						break;
					}
				}
			}
			holder.name.setText(nametv);

			// The delete button and the cell are both tagged with the user, so their click
			// handlers can tell which member was tapped.
			holder.delete.setTag(mtop);
			holder.delete.setOnClickListener(deluserlistener);
			if (bmanager) {
				holder.delete.setVisibility(View.VISIBLE);
			} else {
				holder.delete.setVisibility(View.GONE);
			}
			v.setTag(mtop);

			v.setOnClickListener(imglistener);
			break;
		default:
			break;
		}

	}
	/**
	 * Builds fresh options on every call: rounded corners of 6, the default drawable while
	 * loading, on failure and for an empty URL, disk cache on and memory cache off.
	 */
	public void loadImageOval(String url, ImageView view,
			  int defaultRes) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultRes).showImageOnFail(defaultRes).showImageForEmptyUri(defaultRes)
				.displayer(new RoundedBitmapDisplayer(6)).bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(false).cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage(url, view, options, null);
	}
	private static class ViewHolder {
		private ImageView mImage;
		private TextView name;
		private TextView avatar_name;
		private NButton delete;
	}

	// 每行四格，行内顺序倒置
	private int trans_position(int position) {
		// Position 0 maps to 3 and position 3 to 0; position 4 maps to 7 and position 7 to 4. So
		// logical index 0 sits in the last column of the first row.
		int newpos = 0;
		if (position < 4) {
			newpos = 3 - position;
		} else if (position < 8) {
			newpos = 7 - position + 4;
		}
		return newpos;
	}

}
