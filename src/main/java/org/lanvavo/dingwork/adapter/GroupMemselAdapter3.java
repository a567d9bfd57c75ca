/*
 * Backs a multi-select list of users. Each row shows a display name, an avatar image or a coloured
 * circle with initials, and a tick when the user is in a selection list that the caller supplies.
 * Rows are inflated once and reuse a view holder; the row's user is stored in the R.id.TAG tag for
 * the click handler. When clicks are enabled, the click handler runs a series of filters, then
 * toggles the user in that shared list and reports the change to an optional listener.
 */
package org.lanvavo.dingwork.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.interface2.MyChangeSelListener;

import xtom.frame.XtomAdapter;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;

public class GroupMemselAdapter3 extends XtomAdapter {

	private ArrayList<SimpleUser> userList;
	/**
	 * The caller's own list, changed in place on every toggle; it must be set through setSeledList
	 * before any row is bound, because binding iterates it without a null check.
	 */
	private ArrayList<SimpleUser> userselList;
	private Activity mActivity;
	DisplayImageOptions options;
	DisplayImageOptions options2;
	private boolean hide_noactive;
	/**
	 * Only the value 2 attaches the selection click handler to rows.
	 */
	private int list_type = 0;
	/**
	 * Upper bound on selected users; starts at 100 and is reached by the check size() >= maxnum
	 * before adding.
	 */
	private int maxnum;
	private MyChangeSelListener mylistener;
	private ArrayList<NoteName> note_names;
	private String myuserid;
	private boolean creat_team = false;
	/**
	 * Ids that cannot be toggled; a click on one shows a toast and returns before any other check.
	 */
	private ArrayList<String> filterUidList;
	private String filterUserid = null;

	public void setfilterUserid(String fid) {
		filterUserid = fid;
	}

	public void sethide_noactive(boolean flag) {
		hide_noactive = flag;
	}

	public GroupMemselAdapter3(Context context, ArrayList<SimpleUser> userList,
							   XtomListView listView, int type) {

		super(context);
		this.userList = userList;
		// The context must be an Activity, because its window manager supplies the display
		// metrics.
		mActivity = (Activity) context;
		list_type = type;

		DisplayMetrics metric = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Shows the headtest drawable while loading, for an empty URI and on failure, and rounds
		// the bitmap corners with radius 6.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest).showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.team_image).showImageForEmptyUri(R.drawable.team_image)
				.showImageOnFail(R.drawable.team_image).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
		maxnum = 100;
	}

	public void setList(ArrayList<SimpleUser> userList) {
		this.userList = userList;
	}

	public void setSeledList(ArrayList<SimpleUser> userselList) {
		this.userselList = userselList;

	}

	public void setSeledListener(MyChangeSelListener mylistener) {
		this.mylistener = mylistener;
	}

	public void setmyuserid(String myuserid) {
		this.myuserid = myuserid;
	}

	public void setcreat_team(boolean flag) {
		this.creat_team = flag;
	}

	public void setnote_names(ArrayList<NoteName> note_names) {
		this.note_names = note_names;
	}

	public void setaddlisener(OnClickListener addlistener) {

	}

	public void setdellisener(OnClickListener dellistener) {

	}

	public void setzhuanlisener(OnClickListener zhuanlistener) {

	}

	public void setMaxNum(int maxnum) {
		// Zero or negative values are ignored, so the previous limit stays.
		if (maxnum > 0) {
			this.maxnum = maxnum;
		}
	}

	@Override
	public int getCount() {
		return userList == null ? 0 : userList.size();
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
		int view_type = this.getItemViewType(position);
		if (convertView == null) {
			// A new row is inflated only when there is no recycled view; a recycled view already
			// has its holder in the default tag.
			convertView = get(view_type);
		}
		SimpleUser cardModel = userList.get(position);
		setData_2(view_type, convertView, cardModel, position);
		// Set on every bind so the click handler reads the user now shown, not the one from before
		// recycling.
		convertView.setTag(R.id.TAG, cardModel);

		return convertView;
	}

	private View get(int viewType) {

		View convertView = LayoutInflater.from(mContext).inflate(
				R.layout.listitem_lianxi_groupsel, null);
		ViewHolder2 holder = new ViewHolder2();
		findViewText2(holder, convertView);

		convertView.setTag(holder);
		return convertView;

	}

	private void setData_2(int viewType, View view, SimpleUser bm, int position) {
		ViewHolder2 holder = (ViewHolder2) view.getTag();

		setDataText(holder, bm, viewType, position);
		view.setTag(R.id.index, Integer.valueOf(position));
		// The listener is attached only for type 2; rows of other types get no click handler here.
		if (list_type != 0 && list_type == 2) {
			view.setOnClickListener(mulsellistener);
		}

	}

	private void setDataText(ViewHolder2 holder, SimpleUser bm, int viewType,
							 int position) {

		String nickname = bm.getNickname();
		// A note name whose uid matches the user's client id replaces the nickname; the first
		// match wins.
		if (note_names != null && note_names.size() > 0) {
			for (NoteName note : note_names) {
				if (note.getuid().equals(bm.getClient_id())) {
					nickname = note.getnote_name();
					break;
				}
			}
		}

		holder.name.setText(nickname);

		// The last row shows lastimg and bottomview in place of the separator line; every
		// visibility is set in both branches so recycled rows do not keep stale state.
		if (position == getCount() - 1) {
			holder.lastimg.setVisibility(View.VISIBLE);
			holder.lineimg.setVisibility(View.GONE);
			holder.bottomview.setVisibility(View.VISIBLE);
		} else {
			holder.lastimg.setVisibility(View.GONE);
			holder.lineimg.setVisibility(View.VISIBLE);
			holder.bottomview.setVisibility(View.GONE);
		}

		String usercode = bm.getusercode();
		holder.avator.setTag(bm.getAvatar());
		holder.avator.setTag(R.id.TAG, bm);
		// With an avatar URL the image loader fills the ImageView; otherwise the view is made
		// INVISIBLE, so it still takes up its space, and the coloured initials circle is shown.
		if (!isNull(bm.getAvatar())) {
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(bm.getAvatar(), holder.avator,
					options, null);
			holder.avator.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
		} else {
			holder.avator.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			// The colour key falls back from usercode to mobile and then to client id.
			if (isNull(usercode)) {
				usercode = bm.getmobile();
			}
			if (isNull(usercode)) {
				usercode = bm.getClient_id();
			}

			// the last digit of the code picks the background colour
			int countnum = 0;
			// Expects the key's last character to be a digit 0-9, which picks one of ten oval
			// drawables; for example the key "1357" gives 7 and so bg_oval_7.
			switch (Integer.parseInt(usercode.substring(usercode.length() - 1))) {
				case 0:
					countnum = 0;
					break;
				case 1:
					countnum = 1;
					break;
				case 2:
					countnum = 2;
					break;
				case 3:
					countnum = 3;
					break;
				case 4:
					countnum = 4;
					break;
				case 5:
					countnum = 5;
					break;
				case 6:
					countnum = 6;
					break;
				case 7:
					countnum = 7;
					break;
				case 8:
					countnum = 8;
					break;
				case 9:
					countnum = 9;
					break;
			}

			switch (countnum) {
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

			// The initials are the last two characters of the nickname, not the note name; for
			// example "Alexander" gives "er", and names of two characters or fewer stay as they
			// are.
			String name = bm.getNickname();
			int len = name.length();
			if (len > 2) {
				name = name.substring(len - 2);
			}
			holder.avatar_name.setText(name);

		}
		holder.sel_img.setVisibility(View.VISIBLE);

		String id = bm.getClient_id();
		boolean isselect = false;
		// Selection is matched by client id, not by object identity.
		for (SimpleUser su : userselList) {
			if (id.equals(su.getClient_id())) {
				isselect = true;
				break;
			}
		}
		if (isselect) {
			holder.sel_img.setImageResource(R.drawable.sel_yes);
		} else {
			holder.sel_img.setImageBitmap(null);
		}

	}

	private void findViewText2(ViewHolder2 holder, View v) {
		holder.name = (TextView) v.findViewById(R.id.list_member_name);
		holder.avator = (ImageView) v.findViewById(R.id.list_member_img);
		holder.sel_img = (ImageView) v.findViewById(R.id.sel_img);
		holder.lineimg = (ImageView) v.findViewById(R.id.lineimg);
		holder.lastimg = (ImageView) v.findViewById(R.id.lastimg);
		holder.bottomview = v.findViewById(R.id.bottomview);
		holder.color_avatar = v.findViewById(R.id.color_avatar);
		holder.color_img = (ImageView) v.findViewById(R.id.color_img);
		holder.avatar_name = (TextView) v.findViewById(R.id.avatar_name);
	}

	private static class ViewHolder2 {
		TextView name;
		TextView avatar_name;
		ImageView avator;
		ImageView sel_img;
		ImageView lineimg;
		ImageView lastimg;
		ImageView color_img;
		View bottomview;
		View color_avatar;
	}

	public void setfilterUserids(ArrayList<String> filterUidList) {
		this.filterUidList = filterUidList;
	}

	private OnClickListener mulsellistener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// The user comes from the tag that getView set on the row.
			SimpleUser su = (SimpleUser) view.getTag(R.id.TAG);
			String id = su.getClient_id();
			// Within the filter list, the toast text depends on whether the id also equals
			// filterUserid.
			if (filterUidList != null) {
				boolean isfilter = false;
				for (String uid : filterUidList) {
					if (id.equals(uid)) {
						isfilter = true;
						if (id.equals(filterUserid)) {
							ToastUtil.showToast(mContext, "不能选择自己!");
						} else {
							ToastUtil.showToast(mContext, "已被选为审批人，不能重复选择");
						}

						break;
					}
				}
				if (isfilter) {
					return;
				}
			}

			// If filterUserid is not in the filter list, a click on it is still ignored, silently.
			if (id.equals(filterUserid)) {
				return;
			}

			// When inactive users are hidden, a user whose is_activated is 0 cannot be toggled.
			if (hide_noactive) {
				boolean is_ok = (su.getis_activated() != 0);
				if (!is_ok) {
					return;
				}
			}

			// While creating a team, the current user cannot toggle themselves.
			if (creat_team) {
				if (id.equals(myuserid)) {
					return;
				}
			}
			boolean old = false;
			int i = 0;
			// i ends as the match's index, or as the list size if there is no match.
			for (SimpleUser suser : userselList) {
				if (id.equals(suser.getClient_id())) {
					old = true;
					break;
				}
				i++;
			}

			// The tick is updated directly on the row, so the list is not redrawn.
			ImageView imgview = (ImageView) view.findViewById(R.id.sel_img);
			if (old) {
				imgview.setImageBitmap(null);
				userselList.remove(i);
			} else {
				// At the limit, an add is dropped with no feedback; removals are always allowed.
				if (userselList.size() >= maxnum) {
					return;

				} else {
					imgview.setImageResource(R.drawable.sel_yes);
					userselList.add(su);
					i = userselList.size() - 1;
				}

			}
			if (mylistener != null) {
				// Reports whether the user was added and at which index; for example, with three
				// users selected, adding one gives (true, 3), while removing the user at index 1
				// gives (false, 1).
				mylistener.oneUserSel(!old, i);
			}
		}
	};

}
