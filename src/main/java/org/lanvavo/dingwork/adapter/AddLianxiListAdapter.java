/*
 * Adapts a list of SimpleUser for an XtomListView, with an optional head row before the people.
 * Positions are shifted by headCount(). With the head shown and three users, getCount is 4,
 * position 0 is the head and position 2 shows userList entry 1. getView builds a row through get
 * only when no recycled view is given, and fills only person rows through setData_1, so overriding
 * those two changes how every row is built and filled. The add and item listeners are read at bind
 * time and reach the clicked view, which carries the row's SimpleUser as its tag.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.SimpleUser;

import xtom.frame.XtomAdapter;
import xtom.frame.view.XtomListView;

/**
 * Found people, each with an add button unless already added; optionally a head row comes first
 * (row type 0). Screens may override the row handling and use get(type) and setData_1 to build
 * and fill rows.
 */
public class AddLianxiListAdapter extends XtomAdapter {
	private static final int VIEWTYPE_0 = 0;
	private static final int VIEWTYPE_1 = 1;

	private ArrayList<SimpleUser> userList;
	private final XtomListView mListView;
	private boolean showFirstHead = true;
	private View.OnClickListener addclicklistener;
	private View.OnClickListener itemclicklistener;
	private final DisplayImageOptions options;

	public AddLianxiListAdapter(Context context, ArrayList<SimpleUser> users, XtomListView listView) {
		super(context);
		userList = users;
		mListView = listView;
		// Each avatar shows headtest while loading, for an empty address or on failure. Avatars
		// are cached in memory and on disk and drawn with corners rounded by 6.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
	}

	public void isShowFirstHead(boolean show) {
		// Changes getCount and what every position means; nothing here notifies, so the caller
		// refreshes the list afterwards.
		showFirstHead = show;
	}

	public void setaddlisener(View.OnClickListener listener) {
		addclicklistener = listener;
	}

	public void setitemlisener(View.OnClickListener listener) {
		itemclicklistener = listener;
	}

	private int headCount() {
		return showFirstHead ? 1 : 0;
	}

	@Override
	public int getCount() {
		return (userList == null ? 0 : userList.size()) + headCount();
	}

	@Override
	public Object getItem(int position) {
		// No item is exposed this way; a row's SimpleUser is found in its view's tag instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// With two types, the ListView hands getView only recycled rows of the same kind, so a
		// head row is never filled as a person row.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position < headCount() ? VIEWTYPE_0 : VIEWTYPE_1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (convertView == null) {
			convertView = get(type);
		}
		if (type == VIEWTYPE_1) {
			SimpleUser user = userList.get(position - headCount());
			setData_1(type, convertView, user, position);
			convertView.setTag(user);
		}
		return convertView;
	}

	/** A new row of the type: the head row, or a person row holding its ViewHolder under R.id.TAG. */
	protected View get(int type) {
		if (type == VIEWTYPE_0) {
			return LayoutInflater.from(mContext).inflate(R.layout.listitem_addteam_0, null);
		}
		View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_addteam, null);
		// The holder goes under R.id.TAG because getView overwrites the plain tag with the row's
		// SimpleUser.
		view.setTag(R.id.TAG, new ViewHolder(view));
		return view;
	}

	/** Fills a person row. */
	protected void setData_1(int type, View view, SimpleUser user, int position) {
		ViewHolder h = (ViewHolder) view.getTag(R.id.TAG);
		h.name.setText(user.getNickname());
		// Only the last position of the whole list shows lastimg instead of the divider line. Both
		// visibilities are set on every bind because rows are reused.
		boolean last = position == getCount() - 1;
		h.lastimg.setVisibility(last ? View.VISIBLE : View.GONE);
		h.lineimg.setVisibility(last ? View.GONE : View.VISIBLE);
		// Only is_added equal to 1 counts as added. Any other value shows the add button, which
		// carries the SimpleUser as its tag for the add listener.
		if (user.getis_added() == 1) {
			h.havetxt.setVisibility(View.VISIBLE);
			h.addbtn.setVisibility(View.GONE);
		} else {
			h.havetxt.setVisibility(View.GONE);
			h.addbtn.setVisibility(View.VISIBLE);
			h.addbtn.setOnClickListener(addclicklistener);
			h.addbtn.setTag(user);
		}
		ImageLoader.getInstance().displayImage(user.getAvatar(), h.avator, options, null);
		h.userinfolay.setOnClickListener(itemclicklistener);
		h.userinfolay.setTag(user);
	}

	private static class ViewHolder {
		TextView name;
		ImageView avator;
		ImageButton addbtn;
		TextView havetxt;
		View userinfolay;
		View lineimg;
		ImageView lastimg;

		ViewHolder(View view) {
			name = (TextView) view.findViewById(R.id.list_member_name);
			avator = (ImageView) view.findViewById(R.id.list_member_img);
			addbtn = (ImageButton) view.findViewById(R.id.addbtn);
			havetxt = (TextView) view.findViewById(R.id.havetxt);
			userinfolay = view.findViewById(R.id.userinfolay);
			lineimg = view.findViewById(R.id.lineimg);
			lastimg = (ImageView) view.findViewById(R.id.lastimg);
		}
	}
}
