/*
 * Adapts a list of SimpleUser into rows of a search-result list view: a display name, an optional
 * second line, and either a loaded avatar or a colored circle holding the last two characters of
 * the nickname. When list_type is 2, each row also shows a selection icon, and a click toggles
 * that user in the shared userselList. The click first checks haved_ids, filterUidList,
 * seledUidList and hide_noactive, then reports the change through MyChangeSelListener. getCount
 * returns the size captured when the list was last passed in through the constructor or setList.
 * The setters are meant to run before rows are bound, and list_type 2 needs a non-null
 * userselList.
 */
package org.lanvavo.dingwork.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Iterator;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.interface2.MyChangeSelListener;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;
import xtom.frame.XtomAdapter;

public class SearchPersionAdapter extends XtomAdapter {

	/**
	 * Stays null until setSearchStr is called. It is used only to decide whether the real nickname
	 * is shown on the second line.
	 */
	private String searchStr = null;
	/**
	 * Shared by every row: headtest is shown while loading, for an empty URI and on failure, and
	 * images are decoded as RGB_565, cached in memory and on disk, and drawn with a corner radius
	 * of 6.
	 */
	DisplayImageOptions options;
	public SearchPersionAdapter(Context mContext,
			ArrayList<SimpleUser> userList,int list_type,int choiceType) {
		super(mContext);
		this.userList = userList;
		// The context is cast to Activity, so the caller must pass an Activity or construction
		// throws ClassCastException.
		this.mActivity = (Activity) mContext;
		this.list_type = list_type;
		this.choiceType = choiceType;
				
		// A null list gives 0 rows, so getView is never asked for an item of a missing list.
		if (userList == null) {
			this.lianxisize = 0;
		} else {
			this.lianxisize = userList.size();
		}
		
		// The stored user id is kept so the click handler can tell when the user picks themselves.
		myuid = PreferenceUtil.getString2(mContext, "userId");
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.headtest) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.headtest) // 设置图片加载或解码过程中发生错误显示的图片
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();

		// Default cap on selections, counted together with haved_ids; setMaxNum can replace it.
		maxnum = 100;
	}

	/**
	 * Replaces the backing list and recomputes the cached count; the count is updated only here
	 * and in the constructor.
	 */
	public void setList(ArrayList<SimpleUser> userList) {
		this.userList = userList;
		if (userList == null) {
			this.lianxisize = 0;
		} else {
			this.lianxisize = userList.size();
		}

	}

	public void setSearchStr(String searchStr) {
		this.searchStr = searchStr;

	}

	/**
	 * Kept by reference: the click handler adds to and removes from this same list, so the caller
	 * sees every toggle. Rows in list_type 2 iterate it without a null check.
	 */
	public void setuserselList(ArrayList<SimpleUser> userselList) {
		this.userselList = userselList;

	}
	
	public void setSeledListener(MyChangeSelListener listener){
		mylistener = listener;
	}

	public void setfilterUserid(ArrayList<String> filterUserid){
		this.filterUidList = filterUserid;
	}
	
	public void setfilter_sel_str(String msg){
		filter_sel_str = msg;
	}
	
	/**
	 * Ids that are already present: their rows get sel_have_new, clicks on them do nothing, and
	 * their number counts toward maxnum.
	 */
	public void setHavedUserId(ArrayList<String> ids){
		haved_ids = ids;
	}

	/**
	 * Clicking a row whose id is in this list shows seldedtoast, if it is set, and changes
	 * nothing.
	 */
	public void setSeledUidList(ArrayList<String> seledUidList){
		this.seledUidList = seledUidList;
	}

	public void setSeldedtoast(String msg){
		seldedtoast = msg;
	}
	
	/**
	 * When true, clicks on users whose is_activated is 0 are ignored, but those rows are still
	 * listed.
	 */
	public void sethide_noactive(boolean hide_noactive){
		this.hide_noactive = hide_noactive;
	}

	/**
	 * Zero or negative values are ignored, which keeps the previous cap.
	 */
	public void setMaxNum(int maxNum){
		if(maxNum>0){
			maxnum = maxNum;
		}
	}
	
	@Override
	public int getCount() {
		return lianxisize;
	}

	/**
	 * No item or id is exposed; the user for a row is read from the view tag under R.id.TAG
	 * instead.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View frame_view = null;
		// Recycled rows already carry their ViewHolder1 in the default tag; only new rows are
		// inflated.
		if (null == convertView) {
			frame_view = get();
		} else {
			frame_view = convertView;
		}
		SimpleUser tempSimpleUser = userList.get(position);

		setData_1(frame_view, tempSimpleUser,position);
		// The user goes under a keyed tag so it does not overwrite the holder in the default tag;
		// mulsellistener reads it back from here.
		frame_view.setTag(R.id.TAG, tempSimpleUser);
		return frame_view;
	}

	/**
	 * Inflated with a null parent, hence the lint suppression, so the layout root's parameters are
	 * not applied by the inflater.
	 */
	private View get() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.listitem_sea_lianxi, null);
		ViewHolder1 holder = new ViewHolder1();
		findViewText1(holder, view);
		view.setTag(holder);
		return view;
	}

	private void setData_1(View v, SimpleUser my_item,int position) {
		setDataText((ViewHolder1) v.getTag(), my_item,position);
		v.setTag(R.id.index, position);
		// Only list_type 2 attaches the selection click listener; rows of any other type get no
		// listener here.
		if(list_type!=0){
			if(list_type==2){
				v.setOnClickListener(mulsellistener);
			}
		}

	}

	private void setDataText(ViewHolder1 holder1, SimpleUser username_str,int position) {
		holder1.view_top.setVisibility(View.GONE);
		// The note name wins over the nickname whenever isNull does not report it empty.
		if (isNull(username_str.getnote_nickname())) {
			holder1.name.setText(username_str.getNickname());
		} else {
			holder1.name.setText(username_str.getnote_nickname());
		}

		// The last row shows lastimg in place of the normal lineimg divider.
		if (position == getCount() - 1) {
			holder1.lastimg.setVisibility(View.VISIBLE);
			holder1.lineimg.setVisibility(View.GONE);
		} else {
			holder1.lastimg.setVisibility(View.GONE);
			holder1.lineimg.setVisibility(View.VISIBLE);
		}

		String usercode = username_str.getusercode();
		int is_active = username_str.getis_activated();
		
		// Set only when a note name exists and searchStr matches the nickname but not the note
		// name, so the matched nickname appears on the second line next to the note name.
		boolean showNickname = false;
		if(!isNull(username_str.getnote_nickname())&&BaseUtil.containsStr(username_str.getNickname(), searchStr)){
			if(!BaseUtil.containsStr(username_str.getnote_nickname(), searchStr)){
				showNickname = true;
			}
		}
		
		// With no nickname to show, the second line carries a fixed notice for users whose
		// is_activated is 0 and is hidden for all others.
		if (!showNickname) {
			if (is_active == 0) {
				holder1.user_id.setText("该用户还未下载注册盯盯 ");
				holder1.user_id.setVisibility(View.VISIBLE);
			} else {
				holder1.user_id.setVisibility(View.GONE);
			}
		}else{
			holder1.user_id.setText("(姓名: " + username_str.getNickname() + ")");
			holder1.user_id.setVisibility(View.VISIBLE);
		}
		
		
		
		// The avatar URL goes in the default tag and the user goes under R.id.TAG on the image
		// view.
		holder1.avator.setTag(username_str.getAvatar());
		holder1.avator.setTag(R.id.TAG, username_str);
		if (!isNull(username_str.getAvatar())) {
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
					username_str.getAvatar(),
					holder1.avator, options, null);
			holder1.avator.setVisibility(View.VISIBLE);
			holder1.color_avatar.setVisibility(View.GONE);
		} else {
			holder1.avator.setVisibility(View.INVISIBLE);
			holder1.color_avatar.setVisibility(View.VISIBLE);
			// Fallback order is usercode, then mobile, then client id, and the chosen value must
			// end in a decimal digit. For example, a mobile ending in 7 selects bg_oval_7.
			String target = usercode;
			if(isNull(usercode)){
				target = username_str.getmobile();
			}
			if(isNull(target)){
				target = username_str.getClient_id();
			}
			int ly = Integer.parseInt(target.substring(target.length()-1));
			
			  switch(ly){
				  case 0:
					  holder1.color_img.setImageResource(R.drawable.bg_oval_0);
					  break;
				  case 1:
					  holder1.color_img.setImageResource(R.drawable.bg_oval_1);
					  break;
				  case 2:
					  holder1.color_img.setImageResource(R.drawable.bg_oval_2);
					  break;
				  case 3:
					  holder1.color_img.setImageResource(R.drawable.bg_oval_3);
	
					  break;
				  case 4:
					  holder1.color_img.setImageResource(R.drawable.bg_oval_4);
					  break;
				  case 5:
					  holder1.color_img.setImageResource(R.drawable.bg_oval_5);
					  break;
				  case 6:
					  holder1.color_img.setImageResource(R.drawable.bg_oval_6);
					  break;
				  case 7:
					  holder1.color_img.setImageResource(R.drawable.bg_oval_7);
					  break;
				  case 8:
					  holder1.color_img.setImageResource(R.drawable.bg_oval_8);
					  break;
				  case 9:
					  holder1.color_img.setImageResource(R.drawable.bg_oval_9);
					  break;
				  
				}
			  
			  // Keeps the last two characters: a nickname "ABCD" shows "CD", and one or two
			  // characters are shown whole. The nickname must be non-null.
			  String name = username_str.getNickname();
			  int size = name.length();
			  if(size>2){
				  name = name.substring(size-2);
			  }
			  
			  holder1.avatar_name.setText(name);
			  
		}

		// choiceType 1 hides the selection icon, but its image is still chosen below.
		if (list_type == 2) {
			if(choiceType==1){
				holder1.sel_img.setVisibility(View.GONE);
			}else{
				holder1.sel_img.setVisibility(View.VISIBLE);
			}
			// Selected means the client id matches some user in userselList, found by a linear
			// scan.
			boolean selflag = false;
			String selfuid = username_str.getClient_id();
			for (Iterator<SimpleUser> iterator = userselList.iterator(); iterator
					.hasNext();) {
				String uid = iterator.next().getClient_id();
				if(selfuid.equals(uid)){
					selflag = true;
					break;
				}
			}
			
			boolean filterflag = false;
			
			if(haved_ids!=null&&haved_ids.size()>0){
				for (Iterator<String> iterator = haved_ids.iterator(); iterator
						.hasNext();) {
					String uid = iterator.next();
					if(selfuid.equals(uid)){
						filterflag = true;
						break;
					}
				}
			}
			
			
			// An already-present id takes precedence, so sel_have_new is shown even if the user is
			// also in userselList.
			if(filterflag){
				holder1.sel_img.setImageResource(R.drawable.sel_have_new);
			}else{
				if(selflag){
					holder1.sel_img.setImageResource(R.drawable.sel_yes_new);
				}else{
					holder1.sel_img.setImageResource(R.drawable.sel_no_new);
				}
			}			
		}

	}

	private void findViewText1(ViewHolder1 holder1, View view) {

		holder1.name = (TextView) view.findViewById(R.id.list_member_name);
		holder1.user_id = (TextView) view.findViewById(R.id.list_member_id);
		holder1.avator = (ImageView) view.findViewById(R.id.list_member_img);
		holder1.view_top = view.findViewById(R.id.view_top);
		holder1.sel_img = (ImageView) view.findViewById(R.id.sel_img);
		holder1.lineimg = (ImageView) view.findViewById(R.id.lineimg);
		holder1.lastimg = (ImageView) view.findViewById(R.id.lastimg);
		holder1.color_avatar = view.findViewById(R.id.color_avatar);
		holder1.color_img = (ImageView) view.findViewById(R.id.color_img);
		holder1.avatar_name = (TextView) view.findViewById(R.id.avatar_name);
	}

	/**
	 * Holds the views found once per inflated row, so binding skips the findViewById lookups.
	 */
	private static class ViewHolder1 {

		TextView name;
		TextView user_id;
		ImageView avator, sel_img,lineimg,lastimg;
		View view_top,color_avatar;
		ImageView color_img;
		TextView avatar_name;
	}

	private ArrayList<SimpleUser> userList;
	private Activity mActivity;
	private int list_type;
	private int lianxisize = 0;
	private int choiceType = 0;
	private ArrayList<SimpleUser> userselList;
	private ArrayList<String> filterUidList;
	private MyChangeSelListener mylistener;
	private String filter_sel_str;
	private ArrayList<String> haved_ids;
	private ArrayList<String> seledUidList;
	private String seldedtoast;
	private boolean hide_noactive;
	private String myuid;
	private int maxnum;

	/**
	 * Checks run in a fixed order, and each can end the click: haved_ids returns silently;
	 * filterUidList shows the fixed self-pick toast for myuid or filter_sel_str for others;
	 * seledUidList shows seldedtoast; hide_noactive skips unregistered users. Only then is the
	 * selection toggled.
	 */
	private View.OnClickListener mulsellistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The user comes from the R.id.TAG set in getView.
			SimpleUser user = (SimpleUser) v.getTag(R.id.TAG);
			String selfuid = user.getClient_id();
			if(haved_ids!=null&&haved_ids.size()>0){
				for (Iterator<String> iterator = haved_ids.iterator(); iterator.hasNext();) {
					String uid = iterator.next();
					if(selfuid.equals(uid)){
						return;
					}
					
				}
			}
			if(filterUidList!=null&&filterUidList.size()>0){
				for (Iterator<String> iterator = filterUidList.iterator(); iterator
						.hasNext();) {
					String uid = iterator.next();
					if(selfuid.equals(uid)){
						if(selfuid.equals(myuid)){
							ToastUtil.showToast(mContext, "不能选择自己!");
						}else{
							if(!isNull(filter_sel_str)){
								ToastUtil.showToast(mContext, filter_sel_str);
							}
						}
						return;
					}
				}
			}
			
			
			if(seledUidList!=null&&seledUidList.size()>0){
				for (Iterator<String> iterator = seledUidList.iterator(); iterator
						.hasNext();) {
					String uid = iterator.next();
					if(selfuid.equals(uid)){
						if(!isNull(seldedtoast)){
							ToastUtil.showToast(mContext, seldedtoast);
						}
						return;
					}
				}
			}
			
			
			if(hide_noactive){
				if(user.getis_activated()==0){//未注册用户
					return;
				}
			}

			// After the scan, index is the matching position in userselList, or equals its size if
			// the user is not found.
			boolean selflag = false;
			int index = 0;
			for (Iterator<SimpleUser> iterator = userselList.iterator(); iterator
					.hasNext();) {
				SimpleUser tempUser = iterator.next();
				if(selfuid.equals(tempUser.getClient_id())){
					selflag = true;
					break;
				}
				index++;
			}
			ImageView selimg = (ImageView) v.findViewById(R.id.sel_img);
			// Deselect resets the icon and removes the user, and the removed position is what gets
			// reported.
			if(selflag){
				selimg.setImageResource(R.drawable.sel_no_new);
				userselList.remove(index);
			}else{
				// Preselected haved_ids count toward the cap. For example, with maxnum 100 and 3
				// haved ids, 96 selected gives 99 < 100, so the checked icon is shown.
				// A pick past the cap is still handed on: the host's oneUserSel drops it and says so.
				int defsize = haved_ids==null?0:haved_ids.size();
				if(userselList.size()+defsize<maxnum){
					selimg.setImageResource(R.drawable.sel_yes_new);
				}
				
				userselList.add(user);
				// Reported index for an add is the new last position.
				index = userselList.size()-1;
			}
			// The listener receives true for an add and false for a removal, together with the
			// affected index in userselList.
			if(mylistener!=null){
				mylistener.oneUserSel(!selflag, index);
			}
			
		}

	};

}
