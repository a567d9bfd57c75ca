/*
 * Renders company members as selectable rows and toggles a member's selection when its row is
 * tapped. getView reuses or inflates a row, and setDataText fills it from a SimpleUser: note name,
 * creator and leader badges, search hint, activation notice, and either the avatar or coloured
 * initials. Keyed row tags carry the view holder and the position to the click handler. Selection
 * is kept on each SimpleUser through setSel, so the caller reads it back from the list it passed
 * in. The setters only store values, which take effect when rows are next bound.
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

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.ManageCompanyActivity;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.XtomAdapter;
import xtom.frame.view.XtomListView;

/**
 * 通讯录
 */
public class DelCompanyMemberAdapter extends XtomAdapter {
	private ArrayList<SimpleUser> userList;
	/**
	 * Optional note names, matched to users by client id; when null or empty, rows show plain
	 * nicknames.
	 */
	private ArrayList<NoteName> note_names;
	private ManageCompanyActivity mActivity;
	/**
	 * Selects behaviour: 1 turns on the removal checks in clickindex, and 7 changes how negative
	 * leader flags are shown.
	 */
	private int type;
	private XtomListView mListView;
	private int sel_index = -1;
	/**
	 * Compared with "admin" in clickindex; set through setGroupAuth.
	 */
	private String role;
	private final int LEADER_COM = 4;
	private final int LEADER_DEP = 2;
	private final int LEADER_CHILD = 1;
	DisplayImageOptions options;
	/**
	 * Text the list is being filtered by; used only to decide whether to show the real-name hint
	 * under a note name.
	 */
	private String searchStr = null;

	public void setSearchStr(String searchStr) {
		this.searchStr = searchStr;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setList(ArrayList<SimpleUser> userList) {
		this.userList = userList;
	}

	public int getselindex() {
		return sel_index;

	}

	public void setselindex(int index) {
		this.sel_index = index;

	}

	public DelCompanyMemberAdapter(Context context,
			ArrayList<SimpleUser> userList, XtomListView mListView) {
		super(context);
		this.userList = userList;
		// The context must be a ManageCompanyActivity, because clicks call its getCurrentUser and
		// showAskDialog. Any other context throws ClassCastException here.
		mActivity = (ManageCompanyActivity) context;
		this.mListView = mListView;
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Rows with no URL, or whose load fails or is still loading, show the headtest drawable;
		// bitmaps are RGB_565, cached in memory and on disk, and drawn with corner radius 6.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest).showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list shows no rows instead of failing.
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

	/**
	 * A recycled convertView already holds its holder under R.id.TAG, so only new rows are
	 * inflated; every row is then fully rebound, because a recycled row still shows the previous
	 * user's state.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = null;
		v = convertView;
		if (v == null) {
			v = get();
		}
		SimpleUser user = userList.get(position);
		setData_2(v, user, position);
		// The plain tag holds the SimpleUser, separate from the keyed tags R.id.TAG (holder) and
		// R.id.index (position).
		v.setTag(user);
		return v;
	}

	private static class ViewHolder2 {
		TextView avatar_name;
		ImageView avator;
		TextView name;
		TextView user_id;
		ImageView sel_img;
		View view_emp;
		ImageView guanli_img;
		ImageView leader_img;// 部门负责人标识
		ImageView lineimg;
		ImageView lastimg;
		View bottomview;
		View color_avatar;
		ImageView color_img;
	}

	/**
	 * Inflates one row and caches its child views in a ViewHolder2 under R.id.TAG, so binding and
	 * clicks need no further findViewById calls.
	 */
	private View get() {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.listitem_companymember_sel, null);
		ViewHolder2 viewHolder2 = new ViewHolder2();
		findViewText2(viewHolder2, v);

		v.setTag(R.id.TAG, viewHolder2);
		return v;
	}

	private void setData_2(View v, SimpleUser user, int position) {
		ViewHolder2 viewHolder = (ViewHolder2) v.getTag(R.id.TAG);

		setDataText(viewHolder, user, position);

		// Rewritten on every bind because a recycled row moves to a new position, and clickindex
		// relies on this tag to find the right user.
		v.setTag(R.id.index, position);
		v.setOnClickListener(clicklistener);
	}

	private void setDataText(ViewHolder2 viewHolder, SimpleUser user,
			int position) {
		String name = user.getNickname();
		// The first note whose uid equals the user's client id wins; its name is shown and also
		// stored on the user as note_nickname, which the search-hint check below reads.
		if (note_names != null && note_names.size() > 0) {
			for (NoteName notename : note_names) {

				if (notename.getuid().equals(user.getClient_id())) {
					name = notename.getnote_name();
					user.setnote_nickname(name);
					userList.set(position, user);
					break;
				}
			}
		}
		viewHolder.name.setText(name);
		String userId;
		if (position == 0) {
			viewHolder.view_emp.setVisibility(View.GONE);
		} else {
			viewHolder.view_emp.setVisibility(View.GONE);
		}
		// The last row shows lastimg and bottomview instead of the divider; with a single item,
		// row 0 is also the last row.
		if (position == getCount() - 1) {
			viewHolder.lastimg.setVisibility(View.VISIBLE);
			viewHolder.lineimg.setVisibility(View.GONE);
			viewHolder.bottomview.setVisibility(View.VISIBLE);
		} else {
			viewHolder.lastimg.setVisibility(View.GONE);
			viewHolder.lineimg.setVisibility(View.VISIBLE);
			viewHolder.bottomview.setVisibility(View.GONE);

		}

		// 公司创建者
		int admin_flag = user.getadmin_flag();
		// Only admin_flag 2 gets the creator badge; other nonzero flags show no badge here.
		if (admin_flag == 2) {
			viewHolder.guanli_img.setVisibility(View.VISIBLE);
			viewHolder.guanli_img.setImageResource(R.drawable.company_creater);
		} else {
			viewHolder.guanli_img.setVisibility(View.GONE);
		}

		int leader_flag = user.getLeader_flag();
		// With type 7 the badge shows only for a positive leader flag; with any other type it
		// shows for any nonzero flag, so a negative flag is shown only outside type 7.
		if (type == 7) {
			viewHolder.leader_img.setVisibility(View.VISIBLE);
			if (leader_flag > 0) {
				viewHolder.leader_img.setImageResource(R.drawable.company_lead);
			} else {
				viewHolder.leader_img.setVisibility(View.GONE);
			}
		} else {
			if (leader_flag == 0) {
				viewHolder.leader_img.setVisibility(View.GONE);
			} else {
				viewHolder.leader_img.setVisibility(View.VISIBLE);
				viewHolder.leader_img.setImageResource(R.drawable.company_lead);
			}
		}
		userId = user.getusercode();
		// True only when the user has a note name, the search text matches the real nickname and
		// does not match the note name, as reported by BaseUtil.containsStr. The row then explains
		// the match by showing the real name.
		boolean is_contain_search = (!isNull(user.getnote_nickname()))
				&& BaseUtil.containsStr(user.getNickname(), searchStr)
				&& (!BaseUtil.containsStr(user.getnote_nickname(), searchStr));
		int is_activated = user.getis_activated();
		// The search hint takes priority over the not-registered notice, so an unactivated user
		// matched by real name shows the hint.
		if (is_contain_search) {
			viewHolder.user_id.setText("(姓名: " + user.getNickname() + ")");
			viewHolder.user_id.setVisibility(View.VISIBLE);
		} else if (is_activated == 0) {
			viewHolder.user_id.setText("该用户还未下载注册盯盯 ");
			viewHolder.user_id.setVisibility(View.VISIBLE);
		} else {
			viewHolder.user_id.setVisibility(View.GONE);
		}
		// The checkmark comes from the model flag rather than the view, so recycled rows show the
		// right state.
		if (user.isSel()) {
			viewHolder.sel_img.setVisibility(View.VISIBLE);
		} else {
			viewHolder.sel_img.setVisibility(View.INVISIBLE);
		}
		viewHolder.avator.setTag(user.getAvatar());
		if (!isNull(user.getAvatar())) {
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(user.getAvatar(), viewHolder.avator,
					options, null);
			viewHolder.avator.setVisibility(View.VISIBLE);
			viewHolder.color_avatar.setVisibility(View.GONE);
		} else // 姓名和头像颜色
		{
			viewHolder.avator.setVisibility(View.INVISIBLE);
			viewHolder.color_avatar.setVisibility(View.VISIBLE);
			// The colour key falls back from user code to mobile to client id, taking the first
			// one that isNull rejects.
			String color_id = userId;
			if (isNull(userId)) {
				color_id = user.getmobile();
			}
			if (isNull(color_id)) {
				color_id = user.getClient_id();
			}
			// The last character is read as a digit and picks the matching bg_oval drawable; for
			// example, a key ending in "6" gives bg_oval_6.
			switch (Integer.parseInt(color_id.substring(color_id.length() - 1))) // 通过id最后一位判断头像显示的颜色
			{
			case 9:
				viewHolder.color_img.setImageResource(R.drawable.bg_oval_9);
				break;
			case 8:
				viewHolder.color_img.setImageResource(R.drawable.bg_oval_8);
				break;
			case 7:
				viewHolder.color_img.setImageResource(R.drawable.bg_oval_7);
				break;
			case 6:
				viewHolder.color_img.setImageResource(R.drawable.bg_oval_6);
				break;
			case 5:
				viewHolder.color_img.setImageResource(R.drawable.bg_oval_5);
				break;
			case 4:
				viewHolder.color_img.setImageResource(R.drawable.bg_oval_4);
				break;
			case 3:
				viewHolder.color_img.setImageResource(R.drawable.bg_oval_3);
				break;
			case 2:
				viewHolder.color_img.setImageResource(R.drawable.bg_oval_2);
				break;
			case 1:
				viewHolder.color_img.setImageResource(R.drawable.bg_oval_1);
				break;
			case 0:
				viewHolder.color_img.setImageResource(R.drawable.bg_oval_0);
				break;
			}
			// 截取名字显示
			String avatarshow = user.getNickname();
			int length = avatarshow.length();
			String nameCutted = "";
			// Shows at most the last two characters; for example, "张小明" gives "小明", while a one-
			// or two-character name is shown whole.
			if (length > 2)
				nameCutted = avatarshow.substring(length - 2);
			else
				nameCutted = avatarshow;
			viewHolder.avatar_name.setText(nameCutted);

		}

		viewHolder.avator.setTag(R.id.TAG, user);
	}

	private void findViewText2(ViewHolder2 viewHolder, View v) {
		viewHolder.name = (TextView) v.findViewById(R.id.list_member_name);
		viewHolder.user_id = (TextView) v.findViewById(R.id.list_member_id);
		viewHolder.avator = (ImageView) v.findViewById(R.id.list_member_img);
		viewHolder.sel_img = (ImageView) v.findViewById(R.id.sel_img);
		viewHolder.view_emp = (View) v.findViewById(R.id.view_emp);
		viewHolder.lineimg = (ImageView) v.findViewById(R.id.lineimg);
		viewHolder.lastimg = (ImageView) v.findViewById(R.id.lastimg);
		viewHolder.guanli_img = (ImageView) v.findViewById(R.id.guanli_img);
		viewHolder.leader_img = (ImageView) v.findViewById(R.id.leader_img);
		viewHolder.bottomview = (View) v.findViewById(R.id.bottomview);
		viewHolder.color_avatar = (View) v.findViewById(R.id.color_avatar);
		viewHolder.color_img = (ImageView) v.findViewById(R.id.color_img);
		viewHolder.avatar_name = (TextView) v.findViewById(R.id.avatar_name);
	}

	private View.OnClickListener clicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			clickindex(v);
		}
	};

	/**
	 * v is the row view, because the listener is set on the row in setData_2, so its position and
	 * holder are read from the row's keyed tags.
	 */
	public void clickindex(View v) {
		int index = (Integer) v.getTag(R.id.index);

		ViewHolder2 viewHolder = (ViewHolder2) v.getTag(R.id.TAG);
		if (type == 1) {
			if (userList.get(index).getClient_id()
					.equals(mActivity.getCurrentUser().getId())) {
				mActivity.showAskDialog("不能移除自己!");
				return;
			} else if (userList.get(index).getadmin_flag() > 0
					&& !"admin".equals(role)) {
				mActivity.showAskDialog("不能移除创建者或其他管理员!");
				return;
			}
		}
		// The model flag and the checkmark are flipped together, so the row is correct without
		// rebinding the list.
		SimpleUser user = userList.get(index);
		if (user.isSel()) {
			user.setSel(false);
			viewHolder.sel_img.setVisibility(View.INVISIBLE);
		} else {
			user.setSel(true);
			viewHolder.sel_img.setVisibility(View.VISIBLE);
		}
	}

	public void setGroupAuth(String role) {
		this.role = role;
	}

	public void setnote_names(ArrayList<NoteName> notenames) {
		this.note_names = notenames;
	}

}
