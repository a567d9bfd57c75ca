/*
 * Shows a selectable list of groups, with company-type entries first and plain groups after them.
 * setgroupList splits the incoming list by group_type, and sortCompany gives each company entry a
 * path-style sort key so that children follow their parents. getCount and getView both call
 * filterDepartment first. When startType is 8, that call drops group_type 1 entries and refreshes
 * the cached sizes that setData uses to map a position to a list. Each row carries its Group under
 * R.id.TAG for the listener set by setseloneclicklistener.
 */
package org.lanvavo.dingwork.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.util.ShowUserAvatarUtil;

import xtom.frame.XtomAdapter;

public class GroupListAdapter extends XtomAdapter {

	private Context mContext;
	private View.OnClickListener seloneclicklistener;
	/**
	 * When 1, rows inside the company section show no header and always draw the trailing line.
	 */
	private int   list_type;
	private LayoutInflater inflater;
	private Activity mActivity;

	private ArrayList<Group> groupList;
	private ArrayList<Group> companies;
	/**
	 * The value 8 turns on the removal of group_type 1 entries in filterDepartment.
	 */
	private int startType;
	/**
	 * Cached list sizes; setData maps positions below companysize to companies and later ones to
	 * groupList, so these must match the current lists.
	 */
	private int groupsize = 0;
	private int companysize = 0;

	public GroupListAdapter(Context cont, ArrayList<Group> groupList,
			int list_type, int startType) {
		mContext = cont;
		// Must be assigned before the filterDepartment call at the end of the constructor, which
		// reads it.
		this.startType = startType;
		inflater = LayoutInflater.from(cont);
		setgroupList(groupList);
		mActivity = (Activity) mContext;
		this.list_type = list_type;
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Both option sets use RGB_565, memory and disk caching and 6px rounded corners, and
		// differ only in the placeholder shown while loading, for an empty URI or on failure.
		options2 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.team_image)
	        .showImageForEmptyUri(R.drawable.team_image)
	        .showImageOnFail(R.drawable.team_image)
	        .bitmapConfig(Bitmap.Config.RGB_565)
	        .cacheInMemory(true)
	        .cacheOnDisk(true)
	        .displayer(new RoundedBitmapDisplayer(6))
	        .build();
		
		options_company = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.creat_company)
		.showImageForEmptyUri(R.drawable.creat_company)
		.showImageOnFail(R.drawable.creat_company)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(6))
		.build();
		
		filterDepartment();
	}

	/**
	 * Removes entries in place from both lists, so the removal lasts across later calls.
	 */
	private void filterDepartment() {
		if (startType != 8) {
			return;
		}
		if (groupList != null) {
			for (Iterator<Group> iter = groupList.iterator(); iter.hasNext();) {
				Group groupc = iter.next();
				if (groupc.getGroup_type() == 1) {
					iter.remove();
				}
			}
		}

		if (companies != null) {
			for (Iterator<Group> iter = companies.iterator(); iter.hasNext();) {
				Group groupc = iter.next();
				if (groupc.getGroup_type() == 1) {
					iter.remove();
				}
			}
		}

		if (groupList != null) {
			groupsize = groupList.size();
		} else {
			groupsize = 0;
		}

		if (companies != null) {
			companysize = companies.size();
		} else {
			companysize = 0;
		}
	}

	public void setseloneclicklistener(View.OnClickListener seloneclicklistener) {
		this.seloneclicklistener = seloneclicklistener;
	}

	/**
	 * A null or empty argument leaves the previous lists in place, and only the counts are
	 * recomputed from them.
	 */
	public void setgroupList(ArrayList<Group> grouplist) {
		if (grouplist != null && grouplist.size() > 0) {
			groupList = new ArrayList<Group>();
			companies = new ArrayList<Group>();
			for (Group g : grouplist) {
				// Type 0 goes to groupList; every other type, including 1 and 2, goes to
				// companies.
				if (g.getGroup_type() == 0) {
					groupList.add(g);
				} else {
					companies.add(g);
					g.getGroup_type();
				}
			}
			sortCompany();
		}

		if (groupList != null) {
			groupsize = groupList.size();
		} else {
			groupsize = 0;
		}

		if (companies != null) {
			companysize = companies.size();
		} else {
			companysize = 0;
		}
	}

	/**
	 * A synthetic root with id "0" and key "0" seeds the walk, so only entries reachable through
	 * parent_id links from "0" receive a key.
	 */
	private void sortCompany() {
		Group fathergroup = new Group("0", "", "", "", "", 2);
		fathergroup.setSort_time("0");
		findChilds(fathergroup, companies);

		// Entries left with a null key are dropped, because the comparator calls compareTo on the
		// key.
		if (companies != null && companies.size() > 0) {
			for(Iterator<Group> iter = companies.iterator();iter.hasNext();){
				Group g = iter.next();
				if(g.getSort_time() == null){
					iter.remove();
				}
			}
		}
		
		Collections.sort(companies, comparator_company_time);
	}

	/**
	 * Each child's key is its parent's key, then order_num padded to three digits, then add_at.
	 * For example, order 5 under the root gives "0" + "005" + add_at, and a grandchild with order
	 * 12 appends "012" + its own add_at. The parent key is a prefix of the child key, so a plain
	 * string sort puts each parent directly before its subtree and orders siblings by order_num.
	 */
	private void findChilds(Group group, ArrayList<Group> companies) {
		String group_id = group.getGroup_id();
		for (Group g : companies) {
			String parent_id = g.getParent_id();
			if (parent_id.equals(group_id)) {// 是孩子节点
				int order_num = g.getOrder_num();
				// 生产进行序号。
				String order_num_pro = null;
				if (order_num < 10) {// 一位数
					order_num_pro = "00" + order_num;
				} else {
					if (order_num < 100) {
						order_num_pro = "0" + order_num;
					} else {
						order_num_pro = String.valueOf(order_num);
					}
				}
				String add_at = g.getAdd_at();
				String sort_time = group.getSort_time() + order_num_pro
						+ add_at;
				g.setSort_time(sort_time);
				findChilds(g, companies);
			}
		}
	}

	/**
	 * Sorts ascending by sort key in plain string order.
	 */
	private Comparator<Group> comparator_company_time = new Comparator<Group>() {

		@Override
		public int compare(Group lhs, Group rhs) {
			String h1 = lhs.getSort_time();
			String h2 = rhs.getSort_time();
			if(h2.compareTo(h1) > 0) {
				return -1;
			} else if(h2.compareTo(h1) == 0) {
				return 0;
			} else {
				return 1;
			}
		}
	};

	/**
	 * Sorts ascending by order_num.
	 */
	private Comparator<Group> comparator_company_order = new Comparator<Group>() {

		@Override
		public int compare(Group lhs, Group rhs) {
			int h1 = lhs.getOrder_num();
			int h2 = rhs.getOrder_num();
			if (h2 > h1) {
				return -1;
			} else if (h2 == h1) {
				return 0;
			} else {
				return 1;
			}
		}
	};

	/**
	 * Compares in ascending string order; for a group_type 2 entry the key is its pinyin alone.
	 */
	private Comparator<Group> comparator_company_pin_order = new Comparator<Group>() {

		@Override
		public int compare(Group lhs, Group rhs) {
			String compare1 = null;
			String compare2 = null;

			if (lhs.getGroup_type() == 2) {
				compare1 = lhs.getPinyin();
			} else {
				compare1 = lhs.getPinyin() + lhs.getOrder_num();
			}

			if (rhs.getGroup_type() == 2) {
				compare2 = rhs.getPinyin();
			} else {
				compare2 = rhs.getPinyin() + lhs.getOrder_num();
			}

			if (compare2.compareTo(compare1) > 0) {
				return -1;
			} else if (compare2.compareTo(compare1) == 0) {
				return 0;
			} else {
				return 1;
			}
		}

	};

	/**
	 * Returns the pinyin of the group_type 2 entry with this id, followed by the id, or null when
	 * no entry matches or the list is empty.
	 */
	private String getCompanyPinYin(String group_id) {
		if (companies != null && companies.size() > 0) {
			for (Group g : companies) {
				if (g.getGroup_type() == 2 && g.getGroup_id().equals(group_id)) {
					return g.getPinyin() + group_id;
				}
			}
		}
		return null;
	}

	/**
	 * Holds the row's child views, looked up once when the row is inflated and reused when the row
	 * is recycled.
	 */
	private static class ViewHolder {
		TextView name;
		ImageView group_avatar;
		ImageView lineimg;
		ImageView lastimg;
		ImageButton chat_btn;
		ImageView sel_img;
		View topview;
		View topemptyview;
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;
	}

	@Override
	public int getCount() {
		// Filtering here keeps the reported count consistent with the sizes that setData will
		// index against.
		filterDepartment();
		return groupsize + companysize;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are only created with type 0; get returns null for any other type.
			convertView = get(0);
		}
		filterDepartment();
		setData(convertView, position);
		return convertView;
	}

	private View get(int type) {
		View view = null;
		ViewHolder holder = null;
		switch (type) {
		case 0:
			view = inflater.inflate(R.layout.listitem_group, null);
			holder = new ViewHolder();
			findViewText0(holder, view);
			view.setTag(holder);
			break;
		default:
			break;
		}
		return view;
	}

	/**
	 * For example, with companysize 3 and groupsize 2, positions 0–2 are companies and positions
	 * 3–4 are groupList entries 0–1.
	 */
	private void setData(View view, int position) {
		ViewHolder holder = (ViewHolder) view.getTag();
		Group group = null;
		if (position < companysize) {
			group = companies.get(position);
			if (isNull(group.getShort_name())) {
				holder.name.setText(group.getNickname());
			} else {
				holder.name.setText(group.getShort_name());
			}
		} else {
			group = groupList.get(position - companysize);
			holder.name.setText(group.getNickname());
		}
		// 设置顶部显示
		if (position != 0 && (position != companysize || companysize <= 0)) {
			if (position < companysize) {
				Group prtgroup = companies.get(position - 1);
				if (list_type == 1) {
					holder.topview.setVisibility(View.GONE);
				} else {
					if (group.getGroup_type() == 2) {
						holder.topview.setVisibility(View.VISIBLE);
						holder.topemptyview.setVisibility(View.VISIBLE);
					} else {
						holder.topview.setVisibility(View.GONE);
					}
				}
			} else {
				holder.topview.setVisibility(View.GONE);
			}
		} else {
			holder.topview.setVisibility(View.VISIBLE);
			holder.topemptyview.setVisibility(View.VISIBLE);
		}
		// 设置后边横线
		if (position != groupsize + companysize - 1
				&& position != companysize - 1) {
			if (position + 1 < companies.size()) {
				if (list_type == 1) {
					holder.lastimg.setVisibility(View.GONE);
					holder.lineimg.setVisibility(View.VISIBLE);
				} else {
					if (companies.get(position + 1).getGroup_type() == 2) {
						holder.lastimg.setVisibility(View.GONE);
						holder.lineimg.setVisibility(View.GONE);
					} else {
						holder.lastimg.setVisibility(View.GONE);
						holder.lineimg.setVisibility(View.VISIBLE);
					}
				}
			} else {
				holder.lastimg.setVisibility(View.GONE);
				holder.lineimg.setVisibility(View.VISIBLE);
			}
		} else {
			holder.lastimg.setVisibility(View.GONE);
			holder.lineimg.setVisibility(View.GONE);
		}

		// Both avatar views are reset first, because a recycled row may still show the previous
		// group's avatar.
		holder.color_avatar.setVisibility(View.GONE);
		holder.group_avatar.setVisibility(View.VISIBLE);
		
		if (group.getGroup_type() == 2) {
			ImageLoader.getInstance().displayImage(group.getgroup_avatar(), holder.group_avatar,
					options_company, null);
		} else if(group.getGroup_type() == 1){
			// group_type 1 shows a generated avatar keyed by group id and labelled with the short
			// name, or with the nickname when the short name is empty.
			holder.group_avatar.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			String name = group.getGroup_id();
			String avatar_value = group.getShort_name();
			if(isNull(avatar_value)){
				avatar_value = group.getNickname();
			}
			ShowUserAvatarUtil.getInstance().setAutoAvatarFromUid(name, holder.color_img, holder.avatar_name, avatar_value, true);
		} else {
			ImageLoader.getInstance().displayImage(group.getgroup_avatar(), holder.group_avatar,
					options2, null);
		}
		
		holder.chat_btn.setVisibility(View.GONE);
		view.setOnClickListener(seloneclicklistener);
		// Stored under a key so that it does not replace the ViewHolder kept in the plain tag.
		view.setTag(R.id.TAG, group);
	}

	private void findViewText0(ViewHolder holder, View view) {

		holder.name = (TextView) view.findViewById(R.id.list_member_name);
		holder.group_avatar = (ImageView) view.findViewById(R.id.group_avatar);
		holder.lineimg = (ImageView) view.findViewById(R.id.lineimg);
		holder.lastimg = (ImageView) view.findViewById(R.id.lastimg);
		holder.chat_btn = (ImageButton) view.findViewById(R.id.chat_btn);
		holder.sel_img = (ImageView) view.findViewById(R.id.sel_img);
		holder.topview = (View) view.findViewById(R.id.topview);
		holder.topemptyview = (View) view.findViewById(R.id.topemptyview);
		holder.color_avatar = (View) view.findViewById(R.id.color_avatar);
		holder.color_img = (ImageView) view.findViewById(R.id.color_img);
		holder.avatar_name = (TextView) view.findViewById(R.id.avatar_name);
	}

	/**
	 * A group_type 2 entry is its own company; any other type reports the company id it carries.
	 */
	private String getCompanyid(Group group) {
		if (group.getGroup_type() == 2) {
			return group.getGroup_id();
		} else {
			return group.getCompany_id();
		}
	}

	@Override
	protected boolean isNull(String value) {
		// Treats both null and "" as empty.
		if (value == null || "".equals(value))
			return true;
		return false;
	}
	
	
	 /**
	  * Built in the constructor; options_company is used for group_type 2 rows and options2 for
	  * all other rows that are not group_type 1.
	  */
	 DisplayImageOptions options_company;
		DisplayImageOptions options2; 
}
