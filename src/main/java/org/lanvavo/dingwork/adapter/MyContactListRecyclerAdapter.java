/*
 * Shows PbUser contacts in a RecyclerView. onCreateViewHolder inflates a listitem_mycontact row,
 * and onBindViewHolder fills it through the static bindPbUser, then attaches the one shared click
 * listener. Each row is tagged with its PbUser, so that listener can tell which contact was
 * tapped. The list and the listener are held by reference and replaced through setList and
 * setItemLisener.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.PbUser;

/**
 * The contacts of a phone-book backup in a RecyclerView (name, number, avatar); a tap hands the
 * row's PbUser (its tag) to the item listener.
 */
public class MyContactListRecyclerAdapter extends RecyclerView.Adapter<MyContactListRecyclerAdapter.ViewHolder> {
	private final Context mContext;
	/**
	 * Held by reference, not copied. It may be null, which getItemCount reports as zero rows.
	 */
	private ArrayList<PbUser> users;
	private View.OnClickListener itemListener;
	/**
	 * Built once per adapter: the headtest drawable for loading, empty URI and failure, RGB_565
	 * bitmaps, memory and disk caching, and corners rounded with radius 6.
	 */
	private final DisplayImageOptions options;

	public MyContactListRecyclerAdapter(Context context, ArrayList<PbUser> users) {
		mContext = context;
		this.users = users;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
	}

	/**
	 * Only swaps the reference; nothing is notified, so the caller must call notifyDataSetChanged
	 * for the RecyclerView to redraw.
	 */
	public void setList(ArrayList<PbUser> users) {
		this.users = users;
	}

	public void setItemLisener(View.OnClickListener listener) {
		itemListener = listener;
	}

	@Override
	public int getItemCount() {
		return users == null ? 0 : users.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.listitem_mycontact, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// last is true only for the final position. For example, with 5 users only position 4 gets
		// it, which swaps the divider line for the closing image.
		bindPbUser(holder.itemView, users.get(position), position == getItemCount() - 1, options);
		// The same listener object is set on every row; it finds the contact through the view tag
		// that bindPbUser sets.
		holder.itemView.setOnClickListener(itemListener);
	}

	/** Fills a listitem_mycontact row with a backed-up contact; only name, number and avatar show. */
	static void bindPbUser(View row, PbUser user, boolean last, DisplayImageOptions options) {
		((TextView) row.findViewById(R.id.list_member_name)).setText(user.getPhone_nickname());
		((TextView) row.findViewById(R.id.list_member_id)).setText(user.getPhone_mobile());
		ImageLoader.getInstance().displayImage(user.getAvatar(), (ImageView) row.findViewById(R.id.list_member_img), options);
		// Rows are recycled, so every visibility is set on each bind; otherwise a row could keep
		// the state of the contact it showed before.
		row.findViewById(R.id.sel_img).setVisibility(View.GONE);
		row.findViewById(R.id.addbtn).setVisibility(View.GONE);
		row.findViewById(R.id.yaoqingbtn).setVisibility(View.GONE);
		row.findViewById(R.id.havetxt).setVisibility(View.GONE);
		// Exactly one of lastimg and lineimg is visible: lastimg on the final row, lineimg on all
		// others.
		row.findViewById(R.id.lastimg).setVisibility(last ? View.VISIBLE : View.GONE);
		row.findViewById(R.id.lineimg).setVisibility(last ? View.GONE : View.VISIBLE);
		// The tag must be set again on each bind, or a recycled row would still carry the previous
		// contact.
		row.setTag(user);
	}

	/**
	 * Caches nothing, so bindPbUser looks up every child with findViewById on each bind.
	 */
	static class ViewHolder extends RecyclerView.ViewHolder {
		ViewHolder(View itemView) {
			super(itemView);
		}
	}
}
