/*
 * Binds a list of SimpleUser contacts into RecyclerView rows. Each row shows either a loaded
 * avatar or a coloured circle with the end of the name, plus an add, invite or already-added
 * marker. When list_type is 2, rows become selectable: binding stores the user in the row tag, and
 * mulsellistener reads it back on click and toggles the user in userselList, which the caller
 * supplies and which binding also reads to draw the check icon. haved_ids and filterUidList mark
 * users that cannot be toggled, and MyChangeSelListener is told of each change along with the
 * affected list index.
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

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.interface2.MyChangeSelListener;

import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class MyContactListRecyderAdapter extends RecyclerView.Adapter<MyContactListRecyderAdapter.MyViewHolder>{

	private LayoutInflater mInflater;
	private ArrayList<SimpleUser> userList;
	/**
	 * Shared with the caller and changed in place by mulsellistener; both binding and clicking
	 * iterate it when list_type is 2, so it must be set before then.
	 */
	private ArrayList<SimpleUser> userselList;
	private ArrayList<String> filterUidList;//需要过滤掉的联系人uid
	/**
	 * Client ids counted as already chosen: they get the sel_have_new icon, clicks on them are
	 * ignored, and their count is added to the selected count when compared with maxnum.
	 */
	private ArrayList<String> haved_ids;
	private int list_type;//2: 多选
	private Context mcontext;
	private View.OnClickListener yaoqclicklistener;
	private View.OnClickListener addclicklistener;
	private int choiceType = 0;//是单选还是多选 0多选  1单选
	private String filter_sel_str;//选择被过滤的人时的提示语
	private String myuid;
	/**
	 * Defaults to 100 in the constructor; setMaxNum changes it only for positive values.
	 */
	private int maxnum;
	DisplayImageOptions options;
	public MyContactListRecyderAdapter(Context context, ArrayList<SimpleUser> users,int type, int choiceType) {
		this.mcontext = context;
		this.mInflater = LayoutInflater.from(context);
		this.userList = users;
		this.list_type = type;
		this.choiceType = choiceType;
		// Compared with the clicked client id to pick the "cannot select yourself" toast over
		// filter_sel_str.
		myuid = PreferenceUtil.getString2(mcontext,"userId");
		// 头像的显示选项
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(6))
				.build();
		maxnum = 100;
	}
	public void setuserselList(ArrayList<SimpleUser> seluserList){
		this.userselList = seluserList;
	}
	private MyChangeSelListener mylistener;
	public void setSeledListener(MyChangeSelListener myChangeSelListener){
		this.mylistener = myChangeSelListener;
	}
	public void setList(ArrayList<SimpleUser> users){
		this.userList = users;
	}
	public void setHavedUserId(ArrayList<String> haved_ids){
		this.haved_ids = haved_ids;
	}
	public void setyaoqlisener(View.OnClickListener listener) {
		this.yaoqclicklistener = listener;
	}
	public void setaddlisener(View.OnClickListener listener) {
		this.addclicklistener = listener;
	}
	public void setfilterUserid(ArrayList<String> ids) {
		this.filterUidList = ids;
		
	}
	public void setfilter_sel_str(String str) {
		this.filter_sel_str = str;
	}
	@Override
	public int getItemCount() {
		return  userList == null?0:userList.size();
	}

	@Override
	public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
		SimpleUser user = userList.get(i);
		setData(myViewHolder, user, i);
		// The row's R.id.TAG carries the user so mulsellistener can tell which contact was
		// clicked; it is rewritten on every bind because holders are recycled.
		myViewHolder.itemView.setTag(R.id.TAG, user);
		
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int arg1) {
		
		MyViewHolder myhoder = new MyViewHolder(mInflater.inflate(R.layout.listitem_mycontact, viewGroup, false));
		return myhoder;
	}
	
	private void setData(MyViewHolder holder, SimpleUser user, int position){
		setDataText(holder, user, position);
		holder.itemView.setTag(R.id.index, position);
		if(list_type ==2){
			// Other list types attach no row click listener here.
			holder.itemView.setOnClickListener(mulsellistener);
		}
	}
	private void setDataText(MyViewHolder holder, SimpleUser user,int position){
		
		String name = user.getuser_nickname();
		
		holder.name.setText(name);
		holder.user_id.setText(user.getmobile());
		
		// Only the last row swaps the divider for lastimg; with 5 users that is position 4.
		int ll = getItemCount()-1;
		if(position == ll){
			holder.lastimg.setVisibility(View.VISIBLE);
			holder.lineimg.setVisibility(View.GONE);
		}else{
			holder.lastimg.setVisibility(View.GONE);
			holder.lineimg.setVisibility(View.VISIBLE);
		}
		
		boolean isload = false;
		String clientid = user.getClient_id();
		// The client id must parse as an int, otherwise NumberFormatException is thrown. A
		// positive value is a registered account; anything else is treated as a virtual user and
		// keyed by mobile.
		int client_idInt = Integer.parseInt(clientid);
		if(client_idInt > 0){//正式用户
			if("1".equals(user.getis_workmate())){//是工作联系人
				holder.havetxt.setVisibility(View.VISIBLE);
				holder.addbtn.setVisibility(View.GONE);
				holder.yaoqingbtn.setVisibility(View.GONE);
			}else{
				holder.havetxt.setVisibility(View.GONE);
				holder.addbtn.setVisibility(View.VISIBLE);
				holder.yaoqingbtn.setVisibility(View.GONE);
			}
			// Only a registered user with a non-empty avatar sets isload; everyone else falls
			// through to the coloured placeholder below.
			if(!isNull(user.getAvatar())){//有头像
				isload = true;
				holder.avator.setVisibility(View.VISIBLE);
				holder.color_avatar.setVisibility(View.GONE);
				
				ImageLoader.getInstance().displayImage(user.getAvatar(), holder.avator, options, null);
			}
		}else{//虚拟用户
			holder.havetxt.setVisibility(View.GONE);
			holder.addbtn.setVisibility(View.GONE);
			holder.yaoqingbtn.setVisibility(View.VISIBLE);//显示邀请
		}
		
		if(!isload){//没有头像，显示名字
			// Every branch sets both avatar views, because a recycled holder keeps the visibility
			// left by its previous row.
			holder.avator.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			int colori = 0;
			if(client_idInt>0){
				// Example: client id 23 gives 23 % 10 = 3, so bg_oval_3 is used; a virtual user
				// whose mobile ends in 7 gets bg_oval_7. The last character of the mobile must be
				// a digit.
				colori = client_idInt%10;
			}else{
				String mobile = user.getmobile();
				String sub = mobile.substring(mobile.length()-1);
				colori = Integer.parseInt(sub);//最后一位
			}
			// Both branches yield a digit 0–9, so each case picks one of ten drawables.
			switch (colori) {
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
			
			if(name.length()>2){
				// For example, "ABCDE" becomes "DE"; names of one or two characters are shown
				// whole.
				name = name.substring(name.length()-2);//取后两位
			}
			holder.avatar_name.setText(name);
			
		}
		holder.avator.setTag(R.id.TAG,user);
		holder.addbtn.setTag(user);
		holder.yaoqingbtn.setTag(user);
		// Both button listeners are set by the caller and recover the user from the view's plain
		// tag set just above.
		holder.addbtn.setOnClickListener(addclicklistener);
		holder.yaoqingbtn.setOnClickListener(yaoqclicklistener);
		
		// This runs after the visibility settings above, so in selection mode it hides all three
		// action views regardless of user type.
		if(list_type == 2){//多选的情况
			holder.addbtn.setVisibility(View.GONE);
			holder.yaoqingbtn.setVisibility(View.GONE);
			holder.havetxt.setVisibility(View.GONE);
			// Single choice hides the check icon, but rows stay clickable through mulsellistener.
			if(this.choiceType == 1){//单选
				holder.sel_img.setVisibility(View.GONE);
			}else{
				holder.sel_img.setVisibility(View.VISIBLE);
			}
			String mobile = user.getmobile();
			boolean issel =false;
			for(SimpleUser usinfo:userselList){
				// Matching rule: a registered user matches on client id, a client id of 0 matches
				// on mobile, and negative ids match neither.
				if((client_idInt >0 && clientid.equals(usinfo.getClient_id()))||(client_idInt ==0 && mobile.equals(usinfo.getmobile()) )){
					issel = true;
					break;
				}
			}
			
			boolean isHaved = false;
			if(haved_ids != null&&haved_ids.size()>0){
				for(String hid:haved_ids){
					if(clientid.equals(hid)){
						isHaved = true;
						break;
					}
				}
			}
			// The "already had" icon takes precedence over the selected state.
			if(isHaved){
				holder.sel_img.setImageResource(R.drawable.sel_have_new);
			}else if(issel){
				holder.sel_img.setImageResource(R.drawable.sel_yes_new);
			}else{
				holder.sel_img.setImageResource(R.drawable.sel_no_new);
			}
		}
		
	}
	

	/**
	 * 多选
	 */
	private View.OnClickListener mulsellistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads the user that onBindViewHolder stored on the row.
			SimpleUser user = (SimpleUser) v.getTag(R.id.TAG);
			String clientid = user.getClient_id();
			int client_idInt = Integer.parseInt(clientid);
			if(haved_ids != null&&haved_ids.size()>0){
				for(String hid:haved_ids){
					if(clientid.equals(hid)){
						// Already-had users cannot be toggled, and no listener is notified.
						return;
					}
				}
			}
			
			if(filterUidList != null&&filterUidList.size()>0){
				// The key is the client id unless it is empty or "0", in which case the mobile is
				// used, so filterUidList may hold either kind of value.
				String token = "";
				if(!isNull(clientid) && !"0".equals(clientid)){
					token = clientid;
				}else{
					token = user.getmobile();
				}
				for(String fid:filterUidList){
					if(token.equals(fid)){
						// Picking yourself shows a fixed toast; other filtered users show
						// filter_sel_str, or nothing if it is empty.
						if(clientid.equals(myuid)){
							ToastUtil.showToast(mcontext, "不能选择自己!");
						}else{
							if(!isNull(filter_sel_str)){
								ToastUtil.showToast(mcontext, filter_sel_str);
							}
						}
						
						return;
					}
				}
			}
			
			String mobile = user.getmobile();
			boolean issel =false;
			// i counts entries before the match, so on a hit it is the index of the selected
			// entry.
			int i = 0;
			for(SimpleUser usinfo:userselList){
				if((client_idInt >0 && clientid.equals(usinfo.getClient_id()))||(client_idInt ==0 && mobile.equals(usinfo.getmobile()) )){
					issel = true;
					break;
				}
				i++;
			}
			if(issel){//之前已选中
				ImageView imgv = (ImageView) v.findViewById(R.id.sel_img);
				imgv.setImageResource(R.drawable.sel_no_new);
				// Removal is by index: a match at position 2 calls remove(2) and later reports
				// (false, 2) to the listener.
				userselList.remove(i);
			}else{//未选中
				int heavs = 0;
				if(haved_ids != null){
					heavs = haved_ids.size();
				}
				// The icon switches to selected while selected plus already-had stays below
				// maxnum; for example, with maxnum 100, 98 selected and 1 had gives 99 < 100.
				if((userselList.size() + heavs )< maxnum){
					ImageView imgv = (ImageView) v.findViewById(R.id.sel_img);
					imgv.setImageResource(R.drawable.sel_yes_new);
				}
				
				userselList.add(user);
				// The reported index becomes the position of the newly appended user.
				i = userselList.size()-1;
			}
			if(mylistener != null){
				// The first argument is true when the user is now selected, and false when it was
				// just removed.
				mylistener.oneUserSel(!issel,i);
			}
		}
	};

	/**
	 * Caches the row's child views once per inflated layout so binding avoids repeated lookups.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder {
		TextView name;
		TextView user_id;

		ImageView avator;
		ImageView sel_img;
		ImageButton addbtn;
		TextView yaoqingbtn;
		TextView havetxt;
		ImageView lineimg,lastimg;
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;

		
		public MyViewHolder(View convertView) {
			super(convertView);
			name = (TextView) convertView.findViewById(R.id.list_member_name);
			user_id = (TextView) convertView.findViewById(R.id.list_member_id);
			avator = (ImageView) convertView.findViewById(R.id.list_member_img);
			sel_img = (ImageView) convertView.findViewById(R.id.sel_img);
			addbtn = (ImageButton) convertView.findViewById(R.id.addbtn);
			yaoqingbtn = (TextView) convertView.findViewById(R.id.yaoqingbtn);
			havetxt = (TextView) convertView.findViewById(R.id.havetxt);
			lineimg = (ImageView) convertView.findViewById(R.id.lineimg);
			lastimg = (ImageView) convertView.findViewById(R.id.lastimg);
			color_avatar = convertView.findViewById(R.id.color_avatar);
			color_img = (ImageView) convertView.findViewById(R.id.color_img);
			avatar_name  = (TextView) convertView.findViewById(R.id.avatar_name);
		}

	}
    protected boolean isNull(String input) {
        // Treats both null and the empty string as missing.
        if (input == null || "".equals(input))
            return true;
        return false;
    }
    
    public void setMaxNum(int num) {
		// Zero or negative values are ignored, so maxnum stays at its previous value.
		if(num>0){
			maxnum = num;
		}
	}
	@Override
	public long getItemId(int position) {
		// Ids are simply positions, so they change whenever the list is reordered.
		return position;
	}

	
	
}
