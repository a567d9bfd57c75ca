/*
 * Shows departments as a single-choice list inside DeleteDeparmentActivity, one row per Group.
 * Each row shows the department nickname, a colored circle chosen by the last digit of its group
 * id with the first two characters of the nickname on it, and a selection mark on the row whose
 * index equals choosed. A tap reads the row index from the view's R.id.index tag and reports it to
 * the activity through addChoosed. It then stores the index in choosed and rebinds every row, so
 * the mark moves. The context passed in must be that activity.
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
import org.lanvavo.dingwork.activity.DeleteDeparmentActivity;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.GroupAuth;
import org.lanvavo.dingwork.entity.SimpleUser;

import xtom.frame.XtomAdapter;

/**
 * 删除部门 删除成员  的条目分组适配器
 *
 */
public class DeleteDepartmentAdapter extends XtomAdapter {

	/**
	 * Same object as the context; clickindex reports each tap to it.
	 */
	private DeleteDeparmentActivity mActivity;
	private ArrayList<Group> departlist;
	private GroupAuth myGroupAuth;
	private int sel_index = -1;
	private ArrayList<SimpleUser> selIndexList = new ArrayList<SimpleUser>();
	DisplayImageOptions options;
	/**
	 * Position of the row that shows sel_img; it starts from the constructor argument and is
	 * replaced on every tap.
	 */
	int choosed = 0;
	/**
	 * One listener serves every row; the row's position comes from the R.id.index tag that
	 * setData_2 writes on each bind.
	 */
	private View.OnClickListener clicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag(R.id.index);
			clickindex(index);
		}
	};

	public DeleteDepartmentAdapter(Context context, ArrayList<Group> departlist, int choose) {
		super(context);
		this.departlist = departlist;
		this.choosed = choose;
		// The cast throws ClassCastException if the context is not a DeleteDeparmentActivity.
		this.mActivity = ((DeleteDeparmentActivity) context);
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(6)).build();
	}

	@Override
	public int getCount() {
		// A null list is shown as an empty list.
		return null == departlist ? 0 : departlist.size();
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
		View v = convertView;
		// Only new rows are inflated; a recycled row already carries its ViewHolder2 under
		// R.id.TAG, put there by get.
		if (convertView == null)
			v = get();
		Group mUser = departlist.get(position);
		setData_2(v, mUser, position);

		// The default tag holds the Group and is separate from the keyed R.id.TAG and R.id.index
		// tags.
		v.setTag(mUser);
		return v;
	}

	private View get() {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.listitem_delparment, null);
		ViewHolder2 holder = new ViewHolder2();
		findViewText2(holder, v);
		v.setTag(R.id.TAG, holder);
		return v;
	}

	private void setData_2(View v, Group mGroup, int position) {
		ViewHolder2 holder = (ViewHolder2) v.getTag(R.id.TAG);
		setDataText(holder, mGroup, position);

		// Rewritten on every bind because a recycled row can move to another position.
		v.setTag(R.id.index, position);
		v.setOnClickListener(clicklistener);
	}

	private void setDataText(ViewHolder2 holder, Group mGroup, int position) {
		// With choosed 2, only the third row shows the mark; INVISIBLE keeps the mark's space in
		// the row.
		if (position == choosed) {
			holder.sel_img.setVisibility(View.VISIBLE);
		} else {
			holder.sel_img.setVisibility(View.INVISIBLE);
		}

		String username = mGroup.getNickname();
		holder.name.setText(username);

		if (position == 0) {
			holder.view_emp.setVisibility(View.VISIBLE);
		} else {
			holder.view_emp.setVisibility(View.GONE);
		}

		// Only the last row shows lastimg in place of the divider line.
		if (position == getCount() - 1) {
			holder.lastimg.setVisibility(View.VISIBLE);
			holder.lineimg.setVisibility(View.GONE);
		} else {
			holder.lastimg.setVisibility(View.GONE);
			holder.lineimg.setVisibility(View.VISIBLE);
			holder.bottomview.setVisibility(View.GONE);
		}

		String did = mGroup.getGroup_id();
		holder.color_avatar.setVisibility(View.VISIBLE);

		// The last character of the group id must be a digit. An id ending in 7 gives bg_oval_7,
		// while a non-digit ending makes parseInt throw NumberFormatException.
		int lastid = Integer.parseInt(did.substring(did.length() - 1));
		switch (lastid) {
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

		String avatar_nameto = username;
		// Keeps at most the first two characters, so a four-character nickname shows only its
		// first two in the circle.
		if (avatar_nameto.length() > 2) {
			avatar_nameto = avatar_nameto.substring(0, 2);
		}
		holder.avatar_name.setText(avatar_nameto);

	}

	private void findViewText2(ViewHolder2 holder, View v) {
		holder.name = (TextView) v.findViewById(R.id.list_member_name);
		holder.sel_img = (ImageView) v.findViewById(R.id.sel_img);
		holder.view_emp = v.findViewById(R.id.view_emp);
		holder.lineimg = (ImageView) v.findViewById(R.id.lineimg);
		holder.lastimg = (ImageView) v.findViewById(R.id.lastimg);
		holder.bottomview = v.findViewById(R.id.bottomview);
		holder.color_avatar = v.findViewById(R.id.color_avatar);
		holder.color_img = (ImageView) v.findViewById(R.id.color_img);
		holder.avatar_name = (TextView) v.findViewById(R.id.avatar_name);
	}

	private static class ViewHolder2 {
		TextView name;
		ImageView sel_img;
		View view_emp;
		ImageView lineimg, lastimg;
		View bottomview;

		// 当没有设置头像时，看是否需要显示
		ImageView color_img;// 彩色头像
		TextView avatar_name;// 彩色头像默认显示的名字
		View color_avatar;
	}

	/**
	 * The activity is told before the local choice changes; notifyDataSetChanged then rebinds all
	 * rows, which clears the mark on the old row and shows it on the new one.
	 */
	public void clickindex(int index) {
		mActivity.addChoosed(index);
		choosed = index;
		notifyDataSetChanged();
	}

	public void setGroupAuth(GroupAuth myGroupAuth) {
		this.myGroupAuth = myGroupAuth;
	}

	public ArrayList<SimpleUser> getSelIndexList() {
		return selIndexList;
	}

	public void clearSelIndexList() {
		selIndexList.clear();
	}
}
