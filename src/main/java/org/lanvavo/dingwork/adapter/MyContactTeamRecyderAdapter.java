/*
 * Binds InviteGroup teams into RecyclerView rows, showing the group name, the creator's nickname
 * and a group avatar loaded by the image loader, with team_image as the fallback. Each row shows
 * either an "added" label or an add button, depending on is_added. The first row also shows top_2,
 * and the last shows lastimg and bottom_view in place of the divider. Clicks on the add button and
 * on the info area go to caller-supplied listeners, which find the group through the view tag.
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
import org.lanvavo.dingwork.entity.InviteGroup;

public class MyContactTeamRecyderAdapter extends RecyclerView.Adapter<MyContactTeamRecyderAdapter.MyViewHolder>{

	private LayoutInflater mInflater;
	private ArrayList<InviteGroup> userList;
	private ArrayList<Userselinfo> userselList;
	private int list_type;
	private int size;
	private View.OnClickListener addclicklistener;
	private View.OnClickListener itemclicklistener;
	DisplayImageOptions options;
	public MyContactTeamRecyderAdapter(Context context, ArrayList<InviteGroup> users,int type) {
		this.mInflater = LayoutInflater.from(context);
		this.userList = users;
		this.list_type = type;
		if(userList == null){
			size = 0;
		}else{
			size = userList.size();
		}
		// 团队头像的显示选项
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.team_image)
				.showImageForEmptyUri(R.drawable.team_image)
				.showImageOnFail(R.drawable.team_image)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(6))
				.build();
	}
	public void setuserselList(ArrayList<Userselinfo> seluserList){
		this.userselList = seluserList;
	}
	public void setList(ArrayList<InviteGroup> users){
		// Replaces the data without notifying the RecyclerView, so the caller must trigger a
		// refresh.
		this.userList = users;
		if(userList == null){
			size = 0;
		}else{
			size = userList.size();
		}
	}
	public void setaddlisener(View.OnClickListener listener) {
		this.addclicklistener = listener;
	}
	public void setitemlisener(View.OnClickListener listener) {
		this.itemclicklistener = listener;
	}
	@Override
	public int getItemCount() {
		return  userList == null?0:userList.size();
	}

	@Override
	public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
		InviteGroup user = userList.get(i);
		setData(myViewHolder, user, i);
		
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int arg1) {
		return new MyViewHolder(mInflater.inflate(R.layout.listitem_mycontact_team, viewGroup, false));
	}

	
	private void setData(MyViewHolder holder, InviteGroup user, int position){
		setDataText(holder, user, position);
		holder.itemView.setTag(R.id.index, position);
	}
	private void setDataText(MyViewHolder holder, InviteGroup user,int position){
		
		String name = user.getgroup_name();
		holder.name.setText(name);
		holder.user_id.setText(user.getcreate_nickname());
		int ll = getItemCount()-1;
		// Only the final position, for example 4 of 5 groups, shows the end decorations instead of
		// the divider.
		if(position == ll){
			holder.lastimg.setVisibility(View.VISIBLE);
			holder.lineimg.setVisibility(View.GONE);
			holder.bottom_view.setVisibility(View.VISIBLE);
		}else{
			holder.lastimg.setVisibility(View.GONE);
			holder.lineimg.setVisibility(View.VISIBLE);
			holder.bottom_view.setVisibility(View.GONE);
		}
		// Only the first row shows top_2; every other row hides it again because holders are
		// recycled.
		if(position == 0){
			holder.top_2.setVisibility(View.VISIBLE);
		}else{
			holder.top_2.setVisibility(View.GONE);
		}
		
		//是否已加入
		if("1".equals(user.getis_added())){
			holder.havetxt.setVisibility(View.VISIBLE);
			holder.addbtn.setVisibility(View.GONE);
		}else{
			holder.havetxt.setVisibility(View.GONE);
			holder.addbtn.setVisibility(View.VISIBLE);
			
		}
		// The invite action is never shown in this list.
		holder.yaoqingbtn.setVisibility(View.GONE);
		
		//头像
		ImageLoader.getInstance().displayImage(user.getgroup_avatar(), holder.avator, options, null);
		// The group is tagged on the avatar, the add button and the info area, so each listener
		// can recover which group was clicked.
		holder.avator.setTag(R.id.TAG,user);
		holder.addbtn.setTag(user);
		holder.infolay.setTag(user);
		holder.addbtn.setOnClickListener(addclicklistener);
		holder.infolay.setOnClickListener(itemclicklistener);
		
	}
	

    protected boolean isNull(String input) {
        // Treats both null and the empty string as missing.
        if (input == null || "".equals(input))
            return true;
        return false;
    }
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class MyViewHolder extends RecyclerView.ViewHolder {
		TextView name;
		TextView user_id;

		ImageView avator;
		ImageView sel_img;
		ImageButton addbtn;
		TextView yaoqingbtn;
		TextView havetxt;
		ImageView lineimg,lastimg;
		View top_2,bottom_view,infolay;
		
		public MyViewHolder(View convertView) {
			super(convertView);
			name = (TextView) convertView.findViewById(R.id.list_member_name);
			user_id = (TextView) convertView.findViewById(R.id.creatname);
			avator = (ImageView) convertView.findViewById(R.id.list_member_img);
			sel_img = (ImageView) convertView.findViewById(R.id.sel_img);
			addbtn = (ImageButton) convertView.findViewById(R.id.addbtn);
			yaoqingbtn = (TextView) convertView.findViewById(R.id.yaoqingbtn);
			havetxt = (TextView) convertView.findViewById(R.id.havetxt);
			lineimg = (ImageView) convertView.findViewById(R.id.lineimg);
			lastimg = (ImageView) convertView.findViewById(R.id.lastimg);
			top_2 = convertView.findViewById(R.id.top_2);
			bottom_view = convertView.findViewById(R.id.bottom_view);
			infolay = convertView.findViewById(R.id.infolay);
		}

	}
	
	/**
	 * Pairs a client id with a selected flag; it is the element type accepted by setuserselList.
	 */
	public static class Userselinfo{
		public String client_id;
		public boolean sel;
		
		public Userselinfo(String clientid, boolean sel){
			this.client_id = clientid;
			this.sel = sel;
		}
	}
	
}
