/*
 * Feeds an XtomListView with a member-picking list made of an optional leading group row followed
 * by one row per SimpleUser in userList. The group row is present unless the constructor type is
 * 2. getView picks the row kind from the position, inflates it in get, and binds it through
 * setData_0 or setData_2 and setDataText. Each row is tagged with its model so the click listeners
 * can recover it. Selection state lives in the caller-supplied userselList: setDataText reads it
 * to draw marks, and mulsellistener edits it and reports each add or removal, with its index, to a
 * MyChangeSelListener. setSeledList must be called before rows are bound, since both loops walk
 * userselList without a null check.
 */
package org.lanvavo.dingwork.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.ShowLargePicActivity;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.interface2.MyChangeSelListener;

import io.rong.imkit.RongIM;

import xtom.frame.XtomAdapter;
import xtom.frame.view.XtomListView;

public class GroupMemselAdapter extends XtomAdapter {
	private ArrayList<SimpleUser> userList;
	ArrayList<SimpleUser> userselList;
	ArrayList<String> filterUidList;//要过滤的uid
	ArrayList<String>haved_ids;//已有的uid，不能选
	private static final int VIEWTYPE_0 = 0;
	private static final int VIEWTYPE_1 = 1;
	private Activity mActivity;
	private XtomListView mListView;
	/**
	 * Kept in step with userList by the constructor and setList, while getCount reads userList
	 * directly.
	 */
	private int size;

	private Group group;
	/**
	 * Number of header rows ahead of the users: 1 normally, 0 when list_type is 2; a user's index
	 * in userList is its list position minus this offset.
	 */
	private int groupsize =1;
	/**
	 * Type 2 drops the header and turns user rows into selection toggles; type 3 and other values
	 * leave a tap opening a private chat.
	 */
	private int list_type =0;

	/**
	 * options draws user heads with the headtest placeholder; options2 draws the group picture
	 * with the team_image placeholder; both use 6-pixel rounded corners.
	 */
	com.nostra13.universalimageloader.core.DisplayImageOptions options;
	com.nostra13.universalimageloader.core.DisplayImageOptions options2;
	String myuserid;
	boolean creat_team =false;
	boolean hide_noactive;
	private ArrayList<NoteName> note_names;
	MyChangeSelListener mylistener;
	/**
	 * Limit on selected plus already-present ids, above which the tick is no longer drawn; starts
	 * at 99.
	 */
	int maxnum;
	/**
	 * context must be an Activity, because it is cast and used to reach the window manager.
	 */
	public GroupMemselAdapter(Context context, ArrayList<SimpleUser> list, Group group, XtomListView listview,int type) {
		super(context);
		userList = list;
		mActivity = (Activity)context;
		mListView = listview;
		this.group = group;
		list_type = type;
		// With no header row, position 0 is the first user.
		if(list_type == 2){
			groupsize =0;
		}
		if (userList == null) {
			this.size = 0;
		} else {
			this.size = userList.size();
		}
		DisplayMetrics displayMetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(6))
				.build();
		options2 = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.team_image)
				.showImageForEmptyUri(R.drawable.team_image)
				.showImageOnFail(R.drawable.team_image)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(6))
				.build();
		maxnum=99;
	}
	public void setfilterUserid(ArrayList<String>list){
		filterUidList = list;
	}
	public void setHavedUserId(ArrayList<String>list){
		haved_ids = list;
	}
	public void sethide_noactive(boolean hide){
		hide_noactive =hide;
	}
	public void setList(ArrayList<SimpleUser> list) {
		userList = list;
		if (userList == null) {
			this.size = 0;
		} else {
			this.size = userList.size();
		}
	}
	public void setSeledList(ArrayList<SimpleUser> list){
		userselList = list;
	}
	public void setSeledListener(MyChangeSelListener l){
		mylistener = l;
	}
	public void setmyuserid(String myuserid){
		this.myuserid = myuserid;
	}
	public void setcreat_team(boolean creat_team){
		this.creat_team  = creat_team;
	}
	public void setnote_names(ArrayList<NoteName> names){
		note_names = names;
	}
	/**
	 * Zero or negative values are ignored, so maxnum keeps its previous value.
	 */
	public void setMaxNum(int num){
		if(num>0)
			maxnum = num;
	}
	@Override
	public int getCount() {
		// With userList null and groupsize 1, the list still shows the header row alone.
		int currentSize = userList == null ? 0 : userList.size();
		return currentSize+groupsize;
	}
	@Override
	public Object getItem(int arg0) {
		// Rows carry their models in view tags under R.id.TAG, which the click listeners read
		// instead of using getItem.
		return null;
	}
	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	@Override
	public int getItemViewType(int position) {
		int type;
		// Only position 0 can be the group row, and only when groupsize is 1; with groupsize 0,
		// every position is a user row.
		if (position < groupsize) {
			type = VIEWTYPE_0;
		}else{
			type = VIEWTYPE_1;
		}
		return type;
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		int type = getItemViewType(position);
		if (view == null) {
			// The two view types reported by getViewTypeCount let a recycled view arrive only for
			// its own type, so its holder cast below matches.
			view = get(type);
		}
		if (type == VIEWTYPE_1) {

			// Shifts by groupsize to index userList: with a header, list position 3 maps to user
			// 2.
			SimpleUser info = userList.get(position-groupsize);
			setData_2(type, view, info,position);
			view.setTag(R.id.TAG, info);
		}else if(type == VIEWTYPE_0){
			// The holder sits in the plain tag, while the keyed tags R.id.TAG and R.id.index are
			// stored beside it without replacing it.
			ViewHolder0 holder = (ViewHolder0) view.getTag();
			setData_0(holder, this.group, type,position);
			view.setTag(R.id.TAG, this.group);
			view.setTag(R.id.index, position);
			view.setOnClickListener(groupchatlistener);
		}
		return view;
	}

	private View get(int type) {
		View view = null;
		switch (type) {
			case VIEWTYPE_0:{
				view = LayoutInflater.from(mContext).inflate(R.layout.listitem_group, null);
				ViewHolder0 holder = new ViewHolder0();
				findViewText0(holder, view);
				view.setTag(holder);
				break;
			}
			case VIEWTYPE_1:{
				view = LayoutInflater.from(mContext).inflate(R.layout.listitem_lianxi_groupchat, null);
				ViewHolder2 holder = new ViewHolder2();
				findViewText2(holder, view);
				view.setTag(holder);
				break;
			}

		}
		return view;
	}
	private void setData_2(int type, View view, SimpleUser info,int position) {
		ViewHolder2 holder = (ViewHolder2) view.getTag();

		setDataText(holder, info, type,position);
		// Stores the userList index, not the list position.
		view.setTag(R.id.index, position-groupsize);
		// The chat listener is set first and then replaced for list types 2 and 3, so under type 2
		// a tap toggles selection instead of opening a chat.
		view.setOnClickListener(chatclicklistener);
		if(list_type ==2){
			view.setOnClickListener(mulsellistener);
		}else if(list_type ==3){
			view.setOnClickListener(chatclicklistener);
		}
	}

	private void setDataText(ViewHolder2 holder, SimpleUser info, int type,int rawposition) {
		SimpleUser data = info;

		String name =data.getNickname();
		// A matching note name replaces the nickname on screen and is written back into the shared
		// userList entry; rawposition here is the list position, hence the groupsize shift.
		if(note_names!=null&&note_names.size()>0){
			for(NoteName note:note_names){
				if(note.getuid().equals(data.getClient_id())){
					name = note.getnote_name();
					data.setnote_nickname(name);
					userList.set(rawposition-groupsize, data);
					break;
				}
			}
		}
		holder.name.setText(name);
		// The spacer shows only on the first user row after a header, e.g. position 1 when
		// groupsize is 1.
		if (rawposition == groupsize&&groupsize>0) {
			holder.view_emp.setVisibility(View.VISIBLE);
		} else {
			holder.view_emp.setVisibility(View.GONE);
		}
		// The last row of the whole list gets the end cap and bottom view instead of the divider
		// line.
		if(rawposition == (getCount()-1) ){
			holder.lastimg.setVisibility(View.VISIBLE);
			holder.lineimg.setVisibility(View.GONE);
			holder.bottomview.setVisibility(View.VISIBLE);
		}else{
			holder.lastimg.setVisibility(View.GONE);
			holder.lineimg.setVisibility(View.VISIBLE);
			holder.bottomview.setVisibility(View.GONE);
		}
		String user_id = "";
		String user_code = data.getusercode();
		int is_act = data.getis_activated();
		// A user counts as active only with a non-empty code and is_activated not 0; only then are
		// the chat button and middle line shown and the id label hidden.
		if(!isNull(user_code)&&is_act !=0){
			user_id =  "盯盯号: " + user_code;
			holder.user_id.setText(user_id);
			holder.user_id.setVisibility(View.GONE);
			holder.chat_btn.setVisibility(View.VISIBLE);
			holder.mid_line.setVisibility(View.VISIBLE);
		} else {
			user_id = "未激活 ";
			holder.user_id.setText(user_id);
			holder.user_id.setVisibility(View.VISIBLE);
			holder.chat_btn.setVisibility(View.GONE);
			holder.mid_line.setVisibility(View.GONE);
		}

		String avatar =data.getAvatar();
		holder.avator.setTag(avatar);
		holder.avator.setTag(R.id.TAG,data);
		if(!isNull(avatar)){
			ImageLoader.getInstance().displayImage(avatar, holder.avator, options,null);
			holder.avator.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
		} else {
			holder.avator.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			// the placeholder color is picked by the last digit of the user code, mobile or client id
			String client_id = user_code;
			if(isNull(client_id)) client_id = data.getmobile();
			if(isNull(client_id)) client_id = data.getClient_id();
			// Reads the final character as a digit, so a code ending in 7 selects bg_oval_7.
			int clock = Integer.parseInt(client_id.substring(client_id.length()-1));
			if (clock == 0) holder.color_img.setImageResource(R.drawable.bg_oval_0);
			else if (clock == 1) holder.color_img.setImageResource(R.drawable.bg_oval_1);
			else if (clock == 2) holder.color_img.setImageResource(R.drawable.bg_oval_2);
			else if (clock == 3) holder.color_img.setImageResource(R.drawable.bg_oval_3);
			else if (clock == 4) holder.color_img.setImageResource(R.drawable.bg_oval_4);
			else if (clock == 5) holder.color_img.setImageResource(R.drawable.bg_oval_5);
			else if (clock == 6) holder.color_img.setImageResource(R.drawable.bg_oval_6);
			else if (clock == 7) holder.color_img.setImageResource(R.drawable.bg_oval_7);
			else if (clock == 8) holder.color_img.setImageResource(R.drawable.bg_oval_8);
			else if (clock == 9) holder.color_img.setImageResource(R.drawable.bg_oval_9);
			// Shows up to the last two characters of the nickname, e.g. a four-character name
			// shows its final two; it uses the nickname, not a note name chosen above.
			String avatarshow = info.getNickname();
			int len = avatarshow.length();
			if(len>2) avatarshow = avatarshow.substring(len-2);
			holder.avatar_name.setText(avatarshow);
		}
		holder.callandmsglay.setVisibility(View.GONE);
		holder.sel_img.setVisibility(View.VISIBLE);
		boolean is_sel=false;
		String uid = data.getClient_id();
		// The row is marked selected when its client id matches any entry in userselList.
		for(SimpleUser user:userselList){
			if(uid.equals(user.getClient_id())){
				is_sel = true;
				break;
			}
		}

		boolean is_have_d =false;
		if(haved_ids!=null&&haved_ids.size()>0){
			for(String uid2:haved_ids){
				if(uid.equals(uid2)){
					is_have_d = true;
					break;
				}
			}
		}
		// An already-present id shows sel_have whatever its selection; otherwise the row shows the
		// tick or an empty image.
		if(is_have_d){
			holder.sel_img.setImageResource(R.drawable.sel_have);
		}else{
			if(is_sel){
				holder.sel_img.setImageResource(R.drawable.sel_yes);
			}else{
				// Clearing the image is needed because a recycled row may still show a tick from
				// another user.
				holder.sel_img.setImageBitmap(null);
			}
		}

	}

	/**
	 * Binds the single header row from the group passed to the constructor, with its chat button
	 * hidden.
	 */
	private void setData_0(ViewHolder0 holder, Group data, int type,int rawposition) {
		holder.name.setText(data.getNickname());
		holder.lastimg.setVisibility(View.VISIBLE);
		holder.lineimg.setVisibility(View.GONE);
		String avatar =  data.getgroup_avatar();
		ImageLoader.getInstance().displayImage(avatar, holder.group_avatar, options2,null);
		holder.chat_btn.setVisibility(View.GONE);
	}
	/**
	 * Looks each child up once per inflated row so later binds reuse the cached references.
	 */
	private void findViewText2(ViewHolder2 holder, View view) {
		holder.name = (TextView) view.findViewById(R.id.list_member_name);
		holder.user_id = (TextView) view.findViewById(R.id.list_member_id);
		holder.avator = (ImageView) view.findViewById(R.id.list_member_img);
		holder.call_btn = (ImageButton) view.findViewById(R.id.call_btn);
		holder.sel_img = (ImageView) view.findViewById(R.id.sel_img);
		holder.view_emp  = view.findViewById(R.id.view_emp);
		holder.callandmsglay = (LinearLayout) view.findViewById(R.id.callandmsglay);
		holder.chat_btn = (ImageButton) view.findViewById(R.id.chat_btn);
		holder.mid_line = (ImageView) view.findViewById(R.id.mid_line);
		holder.lineimg = (ImageView) view.findViewById(R.id.lineimg);
		holder.lastimg = (ImageView) view.findViewById(R.id.lastimg);
		holder.bottomview = view.findViewById(R.id.bottomview);

		holder.color_avatar = view.findViewById(R.id.color_avatar);
		holder.color_img = (ImageView)view.findViewById(R.id.color_img);
		holder.avatar_name = (TextView)view.findViewById(R.id.avatar_name);
	}
	private void findViewText0(ViewHolder0 holder, View view) {
		holder.name = (TextView) view.findViewById(R.id.list_member_name);
		holder.group_avatar = (ImageView) view.findViewById(R.id.group_avatar);
		holder.lineimg = (ImageView) view.findViewById(R.id.lineimg);
		holder.lastimg=(ImageView) view.findViewById(R.id.lastimg);
		holder.chat_btn = (ImageButton) view.findViewById(R.id.chat_btn);
		holder.sel_img = (ImageView) view.findViewById(R.id.sel_img);
	}
	private static class ViewHolder0 {
		TextView name;
		ImageView group_avatar;
		ImageView lineimg,lastimg;
		ImageButton chat_btn;
		ImageView sel_img;
	}
	private static class ViewHolder2 {
		TextView  name,user_id;
		ImageView avator,sel_img;
		ImageView lineimg,lastimg,mid_line;
		View bottomview;

		ImageButton chat_btn,call_btn;
		View view_emp;
		LinearLayout callandmsglay;

		View color_avatar;
		ImageView color_img;
		TextView avatar_name;
	}
	public void setzhuanlisener(View.OnClickListener listener){

	}
	public void setaddlisener(View.OnClickListener listener){

	}
	public void setdellisener(View.OnClickListener listener){

	}
	private View.OnClickListener chatclicklistener=new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			// The model was tagged by getView, so the tap opens a private chat with the user
			// currently bound to the row.
			SimpleUser userInfo = (SimpleUser)view.getTag(R.id.TAG);

			DingdingApplication.startPrivateChat(mContext,userInfo.getClient_id(),userInfo.getNickname());
			return;
		}
	};
	private View.OnClickListener groupchatlistener=new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			Group item = (Group)view.getTag(R.id.TAG);
			// The group chat opens only when the RongIM instance is available; otherwise the tap
			// does nothing.
			if (RongIM.getInstance() != null)
				RongIM.getInstance().startGroupChat(mContext, item.getGroup_id(), item.getNickname());
		}
	};
	private View.OnClickListener mulsellistener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			SimpleUser info = (SimpleUser)view.getTag(R.id.TAG);
			String uid = info.getClient_id();
			// A tap is rejected, leaving the selection unchanged, when the id is filtered, already
			// present, inactive while hide_noactive is set, or the own id during team creation.
			if(filterUidList!=null&&filterUidList.size()>0){
				for(String filter_id:filterUidList){
					if(uid.equals(filter_id)){
						return;
					}
				}
			}
			if(haved_ids!=null&&haved_ids.size()>0){
				for(String filter_id:haved_ids){
					if(uid.equals(filter_id)){
						return;
					}
				}
			}
			if(hide_noactive&&info.getis_activated()==0)
				return;
			if(creat_team){
				if(uid.equals(myuserid))
					return;
			}
			// Ends as the index of the match in userselList, which is what remove and the listener
			// receive.
			int pos =0;
			boolean selected = false;
			for(SimpleUser user : userselList){
				if(uid.equals(user.getClient_id())){
					selected = true;
					break;
				}
				pos ++;
			}
			ImageView selimg = (ImageView)view.findViewById(R.id.sel_img);
			if(!selected){
				int have_num =0;
				if(haved_ids!=null){
					have_num = haved_ids.size();
				}
				// The tick is drawn only while selected plus present ids stay below maxnum; e.g.
				// with maxnum 5, 2 present and 2 selected, 4 < 5 draws it.
				if(userselList.size()+have_num<maxnum){
					selimg.setImageResource(R.drawable.sel_yes);
				}
				// The user is appended, so the listener is given the last index.
				userselList.add(info);
				if(mylistener!=null)
					mylistener.oneUserSel(true,userselList.size()-1);
			}else{
				selimg.setImageBitmap(null);
				// Removes by index pos, which keeps the reported position equal to the removed
				// slot.
				userselList.remove(pos);
				if(mylistener!=null)
					mylistener.oneUserSel(false,pos);
			}
		}
	};
	private View.OnClickListener imgclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			SimpleUser info = (SimpleUser)view.getTag(R.id.TAG);
			Intent intent = new Intent(mContext,ShowLargePicActivity.class);
			ArrayList<String> list = new ArrayList<String>();
			list.add(info.getAvatar_large());
			intent.putStringArrayListExtra("imagelist",list);
			intent.putExtra("position", 0);
			mContext.startActivity(intent);
		}
	};

	/**
	 * Returns the list the adapter binds, including any note_nickname values setDataText wrote
	 * into its entries.
	 */
	public ArrayList<SimpleUser> getUserList() {
		return userList;
	}
}
