/*
 * Lists invited phone contacts, one row per InviteUser, using one of four row layouts depending on
 * whether the row is first, last, in the middle or the only one. getItemViewType picks the layout,
 * and get inflates it and stores a TextHolder under R.id.TAG. setDataText then fills the texts and
 * shows exactly one of the invite label, the joined label and the add button. The caller sets the
 * add and invite listeners, and each receives the InviteUser through the clicked view's tag.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.InviteUser;

import xtom.frame.XtomAdapter;

public class InviteMemberListAdapter extends XtomAdapter {

	private ArrayList<InviteUser> userList;

	private View.OnClickListener addclicklistener;

	private View.OnClickListener yaoqclicklistener;

	/**
	 * Type values must stay within 0..3 to match getViewTypeCount, because the list recycles rows
	 * separately for each type.
	 */
	private final static int VIEWTYPE1 = 0;
	private final static int VIEWTYPE2 = 1;
	private final static int VIEWTYPE3 = 2;
	private final static int VIEWTYPE4 = 3;

	public InviteMemberListAdapter(Context context,
			ArrayList<InviteUser> userlist) {
		super(context);
		this.userList = userlist;
	}

	public void setList(ArrayList<InviteUser> userList) {
		this.userList = userList;
	}

	@Override
	public int getCount() {
		return this.userList == null ? 0 : this.userList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		// A single user always gets the standalone layout. With three users, positions 0, 1 and 2
		// give types 0, 2 and 1.
		if (userList.size() == 1) {
			return VIEWTYPE4;
		}
		if (position == 0) {
			return VIEWTYPE1;
		}
		if (position == userList.size() - 1) {
			return VIEWTYPE2;
		} else {
			return VIEWTYPE3;
		}
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		int type = getItemViewType(pos);
		// The list only passes back a recycled view of the same type, so the holder stored in it
		// always matches this layout.
		if (convertView == null) {
			convertView = get(type);
		}
		InviteUser group = this.userList.get(pos);
		setData(type, convertView, group);
		// The plain tag holds the user and the holder sits under R.id.TAG, so the two never
		// overwrite each other.
		convertView.setTag(group);
		return convertView;
	}

	/**
	 * The four types differ only in their layout resource. All of them share the same TextHolder
	 * fields, so each layout must contain every id that findViewText looks up.
	 */
	private View get(int type) {
		View root = null;
		TextHolder holder = null;
		switch (type) {
		case VIEWTYPE1:
			root = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_invate_phone_first, null);
			holder = new TextHolder();
			findViewText(holder, root);
			root.setTag(R.id.TAG, holder);
			break;
		case VIEWTYPE2:
			root = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_invate_phone_last, null);
			holder = new TextHolder();
			findViewText(holder, root);
			root.setTag(R.id.TAG, holder);
			break;
		case VIEWTYPE3:
			root = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_invate_phone_normal, null);
			holder = new TextHolder();
			findViewText(holder, root);
			root.setTag(R.id.TAG, holder);
			break;
		case VIEWTYPE4:
			root = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_invate_phone_one, null);
			holder = new TextHolder();
			findViewText(holder, root);
			root.setTag(R.id.TAG, holder);
			break;

		}
		return root;
	}

	/**
	 * All four cases read the holder and fill it the same way; the type only mirrors the layout
	 * choice.
	 */
	private void setData(int type, View views, InviteUser group) {
		TextHolder holder = null;
		switch (type) {
		case VIEWTYPE1:
			holder = (TextHolder) views.getTag(R.id.TAG);
			setDataText(holder, group, type);
			break;
		case VIEWTYPE2:
			holder = (TextHolder) views.getTag(R.id.TAG);
			setDataText(holder, group, type);
			break;
		case VIEWTYPE3:
			holder = (TextHolder) views.getTag(R.id.TAG);
			setDataText(holder, group, type);
			break;
		case VIEWTYPE4:
			holder = (TextHolder) views.getTag(R.id.TAG);
			setDataText(holder, group, type);
			break;
		}
	}

	private void setDataText(TextHolder holder, InviteUser user, int type) {

		holder.phone_t.setText(user.getmobile());
		// uid must be a decimal integer string, or parseInt throws.
		int uid = Integer.parseInt(user.getuid());
		String workgroupid = user.getworkgroup_id();
		boolean hasgroup = false;
		// A workgroup id of "0" counts as having no group.
		if (!isNull(workgroupid) && !"0".equals(workgroupid)) {
			hasgroup = true;
		}
		// Without a group, a uid of zero or less shows the invite label. A positive uid with
		// is_workmate "1" shows the joined label, and any other positive uid gets the add button.
		if (!hasgroup) {
			boolean ismem = "1".equals(user.getis_workmate());
			if (uid <= 0) {
				holder.noin.setVisibility(View.VISIBLE);
				holder.have_in.setVisibility(View.GONE);
				holder.addbtn.setVisibility(View.GONE);
			} else {
				if (ismem) {
					holder.noin.setVisibility(View.GONE);
					holder.have_in.setVisibility(View.VISIBLE);
					holder.addbtn.setVisibility(View.GONE);
				} else {
					holder.addbtn.setVisibility(View.VISIBLE);
					holder.noin.setVisibility(View.GONE);
					holder.have_in.setVisibility(View.GONE);
				}
			}
		} else {
			// With a group, only the uid decides: a positive uid shows the joined label, and
			// anything else shows the add button.
			if (uid > 0) {
				holder.noin.setVisibility(View.GONE);
				holder.have_in.setVisibility(View.VISIBLE);
				holder.addbtn.setVisibility(View.GONE);
			} else {
				holder.addbtn.setVisibility(View.VISIBLE);
				holder.noin.setVisibility(View.GONE);
				holder.have_in.setVisibility(View.GONE);
			}
		}

		// For grouped users the group name takes the main line and the nickname moves to the
		// second line, which is hidden otherwise.
		if (hasgroup) {
			holder.name_t2.setVisibility(View.VISIBLE);
			holder.name_t2.setText(user.getnickname());
			holder.name_t.setText(user.getgroup_name());
		} else {
			holder.name_t2.setVisibility(View.GONE);
			holder.name_t.setText(user.getnickname());
		}

		// Tags and listeners are set on every bind because rows are recycled across users.
		holder.addbtn.setTag(user);
		holder.noin.setTag(user);
		holder.addbtn.setOnClickListener(addclicklistener);
		holder.noin.setOnClickListener(yaoqclicklistener);

	}

	private void findViewText(TextHolder holder, View views) {
		holder.have_in = (TextView) views.findViewById(R.id.have_in);
		holder.noin = (TextView) views.findViewById(R.id.noin);
		holder.name_t = (TextView) views.findViewById(R.id.name_t);
		holder.name_t2 = (TextView) views.findViewById(R.id.name2_t);
		holder.phone_t = (TextView) views.findViewById(R.id.phone_t);
		holder.addbtn = (ImageButton) views.findViewById(R.id.addbtn);
	}

	public void setyaoqlisener(View.OnClickListener clicklistener) {
		this.yaoqclicklistener = clicklistener;
	}

	public void setaddlisener(View.OnClickListener clicklistener) {
		this.addclicklistener = clicklistener;
	}

	private static class TextHolder {
		TextView name_t;
		TextView name_t2;
		TextView phone_t;
		TextView noin;
		TextView have_in;
		ImageButton addbtn;
	}
}
