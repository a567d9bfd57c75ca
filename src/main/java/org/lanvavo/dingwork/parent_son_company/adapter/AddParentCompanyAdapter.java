/*
 * Feeds one RecyclerView with two sections: companies from an add history first, then nearby
 * groups. Positions below the history size are history rows; the rest index into the nearby list
 * after that size is subtracted. getItemViewType, getItemCount and onBindViewHolder all rely on
 * this split. Each section shows its header only on its own first row. Taps go to a single
 * OnClickItemListener with ids and names taken from the bound entry. Nearby groups whose relation
 * is mother or child get a badge and no add action.
 */
package org.lanvavo.dingwork.parent_son_company.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.GlideApp;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.NearGroup;
import org.lanvavo.dingwork.parent_son_company.entity.AddHistory;
import org.lanvavo.dingwork.view.RoundImageView;

public class AddParentCompanyAdapter extends RecyclerView.Adapter
{
	Context context;
	
	/**
	 * The constructor and setters replace these references with the caller's lists, and either may
	 * be null. The count and type checks treat a null list as empty.
	 */
	List<AddHistory>     addHistories = new ArrayList<>();
	ArrayList<NearGroup> nearGroups   = new ArrayList<>();
	
	/**
	 * These values are returned by getItemViewType and switched on in onCreateViewHolder.
	 */
	private final int TYPE_HISTORY_COMPANY = 0;
	private final int TYPE_NEARBY_COMPANY  = 1;
	
	OnClickItemListener onClickItemListener;
	
	public AddParentCompanyAdapter(Context context, List<AddHistory> addHistories, ArrayList<NearGroup> nearGroups) {
		this.context = context;
		this.addHistories = addHistories;
		this.nearGroups = nearGroups;
	}
	
	/**
	 * Each setter redraws every row, because a change in the history count shifts the position of
	 * every nearby row.
	 */
	public void setAddHistories(List<AddHistory> addHistories) {
		this.addHistories = addHistories;
		notifyDataSetChanged();
	}
	
	public void setNearGroups(ArrayList<NearGroup> nearGroups) {
		this.nearGroups = nearGroups;
		notifyDataSetChanged();
	}
	
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Only the two types produced by getItemViewType reach this switch; any other value falls
		// through to null.
		switch (viewType) {
			case TYPE_HISTORY_COMPANY:
				View view = LayoutInflater.from(context).inflate(R.layout.item_history_company, parent, false);
				return new ViewHolderHistory(view);
				
			case TYPE_NEARBY_COMPANY:
				View view1 = LayoutInflater.from(context).inflate(R.layout.item_nearby_company, parent, false);
				return new ViewHolderNearby(view1);
				
		}
		return null;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof ViewHolderHistory) {
			final ViewHolderHistory viewHolderHistory = (ViewHolderHistory) holder;
			final AddHistory addHistory = addHistories.get(position);
			// Position 0 is always the first history row whenever any history row exists, so the
			// header appears once.
			if (position == 0) {
				viewHolderHistory.title.setVisibility(View.VISIBLE);
			} else {
				viewHolderHistory.title.setVisibility(View.GONE);
			}
			
			GlideApp.with(DingdingApplication.getmAppContext())
					.load(addHistory.getAvatar_thumb())
					.placeholder(R.drawable.default_company_avatar)
					.error(R.drawable.default_company_avatar)
					.into(viewHolderHistory.company_avatar_iv);
			
			viewHolderHistory.companyNameTv.setText(addHistory.getFullname());
			
			
			// Values longer than 10 characters are cut to their first 10. For example, a
			// 19-character date-time string keeps only its first 10 characters. When del_by_we is
			// "1", the text includes getNickname(); otherwise it uses a fixed wording with no
			// name.
			if (addHistory.getDel_time().length() > 10) {
				if("1".equals(addHistory.getDel_by_we())){
					viewHolderHistory.deleteTimeTv.setText("ID: " + addHistory.getCode() + " " + addHistory.getDel_time().substring(0, 10) + " \u7531" + addHistory.getNickname() + "\u5220\u9664\u5173\u7CFB");
				}else{
					viewHolderHistory.deleteTimeTv.setText("ID: " + addHistory.getCode() + " " + addHistory.getDel_time().substring(0, 10) + " \u7531\u5BF9\u65B9\u5220\u9664\u5173\u7CFB");
				}
				
			} else {
				if("1".equals(addHistory.getDel_by_we())){
					viewHolderHistory.deleteTimeTv.setText("ID: " + addHistory.getCode() + " " + addHistory.getDel_time() + " \u7531" + addHistory.getNickname() + "\u5220\u9664\u5173\u7CFB");
				}else{
					viewHolderHistory.deleteTimeTv.setText("ID: " + addHistory.getCode() + " " + addHistory.getDel_time() + " \u7531\u5BF9\u65B9\u5220\u9664\u5173\u7CFB");
				}
				
			}
			
			
			viewHolderHistory.rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onClickItemListener != null) {
						// History rows pass an empty string as the relation.
						onClickItemListener.clickItemHistoryListener(addHistory.getNodeid(), addHistory.getFullname(), "");
					}
				}
			});
			
			viewHolderHistory.addbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onClickItemListener != null) {
						// true marks an add that comes from history; the nearby add button passes
						// false.
						onClickItemListener.clickItemAddBtListener(addHistory.getNodeid(), addHistory.getFullname(), true);
					}
				}
			});
			
		} else if (holder instanceof ViewHolderNearby) {
			ViewHolderNearby viewHolderNearby = (ViewHolderNearby) holder;
			// The header shows on the first nearby row. That is position 0 when there is no
			// history, otherwise the row right after the last history row.
			if (position != 0 && getItemViewType(position - 1) != TYPE_HISTORY_COMPANY) {
				viewHolderNearby.title.setVisibility(View.GONE);
			} else {
				viewHolderNearby.title.setVisibility(View.VISIBLE);
			}
			
			int pos;
			
			// Example: with 3 history entries, position 5 binds nearGroups index 2. A null or
			// empty history leaves positions unchanged.
			if (addHistories != null) {
				pos = position - addHistories.size();
			} else {
				pos = position;
			}
			
			final NearGroup nearGroup = nearGroups.get(pos);
			if ("mother".equals(nearGroup.getRelation())) {
				viewHolderNearby.guanxiTv.setVisibility(View.VISIBLE);
				viewHolderNearby.guanxiTv.setText("\u6BCD\u516C\u53F8");
				
				viewHolderNearby.guanxiTv.setTextColor(0xFFF89D00);
				viewHolderNearby.guanxiTv.setBackgroundResource(R.drawable.shape_yellow_bg_2);
				viewHolderNearby.addbtn.setImageResource(R.drawable.icon_add_3);
				
				// Holders are recycled, so the listener must be cleared. Otherwise a holder last
				// bound to an addable group would keep that group's add action here.
				viewHolderNearby.addbtn.setOnClickListener(null);
			} else if ("child".equals(nearGroup.getRelation())) {
				viewHolderNearby.guanxiTv.setVisibility(View.VISIBLE);
				viewHolderNearby.guanxiTv.setText("\u5B50\u516C\u53F8");
				
				viewHolderNearby.guanxiTv.setTextColor(0xFF3F8CF2);
				viewHolderNearby.guanxiTv.setBackgroundResource(R.drawable.shape_blue_bg_2);
				viewHolderNearby.addbtn.setImageResource(R.drawable.icon_add_3);
				
				viewHolderNearby.addbtn.setOnClickListener(null);
				
			} else {
				viewHolderNearby.guanxiTv.setVisibility(View.GONE);
				viewHolderNearby.addbtn.setImageResource(R.drawable.add_m2);
				viewHolderNearby.addbtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onClickItemListener != null) {
							
							onClickItemListener.clickItemAddBtListener(nearGroup.getid(), nearGroup.getgroup_name(), false);
						}
					}
				});
			}
			
			GlideApp.with(DingdingApplication.getmAppContext())
					.load(nearGroup.getgroup_avatar())
					.placeholder(R.drawable.default_company_avatar)
					.error(R.drawable.default_company_avatar)
					.into(viewHolderNearby.company_avatar_iv);
			
			viewHolderNearby.companyNameTv.setText(nearGroup.getgroup_name());
			viewHolderNearby.rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onClickItemListener != null) {
						
						onClickItemListener.clickItemNearbyListener(nearGroup.getid(), nearGroup.getgroup_name(), nearGroup.getRelation());
					}
				}
			});
			
			
			// The distance is parsed as metres and divided by 1000. Under 1 km the int cast
			// truncates it to whole metres; otherwise it shows two decimals in km. Example: "500"
			// gives 0.5 and shows "500 m", while "1500" gives 1.5 and shows "1.50 km". Empty or
			// unparsable text shows the no-location string.
			if (TextUtils.isEmpty(nearGroup.getdistance())) {
				viewHolderNearby.companyDistanceTv.setText(R.string.nolocation);
			} else {
				try {
					double df = Double.parseDouble(nearGroup.getdistance()) / 1000;
					DecimalFormat decimalFormat = new DecimalFormat("#.00");
					String result = decimalFormat.format(df);
					String strResult;
					if (df < 1) {
						int temp = (int) (df * 1000);
						strResult = temp + " m";
					} else {
						strResult = result + " km";
					}
					viewHolderNearby.companyDistanceTv.setText(strResult);
				} catch (NumberFormatException e) {
					viewHolderNearby.companyDistanceTv.setText(R.string.nolocation);
				}
			}
		}
		
	}
	
	
	public void setOnClickListener(OnClickItemListener onClickItemListener) {
		this.onClickItemListener = onClickItemListener;
	}
	
	@Override
	public int getItemViewType(int position) {
		// With a null or empty history, every row is a nearby row.
		if (addHistories != null && addHistories.size() != 0) {
			if (position < addHistories.size()) {
				return TYPE_HISTORY_COMPANY;
			} else {
				return TYPE_NEARBY_COMPANY;
			}
		} else {
			return TYPE_NEARBY_COMPANY;
		}
	}
	
	@Override
	public int getItemCount() {
		// A null list contributes zero rows; both null gives an empty list.
		if (addHistories != null && nearGroups != null) {
			return addHistories.size() + nearGroups.size();
		} else if (addHistories != null && nearGroups == null) {
			return addHistories.size();
		} else if (addHistories == null && nearGroups != null) {
			return nearGroups.size();
		} else {
			return 0;
		}
	}
	
	/**
	 * Nearby rows pass their group's relation value, and history rows pass an empty one.
	 */
	public interface OnClickItemListener
	{
		void clickItemHistoryListener(String comPanyNodeId, String companyName, String relation);
		
		void clickItemAddBtListener(String comPanyNodeId, String companyName, boolean isHistoryAdd);
		
		void clickItemNearbyListener(String comPanyNodeId, String companyName, String relation);
	}
	
	/**
	 * Holds the views of one history row. title is the section header, visible only on the first
	 * row.
	 */
	public static class ViewHolderHistory
			extends RecyclerView.ViewHolder
	{
		public View rootView;
		
		public TextView title;
		public RoundImageView company_avatar_iv;
		public ImageView addbtn;
		public TextView companyNameTv;
		public TextView deleteTimeTv;
		
		public ViewHolderHistory(View view) {
			super(view);
			this.rootView = view;
			
			title = (TextView) view.findViewById(R.id.title);
			company_avatar_iv = (RoundImageView) view.findViewById(R.id.company_avatar_iv);
			addbtn = (ImageView) view.findViewById(R.id.addbtn);
			companyNameTv = (TextView) view.findViewById(R.id.companyNameTv);
			deleteTimeTv = (TextView) view.findViewById(R.id.deleteTimeTv);
		}
		
	}
	
	/**
	 * Holds the views of one nearby row. guanxiTv is the relation badge, and title is the section
	 * header shown on the first nearby row.
	 */
	public static class ViewHolderNearby
			extends RecyclerView.ViewHolder
	{
		
		public View rootView;
		public TextView title;
		public RoundImageView company_avatar_iv;
		public ImageView addbtn;
		public TextView companyNameTv;
		public TextView guanxiTv;
		public TextView companyDistanceTv;
		
		
		public ViewHolderNearby(View view) {
			super(view);
			this.rootView = view;
			title = (TextView) view.findViewById(R.id.title);
			company_avatar_iv = (RoundImageView) view.findViewById(R.id.company_avatar_iv);
			addbtn = (ImageView) view.findViewById(R.id.addbtn);
			companyNameTv = (TextView) view.findViewById(R.id.companyNameTv);
			guanxiTv = (TextView) view.findViewById(R.id.guanxiTv);
			companyDistanceTv = (TextView) view.findViewById(R.id.companyDistanceTv);
			
		}
		
	}
	
}
