/*
 * Builds one flat RecyclerView list for a share picker from three sources in a fixed order.
 * Companies (any group whose group_type is not 0) come first, then plain groups (group_type 0),
 * then individual users. setGroupList splits the incoming groups, puts the companies in
 * depth-first tree order through findChilds and sortCompany, and caches the two section sizes.
 * onBindViewHolder and the topview separators use those cached sizes to map a position to its
 * section. Every row uses the ddshare_item_user layout and one ViewHolder type, and each row's
 * userinfolay carries its bound object as the tag for seluserClickListener.
 */
package com.brirobex.share.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.R;

public class DdShareSelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	protected Context mContext;
	private LayoutInflater mInflater;

	private View.OnClickListener seluserClickListener;
 	private ArrayList<SimpleUser> dd_userList;

	private DisplayImageOptions options;
	private DisplayImageOptions options2;
	private DisplayImageOptions options_company;


	/**
	 * Read only by setData_1, to decide whether to add the real-name hint under a note name.
	 */
	private String searchStr;
	private ArrayList<Group> companies;
	private ArrayList<Group> groupList;

	/**
	 * Cached by setGroupList; onBindViewHolder and both setData methods rely on them matching the
	 * current companies and groupList.
	 */
	private int groupsize;
	private int companysize;
	private int dduser_number;
 	private ArrayList<NoteName> note_names;


	/**
	 * Orders companies ascending by their sort_time key string. sortCompany removes entries whose
	 * key is null before sorting with it.
	 */
	private Comparator<Group> comparator_company_time = new Comparator<Group>() {
		@Override
		public int compare(Group contact1, Group contact2) {
			String character1 = contact1.getSort_time();
			String character2 = contact2.getSort_time();

			if (character2.compareTo(character1) > 0) {
				return -1;
			} else if (character2.compareTo(character1) == 0) {
				return 0;
			} else {
				return 1;
			}
		}
	};


	private Comparator<Group> comparator_company_pin_order = new Comparator<Group>() {
		@Override
		public int compare(Group contact1, Group contact2) {
			String character1;
			if (contact1.getGroup_type() == 2) {
				character1 = contact1.getPinyin();
			} else {
				character1 = contact1.getPinyin() + contact1.getOrder_num();
			}
			String character2;
			if (contact2.getGroup_type() == 2) {
				character2 = contact2.getPinyin();
			} else {
				character2 = contact2.getPinyin() + contact1.getOrder_num();
			}

			if (character2.compareTo(character1) > 0) {
				return -1;
			} else if (character2.compareTo(character1) == 0) {
				return 0;
			} else {
				return 1;
			}
		}
	};
	/**
	 * Orders ascending by order_num; equal numbers compare as 0.
	 */
	private Comparator<Group> comparator_company_order = new Comparator<Group>() {
		@Override
		public int compare(Group contact1, Group contact2) {
			int character1 = contact1.getOrder_num();
			int character2 = contact2.getOrder_num();
			if (character2 > character1) {
				return -1;
			} else if (character2 == character1) {
				return 0;
			} else {
				return 1;
			}
		}
	};

	public void setSearchStr(String searchStr) {
		this.searchStr = searchStr;
	}

	/**
	 * The companies field is still null when setGroupList runs here; the argument is what gets
	 * split.
	 */
	public DdShareSelAdapter(Context context, ArrayList<Group> companies, ArrayList<SimpleUser> dd_userList) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		setGroupList(companies);
		this.dd_userList = dd_userList;
 		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest).showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6))
				.build();
		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.team_image).showImageForEmptyUri(R.drawable.team_image)
				.showImageOnFail(R.drawable.team_image).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6))
				.build();
		options_company = new DisplayImageOptions.Builder()
				.showImageOnLoading(org.lanvavo.dingwork.R.drawable.creat_company).showImageForEmptyUri(org.lanvavo.dingwork.R.drawable.creat_company)
				.showImageOnFail(org.lanvavo.dingwork.R.drawable.creat_company).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6))
				.build();
	}

	public void setSeluserClickListener(View.OnClickListener seluserClickListener) {
		this.seluserClickListener = seluserClickListener;
	}
 	/**
 	 * Each call builds new lists, so the caller's list keeps its order, but its Group objects get
 	 * new sort_time values. A null argument keeps the previous lists and only recomputes the sizes
 	 * from them.
 	 */
 	public void setGroupList(ArrayList<Group> groups){
		if(groups!=null){
			groupList = new ArrayList<Group>();
			companies=new ArrayList<Group>();
			for(Group contact:groups){
				if(contact.getGroup_type() == 0){
					groupList.add(contact);
				}else {
					companies.add(contact);
					if ((contact.getGroup_type() != 2)) {
					}
				}
			}
			sortCompany();
		}
		if(groupList!=null)
			groupsize=groupList.size();
		else groupsize=0;
		if(companies!=null)
			companysize=companies.size();
		else companysize=0;
	}

	/**
	 * Uses a root Group with id "0" and key "0" to start the tree walk. Companies not reachable
	 * from it keep whatever sort_time they already had, and those with null are dropped.
	 */
	private void sortCompany(){
		Group company=new Group("0","","","","",2);
		company.setSort_time("0");
		findChilds(company,companies);
		if(companies!=null&&companies.size()>0){
			Iterator<Group> iterator=companies.iterator();
			while(iterator.hasNext()){
				Group contact=iterator.next();
				if(contact.getSort_time()==null)
					iterator.remove();
			}
		}
		// A parent's key is a prefix of each child's key, so ascending string order puts a parent
		// right before its subtree. Siblings then follow by order_num and add_at.
		Collections.sort(companies, comparator_company_time);
	}
	/**
	 * Recursively gives each child of company the key parent key + three-digit order + add_at. For
	 * example, under root "0", order 5 gives "0"+"005"+add_at. Its child with order 12 then
	 * appends "012"+add_at. The padding keeps string order equal to numeric order for values below
	 * 1000, so "005" sorts before "012".
	 */
	private void findChilds(Group company,ArrayList<Group> companyList){
		String parent_id = company.getGroup_id();
		for(Group contact : companyList){
			if(contact.getParent_id().equals(parent_id)){
				int order_num = contact.getOrder_num();
				String order = null;
				if(order_num<10)
					order = "00"+order_num;
				else if(order_num<100)
					order = "0"+order_num;
				else
					order = String.valueOf(order_num);
				contact.setSort_time(company.getSort_time()+order+contact.getAdd_at());
				findChilds(contact, companyList);
			}
		}
	}

	class ViewHolder1 extends RecyclerView.ViewHolder {
		View topview;
		TextView name,user_id;
		ImageView avator;
		ImageView color_img;
		View userinfolay;
		View lineimg;
		View color_avatar;
		TextView avatar_name;
		public ViewHolder1(View itemView) {
			super(itemView);
			topview= itemView.findViewById(org.lanvavo.dingwork.R.id.topview);
			name = (TextView) itemView.findViewById(org.lanvavo.dingwork.R.id.list_member_name);
			avator = (ImageView) itemView.findViewById(org.lanvavo.dingwork.R.id.list_member_img);
			color_avatar = itemView.findViewById(org.lanvavo.dingwork.R.id.color_avatar);
			color_img = (ImageView) itemView.findViewById(org.lanvavo.dingwork.R.id.color_img);
			avatar_name = (TextView) itemView.findViewById(org.lanvavo.dingwork.R.id.avatar_name);
			user_id = (TextView) itemView.findViewById(R.id.list_member_id);
			userinfolay=itemView.findViewById(org.lanvavo.dingwork.R.id.userinfolay);
 			lineimg=itemView.findViewById(org.lanvavo.dingwork.R.id.lineimg);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
 			// viewType is ignored because every row, whatever its section, uses the same layout.
 			View view = null;
			view = mInflater.inflate(org.lanvavo.dingwork.R.layout.ddshare_item_user, parent, false);
			holder = new ViewHolder1(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ViewHolder1 holder0  = ((ViewHolder1)holder);
 			// With 2 companies and 3 groups, positions 0–1 bind companies, 2–4 bind groupList
 			// entries 0–2, and position 5 onward binds dd_userList entry position−5.
 			if(position< companysize){
				setData_0(holder0,companies.get(position), position);
			}else if(position<companysize+groupsize){
				setData_0(holder0,groupList.get(position-companysize), position);
			}else{
				int pos;
				pos = position-companysize-groupsize;
				SimpleUser user = dd_userList.get(pos);
				setData_1(holder0, user,position);
			}
	}
	protected void setData_0(ViewHolder1 holder, Group group,int position) {
		// The separator is hidden on the first row and shown on the first plain group. Within the
		// sections it is shown only before group_type 2 entries. With no companies, position 0
		// equals companysize, and the first check hides it.
		if(position==0){
			holder.topview.setVisibility(View.GONE);
		}else if(position==companysize){
			holder.topview.setVisibility(View.VISIBLE);
		}else{
			if(group.getGroup_type() != 2){
				holder.topview.setVisibility(View.GONE);
			}else{
				holder.topview.setVisibility(View.VISIBLE);
			}
		}
		String nickname = null;
		// Plain groups always show their nickname; companies prefer a non-empty short name.
		if(group.getGroup_type() == 0){
			nickname  =group.getNickname();
		} else {
			if(isNull(group.getShort_name())){
				nickname  =group.getNickname();
			}else{
				nickname  =group.getShort_name();
			}
		}
		holder.name.setText(nickname);
		holder.user_id.setVisibility(View.GONE);
		if(group.getGroup_type()==2){
			holder.avator.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(group
					.getgroup_avatar(), holder.avator, options_company, null);
		}else{
			holder.avator.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(group
					.getgroup_avatar(), holder.avator, options2, null);
			holder.color_avatar.setVisibility(View.GONE);
		}
		// The plain tag holds the Group and the keyed tag holds the shown name, so the shared
		// listener can read both from the clicked view.
		holder.userinfolay.setOnClickListener(seluserClickListener);
		holder.userinfolay.setTag(group);
 		holder.userinfolay.setTag(io.rong.sight.R.id.name, nickname);

	}
	protected void setData_1(ViewHolder1 holder, SimpleUser user,int position) {
		// The separator appears above the first user only when some company or group row precedes
		// it.
		if(position==(groupsize+companysize)&&(position>0)){
			holder.topview.setVisibility(View.VISIBLE);
		}else {
			holder.topview.setVisibility(View.GONE);
		}
		holder.lineimg.setVisibility(View.VISIBLE);
		String nickname  =user.getNickname();
		String client_id = user.getClient_id();
		// The first note name whose uid equals the user's client_id replaces the nickname. With no
		// note names, the nickname stays.
		if(note_names!= null&&note_names.size()>0){
			for(NoteName note_name:note_names){
				if(note_name.getuid().equals(client_id)){
					nickname = note_name.getnote_name();
					break;
				}
			}
		}
		holder.name.setText(nickname);
		holder.userinfolay.setTag(io.rong.sight.R.id.name, nickname);
		// Show the real name when the search matched it but not the note name
 		boolean isShowRealName = !isNull(user.getnote_nickname())&& BaseUtil.containsStr(user.getNickname(), searchStr)&& !BaseUtil.containsStr(user.getnote_nickname(), searchStr);

		// Besides the search condition, the hint also needs a non-empty note nickname. It then
		// shows the nickname in parentheses after the 姓名 label.
		if (isShowRealName) {
			holder.user_id.setText("(姓名: "+user.getNickname() + ")");
			holder.user_id.setVisibility(View.VISIBLE);
		} else {
			holder.user_id.setVisibility(View.GONE);
		}
		// Users without an avatar URL get the coloured oval, which is keyed the same way as in the
		// recent-chat list.
		if (!isNull(user.getAvatar())) {
			ImageLoader.getInstance().displayImage(user
					.getAvatar(), holder.avator, options, null);
			holder.avator.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
		} else {
 			holder.avator.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			// The colour key falls back from usercode to mobile to client_id. A key ending in "3"
			// picks bg_oval_3; an empty key or one not ending in a digit picks bg_oval_0.
			String avatar = user.getusercode();
			if(isNull(avatar))
				avatar = user.getmobile();
			if(isNull(avatar))
				avatar = user.getClient_id();
			int nameint = 0;
			if (!isNull(avatar) && Character.isDigit(avatar.charAt(avatar.length() - 1)))
				nameint = Character.digit(avatar.charAt(avatar.length() - 1), 10);
			switch (nameint) {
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
			// Takes the nickname's last two characters for the oval text, so "abcd" shows "cd".
			String nickname0 = user.getNickname();
			int length = nickname0.length();
			String avaname = nickname0;
			if (length > 2) {
				int rindex = length - 2;
				avaname = nickname0.substring(rindex);
			}
			holder.avatar_name.setText(avaname);
		}
		holder.userinfolay.setOnClickListener(seluserClickListener);
 		holder.userinfolay.setTag(user);
	}

	@Override
	public int getItemCount() {
		// Counts the lists directly rather than the cached sizes; null lists count as zero.
		int size = companies==null? 0 : companies.size();
		size = size+(groupList==null? 0 : groupList.size());
		size = size+(dd_userList==null? 0 : dd_userList.size());
 		return size;
	}

	protected boolean isNull(String string) {
		if (string == null || "".equals(string))
			return true;
		return false;
	}
	/**
	 * Replacing users needs no cached size update, because the user section's length is read from
	 * dd_userList itself.
	 */
	public void setUserList(ArrayList<SimpleUser> userList) {
		this.dd_userList = userList;
	}
	public void setnote_names(ArrayList<NoteName> note_names){
		this.note_names=note_names;
	}
}
