/*
 * Renders an expandable contact list on an AnimatedExpandableListView. The list holds, in order, a
 * run of group rows, one header row whose children are the second user list, optional "my
 * contacts" and "new friend" entry rows, and then one row per user. getGroupType maps a flat
 * position to one of five row kinds using groupsize and the showcontact/shownewfriend flags;
 * getgview inflates a layout for that kind with a holder in its tag, and the setData_* methods
 * fill the row and attach click listeners chosen by list_type. Under list_type 2, rows toggle
 * membership in the shared userselList, capped by maxnum, and report each change through
 * MyChangeSelListener. Lists and flags should be set before views are requested, because
 * getGroupCount and getGroupType read them on every call.
 */
package org.lanvavo.dingwork.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongCallAction;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.GroupChatSelActivity;
import org.lanvavo.dingwork.activity.GroupHomePageActivity;
import org.lanvavo.dingwork.activity.HomePageActivity;
import org.lanvavo.dingwork.activity.MyContactsActivity;
import org.lanvavo.dingwork.activity.MyNewFriendActivity;
import org.lanvavo.dingwork.activity.ShowLargePicActivity;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.interface2.MyChangeSelListener;
import org.lanvavo.dingwork.view.AnimatedExpandableListView;

public class LianxirenListAdapter2 extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
	/**
	 * Cached count of userList, kept by the constructor and setList; getGroupCount reads
	 * userList.size() directly instead.
	 */
	private int size;
	/**
	 * Number of group rows at the top; every later row position is offset by it, so it must equal
	 * groupList.size(), which setgroupList and setgroupinfo keep in step.
	 */
	private int groupsize=0;
	private LayoutInflater inflater;
	private ArrayList<Group> groupList;
	private OnClickListener groupclicklistener;
	private OnClickListener mycontactclicklistener;
	/**
	 * Shown as a badge on the my-contacts row and sent as the recommend yes/no analytics flag when
	 * that row is tapped; zero or less hides the badge.
	 */
	int shownewcontactnum;
	private ArrayList<SimpleUser> userList;
	private ArrayList<SimpleUser> dduserList;
	/**
	 * Users picked so far under list_type 2. The adapter adds and removes entries in this same
	 * list object, so the caller's list sees each change. It must be set before selection rows are
	 * bound or clicked, since both iterate it.
	 */
	ArrayList<SimpleUser> userselList;
	/**
	 * Client ids whose rows ignore selection clicks.
	 */
	ArrayList<String> filterUidList;
	/**
	 * Client ids already present: their rows show the sel_have mark, ignore clicks and count
	 * toward maxnum.
	 */
	ArrayList<String> haved_ids;
	Context mContext;
	Activity mActivity;
	/**
	 * Whether the my-contacts row follows the header row; when on, it pushes the first user row
	 * down by one position.
	 */
	private boolean showcontact=true;
	/**
	 * Whether the new-friend row is shown; when on, it adds one more row before the users.
	 */
	private boolean shownewfriend=true;
	
	/**
	 * Told of each selection toggle with the new state and the index in userselList that changed.
	 */
	MyChangeSelListener mylistener;
	//0主页面显示  1隐藏群聊
	private int list_type;
	/**
	 * Upper bound on selected plus already-present users; the constructor sets 99, and setMaxNum
	 * only accepts positive values.
	 */
	int maxnum;
	/**
	 * When true, users with is_activated 0 can't be selected.
	 */
	boolean hide_noactive;
	
	public void setshowcontact(boolean show){
		this.showcontact=show;
	}
	public void setShownewfriend(boolean to){
		this.shownewfriend=to;;
	}
	BaseFragment fragment;
	public void setuseFragment(BaseFragment fragment){
		this.fragment=fragment;
	}
	
	/**
	 * Used for group rows under list_type 2.
	 */
	public void setgrouplisener(OnClickListener l){
		this.groupclicklistener=l;
	}
	public void setmycontactlisener(OnClickListener l){
		this.mycontactclicklistener=l;
	}
	/**
	 * Used for both group and user rows under list_type 4.
	 */
	private OnClickListener seloneclicklistener;
	public void setseloneclicklistener(OnClickListener l){
		this.seloneclicklistener=l;
	}
	public void setnewcontactimg(int j){
		this.shownewcontactnum=j;
		
	}
	public void setuserselList(ArrayList<SimpleUser> list){
		this.userselList=list;
	}
	public void setSeledListener(MyChangeSelListener l){
		this.mylistener=l;
	}
	/**
	 * A null list clears the group rows by setting groupsize to 0.
	 */
	public void setgroupList(ArrayList<Group> list){
		this.groupList=list;
		if(groupList!=null){
			groupsize=groupList.size();
		}else{
			groupsize=0;
		}
	}
	/**
	 * Replaces the group whose id equals gid, or removes it when group is null, then refreshes
	 * groupsize. gid must be in the list: if no id matches, i ends at the list size and remove or
	 * set throws IndexOutOfBoundsException.
	 */
	public void setgroupinfo(Group group,String gid){
		int i=0;
		for(Group g:groupList){
			if(g.getGroup_id().equals(gid)){
				break;
			}
			i++;
		}
		if(group==null){
			groupList.remove(i);
		}else{
			groupList.set(i, group);
		}
		
		groupsize=groupList.size();
	}
	public void setList(ArrayList<SimpleUser> list){
		this.userList=list;
		if(userList==null){
			size=0;
		}else{
			size=userList.size();	
		}
	}
	
	/**
	 * Sets the header row's children; getRealChildrenCount and getChild read this list on demand.
	 */
	public void setddList(ArrayList<SimpleUser> list){
		this.dduserList=list;
		
	}
	
	public void setFilterUserId(ArrayList<String> list){
		this.filterUidList=list;
	}
	public void setHavedUserId(ArrayList<String> list){
		this.haved_ids=list;
	}
	public void setMaxNum(int num){
		if(num>0){
			this.maxnum=num;
		}
	}
	public void sethide_noactive(boolean b){
		this.hide_noactive=b;
	}
	private DisplayImageOptions options;
	private DisplayImageOptions options2;
	/**
	 * The context must be an Activity, since it is cast and used to start activities and read
	 * display metrics. type becomes list_type: 0 opens home pages and wires call/chat buttons, 2
	 * toggles selection, 3 opens chats, and 4 hands clicks to seloneclicklistener. Type 4 hides
	 * the my-contacts row, and only type 0 shows the new-friend row.
	 */
	public LianxirenListAdapter2(Context context, 
			ArrayList<SimpleUser> userList,ArrayList<SimpleUser> dduserList, int type) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        this.userList = userList;
        this.dduserList=dduserList;
        this.mActivity=(Activity) context;
        this.list_type=type;
        if(this.list_type==4){
        	showcontact=false;
        }else{
        	showcontact=true;
        }
        shownewfriend=this.list_type==0?true:false;
        if (this.userList == null) {
            size = 0;
        } else {
        	size = this.userList.size();
        }
        
        DisplayMetrics dm = new DisplayMetrics(); 
    	mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm); 
	     // User avatars use the headtest placeholder while loading, for an empty URI and on
	     // failure. They are decoded as RGB_565, cached in memory and on disk, and drawn with
	     // corner radius 6 by RoundedBitmapDisplayer.
	     options=new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.headtest)
			.showImageForEmptyUri(R.drawable.headtest)
			.showImageOnFail(R.drawable.headtest)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.displayer(new RoundedBitmapDisplayer(6))
			.build();
	     
	     // Group avatars use the same settings with the team_image placeholder.
	     options2=new DisplayImageOptions.Builder()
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
	/**
	 * Starts an outgoing one-to-one audio call for the user in the button's plain tag, which the
	 * list_type 0 branch of the bind methods sets. The intent is limited to this app's package. It
	 * then records the client id through the application and logs an analytics event.
	 */
	private OnClickListener callclicklistener= new OnClickListener() {
		@Override
		public void onClick(View view) {
			SimpleUser user=(SimpleUser)view.getTag();
			
			Intent intent = new Intent("io.rong.intent.action.voip.SINGLEAUDIO");
			intent.putExtra("conversationType", Conversation.ConversationType.PRIVATE.getName().toLowerCase());
			intent.putExtra("targetId", user.getClient_id());
			intent.putExtra("entry", "7"); 
			intent.putExtra("person", user);
			intent.putExtra("callAction",RongCallAction.ACTION_OUTGOING_CALL.getName());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setPackage(mContext.getPackageName());
			mActivity.startActivity(intent);
			((DingdingApplication)mContext.getApplicationContext()).save_work_chang_db(user.getClient_id());
			MobclickAgent.onEvent(mContext, "linkman_user_light_call");
		}
	};
	
	
	/**
	 * Reads the user from the R.id.TAG tag, which chat buttons and list_type 3 rows set, and opens
	 * a private chat by client id and nickname.
	 */
	private OnClickListener chatclicklistener= new OnClickListener() {
		@Override
		public void onClick(View view) {
			SimpleUser user=(SimpleUser)view.getTag(R.id.TAG);
			DingdingApplication.startPrivateChat(mContext, user.getClient_id(), user.getNickname());
			MobclickAgent.onEvent(mContext, "linkman_user_chat");
		}
	};
	
	/**
	 * Opens the group chat for the group in R.id.TAG when RongIM has an instance; the analytics
	 * event is logged either way.
	 */
	private OnClickListener groupchatclicklistener= new OnClickListener() {
		@Override
		public void onClick(View view) {
			Group group=(Group)view.getTag(R.id.TAG);
			if (RongIM.getInstance() != null)
				RongIM.getInstance().startGroupChat(mContext, group.getGroup_id(), group.getNickname());
			MobclickAgent.onEvent(mContext, "linkman_workgroup_chat");
		}
	};
	
	/**
	 * Needs both the R.id.TAG user and an Integer R.id.index tag. The index is the user's position
	 * in its own list, from setData_2 or the child position from setData_DD, and it is forwarded
	 * as the index extra. With a fragment set, the fragment starts the page without a result;
	 * otherwise the activity starts it with request code 1.
	 */
	private OnClickListener homeclicklistener= new OnClickListener() {
		@Override
		public void onClick(View view) {
			SimpleUser user=(SimpleUser)view.getTag(R.id.TAG);
			int fp = Integer.valueOf(((Integer)view.getTag(R.id.index)).intValue());
			
			Intent intent = new Intent(mContext, HomePageActivity.class);
			intent.putExtra("useravatorstr", user.getAvatar());
			intent.putExtra("useravatar_large", user.getAvatar_large());
			intent.putExtra("usernamestr", user.getNickname());
			intent.putExtra("useridstr", user.getClient_id());
			intent.putExtra("usercode", user.getusercode());
			intent.putExtra("usermobile", user.getmobile());
			intent.putExtra("userjob", user.getjob());
			intent.putExtra("usercompany", user.getcompany());
			intent.putExtra("index", fp);
			if(fragment!=null){
				fragment.startActivity(intent);
			}else{
				mActivity.startActivityForResult(intent, 1);
			}
		}
	};
	
	/**
	 * Opens the group's home page for group rows under list_type 0; request code 3 is used only
	 * when no fragment is set.
	 */
	private OnClickListener grouphomeclicklistener= new OnClickListener() {
		@Override
		public void onClick(View view) {
			
			Group group=(Group)view.getTag(R.id.TAG);
			
			Intent intent = new Intent(mContext, GroupHomePageActivity.class);
			intent.putExtra("groupinfo", group);
			
			if(fragment!=null){
				fragment.startActivity(intent);
			}else{
				mActivity.startActivityForResult(intent, 3);
			}
		}
	};
	
	private OnClickListener groupchatlistener= new OnClickListener() {
		@Override
		public void onClick(View view) {
			Group group = (Group)view.getTag();
			if (RongIM.getInstance() != null)
				RongIM.getInstance().startGroupChat(mContext, group.getGroup_id(), group.getNickname());
		}
	};
	/**
	 * Used for group rows under list_type 3; it opens the group chat selection screen with the
	 * group as an extra.
	 */
	private OnClickListener groupchatsellistener= new OnClickListener() {
		@Override
		public void onClick(View view) {
			Group group = (Group)view.getTag(R.id.TAG);
			Intent intent = new Intent(mContext, GroupChatSelActivity.class);
			intent.putExtra("groupinfo", group);
			mContext.startActivity(intent);
		}
	};
	private OnClickListener imgclicklistener= new OnClickListener() {
		@Override
		public void onClick(View view) {
			SimpleUser user = (SimpleUser)view.getTag(R.id.TAG);
			
			Intent intent = new Intent(mContext, ShowLargePicActivity.class);
			ArrayList<String> imagelist=new ArrayList<String>();
			imagelist.add(user.getAvatar_large());
			intent.putStringArrayListExtra("imagelist", imagelist);
			intent.putExtra("position", 0);
			mContext.startActivity(intent);
		}
	};
	/**
	 * Default action for the my-contacts row when no mycontactclicklistener is supplied: opens the
	 * contacts screen and logs whether a new-contact count was showing.
	 */
	private OnClickListener mycontactconclicklistener= new OnClickListener() {
		@Override
		public void onClick(View view) {
			
			Intent intent = new Intent(mContext, MyContactsActivity.class);
			mContext.startActivity(intent);
			HashMap<String, String> map = new HashMap<String, String>();  
			if(shownewcontactnum>0){
				map.put("recommend", "yes");
			}else{
				map.put("recommend", "no");
			}
			MobclickAgent.onEvent(mContext, "view_phone_address_book", map);	
			
		}
	};
	/**
	 * Toggles a user in userselList for list_type 2 rows. Clicks are ignored for ids in haved_ids
	 * or filterUidList, and for inactive users when hide_noactive is set.
	 */
	private OnClickListener mulsellistener= new OnClickListener() {
		@Override
		public void onClick(View view) {
			SimpleUser user=(SimpleUser)view.getTag(R.id.TAG);
			
			String uid=user.getClient_id();
			// client_id must parse as an int, since a non-numeric id throws NumberFormatException;
			// the parsed value picks the match key below.
			int localuid=Integer.parseInt(uid);
			boolean containFlag=false;
			if(haved_ids!=null&&haved_ids.size()>0){
				for(String tempuid:haved_ids){
					if(uid.equals(tempuid)){
						containFlag=true;	
						break;
					}
				}
			}
			if(containFlag){
				return;
			}
			
			if(filterUidList!=null&&filterUidList.size()>0){
				
				for(String tempid:filterUidList){
					if(uid.equals(tempid)){
						return;
					}
				}
			}
			if(hide_noactive){
				if(user.getis_activated()==0){
					return;
				}
			}
			
			String usermobile=user.getmobile();
			
			// Finds the user's index in userselList: by client id when the id is positive, by
			// mobile when it is 0. Example: id "0" with mobile m matches the first entry whose
			// mobile is m. If nothing matches, index ends equal to the list size and sel stays
			// false.
			int index=0;
			boolean sel=false;
			for(SimpleUser user2:userselList){
				if(localuid>0&&uid.equals(user2.getClient_id())){
					sel=true;
					break;
				}
				if(localuid==0&&usermobile.equals(user2.getmobile())){
					sel=true;
					break;
				}
				index++;
			}
			// The check mark lives inside the clicked row, so it is looked up from the row view.
			ImageView selimg=((ImageView)view.findViewById(R.id.sel_img));
			if(sel){
				selimg.setImageBitmap(null);
				// On deselect, the entry is removed at the found index, and that same index is
				// reported.
				userselList.remove(index);
			}else{
				// Example with maxnum 99 and 3 ids in haved_ids: once 96 users are selected, the
				// next pick is refused because 96 + 3 = 99 is not below 99.
				int havenum=0;
				if(haved_ids!=null){
					havenum=haved_ids.size();	
				}
				// The user is added and checked only while the selected plus already-present count
				// stays below maxnum.
				if(userselList.size()+havenum>=maxnum){
					return;
				}
				selimg.setImageResource(R.drawable.sel_yes);
				userselList.add(user);
				// A new pick is appended, so its index is the last one.
				index=userselList.size()-1;
			}
			// The listener gets true with the new index on add, and false with the removed index
			// on remove.
			if(mylistener!=null){
				mylistener.oneUserSel(!sel, index);
			}
		}
	};
	

    /**
     * Children come only from dduserList; groupPosition is ignored because only the header row has
     * children.
     */
    @Override
    public SimpleUser getChild(int groupPosition, int childPosition) {
        SimpleUser user = dduserList.get(childPosition);
        return user;
    }
 
    

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }
 
  

    /**
     * Binds a dduserList row, reusing convertView and the ViewHolderDD in its tag when one is
     * given. The layout is inflated against the parent without attaching to it, so the parent's
     * layout params apply.
     */
    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
        View convertView, ViewGroup parent) {
    	 SimpleUser child = getChild(groupPosition, childPosition);
    	 ViewHolderDD holder;
    	if(convertView==null){
    		 holder=new ViewHolderDD();
    		 convertView=inflater.inflate(R.layout.listitem_lianxi_dd,parent,false);
    		 holder.name=(TextView)convertView.findViewById(R.id.list_member_name);
    		 holder.avator=(ImageView)convertView.findViewById(R.id.list_member_img);
    		 holder.call_btn=(ImageButton)convertView.findViewById(R.id.call_btn);
    		 holder.sel_img=(ImageView)convertView.findViewById(R.id.sel_img);
    		 holder.noactive=(TextView)convertView.findViewById(R.id.list_member_noactive);
    		 holder.callandmsglay=(LinearLayout)convertView.findViewById(R.id.callandmsglay);
    		 holder.chat_btn=(ImageButton)convertView.findViewById(R.id.chat_btn);
    		 holder.lineimg=(ImageView)convertView.findViewById(R.id.lineimg);
    		 holder.lastimg=(ImageView)convertView.findViewById(R.id.lastimg);
    		 holder.color_avatar=convertView.findViewById(R.id.color_avatar);
    		 holder.color_img=(ImageView)convertView.findViewById(R.id.color_img);
    		 holder.avatar_name=(TextView)convertView.findViewById(R.id.avatar_name);
    		 convertView.setTag(holder);
    	}else{
    		 holder=(ViewHolderDD)convertView.getTag();
    	}
    	 setData_DD(convertView,child,childPosition);
       return convertView;
    }
 
    /**
     * Only the type-1 header row has children, and only when dduserList is set; every other row
     * reports 0.
     */
    @Override
    public int getRealChildrenCount(int groupPosition) {
        if(getGroupType(groupPosition)==1&&dduserList!=null){
        	return dduserList.size();
        }
       return 0;
    }
 
  
    /**
     * Group rows expose no data object; the row views read groupList and userList directly.
     */
    @Override
    public Object getGroup(int groupPosition) {
       return null;
    }
 
    
 
    /**
     * Counts groups, users, the header row, and the my-contacts and new-friend rows when shown.
     * Example: 2 groups, 4 users and both flags on gives 4 + 2 + 1 + 2 = 9 rows.
     */
    @Override
    public int getGroupCount() {
    	int tsize=0;
    	if(userList==null){
    		tsize=groupsize+1;
    	}else{
    		tsize=userList.size()+groupsize+1;
    	};
    	int showindex=0;
    	if(showcontact){
    		showindex++;
    	}
    	if(shownewfriend){
    		showindex++;
    	}
       return tsize+showindex;
    }
 
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
    
    

    /**
     * Five row kinds, VIEWTYPE_0 to VIEWTYPE_4, so a recycled view is only handed back to rows of
     * the same kind.
     */
    @Override
    public int getGroupTypeCount() {
        return 5;
    }
 
    private final static int VIEWTYPE_0 = 0;
    private final static int VIEWTYPE_1 = 1;
    private final static int VIEWTYPE_2 = 2;
    private final static int VIEWTYPE_3 = 3;
    private final static int VIEWTYPE_4 = 4;
    
    /**
     * Positions below groupsize are groups (0) and groupsize is the header row (1). groupsize+1 is
     * my-contacts (3) when showcontact is on, groupsize+2 is new-friend (4) when shownewfriend is
     * on, and anything else is a user row (2). Example with 2 groups and both flags on: 0-1
     * groups, 2 header, 3 my contacts, 4 new friend, 5 onward users.
     */
    @Override
    public int getGroupType(int position) {
    	boolean isgroup=position<groupsize;
    	boolean contact=position==groupsize;
    	boolean mycontact=position==groupsize+1;
    	boolean newfriend=position==groupsize+2;
    	if(isgroup){
    		return VIEWTYPE_0;
    	}else if(contact){
    		return VIEWTYPE_1;
    		
    	}else if(mycontact&&showcontact){
    		return VIEWTYPE_3;
    	}else if(newfriend&&shownewfriend){
    		return VIEWTYPE_4;
    	}
    	return VIEWTYPE_2;
    }

    
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }
 
    public boolean hasStableIds() {
        return true;
    }


	/**
	 * A passed-in view is only replaced when null, so its tag must hold the holder class that
	 * matches this row's type.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view,
			ViewGroup parent) {
		final int type=getGroupType(groupPosition);
		if(view == null){
			view=getgview(type);
		}

		// User rows subtract the rows before the first user. With 2 groups and both flags on,
		// position 5 maps to userList index 0 (5 - 2 - 3). With shownewfriend off and showcontact
		// on the offset is 2; with both off it is 1, the header row alone.
		if(type==VIEWTYPE_2){
			SimpleUser user;
			if(shownewfriend){
				user=userList.get(groupPosition-groupsize-3);	
			}else if(showcontact){
				user=userList.get(groupPosition-groupsize-2);
			}else{
				user=userList.get(groupPosition-groupsize-(shownewfriend?2:1));	
			}
			setData_2(type, view, user,groupPosition);
			view.setTag(R.id.TAG, user);
		}else if(type==VIEWTYPE_0){
			// Group rows index groupList directly because they come first.
			Group group=groupList.get(groupPosition);
	
			setData_0((ViewHolder0)view.getTag(),group,type,groupPosition);
			view.setTag(R.id.TAG, group);
			
			// Group row clicks depend on list_type: 0 opens the group home page, 2 uses the
			// caller's groupclicklistener, 3 opens group chat selection, and 4 uses the caller's
			// seloneclicklistener.
			if(list_type==0){
				view.setTag(R.id.index, groupPosition);
				view.setOnClickListener(grouphomeclicklistener);
			}else if(list_type==2){
				view.setOnClickListener(groupclicklistener);
			}else if(list_type==3){
				view.setTag(R.id.index, groupPosition);
				view.setOnClickListener(groupchatsellistener);
			}else if(list_type==4){
				view.setTag(R.id.index, groupPosition);
				view.setOnClickListener(seloneclicklistener);
			}
			
		}else if(type==VIEWTYPE_1){
			setData_1((ViewHolder1)view.getTag(),groupPosition);
		}else if(type==VIEWTYPE_4){
			setData_4((ViewHolder3)view.getTag(),groupPosition);
		}else{
			setData_3((ViewHolder3)view.getTag(),groupPosition);
		}
		
		return view;
	}





	/**
	 * Inflates the layout for one row kind and stores its holder as the view's plain tag, which
	 * the setData_* methods read back. Kinds 3 and 4 share ViewHolder3 but use different layouts.
	 */
	private View getgview(final int type) {
		View view=null;
		if(type==VIEWTYPE_2){
			view=inflater.inflate(R.layout.listitem_lianxi,null);
			ViewHolder2 holder2 = new ViewHolder2();
			findViewText2(holder2,view);
			view.setTag(holder2);
		}else if(type==VIEWTYPE_0){
			view=inflater.inflate(R.layout.listitem_group, null);
			ViewHolder0 holder0 = new ViewHolder0();
			findViewText0(holder0,view);				
			view.setTag(holder0);
			
		}else if(type==VIEWTYPE_1){
			view=inflater.inflate(R.layout.listitem_lianxi_n, null);
			ViewHolder1 holder1 = new ViewHolder1();
			findViewText1(holder1,view);
			view.setTag(holder1);
		}else if(type==VIEWTYPE_4){
			view=inflater.inflate(R.layout.listitem_lianxi_newfriend, null);
			ViewHolder3 holder3 = new ViewHolder3();
			holder3.list_contact_lay=view.findViewById(R.id.list_contact_lay);
			holder3.newcontactnum=(TextView)view.findViewById(R.id.newcontactnum);
			
			view.setTag(holder3);
		}else{
			view=inflater.inflate(R.layout.listitem_lianxi_c, null);
			ViewHolder3 holder3 = new ViewHolder3();
			holder3.list_contact_lay=view.findViewById(R.id.list_contact_lay);
			holder3.newcontactnum=(TextView)view.findViewById(R.id.newcontactnum);
			
			view.setTag(holder3);
		}
		return view;
	}
	/**
	 * The header row always shows its spacer; the left bottom line shows only when the my-contacts
	 * row follows.
	 */
	private void setData_1(ViewHolder1 holder,int groupPosition){
		holder.view_emp.setVisibility(View.VISIBLE);
		if(showcontact){
			holder.bottomline_left.setVisibility(View.VISIBLE);
		}else{
			holder.bottomline_left.setVisibility(View.GONE);
		}
	}
	/**
	 * Drives the new-friend badge in setData_4.
	 */
	private int unreadcount=0;
	public void setUnreadcount(int count){
		this.unreadcount=count;
	}
	/**
	 * Badge for unreadcount: hidden at 0 or less, the number with one background up to 99, and
	 * "99+" with another background above that, so 150 shows 99+. The click listener is replaced
	 * on every bind.
	 */
	private void setData_4(ViewHolder3 holder,int groupPosition){
		if (unreadcount>0) {
			holder.newcontactnum.setVisibility(View.VISIBLE);
			if (unreadcount>99) {
				holder.newcontactnum.setText("99+");
				holder.newcontactnum.setBackgroundResource(R.drawable.msgbackground3);
			}else{
				holder.newcontactnum.setText(String.valueOf(unreadcount));
				holder.newcontactnum.setBackgroundResource(R.drawable.msgbackground2);
			}			
		}else {
			holder.newcontactnum.setVisibility(View.GONE);
		}

		
		holder.list_contact_lay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, MyNewFriendActivity.class);
				mContext.startActivity(intent);
			}
		});
	}
	/**
	 * A caller-supplied mycontactclicklistener takes precedence over the built-in one.
	 */
	private void setData_3(ViewHolder3 holder,int groupPosition){
		if(mycontactclicklistener!=null){
			holder.list_contact_lay.setOnClickListener(mycontactclicklistener);
		}else{
			holder.list_contact_lay.setOnClickListener(mycontactconclicklistener);
		}
		
		if(shownewcontactnum>0){
			String temp="新好友 "+shownewcontactnum;
			holder.newcontactnum.setText(temp);
			holder.newcontactnum.setVisibility(View.VISIBLE);	
		}else{
			holder.newcontactnum.setVisibility(View.GONE);	
		}
	}
	
	/**
	 * Stores the user's index in userList under R.id.index with the same offset as getGroupView;
	 * for example, position 5 with 2 groups and both flags on gives 0.
	 */
	private void setData_2(int type,View view,SimpleUser user,int groupPosition){
		
		
		setDataText((ViewHolder2)view.getTag(),user,type,groupPosition);

		view.setTag(R.id.index, groupPosition-groupsize-(shownewfriend?3:(showcontact?2:1)));
		view.setTag(R.id.TAG, user);
		
		if(list_type==0){
			view.setOnClickListener(homeclicklistener);
		}else if(list_type==2){
			view.setOnClickListener(mulsellistener);
		}else if(list_type==3){
			view.setOnClickListener(chatclicklistener);
		}else if(list_type==4){
			view.setOnClickListener(seloneclicklistener);
		}
		
	}
	/**
	 * Shows the note name, falling back to the nickname when it is null or empty.
	 */
	private void setDataText(final ViewHolder2 holder,SimpleUser user,int type,int groupPosition){
	
		String username=user.getnote_nickname();
		if(isNull(username)){
			username=user.getNickname();
		}
		holder.name.setText(username);
		
		// view_emp shows only on the first user row. With showcontact on, that row is groupsize+2,
		// plus one when the new-friend row is shown; without showcontact it is one position
		// earlier. With 2 groups and both flags on, that is position 5.
		int shownum=groupsize+2;
		if(showcontact){
			if(groupPosition==shownum+(shownewfriend?1:0)){
				holder.view_emp.setVisibility(View.VISIBLE);
			}else{
				holder.view_emp.setVisibility(View.GONE);
			}
		}else{
			if(groupPosition==shownum-1+(shownewfriend?1:0)){
				holder.view_emp.setVisibility(View.VISIBLE);
			}else{
				holder.view_emp.setVisibility(View.GONE);
			}
		}
		
		// Only the last row of the whole list shows lastimg instead of the divider line.
		if(groupPosition==getGroupCount()-1){
			holder.lastimg.setVisibility(View.VISIBLE);
			holder.lineimg.setVisibility(View.GONE);
		}else{
			holder.lastimg.setVisibility(View.GONE);
			holder.lineimg.setVisibility(View.VISIBLE);			
		}
		
		
		// A user counts as inactive with an empty usercode or is_activated 0; inactive rows hide
		// the chat button and show the inactive label.
		String item2=user.getusercode();
		int isactive=user.getis_activated();
		boolean noactive=isNull(item2)||isactive==0;//未激活
		
		if(noactive){
			holder.chat_btn.setVisibility(View.GONE);
		}else{
			holder.chat_btn.setVisibility(View.VISIBLE);
		}
		holder.avator.setTag(user.getAvatar());
		holder.avator.setTag(R.id.TAG, user);
		if(noactive){
			holder.noactive.setVisibility(View.VISIBLE);
		}else{
			holder.noactive.setVisibility(View.GONE);
		}
		
		// With an avatar URL the image loader fills the image. Otherwise a colored circle with the
		// name's ending takes its place, and the image is set INVISIBLE, which keeps its space in
		// the layout.
		if(!isNull(user.getAvatar())){
			ImageLoader.getInstance().displayImage(user.getAvatar(), holder.avator,options,null);
			holder.avator.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
		}else{
			//头像
			holder.avator.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			// The circle color comes from the last character of usercode, else mobile, else
			// client_id. That character must be a digit from 0 to 9, because Integer.parseInt
			// throws on anything else. Example: a mobile ending in 7 picks bg_oval_7.
			String temp_userid=item2;
			if(isNull(temp_userid)){
				temp_userid=user.getmobile();
			}
			if(isNull(temp_userid)){
				temp_userid=user.getClient_id();
			}
			int abc=Integer.parseInt(temp_userid.substring(temp_userid.length()-1));
			switch (abc) {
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

			default:
				break;
			}
			
			// The circle shows the last two characters of the name: "abcde" shows "de", and names
			// of two characters or fewer are shown whole.
			int currentAvatarPos = 0;
			String avatarN=username;
			int ll =avatarN.length();
			if(ll>2){
				currentAvatarPos=ll-2;
				avatarN=avatarN.substring(currentAvatarPos);
			}
			
			holder.avatar_name.setText(avatarN);
		}
		
		// list_type 0 wires the call and chat buttons, each reading the user from its own tag; the
		// other types hide the call/chat bar.
		if(list_type==0){
			holder.call_btn.setTag(user);
			holder.call_btn.setOnClickListener(callclicklistener);
			holder.chat_btn.setTag(R.id.TAG, user);
			holder.chat_btn.setOnClickListener(chatclicklistener);
		}else if(list_type==1){
			holder.callandmsglay.setVisibility(View.GONE);
		}else if(list_type==2){
			holder.callandmsglay.setVisibility(View.GONE);
			holder.sel_img.setVisibility(View.VISIBLE);
			String uid=user.getClient_id();
			boolean sel=false;
			for(SimpleUser suser:userselList){
				if(uid.equals(suser.getClient_id())){
					sel=true;
					break;
				}
			}
			boolean bool=false;
			if(haved_ids!=null&&haved_ids.size()>0){
				for(String tempuid:haved_ids){
					if(uid.equals(tempuid)){
						bool=true;
						break;	
					}
				}
			}
			if(bool){
				holder.sel_img.setImageResource(R.drawable.sel_have);
			}else if(sel){
				holder.sel_img.setImageResource(R.drawable.sel_yes);
			}else{
				holder.sel_img.setImageBitmap(null);
			}
		}else if(list_type==3){
			holder.callandmsglay.setVisibility(View.GONE);
		}else if(list_type==4){
			holder.callandmsglay.setVisibility(View.GONE);
		}


	}
	
	
	/**
	 * The top spacer shows only on the first group, and the end image only on the last group
	 * (groupsize-1). The chat button appears only for list_type 0, tagged with its group for
	 * groupchatclicklistener.
	 */
	private void setData_0(ViewHolder0 holder0,Group group,int type,int groupPosition){
		if(groupPosition==0){
			holder0.topview.setVisibility(View.VISIBLE);
		}else{
			holder0.topview.setVisibility(View.GONE);
		}
		holder0.name.setText(group.getNickname());
		if(groupPosition==groupsize-1){
			holder0.lastimg.setVisibility(View.VISIBLE);
			holder0.lineimg.setVisibility(View.GONE);
		}else{
			holder0.lastimg.setVisibility(View.GONE);
			holder0.lineimg.setVisibility(View.VISIBLE);			
		}
		ImageLoader.getInstance().displayImage(group.getgroup_avatar(), holder0.group_avatar,options2,null);
		
		if(list_type==2){
			holder0.chat_btn.setVisibility(View.GONE);
		}else if(list_type==4){
			holder0.chat_btn.setVisibility(View.GONE);
		}else if(list_type==0){
			holder0.chat_btn.setTag(R.id.TAG, group);
			holder0.chat_btn.setVisibility(View.VISIBLE);
			holder0.chat_btn.setOnClickListener(groupchatclicklistener);
		}else{
			holder0.chat_btn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Caches the user row's child views in its holder once, so later binds skip findViewById.
	 */
	private void findViewText2(ViewHolder2 holder,View convertView){
		holder.name=(TextView)convertView.findViewById(R.id.list_member_name);
		holder.avator=(ImageView)convertView.findViewById(R.id.list_member_img);
		holder.call_btn=(ImageButton)convertView.findViewById(R.id.call_btn);
		holder.sel_img=(ImageView)convertView.findViewById(R.id.sel_img);
		holder.view_emp=convertView.findViewById(R.id.view_emp);
		holder.noactive=(TextView)convertView.findViewById(R.id.list_member_noactive);
		holder.callandmsglay=(LinearLayout)convertView.findViewById(R.id.callandmsglay);
		holder.chat_btn=(ImageButton)convertView.findViewById(R.id.chat_btn);
		holder.lineimg=(ImageView)convertView.findViewById(R.id.lineimg);
		holder.lastimg=(ImageView)convertView.findViewById(R.id.lastimg);
		holder.color_avatar=convertView.findViewById(R.id.color_avatar);
		holder.color_img=(ImageView)convertView.findViewById(R.id.color_img);
		holder.avatar_name=(TextView)convertView.findViewById(R.id.avatar_name);
	}
	private void findViewText0(ViewHolder0 holder0,View view){
		holder0.name=(TextView)view.findViewById(R.id.list_member_name);
		holder0.group_avatar=(ImageView)view.findViewById(R.id.group_avatar);
		holder0.lineimg=(ImageView)view.findViewById(R.id.lineimg);
		holder0.lastimg=(ImageView)view.findViewById(R.id.lastimg);
		holder0.chat_btn=(ImageButton)view.findViewById(R.id.chat_btn);
		holder0.sel_img=(ImageView)view.findViewById(R.id.sel_img);
		holder0.topview=view.findViewById(R.id.topview);
	}
	private void findViewText1(ViewHolder1 holder1,View view){
		holder1.view_emp=view.findViewById(R.id.view_emp);
		holder1.right_arrow=(ImageView)view.findViewById(R.id.right_arrow);
		holder1.bottomline=view.findViewById(R.id.bottomline);
		holder1.bottomline_left=view.findViewById(R.id.bottomline_left);
	}
	
	/**
	 * Same wiring as setData_2 for a dduserList child; the parameter named type is the child
	 * position and becomes the R.id.index tag.
	 */
	private void setData_DD(View view,SimpleUser user,int type){
		
		
		setDataText_DD((ViewHolderDD)view.getTag(),user,type);

		view.setTag(R.id.index, type);
		view.setTag(R.id.TAG, user);
		
		if(list_type==0){
			view.setOnClickListener(homeclicklistener);
		}else if(list_type==2){
			view.setOnClickListener(mulsellistener);
		}else if(list_type==3){
			view.setOnClickListener(chatclicklistener);
		}else if(list_type==4){
			view.setOnClickListener(seloneclicklistener);
		}
		
	}
	/**
	 * Works like setDataText, except inactive users lose both the call and chat buttons, and there
	 * is no spacer to handle.
	 */
	private void setDataText_DD(final ViewHolderDD holder,SimpleUser user,int type){
	
		String username=user.getnote_nickname();
		if(isNull(username)){
			username=user.getNickname();
		}
		holder.name.setText(username);
		
		// getRealChildrenCount(0) is the dduserList size only when position 0 is the header row,
		// that is, when there are no groups; otherwise it is 0, and no child matches. The matching
		// last child hides both line images.
		if(type==getRealChildrenCount(0)-1){
			holder.lastimg.setVisibility(View.GONE);
			holder.lineimg.setVisibility(View.GONE);
		}else{
			holder.lastimg.setVisibility(View.GONE);
			holder.lineimg.setVisibility(View.VISIBLE);			
		}
		
		
		String item2=user.getusercode();
		int isactive=user.getis_activated();
		boolean noactive=isNull(item2)||isactive==0;//未激活
		
		if(noactive){
			holder.chat_btn.setVisibility(View.GONE);
			holder.call_btn.setVisibility(View.GONE);
		}else{
			holder.chat_btn.setVisibility(View.VISIBLE);
			holder.call_btn.setVisibility(View.VISIBLE);
		}
		holder.avator.setTag(user.getAvatar());
		if(noactive){
			holder.noactive.setVisibility(View.VISIBLE);
		}else{
			holder.noactive.setVisibility(View.GONE);
		}
		
		if(!isNull(user.getAvatar())){
			ImageLoader.getInstance().displayImage(user.getAvatar(), holder.avator,options,null);
			holder.avator.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
		}else{
			//头像
			holder.avator.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			String temp_userid=item2;
			if(isNull(temp_userid)){
				temp_userid=user.getmobile();
			}
			if(isNull(temp_userid)){
				temp_userid=user.getClient_id();
			}
			int abc=Integer.parseInt(temp_userid.substring(temp_userid.length()-1));
			switch (abc) {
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

			default:
				break;
			}
			
			int currentAvatarPos = 0;
			String avatarN=username;
			int ll =avatarN.length();
			if(ll>2){
				currentAvatarPos=ll-2;
				avatarN=avatarN.substring(currentAvatarPos);
			}
			
			holder.avatar_name.setText(avatarN);
		}
		
		if(list_type==0){
			holder.call_btn.setTag(user);
			holder.call_btn.setOnClickListener(callclicklistener);
			holder.chat_btn.setTag(R.id.TAG, user);
			holder.chat_btn.setOnClickListener(chatclicklistener);
		}else if(list_type==1){
			holder.callandmsglay.setVisibility(View.GONE);
		}else if(list_type==2){
			holder.callandmsglay.setVisibility(View.GONE);
			holder.sel_img.setVisibility(View.VISIBLE);
			String uid=user.getClient_id();
			boolean sel=false;
			for(SimpleUser suser:userselList){
				if(uid.equals(suser.getClient_id())){
					sel=true;
					break;
				}
			}
			boolean bool=false;
			if(haved_ids!=null&&haved_ids.size()>0){
				for(String tempuid:haved_ids){
					if(uid.equals(tempuid)){
						bool=true;
						break;	
					}
				}
			}
			if(bool){
				holder.sel_img.setImageResource(R.drawable.sel_have);
			}else if(sel){
				holder.sel_img.setImageResource(R.drawable.sel_yes);
			}else{
				holder.sel_img.setImageBitmap(null);
			}
		}else if(list_type==3){
			holder.callandmsglay.setVisibility(View.GONE);
		}else if(list_type==4){
			holder.callandmsglay.setVisibility(View.GONE);
		}


	}
	
	
	public void setzhuanlisener(OnClickListener l){
	}


	public void setaddlisener(OnClickListener l){
	}


	public void setdellisener(OnClickListener l){
	}
	/**
	 * True for null or the empty string; whitespace counts as non-empty.
	 */
	protected boolean isNull(String str){
		if(str==null||"".equals(str)){
			return true;
		}else{
			return false;
		}
	}
	private void showShort(Context context,String str){
		Toast temp = Toast.makeText(context, str, Toast.LENGTH_SHORT);
		temp.setGravity(Gravity.CENTER, 0, 0);
		temp.show();
	}
	/**
	 * Child views of a user row, looked up once in findViewText2.
	 */
	private static class ViewHolder2 {
		TextView name;
		TextView noactive;
		ImageButton call_btn;
		ImageButton chat_btn;
		ImageView lastimg;
		ImageView lineimg;
		ImageView avator;
		ImageView sel_img;
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;
		View view_emp;
		LinearLayout callandmsglay;
	}
	/**
	 * Child views of a dduserList row; the same as ViewHolder2 without the spacer.
	 */
	private static class ViewHolderDD {
		TextView name;
		TextView noactive;
		ImageButton call_btn;
		ImageButton chat_btn;
		ImageView lastimg;
		ImageView lineimg;
		ImageView avator;
		ImageView sel_img;
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;
		LinearLayout callandmsglay;
	}
	/**
	 * Child views of the header row, filled by findViewText1.
	 */
	private static class ViewHolder1 {
		ImageView right_arrow;
		View view_emp;
		View bottomline;
		View bottomline_left;
	}
	/**
	 * Shared by the my-contacts and new-friend rows.
	 */
	private static class ViewHolder3 {
		View list_contact_lay;
		TextView newcontactnum;
	}
	
	/**
	 * Child views of a group row, filled by findViewText0.
	 */
	private static class ViewHolder0 {
		TextView name;
		ImageView group_avatar;
		ImageView lastimg;
		ImageView lineimg;
		ImageButton chat_btn;
		ImageView sel_img;
		View topview;
	}
	/**
	 * Pairs a client id with a selected flag.
	 */
	public static class Userselinfo{
		public String client_id;
		public boolean sel;
		public Userselinfo(String uid,boolean b){
			this.client_id=uid;
			this.sel=b;
		}
	}

}
