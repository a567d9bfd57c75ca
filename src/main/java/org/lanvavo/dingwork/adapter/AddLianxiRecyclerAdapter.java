/*
 * Binds SimpleUser rows to a RecyclerView, or a single placeholder row when the list is null or
 * empty. getItemCount and getItemViewType test the same condition, so a count of 1 for an empty
 * list always pairs with the placeholder type. onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder tells the holders apart by class. Listeners are read at bind time, and the
 * clicked views carry the row's SimpleUser as their tag. Distances arrive as text in metres and
 * are turned into display text by formatDistance.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.SimpleUser;

/**
 * People nearby, with an add button for those not yet added. With no one nearby a single empty
 * row shows, whose tip opens the QR code scanner.
 */
public class AddLianxiRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final int VIEWTYPE_0 = 0;
	private static final int VIEWTYPE_1 = 1;

	private final Context mContext;
	private final LayoutInflater mInflater;
	private ArrayList<SimpleUser> userList;
	private View.OnClickListener addclicklistener;
	private View.OnClickListener itemclicklistener;
	private View.OnClickListener qrcodeclicklistener;
	private final DisplayImageOptions options;

	public AddLianxiRecyclerAdapter(Context context, ArrayList<SimpleUser> users) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		userList = users;
		// Avatars fall back to headtest while loading, for an empty address and on failure. They
		// are cached in memory and on disk and drawn with corners rounded by 6.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
	}

	/** Does not notify; the caller refreshes. */
	public void setList(ArrayList<SimpleUser> users) {
		userList = users;
	}

	public void setaddlisener(View.OnClickListener listener) {
		addclicklistener = listener;
	}

	public void setitemlisener(View.OnClickListener listener) {
		itemclicklistener = listener;
	}

	public void setqrlisener(View.OnClickListener listener) {
		qrcodeclicklistener = listener;
	}

	@Override
	public int getItemCount() {
		// A null or empty list still yields one row, the placeholder. With 3 users the count is 3
		// and no placeholder appears.
		return userList != null && !userList.isEmpty() ? userList.size() : 1;
	}

	@Override
	public int getItemViewType(int position) {
		return userList != null && !userList.isEmpty() ? VIEWTYPE_1 : VIEWTYPE_0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == VIEWTYPE_0) {
			// Inflating with the parent but without attaching lets the row take layout parameters
			// suited to the RecyclerView.
			return new ViewHolder0(mInflater.inflate(R.layout.activity_addlianxi_empty, parent, false));
		}
		return new ViewHolder1(mInflater.inflate(R.layout.listitem_addteam, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof ViewHolder0) {
			ViewHolder0 h = (ViewHolder0) holder;
			// The placeholder always shows the nearby-empty tip with the loading view hidden. A
			// tap on its content view goes to the QR code listener, which is still null if
			// setqrlisener was not called before binding.
			h.tips.setText(R.string.tips_nearby_empty);
			h.loading.setVisibility(View.GONE);
			h.content.setOnClickListener(qrcodeclicklistener);
			return;
		}
		ViewHolder1 h = (ViewHolder1) holder;
		SimpleUser user = userList.get(position);
		h.name.setText(user.getNickname());
		h.distance.setText(formatDistance(user.getDistance()));
		// view_emp is hidden on every person row.
		h.view_emp.setVisibility(View.GONE);
		// Only the last row shows lastimg in place of the divider. Each bind sets both
		// visibilities because holders are reused.
		boolean last = position == getItemCount() - 1;
		h.lastimg.setVisibility(last ? View.VISIBLE : View.GONE);
		h.lineimg.setVisibility(last ? View.GONE : View.VISIBLE);
		// A user counts as added only when is_added equals 1. Otherwise the add button shows and
		// is tagged with the user for the add listener.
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
		// The row view, userinfolay and the add button all carry the same SimpleUser as their tag.
		holder.itemView.setTag(user);
	}

	/** Metres as "850m", or "1.50km" from 1 km on; the no-location text when there is none. */
	private String formatDistance(String meters) {
		try {
			// For "850.7", km is 0.8507, which is below 1, so (int)(850.7) truncates to "850m".
			// For "2346", km is 2.346, and "#.00" rounds it to "2.35km". The decimal separator
			// follows the default locale.
			double km = Double.parseDouble(meters) / 1000;
			return km < 1 ? (int) (km * 1000) + "m" : new DecimalFormat("#.00").format(km) + "km";
		} catch (Exception e) {
			return mContext.getString(R.string.nolocation);
		}
	}

	static class ViewHolder0 extends RecyclerView.ViewHolder {
		TextView tips;
		TextView content;
		View loading;

		ViewHolder0(View view) {
			super(view);
			tips = (TextView) view.findViewById(R.id.texttips);
			content = (TextView) view.findViewById(R.id.content);
			loading = view.findViewById(R.id.loading);
		}
	}

	static class ViewHolder1 extends RecyclerView.ViewHolder {
		TextView name;
		TextView distance;
		ImageView avator;
		ImageButton addbtn;
		TextView havetxt;
		View view_emp;
		View userinfolay;
		View lineimg;
		ImageView lastimg;

		ViewHolder1(View view) {
			super(view);
			name = (TextView) view.findViewById(R.id.list_member_name);
			distance = (TextView) view.findViewById(R.id.list_member_id);
			avator = (ImageView) view.findViewById(R.id.list_member_img);
			addbtn = (ImageButton) view.findViewById(R.id.addbtn);
			havetxt = (TextView) view.findViewById(R.id.havetxt);
			view_emp = view.findViewById(R.id.view_emp);
			userinfolay = view.findViewById(R.id.userinfolay);
			lineimg = view.findViewById(R.id.lineimg);
			lastimg = (ImageView) view.findViewById(R.id.lastimg);
		}
	}
}
