/*
 * Feeds avatar cells from a list of SimpleUser to an AdapterView. It shows at most FOLDED_COUNT of
 * them until setIsOpen(true) lifts the limit. getView inflates item_avatar only when no recycled
 * view is passed, then fills the cell through ShowUserAvatarUtil.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.util.ShowUserAvatarUtil;

/**
 * The avatars of the people who have (or have not) read a message: the first 12, or all once
 * opened with setIsOpen(true).
 */
public class NoReadPeopleAdapter extends BaseAdapter {
	/**
	 * The folded limit. With 30 users, 12 show while folded; with 5 users, all 5 show.
	 */
	private static final int FOLDED_COUNT = 12;

	private final Context mContext;
	private final ArrayList<SimpleUser> users;
	private boolean isOpen = false;

	public NoReadPeopleAdapter(Context context, ArrayList<SimpleUser> users) {
		mContext = context;
		this.users = users;
	}

	public void setIsOpen(boolean isOpen) {
		this.isOpen = isOpen;
		// Needed so the new count takes effect at once rather than on the next redraw.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (users == null) {
			return 0;
		}
		// For example, 20 users give 12 when folded and 20 when open; a null list gives 0 either
		// way.
		return isOpen ? users.size() : Math.min(FOLDED_COUNT, users.size());
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_avatar, parent, false);
		}
		ShowUserAvatarUtil.setUserAvatarInfo(convertView, users.get(position));
		return convertView;
	}
}
