/*
 * Renders group members as selectable rows and records which members are tapped for removal.
 * getView reuses or inflates a row and setDataText binds it: note name, manager or creator badge,
 * activation notice, checkmark, and either the avatar or coloured initials. Selection is kept in
 * selIndexList, not on the users; rows are marked selected when their client id matches an entry,
 * or when their position equals sel_index. Clicks first block the current user and, when role is
 * "leader", other members with admin flag 1; they then find the visible row and toggle its
 * checkmark and list membership. Callers read the result through getSelIndexList and reset it with
 * clearSelIndexList.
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

import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.GroupAuth;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;

import xtom.frame.XtomAdapter;
import xtom.frame.view.XtomListView;

/**
 * 通讯录
 */
public class DelGroupMemberAdapter extends XtomAdapter {
	private ArrayList<SimpleUser> userList;
	/**
	 * Optional note names, matched to users by client id and used only for display; users are not
	 * modified.
	 */
	private ArrayList<NoteName> note_names;
	private BaseCompatActivity mActivity;
	private XtomListView mListView;
	private int sel_index = -1;
	/**
	 * When this is "leader", clickindex refuses members with admin flag 1.
	 */
	private String role;
	private GroupAuth myGroupAuth;
	DisplayImageOptions options;
	/**
	 * Users chosen by tapping; this list persists across rebinds and is the adapter's selection
	 * result.
	 */
	private ArrayList<SimpleUser> selIndexList = new ArrayList<SimpleUser>();

	public void setList(ArrayList<SimpleUser> userList) {
		this.userList = userList;
	}

	public int getselindex() {
		return sel_index;

	}

	public void setselindex(int index) {
		this.sel_index = index;

	}

	public DelGroupMemberAdapter(Context context,
			ArrayList<SimpleUser> userList, XtomListView mListView) {
		super(context);
		this.userList = userList;
		// The context must be a BaseCompatActivity, because clicks call its getCurrentUser and
		// showAskDialog.
		mActivity = (BaseCompatActivity) context;
		this.mListView = mListView;
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest).showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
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

		View v = null;
		v = convertView;
		if (v == null) {
			v = get();
		}
		// Each row is rebound in full, because a recycled row still shows the previous user's
		// badges and checkmark.
		SimpleUser user = userList.get(position);
		setData_2(v, user, position);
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
		ImageView lineimg;
		ImageView lastimg;
		View bottomview;
		View color_avatar;
		ImageView color_img;
	}

	/**
	 * Inflates the group row layout and caches its child views under R.id.TAG for setData_2 and
	 * clickindex.
	 */
	private View get() {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.listitem_groupmember_sel, null);
		ViewHolder2 viewHolder2 = new ViewHolder2();
		findViewText2(viewHolder2, v);

		v.setTag(R.id.TAG, viewHolder2);
		return v;
	}

	private void setData_2(View v, SimpleUser user, int position) {
		ViewHolder2 viewHolder = (ViewHolder2) v.getTag(R.id.TAG);

		setDataText(viewHolder, user, position);

		// Stores the current position on the row every bind, since the click listener reads it to
		// find the user.
		v.setTag(R.id.index, position);
		v.setOnClickListener(clicklistener);
	}

	private void setDataText(ViewHolder2 viewHolder, SimpleUser user,
			int position) {
		String name = user.getNickname();
		// The first matching note name replaces the nickname only in the name field; the initials
		// avatar still uses the nickname.
		if (note_names != null && note_names.size() > 0) {
			for (NoteName notename : note_names) {

				if (notename.getuid().equals(user.getClient_id())) {
					name = notename.getnote_name();
					break;
				}
			}
		}
		viewHolder.name.setText(name);
		String userId;
		// Only the first row shows the view_emp spacer.
		if (position == 0) {
			viewHolder.view_emp.setVisibility(View.VISIBLE);
		} else {
			viewHolder.view_emp.setVisibility(View.GONE);
		}
		if (position == getCount() - 1) {
			viewHolder.lastimg.setVisibility(View.VISIBLE);
			viewHolder.lineimg.setVisibility(View.GONE);
			viewHolder.bottomview.setVisibility(View.VISIBLE);
		} else {
			viewHolder.lastimg.setVisibility(View.GONE);
			viewHolder.lineimg.setVisibility(View.VISIBLE);
			viewHolder.bottomview.setVisibility(View.GONE);

		}

		// 管理员和创建者标识
		int admin_flag = user.getadmin_flag();
		// Checked in order, so the first rule that holds wins: admin_flag 1 or role "leader" gives
		// the manager badge even if role is also "admin". For example, flag 1 with role "admin"
		// shows company_gunali, not the creator badge.
		if (admin_flag == 1 || "leader".equals(user.getRole())) {
			viewHolder.guanli_img.setVisibility(View.VISIBLE);
			viewHolder.guanli_img.setImageResource(R.drawable.company_gunali);
		} else if (admin_flag == 2 || "admin".equals(user.getRole())) {
			viewHolder.guanli_img.setVisibility(View.VISIBLE);
			viewHolder.guanli_img.setImageResource(R.drawable.company_creater);
		} else {
			viewHolder.guanli_img.setVisibility(View.GONE);
		}

		userId = user.getusercode();
		int is_activated = user.getis_activated();
		if (is_activated == 0) {
			viewHolder.user_id.setText("该用户还未下载注册盯盯 ");
			viewHolder.user_id.setVisibility(View.VISIBLE);
		} else {
			// For activated users the code text is set but the field stays hidden.
			String userinfo = "盯盯号: " + userId;
			viewHolder.user_id.setText(userinfo);
			viewHolder.user_id.setVisibility(View.GONE);
		}
		// The checkmark is shown either for the single sel_index position or for any user in
		// selIndexList.
		if (sel_index == position) {
			viewHolder.sel_img.setVisibility(View.VISIBLE);
		} else {
			viewHolder.sel_img.setVisibility(View.INVISIBLE);
		}
		// Matches by client id rather than by object, so a user from a reloaded list still shows
		// as selected.
		for (SimpleUser temp : selIndexList) {
			if (user.getClient_id().equals(temp.getClient_id())) {
				viewHolder.sel_img.setVisibility(View.VISIBLE);
				break;
			}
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
			// The colour key falls back from user code to mobile to client id; its last character,
			// read as a digit, picks bg_oval_0 to bg_oval_9.
			String color_id = userId;
			if (isNull(userId)) {
				color_id = user.getmobile();
			}
			if (isNull(color_id)) {
				color_id = user.getClient_id();
			}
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
			// Keeps the last two characters of the nickname; for example, "李四光" becomes "四光".
			int length = avatarshow.length();
			String nameCutted = "";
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
		viewHolder.bottomview = (View) v.findViewById(R.id.bottomview);
		viewHolder.color_avatar = (View) v.findViewById(R.id.color_avatar);
		viewHolder.color_img = (ImageView) v.findViewById(R.id.color_img);
		viewHolder.avatar_name = (TextView) v.findViewById(R.id.avatar_name);
	}

	private View.OnClickListener clicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Takes the position from the clicked row's R.id.index tag, which setData_2 refreshes
			// on every bind.
			int index = (Integer) v.getTag(R.id.index);
			clickindex(index);
		}
	};

	/**
	 * Blocks removing the current user and, for the "leader" role, members with admin flag 1; each
	 * case shows a dialog and leaves the selection unchanged.
	 */
	private void clickindex(int index) {
		if (userList.get(index).getClient_id()
				.equals(mActivity.getCurrentUser().getId())) {
			mActivity.showAskDialog("不能移除自己！");
			return;
		} else if ("leader".equals(role)
				&& userList.get(index).getadmin_flag() == 1) {
			mActivity.showAskDialog("不能移除其他管理员!");
			return;
		}
		int firstvisible = mListView.getFirstVisiblePosition();
		int lastvisible = mListView.getLastVisiblePosition();
		// ListView children are numbered from the first visible row; for example, with first
		// visible 10 and index 12, the row is child 2.
		View itemView = mListView.getChildAt(index - firstvisible);
		ViewHolder2 mHolder = (ViewHolder2) itemView.getTag(R.id.TAG);
		SimpleUser user = userList.get(index);
		// The current checkmark visibility decides whether this click deselects or selects, so the
		// view and selIndexList are updated together here.
		if (mHolder.sel_img.getVisibility() == View.VISIBLE) {
			mHolder.sel_img.setVisibility(View.GONE);
			selIndexList.remove(user);
		} else {
			selIndexList.add(user);
			mHolder.sel_img.setVisibility(View.VISIBLE);
		}
	}

	public void setGroupAuth(GroupAuth myGroupAuth) {
		this.myGroupAuth = myGroupAuth;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setnote_names(ArrayList<NoteName> notenames) {
		this.note_names = notenames;
	}

	/**
	 * Returns the live list, not a copy, so changes made by the caller affect what the rows show.
	 */
	public ArrayList<SimpleUser> getSelIndexList() {
		return selIndexList;
	}

	/**
	 * Empties the selection; rows keep their checkmarks until they are rebound.
	 */
	public void clearSelIndexList() {
		selIndexList.clear();
	}
}
