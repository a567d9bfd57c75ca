/*
 * Shows company members as selectable rows, where up to a fixed number of positions can be marked
 * at once. The marks live in an int array of row positions supplied through setselindex: -1 is a
 * free slot, and the array length is the cap. getView reuses or inflates a row, fills it from the
 * SimpleUser at that position and attaches one shared click listener, which sends the row's stored
 * position to clickindex. clickindex edits the array in place and repaints the tapped row if it is
 * on screen, while later getView calls redraw every mark from the array.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;

import xtom.frame.XtomAdapter;
import xtom.frame.util.Logger;
import xtom.frame.view.XtomListView;

public class SetCompanyMemberAdapter extends XtomAdapter {

	private BaseCompatActivity mActivity;
	/**
	 * Selected row positions, with -1 marking an empty slot. setDataText scans this array for rows
	 * whose admin_flag is not 2, and clickindex scans it for a free slot, so it must be set before
	 * such rows render or are clicked.
	 */
	private int[] selindexs;
	private XtomListView mListView;
	private ArrayList<SimpleUser> userList;
	DisplayImageOptions options;
	/**
	 * Note names read once from the application context at construction, mapping a uid to the
	 * display name that replaces a member's nickname.
	 */
	ArrayList<NoteName> note_names;

	public SetCompanyMemberAdapter(Context context,
			ArrayList<SimpleUser> mlist, XtomListView listview) {
		super(context);
		this.userList = mlist;
		mActivity = (BaseCompatActivity) context;
		mListView = listview;
		note_names = mActivity
				.getApplicationContext().getnote_names();

		DisplayMetrics metric = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Loading, empty-URL and failed avatars all fall back to headtest; bitmaps are decoded as
		// RGB_565, cached in memory and on disk, and drawn with a corner radius of 6.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6))
				.build();

	}

	public void setList(ArrayList<SimpleUser> list) {
		userList = list;
	}

	public int[] getselindex() {
		return selindexs;
	}

	/**
	 * The array is kept by reference, so each write made by clickindex also lands in the caller's
	 * array, and getselindex returns that same array.
	 */
	public void setselindex(int[] indexs) {
		selindexs = indexs;
	}

	@Override
	public int getCount() {
		return userList == null ? 0 : userList.size();
	}

	@Override
	public SimpleUser getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row already carries its holder under R.id.TAG, so only a null convertView
		// needs a new inflate.
		if (convertView == null) {
			convertView = get();
		}
		SimpleUser simpleUser = userList.get(position);
		setItemData(convertView, simpleUser, position);
		// The plain tag holds the user; the holder and position sit under the keyed tags R.id.TAG
		// and R.id.index, so none of the three overwrite each other.
		convertView.setTag(simpleUser);
		return convertView;
	}

	private View get() {
		View convertView;
		ViewHolder2 holder;
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.listitem_companymember_sel, null);
		holder = new ViewHolder2();
		findViewText2(holder, convertView);
		convertView.setTag(R.id.TAG, holder);
		return convertView;
	}

	private void setItemData(View convertView, SimpleUser simpleUser, int position) {

		ViewHolder2 holder;
		holder = (ViewHolder2) convertView.getTag(R.id.TAG);
		setDataText(holder, simpleUser, position);
		// A recycled row may now show a different position, so the index tag is rewritten on every
		// bind, and the click listener reads it back.
		convertView.setTag(R.id.index, position);
		convertView.setOnClickListener(clicklistener);

	}

	private void setDataText(ViewHolder2 holder, SimpleUser simpleUser,
			int position) {
		String nickname = simpleUser.getNickname();
		// The first note whose uid equals the member's client id wins, and its name is shown
		// instead of the nickname.
		if (note_names != null && note_names.size() > 0) {

			for (NoteName note : note_names) {
				if (note.getuid().equals(simpleUser.getClient_id())) {
					nickname = note.getnote_name();
					simpleUser.setnote_nickname(nickname);
					// The same user is stored back at its own position, so the note nickname stays
					// on the entry in the caller's list.
					userList.set(position, simpleUser);
					break;
				}
			}

		}
		holder.name.setText(nickname);
		// Only the first row shows the view_emp spacer; every other row hides it so that recycled
		// rows do not keep it.
		if (position == 0) {
			holder.view_emp.setVisibility(View.VISIBLE);
		} else {
			holder.view_emp.setVisibility(View.GONE);
		}
		// The last row swaps the divider line for the end image and bottom view; for example, with
		// 5 members only position 4 gets them.
		if (position == getCount()-1) {
			holder.lastimg.setVisibility(View.VISIBLE);
			holder.lineimg.setVisibility(View.GONE);
			holder.bottomview.setVisibility(View.VISIBLE);
		} else {
			holder.lastimg.setVisibility(View.GONE);
			holder.lineimg.setVisibility(View.VISIBLE);
			holder.bottomview.setVisibility(View.GONE);
		}
		// Members whose admin_flag is 2 always get the company_creater badge and never the
		// selection mark, whether or not their position is in selindexs.
		if (simpleUser.getadmin_flag() != 2) {
			boolean issel = false;
			// This is a linear scan, so a position counts as selected if it appears in any slot.
			for (int i : selindexs) {
				if (i == position) {
					issel = true;
					break;
				}
			}
			if (issel) {
				holder.sel_img.setVisibility(View.VISIBLE);
				holder.guanli_img.setImageResource(R.drawable.company_gunali);
				holder.guanli_img.setVisibility(View.VISIBLE);
			} else {
				holder.sel_img.setVisibility(View.INVISIBLE);
				holder.guanli_img.setVisibility(View.GONE);
			}
		} else {
			holder.guanli_img.setVisibility(View.VISIBLE);
			holder.guanli_img.setImageResource(R.drawable.company_creater);
			holder.sel_img.setVisibility(View.INVISIBLE);
		}
		if (simpleUser.getLeader_flag() == 0) {
			holder.leader_img.setVisibility(View.GONE);
		} else {
			holder.leader_img.setVisibility(View.VISIBLE);
			holder.leader_img.setImageResource(R.drawable.company_lead);
		}
		String id = simpleUser.getusercode();
		int is_activated = simpleUser.getis_activated();
		// The registration notice is shown only when is_activated is exactly 0.
		if (is_activated == 0) {
			holder.user_id.setText("该用户还未下载注册盯盯 ");
			holder.user_id.setVisibility(View.VISIBLE);
		} else {
			holder.user_id.setVisibility(View.GONE);
		}
		// The avatar view's plain tag carries the URL, and its R.id.TAG slot gets the user at the
		// end of this method.
		holder.avator.setTag(simpleUser.getAvatar());
		if (!isNull(simpleUser.getAvatar())) {
			ImageLoader.getInstance().displayImage(simpleUser.getAvatar(),
					holder.avator, options, null);
			holder.avator.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
		} else {
			holder.avator.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			// With no avatar, the id for the colour falls back from usercode to mobile and then to
			// client id.
			if (isNull(id)) {
				id = simpleUser.getmobile();
			}
			if (isNull(id)) {
				id = simpleUser.getClient_id();
			}
			// background color chosen by the last digit of the id
			int num = Integer.parseInt(id.substring(id.length() - 1));
			// For example, an id ending in "7" picks bg_oval_7. A last character that is not a
			// digit makes parseInt throw NumberFormatException.
			switch (num) {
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

			// show the last two characters of the nickname
			String showName = simpleUser.getNickname();
			// The short name uses the real nickname, not a note name. "ABCDE" shows "DE", and
			// names of two or fewer characters are shown whole.
			int length = showName.length();
			if (length > 2) {
				showName = showName.substring(length - 2);
			}
			holder.avatar_name.setText(showName);
		}
		holder.avator.setTag(R.id.TAG, simpleUser);

	}

	private void findViewText2(ViewHolder2 holder, View convertView) {
		holder.name = (TextView) convertView.findViewById(R.id.list_member_name);
		holder.user_id = (TextView) convertView
				.findViewById(R.id.list_member_id);
		holder.avator = (ImageView) convertView
				.findViewById(R.id.list_member_img);
		holder.sel_img = (ImageView) convertView.findViewById(R.id.sel_img);
		holder.view_emp = convertView.findViewById(R.id.view_emp);
		holder.lineimg = (ImageView) convertView.findViewById(R.id.lineimg);
		holder.lastimg = (ImageView) convertView.findViewById(R.id.lastimg);

		holder.guanli_img = (ImageView) convertView.findViewById(R.id.guanli_img);
		holder.leader_img = (ImageView) convertView.findViewById(R.id.leader_img);

		holder.bottomview = convertView.findViewById(R.id.bottomview);
		holder.color_avatar = convertView.findViewById(R.id.color_avatar);
		holder.color_img = (ImageView) convertView.findViewById(R.id.color_img);
		holder.avatar_name = (TextView) convertView
				.findViewById(R.id.avatar_name);
	}

	private static class ViewHolder2 {
		TextView name;
		TextView user_id;
		ImageView avator;
		ImageView sel_img;
		View view_emp;
		ImageView lineimg, lastimg,guanli_img,leader_img;
		View bottomview;
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;
	}

	private View.OnClickListener clicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// This is the position that setItemData stored on the row.
			int index = (Integer) v.getTag(R.id.index);
			clickindex(index);
		}
	};

	public void clickindex(int index) {
		// Picking the logged-in user is refused: the code shows a dialog and returns before
		// selindexs is touched.
		if(getItem(index).getClient_id().equals(mActivity.getLoginUser().getId())){
			mActivity.showAskDialog("不能选择自己！");
			return;
		}
		// List children are numbered from the first visible row, so the tapped position has to be
		// shifted by this value.
		int fistindex = mListView.getFirstVisiblePosition();
		int index2 = 0;
		boolean issel = false;
		// On a hit, index2 records which slot holds the position, so that slot can be freed.
		if (selindexs != null) {
			for (int i = 0; i < selindexs.length; i++) {

				if (selindexs[i] == index) {
					issel = true;
					index2 = i;
					break;
				}
			}
		}
		if (issel) {
			// For example, if the first visible row is 4 and index is 6, the tapped row is child
			// 2. A null view means the row is off screen, and only the array changes.
			View view = mListView.getChildAt(index - fistindex);
			if (view != null) {
				ViewHolder2 holder = (ViewHolder2) view.getTag(R.id.TAG);
				holder.sel_img.setVisibility(View.INVISIBLE);
				holder.guanli_img.setVisibility(View.GONE);
			}
			// Freeing the slot with -1 lets a later pick reuse it; the other slots keep their
			// order.
			selindexs[index2] = -1;
		} else {
			// look for a free slot (-1)
			boolean isqueeze=false;
			int select_index = 0;
			// select_index ends at the first -1. For example, with {3, -1, -1}, tapping 5 gives
			// select_index 1 and the array becomes {3, 5, -1}.
			for (int i : selindexs) {
				if (i == -1) {
					isqueeze=true;
					break;
				}
				select_index++;
			}
			if (isqueeze) {
				Logger.logDebug("set leader", index + "==>" + fistindex);
				View view = mListView.getChildAt(index - fistindex);
				if (view != null) {
					ViewHolder2 holder = (ViewHolder2) view.getTag(R.id.TAG);
					holder.sel_img.setVisibility(View.VISIBLE);
					holder.guanli_img.setImageResource(R.drawable.company_gunali);
					holder.guanli_img.setVisibility(View.VISIBLE);
				}
				// The array is updated even when the row is off screen, so the next getView for
				// that position draws the mark.
				selindexs[select_index] = index;
			} else {
				// When every slot holds a position, for example {3, 5, 7}, the new pick is
				// rejected with a dialog.
				mActivity.showAskDialog("管理员人数达到上限！");
			}
		}
	}
}
