/*
 * Shows PbUser contacts in a ListView and leaves the drawing of each row to
 * MyContactListRecyclerAdapter.bindPbUser. It passes that method the user, whether the row is
 * last, and this adapter's avatar options. The row click listener is set again on every bind, so a
 * listener given later reaches rows as they are redrawn.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.PbUser;

/**
 * Contacts of a phone-book backup (name, number, avatar); a tap hands the row's PbUser (its tag)
 * to the item listener.
 */
public class MyContactListAdapter4 extends BaseAdapter {
	private final Context mContext;
	private ArrayList<PbUser> users;
	private View.OnClickListener itemListener;
	private final DisplayImageOptions options;

	public MyContactListAdapter4(Context context, ArrayList<PbUser> users) {
		mContext = context;
		this.users = users;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
	}

	public void setList(ArrayList<PbUser> users) {
		// Does not notify; the caller must call notifyDataSetChanged.
		this.users = users;
	}

	public void setItemLisener(View.OnClickListener listener) {
		itemListener = listener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView never asks getView or getItem for a row of
		// it.
		return users == null ? 0 : users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_mycontact, parent, false);
		}
		// The last-row flag is true only for position getCount() - 1.
		MyContactListRecyclerAdapter.bindPbUser(convertView, users.get(position), position == getCount() - 1, options);
		convertView.setOnClickListener(itemListener);
		return convertView;
	}
}
