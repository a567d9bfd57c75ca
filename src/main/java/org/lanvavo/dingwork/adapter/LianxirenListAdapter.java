/*
 * Adapter for a contact list that shows team rows above a list of people, where the people are
 * sorted by charindex. Positions below groupsize are teams read straight from groupList, and later
 * positions map to userList at position minus groupsize. Each row's view type picks a layout by
 * its place in its section (first, middle, last or only), and a holder for that layout is kept
 * under R.id.TAG. list_type selects the behaviour: 0 wires call, chat and home-page clicks, 1 only
 * displays, and 2 shows selection marks that toggle entries in userselList and groupselList, which
 * must be set before binding. The team section is capped at three rows until the toggle on its
 * last row expands it.
 */
package org.lanvavo.dingwork.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.GroupHomePageActivity;
import org.lanvavo.dingwork.activity.HomePageActivity;
import org.lanvavo.dingwork.activity.ShowLargePicActivity;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.interface2.SelInterface;

import xtom.frame.XtomAdapter;
import xtom.frame.view.XtomListView;

/**
 * Row types 0 to 3 are user rows (first, middle, last, only one), and 4 to 7 are team rows (only
 * one, first, middle, last), as assigned by getItemViewType.
 */
public class LianxirenListAdapter extends XtomAdapter {
	private final static int VIEWTYPE0 = 0;
	private final static int VIEWTYPE1 = 1;
	private final static int VIEWTYPE2 = 2;
	private final static int VIEWTYPE3 = 3;
	private final static int VIEWTYPE4 = 4;
	private final static int VIEWTYPE5 = 5;
	private final static int VIEWTYPE6 = 6;
	private final static int VIEWTYPE7 = 7;
	private int size;
	/**
	 * Also the offset of the first user row, so the user shown at position p is userList.get(p -
	 * groupsize).
	 */
	private int groupsize = 0;  // 显示的团队行数，收起时最多为3
	private XtomListView mListView;
	private Activity mActivity;
	private ArrayList<SimpleUser> userList;
	private ArrayList<Group> groupList;
	/**
	 * Selection state for team rows, matched by comparing group id with client_id; read only when
	 * list_type is 2.
	 */
	private ArrayList<Userselinfo> groupselList;
	private BaseFragment fragment;
	/**
	 * Avatar options for users; options2 does the same for team avatars with a different
	 * placeholder, both with rounded corners of radius 6.
	 */
	DisplayImageOptions options;
	DisplayImageOptions options2;
	//私聊：显示电话和信息按钮；同事：仅显示；选人：仅显示要选择按钮；
	private int list_type;
	private String myuserid;

	/**
	 * Any negative value turns off both the cap check and the count reporting to selListener.
	 */
	private int maxselnum_group = -1; //没有最大限制
	private int maxselnum = -1;
	/**
	 * Must be set before user rows are bound with list_type 2, because setDataText and
	 * mulsellistener iterate it directly.
	 */
	private ArrayList<Userselinfo> userselList;
	private SelInterface selListener = null;
	/**
	 * Only chooses which limit message mulsellistener shows.
	 */
	private int seltype = 0; //0 执行人  其他 抄送/汇报人
	/**
	 * Whether the team section is expanded; flipped by shouclicklistener and checked whenever
	 * groupsize is recomputed.
	 */
	private boolean teamsopen = false; 
	
	/**
	 * The context is cast to Activity, so it must be one; the passed list is kept by reference and
	 * sorted in place.
	 */
	public LianxirenListAdapter(Context context, ArrayList<SimpleUser> list,XtomListView listView,int list_type) {
		super(context);
		this.userList = list;
		mActivity = (Activity)context;
		mListView = listView;
		this.list_type = list_type;
		if(list == null)size = 0;
		else size = list.size();
		DisplayMetrics metric = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);  
		sortusers(userList);
		
		shouqidrawable = context.getResources().getDrawable(R.drawable.txt_up);
		viewalldrawable = context.getResources().getDrawable(R.drawable.txt_down); 
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.headtest)
		.showImageForEmptyUri(R.drawable.headtest)
		.showImageOnFail(R.drawable.headtest)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(6))
		.build();
		
		options2 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.team_image)
		.showImageForEmptyUri(R.drawable.team_image)
		.showImageOnFail(R.drawable.team_image)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(6))
		.build();
		
	}

	public void setuseFragment(BaseFragment fragment){
		this.fragment = fragment;
	}
	
	public void setuserselList(ArrayList<Userselinfo> list){
		this.userselList = list;
	}
	public void setgroupselList(ArrayList<Userselinfo> list){
		this.groupselList = list;
	}
	public void setmyuserid(String userid){
		this.myuserid = userid;
	}
	public void setmaxselnum(int maxselnum){
		this.maxselnum = maxselnum;
		log_w("maxselnum ="+maxselnum);
	}
	public void setmaxselnum_group(int max){
		this.maxselnum_group = max;
	}
	public void setmaxseltype(int seltype){
		this.seltype = seltype;
	}
	public void setselListener(SelInterface listener){
		this.selListener = listener;
	}
	
	/**
	 * Example: five teams while collapsed give groupsize 3, so getCount returns 3 plus the number
	 * of users; after expanding, a new list keeps all its rows.
	 */
	public void setgroupList(ArrayList<Group> arrayList){
		groupList = arrayList;
		if (groupList != null) {
			groupsize = groupList.size();
		}else {
			groupsize = 0;
		}
		if (!teamsopen && groupsize > 3) {
			groupsize = 3;
		}
	}
	
	/**
	 * Expects group_id to be present in groupList, leaving i at the matching index; a null group
	 * removes that team and any other replaces it, then groupsize is capped again.
	 */
	public void setgroupinfo(Group group,String group_id){
		int i=0;
		for (Group group2 : groupList) {
			if (group2.getGroup_id().equals(group_id)) {
				break;
			}
			i++;
		}
		if (group == null) {
			groupList.remove(i);
		}else {
			groupList.set(i, group);			
		}
		
		groupsize = groupList.size();
		if (!teamsopen && groupsize > 3) {
			groupsize = 3;
		}
	}
	
	
	/**
	 * The new list is sorted in place, just as in the constructor.
	 */
	public void setList(ArrayList<SimpleUser> list) {
		this.userList = list;
		sortusers(userList);
		if(list == null)size = 0;
		else size = list.size();
	}
	
	// 按 charindex 冒泡排序
	private void sortusers(List<SimpleUser> users) {
		if (users == null) {
			return;
		}
		int length = users.size();
		// Each outer pass moves the largest remaining charindex to the end, so the inner bound
		// shrinks by i. It swaps only on strictly greater, so users with equal keys keep their
		// order. Example: keys B, A, C become A, B, C after the first swap.
		for (int i = 0; i < length - 1; i++) {
			for (int j = 0; j < length - 1 - i; j++) {
				if (users.get(j).getCharindex().compareTo(users.get(j + 1).getCharindex()) > 0) {
					SimpleUser t = users.get(j);
					users.set(j, users.get(j + 1));
					users.set(j + 1, t);
				}
			}
		}
	}
	
	@Override
	public int getCount() {
		int size1 = userList == null?0:userList.size();
		return groupsize+size1;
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
	public int getViewTypeCount() {
		return 8;
	}

	@Override
	public int getItemViewType(int position) {
		int type = VIEWTYPE0;
		boolean isgroup = position<groupsize; 
		// Checked first because with one team, position 0 is both first and last and needs the
		// single-row layout.
		if (groupsize == 1 && isgroup)  { 
			type = VIEWTYPE4;
		} else if (isgroup) {
			if (position == groupsize-1) {
				type = VIEWTYPE7;
			}else if (position == 0) {
				type = VIEWTYPE5;
			}else {
				type = VIEWTYPE6;
			}
		} else {  //不是群组
			// A lone user always gets the single-row layout, whatever its position.
			if (userList.size() == 1) {
				type = VIEWTYPE3;
			} else if (position == groupsize) {
				type = VIEWTYPE0;
			} else {
				// position - groupsize is the user's index in userList, so this matches only the
				// final user.
				if(position - groupsize == userList.size() - 1) {
					type = VIEWTYPE2;
				} else {
					type = VIEWTYPE1;
				}
			}			
		}
		return type;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (null == convertView)	{
			convertView = get(type);
		}
		if (type<=3) {
			SimpleUser user = userList.get(position - groupsize);
			setData(type, convertView, user,position);
			convertView.setTag(user);
		} else {
			// Teams come first, so the position is their index in groupList with no offset.
			Group group = groupList.get(position);
			ViewHolder2 holder = (ViewHolder2)convertView.getTag(R.id.TAG);
			setDataText2(holder,group, type,position);
			convertView.setTag(group);
			if (list_type == 0) {
				convertView.setTag(R.id.index, position);
				convertView.setOnClickListener(grouphomeclicklistener);
			}else if (list_type == 2) {
				convertView.setOnClickListener(mulsellistener_group);
			}
		}
		return convertView;
	}

	/**
	 * Inflates the layout for the type and stores its holder under R.id.TAG, leaving the plain tag
	 * free for the bound data.
	 */
	private View get(int type) {
		View v = null;
		switch(type){
		case VIEWTYPE0:
			v = LayoutInflater.from(mContext).inflate(R.layout.listitem_lianxi_first, null);
			TextHolder holder0 = new TextHolder();
			findViewText(holder0, v);
			v.setTag(R.id.TAG, holder0);
			break;
		case VIEWTYPE1:
			v = LayoutInflater.from(mContext).inflate(R.layout.listitem_lianxi_center, null);
			TextHolder holder1 = new TextHolder();
			findViewText(holder1, v);
			v.setTag(R.id.TAG, holder1);
			break;			
		case VIEWTYPE2:
			v = LayoutInflater.from(mContext).inflate(R.layout.listitem_lianxi_last, null);
			TextHolder holder2 = new TextHolder();
			findViewText(holder2, v);
			v.setTag(R.id.TAG, holder2);
			break;
		case VIEWTYPE3:
			v = LayoutInflater.from(mContext).inflate(R.layout.listitem_lianxi_onlyone, null);
			TextHolder holder3 = new TextHolder();
			findViewText(holder3, v);
			v.setTag(R.id.TAG, holder3);
			break;
		case VIEWTYPE4:
			v = LayoutInflater.from(mContext).inflate(R.layout.listitem_group_onlyone, null);
			ViewHolder2 holder4 = new ViewHolder2();
			findViewText2(holder4,v);
			v.setTag(R.id.TAG, holder4);
			break;
		case VIEWTYPE5:
			v = LayoutInflater.from(mContext).inflate(R.layout.listitem_group_first, null);
			ViewHolder2 holder5 = new ViewHolder2();
			findViewText2(holder5,v);
			v.setTag(R.id.TAG, holder5);
			break;
			
		case VIEWTYPE6:
			v = LayoutInflater.from(mContext).inflate(R.layout.listitem_group_center, null);
			ViewHolder2 holder6 = new ViewHolder2();
			findViewText2(holder6,v);
			v.setTag(R.id.TAG, holder6);
			break;
			
		case VIEWTYPE7:
			v = LayoutInflater.from(mContext).inflate(R.layout.listitem_group_last, null);
			ViewHolder2 holder7 = new ViewHolder2();
			findViewText2(holder7,v);
			v.setTag(R.id.TAG, holder7);
			break;
		
		}
		return v;
	}

	/**
	 * The index stored under R.id.index is the position in userList, not in the list view;
	 * homeclicklistener passes it on as the "index" extra.
	 */
	private void setData(int type,View v, SimpleUser user,int index) {
		TextHolder holder = null;
		switch(type){
		case VIEWTYPE0:
		case VIEWTYPE1:
		case VIEWTYPE2:
		case VIEWTYPE3:
			holder = (TextHolder)v.getTag(R.id.TAG);
			setDataText(holder, user, type,index);
			v.setTag(R.id.index, index-groupsize);
			if (list_type == 0) {
				v.setOnClickListener(homeclicklistener);
			}else if (list_type == 2) {
				v.setOnClickListener(mulsellistener);
			}
			break;
		}
	}
	
	private void setDataText(TextHolder holder, SimpleUser user,int type,int position) {
		// view_emp is shown only on the first user row (type 0 or 3), and only when team rows sit
		// above it.
		if (type == VIEWTYPE0 || type == VIEWTYPE3) {
			if (groupsize >0) {
				holder.view_emp.setVisibility(View.VISIBLE);
			}else {
				holder.view_emp.setVisibility(View.GONE);
			}
		}
		// The note nickname wins; the nickname is the fallback when it is empty.
		String note_nickname = user.getnote_nickname();
		if (isNull(note_nickname)) {
			note_nickname = user.getNickname();
		}
		holder.name.setText(note_nickname);
		String user_id = user.getusercode();
		boolean isnotactive = false;
		// A user with is_activated 0 gets the red hint text, no chat button or divider, and the
		// default head image instead of a loaded or coloured avatar.
		if(user.getis_activated() == 0){
			holder.user_id.setText("该用户还未下载注册盯盯 ");	
			holder.user_id.setTextColor(0xffff6b6b);
			holder.chat_btn.setVisibility(View.GONE);
			holder.mid_line.setVisibility(View.GONE);
			isnotactive = true;
		}else {
			String usercode_text = "盯盯号: "+user_id;
			holder.user_id.setText(usercode_text);	
			holder.user_id.setTextColor(0xff7d7d7d);
			holder.chat_btn.setVisibility(View.VISIBLE);
			holder.mid_line.setVisibility(View.VISIBLE);
		}
		// The avatar URL is held in the plain tag and the user under R.id.TAG.
		holder.avator.setTag(user.getAvatar());
		holder.avator.setTag(R.id.TAG, user);
		if (isnotactive) {
			holder.avator.setImageResource(R.drawable.headtest);
			holder.avator.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
		}else {
			// With an avatar URL the image is loaded through ImageLoader; without one, a coloured
			// circle shows the name's last characters.
			if (!isNull(user.getAvatar())) {
				ImageLoader.getInstance().displayImage(user.getAvatar(),holder.avator,options, null);
				holder.avator.setVisibility(View.VISIBLE);
				holder.color_avatar.setVisibility(View.GONE);
			}
			else {
				holder.avator.setVisibility(View.INVISIBLE);
				holder.color_avatar.setVisibility(View.VISIBLE);
				// Id fallback chain: usercode, then mobile, then client_id. The last character is
				// parsed as a digit, and Integer.parseInt throws NumberFormatException if it is
				// not one.
				if (isNull(user_id)) {
					user_id = user.getmobile();
				}
				if (isNull(user_id)){
					user_id = user.getClient_id();
				}
				// 按号码末位选择头像底色
				switch(Integer.parseInt(user_id.substring(user_id.length()-1))) {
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
				
				// Example: a four-character name "ABCD" shows "CD"; names of one or two characters
				// are shown whole.
				int length = note_nickname.length();
				String subname = note_nickname;
				if (length>2) {
					subname =  note_nickname.substring(length-2);
				}
				holder.avatar_name.setText(subname);
			}
		}
		
		// With list_type 0 the call and chat buttons carry this user in their tag for their
		// listeners; types 1 and 2 hide both, and type 2 also shows the selection mark.
		if (list_type == 0) {
			holder.call_btn.setTag(user);
			holder.call_btn.setOnClickListener(callclicklistener);
			holder.chat_btn.setTag(user);
			holder.chat_btn.setOnClickListener(chatclicklistener);
		}else if (list_type == 1) {
			holder.callandmsglay.setVisibility(View.GONE);
		}else if (list_type == 2) {
			holder.callandmsglay.setVisibility(View.GONE);
			holder.sel_img.setVisibility(View.VISIBLE);
			// The first entry whose client_id matches decides the mark; the loop stops there.
			for (Userselinfo userselinfo : userselList) {
				if (user.getClient_id().equals(userselinfo.client_id)) {
					if (userselinfo.sel) {
						holder.sel_img.setImageResource(R.drawable.sel_yes_new);
					}else {
						holder.sel_img.setImageResource(R.drawable.sel_no_new);	
					}
					break;
				}
			}
		}
	}
	
	
	/**
	 * Holder for team rows; TextHolder below serves the four user layouts.
	 */
	private static class ViewHolder2 {
		public TextView name;
		public TextView user_id;
		public ImageView group_avatar;
		public LinearLayout shoulay;
		public TextView shoutxt;
		public ImageView lastlineimg;
		public ImageButton chat_btn;
		public ImageView sel_img;
	}
	
	private static class TextHolder {
		TextView name;
		TextView user_id;
		TextView avatar_name;
		ImageButton call_btn;
		ImageButton chat_btn;
		ImageView avator;
		ImageView color_img;
		View view_emp;
		ImageView mid_line; 
		View color_avatar;
		LinearLayout callandmsglay;
		ImageView sel_img;
	}

	private Drawable shouqidrawable;
	private Drawable viewalldrawable;
	/**
	 * The expand or collapse toggle appears only on the last team row, and only when there are
	 * more than three teams.
	 */
	private void setDataText2(ViewHolder2 holder,Group group,int type,int position) {
		holder.name.setText(group.getNickname());
		String group_usercode = "团队号: "+group.getGroup_usercode();
		holder.user_id.setText(group_usercode);
		ImageLoader.getInstance().displayImage(group.getgroup_avatar(),holder.group_avatar,options2, null);
		if (type == VIEWTYPE7) {
			// Compares groupList.size() rather than groupsize, so the toggle stays visible while
			// expanded and can collapse again. Its label and arrow follow teamsopen.
			if (groupList.size() >3) {
				holder.lastlineimg.setVisibility(View.VISIBLE);
				holder.shoulay.setVisibility(View.VISIBLE);
				if (teamsopen) {
					holder.shoutxt.setText(R.string.shouqi);
					holder.shoutxt.setCompoundDrawablesWithIntrinsicBounds(null, null, shouqidrawable, null);
				}else {
					holder.shoutxt.setText(R.string.viewmore);
					holder.shoutxt.setCompoundDrawablesWithIntrinsicBounds(null, null, viewalldrawable, null);
				}
				
			}else {
				holder.lastlineimg.setVisibility(View.GONE);
				holder.shoulay.setVisibility(View.GONE);
			}
			holder.shoulay.setOnClickListener(shouclicklistener);
		}
		// With list_type 2 the chat button is hidden and the mark is shown; other non-zero types
		// only hide chat, and type 0 binds chat to this group.
		if (list_type == 2) {
			holder.chat_btn.setVisibility(View.GONE);
			holder.sel_img.setVisibility(View.VISIBLE);
			for (Userselinfo userselinfo : groupselList) {
				if (group.getGroup_id().equals(userselinfo.client_id)) {
					if (userselinfo.sel) {
						holder.sel_img.setImageResource(R.drawable.sel_yes_new);
					}else {
						holder.sel_img.setImageResource(R.drawable.sel_no_new);	
					}
					break;
				}
			}
		}else if (list_type != 0){
			holder.chat_btn.setVisibility(View.GONE);
		}else {
			holder.chat_btn.setTag(group);
			holder.chat_btn.setVisibility(View.VISIBLE);
			holder.chat_btn.setOnClickListener(groupchatclicklistener);
		}
		
	}
	
	/**
	 * The four user layouts share these ids, so one lookup routine fills any TextHolder.
	 */
	private void findViewText(TextHolder holder,View v) {
		holder.name = (TextView)v.findViewById(R.id.list_member_name);
		holder.user_id = (TextView)v.findViewById(R.id.list_member_id);
		holder.avator = (ImageView)v.findViewById(R.id.list_member_img);
		holder.call_btn = (ImageButton)v.findViewById(R.id.call_btn);
		holder.sel_img = (ImageView)v.findViewById(R.id.sel_img);
		holder.view_emp = (View)v.findViewById(R.id.view_emp);
		holder.callandmsglay = (LinearLayout)v.findViewById(R.id.callandmsglay);
		holder.chat_btn = (ImageButton)v.findViewById(R.id.chat_btn);
		holder.mid_line = (ImageView)v.findViewById(R.id.mid_line);
		holder.color_avatar = (View)v.findViewById(R.id.color_avatar);
		holder.color_img = (ImageView)v.findViewById(R.id.color_img);
		holder.avatar_name = (TextView)v.findViewById(R.id.avatar_name);
		
	}

	private void findViewText2(ViewHolder2 holder,View v) {
		holder.name = (TextView)v.findViewById(R.id.list_member_name);
		holder.user_id = (TextView)v.findViewById(R.id.list_member_id);
		holder.group_avatar = (ImageView)v.findViewById(R.id.group_avatar);
		holder.shoulay = (LinearLayout)v.findViewById(R.id.shoulay);
		holder.shoutxt = (TextView)v.findViewById(R.id.shoutxt);
		holder.lastlineimg = (ImageView)v.findViewById(R.id.lastlineimg);
		holder.chat_btn = (ImageButton)v.findViewById(R.id.chat_btn);
		holder.sel_img = (ImageView)v.findViewById(R.id.sel_img);
	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in, rather than placing the call.
	 */
	private View.OnClickListener callclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SimpleUser user = (SimpleUser)v.getTag();
			String mobile = user.getmobile();
			Intent intent=new Intent("android.intent.action.DIAL",Uri.parse("tel:"+mobile));
			mContext.startActivity(intent);
		}
	};
	
	private View.OnClickListener chatclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SimpleUser user = (SimpleUser)v.getTag();
			DingdingApplication.startPrivateChat(mContext, user.getClient_id(), user.getNickname());
		}
	};
	/**
	 * Starts a group chat only when RongIM returns an instance.
	 */
	private View.OnClickListener groupchatclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Group group = (Group)v.getTag();
			if (RongIM.getInstance() != null) {
				RongIM.getInstance().startGroupChat(mContext,group.getGroup_id(), group.getNickname());
			}
		}
	};

	/**
	 * Reads the user from the plain tag and the userList index from R.id.index. With a fragment
	 * set, the fragment starts the page without a result; otherwise the activity starts it with
	 * request code 1.
	 */
	private View.OnClickListener homeclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SimpleUser user = (SimpleUser)v.getTag();
			int index = Integer.valueOf((Integer)(v.getTag(R.id.index)));
			Intent it = new Intent(mContext, HomePageActivity.class);
			
			
			it.putExtra("useravatorstr", user.getAvatar());	
			String strlargeavatar = user.getAvatar_large();
			it.putExtra("useravatar_large", strlargeavatar);
			
			it.putExtra("usernamestr", user.getNickname());
			it.putExtra("useridstr", user.getClient_id());
			it.putExtra("usercode", user.getusercode());
			it.putExtra("userjob", user.getjob());
			it.putExtra("usercompany", user.getcompany());
			it.putExtra("index", index);
			if (fragment != null) {
				fragment.startActivity(it);
			}else {
				mActivity.startActivityForResult(it, 1);
			}
		}
	};

	/**
	 * Passes the whole Group as the "groupinfo" extra; without a fragment it uses request code 3.
	 */
	private View.OnClickListener grouphomeclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Group group = (Group)v.getTag();
			Intent it = new Intent(mContext, GroupHomePageActivity.class);
			
			it.putExtra("groupinfo", group);
			
			if (fragment != null) {
				fragment.startActivity(it);
			}else {
				mActivity.startActivityForResult(it, 3);
			}
		}
	};
	
	private View.OnClickListener imgclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SimpleUser user = (SimpleUser)v.getTag(R.id.TAG);
			Intent intent1 = new Intent(mContext, ShowLargePicActivity.class);
	        ArrayList<String> imagelist = new ArrayList<String>();
	        imagelist.add(user.getAvatar_large());
	    	intent1.putStringArrayListExtra("imagelist", imagelist);
	    	intent1.putExtra("position", 0);
	        mContext.startActivity(intent1);
		}
	};

	/**
	 * A tap on the user's own row does nothing. The selected count is taken only when a limit is
	 * set, and a new selection beyond the limit shows a toast and stops. Example: with maxselnum 8
	 * and eight selected, tapping an unselected user is refused, while tapping a selected one
	 * deselects it and reports 7.
	 */
	private View.OnClickListener mulsellistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SimpleUser user = (SimpleUser)v.getTag();
			if (user.getClient_id().equals(myuserid)) {
				return;
			}
			int maxnum = 0;   //现在选中的人数
			if (maxselnum >=0) {
				for (Userselinfo userselinfo : userselList) {
					if (userselinfo.sel) {
						maxnum++;
					}
				}
			}
			
			for (Userselinfo userselinfo : userselList) {
				if (user.getClient_id().equals(userselinfo.client_id)) {
					boolean isselect = !userselinfo.sel;
					if (isselect) {
						if (maxselnum >=0 && maxnum>=maxselnum) {
							if (seltype == 0) {
								showShort(mContext,"最多只能选择八个执行人!");
							}else {
								showShort(mContext,"最多只能选择三个抄送/汇报人");
							}
							
							return;
						}
					}
					// Only the tapped row's mark is redrawn; the entry in userselList is changed
					// in place, so the caller's list sees the change.
					ImageView img = (ImageView)v.findViewById(R.id.sel_img);
					if (isselect) {
						img.setImageResource(R.drawable.sel_yes_new);
					} else {
						img.setImageResource(R.drawable.sel_no_new);
					}
					
					userselinfo.sel = isselect;
					if (maxselnum >=0) {
						if (isselect) {
							maxnum++;
						}else {
							maxnum--;
						}
					}
					break;
				}
			}
			if (maxselnum >=0 && selListener != null) {   //控制按钮状态，提示数字状态！
				selListener.setselnum_1(maxnum);
			}
		}
	};

	/**
	 * Same toggle rules as mulsellistener, but for teams, with maxselnum_group as the limit and
	 * the count reported through setselnum_group.
	 */
	private View.OnClickListener mulsellistener_group = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Group group = (Group)v.getTag();
			int maxnum = 0;
			if (maxselnum_group >=0) {
				for (Userselinfo userselinfo : groupselList) {
					if (userselinfo.sel) {
						maxnum++;
					}
				}
			}
			
			for (Userselinfo userselinfo : groupselList) {
				if (group.getGroup_id().equals(userselinfo.client_id)) {
					
					boolean isselect = !userselinfo.sel;
					if (isselect && maxselnum_group>=0 && maxnum >= maxselnum_group) {
						showShort(mContext, "最多只能选择一个团队!");	
						return;
					}
					ImageView img = (ImageView)v.findViewById(R.id.sel_img);
					if (isselect) {
						img.setImageResource(R.drawable.sel_yes_new);
					} else {
						img.setImageResource(R.drawable.sel_no_new);
					}
					userselinfo.sel = isselect;
					if (maxselnum_group >=0) {
						if (isselect) {
							maxnum++;
						}else {
							maxnum--;
						}
					}
					break;
				}
			}
			
			if (maxselnum_group >=0 && selListener != null) {   //控制按钮状态，提示数字状态！
				selListener.setselnum_group(maxnum);
			}
		}
	};
	
	/**
	 * Collapsing caps groupsize at 3 and expanding shows every team. notifyDataSetChanged then
	 * reruns getCount and getItemViewType, so the last-row type moves. Example: with five teams,
	 * the toggle row moves from position 2 to position 4.
	 */
	private View.OnClickListener shouclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (teamsopen) {
				if (groupsize>3) {
					groupsize = 3;
				}
			}else {
				groupsize = groupList.size();
			}
			teamsopen = !teamsopen;
			notifyDataSetChanged();
		}
	};
	
	public void setaddlisener(android.view.View.OnClickListener addlisener){
	}
	
	public void setdellisener(android.view.View.OnClickListener dellisener){
	}

	public void setzhuanlisener(android.view.View.OnClickListener zhuanlisener){
	}
	
	/**
	 * A selection flag keyed by user client_id, or by group id for teams; the listeners change sel
	 * in place.
	 */
	public static class Userselinfo{
		public Userselinfo(String client_id,boolean sel){
			this.client_id = client_id;
			this.sel = sel;
		}
		public String client_id;
		public boolean sel;
	}
	
	/**
	 * Short toast centred on screen, used for the selection limit messages.
	 */
	private void showShort(Context context,String str){
		Toast toast=Toast.makeText(context, str, Toast.LENGTH_SHORT); 
		toast.setGravity(Gravity.CENTER, 0, 0); 
		toast.show(); 
	}

}
