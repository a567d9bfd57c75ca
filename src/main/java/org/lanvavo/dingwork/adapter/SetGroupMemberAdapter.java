/*
 * Shows a group's members as list rows, each with a display name, a role badge, a selection mark,
 * and either a loaded avatar or a colored placeholder. Row 0 always gets the creator badge and can
 * never be selected. Other rows toggle in and out of selindexs, a fixed-size array where -1 marks
 * a free slot, so its length caps how many rows can be picked. getView binds rows through a
 * ViewHolder2 stored under R.id.TAG, and a shared click listener reads the position stored under
 * R.id.index. On a click, clickindex updates both the array and the on-screen row directly.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;

import xtom.frame.XtomAdapter;
import xtom.frame.view.XtomListView;

public class SetGroupMemberAdapter extends XtomAdapter {
	private ArrayList<SimpleUser> userList;
	private BaseCompatActivity mActivity;
	private XtomListView mListView;
	/**
	 * Each entry is either a selected row position or -1 for a free slot; rows past the first read
	 * it while binding, so setselindex must supply it before those rows are shown.
	 */
	private int[] selindexs; //表示index选中的
	/**
	 * Optional per-user display names, matched against a user's client id when the row is bound.
	 */
	private ArrayList<NoteName> note_names;
	 DisplayImageOptions options;
	public SetGroupMemberAdapter(Context context,ArrayList<SimpleUser> userList,XtomListView mListView) {
		 super(context);
         this.userList = userList;
         mActivity = (BaseCompatActivity) context;
         this.mListView = mListView;
         DisplayMetrics dm = new DisplayMetrics();  
         mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
          // Uses the same head image while loading, for an empty URI and on failure; decodes to
          // RGB_565, caches in memory and on disk, and rounds corners with radius 6.
          options = new DisplayImageOptions.Builder()
         .showImageOnLoading(R.drawable.headtest)
         .showImageForEmptyUri(R.drawable.headtest)
         .showImageOnFail(R.drawable.headtest)
         .bitmapConfig(Bitmap.Config.RGB_565)
         .cacheInMemory(true)
         .cacheOnDisk(true)
         .displayer(new RoundedBitmapDisplayer(6))
         .build();
	}
	public void setnote_names(ArrayList<NoteName> note_names) {

		this.note_names = note_names;
		
	}
	public void setList(ArrayList<SimpleUser> userList){
		this.userList = userList;
	}
	/**
	 * Returns the same array that clickindex writes into, so a caller holding it sees every
	 * toggle.
	 */
	public int[] getselindex() {
		return selindexs;
	}
	
    public void setselindex(int[] selindexs) {
    	this.selindexs = selindexs;
	}

	@Override
	public int getCount() {
		// A null list gives an empty list view rather than an error.
		if(userList==null)
			return 0;
		return userList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null)
			convertView = get();
		
	    SimpleUser item = userList.get(position);
		setData_2(convertView, item, position);
		// The plain tag holds the user, separate from the keyed tags R.id.TAG (holder) and
		// R.id.index (position) set during binding.
		convertView.setTag(item);
		return convertView;
	}
	
	private View get(){	
		View vgroup = LayoutInflater.from(mContext).inflate(R.layout.listitem_groupmember_sel,null);
		ViewHolder2 holder = new ViewHolder2();
		findViewText2(holder,vgroup);
		vgroup.setTag(R.id.TAG, holder);
		return vgroup;
	}
	private void setData_2(View convert,SimpleUser data,int position){
		 ViewHolder2 holder=(ViewHolder2) convert.getTag(R.id.TAG);
		 setDataText(holder,data,position);
		 // The click listener reads this position back to know which row was tapped; it is
		 // rewritten on every bind because recycled views change position.
		 convert.setTag(R.id.index, position);
		 convert.setOnClickListener(clicklistener);
		
	}
	private void setDataText(ViewHolder2 holder,SimpleUser data,int position){
		// The first note name whose uid equals the user's client id replaces the nickname; without
		// a match, the nickname stays.
		String tempname = data.getNickname();
		if(note_names !=null && note_names.size()>0){
			for(NoteName namedata:note_names){
				if(namedata.getuid().equals(data.getClient_id())){
					tempname = namedata.getnote_name();
					break;
				}
			}
		}
		holder.name.setText(tempname);
		// Only the first row shows the top spacer, and only the last row shows the closing image
		// and bottom view in place of the divider line.
		if(position==0)
			holder.view_emp.setVisibility(View.VISIBLE);
		else
			holder.view_emp.setVisibility(View.GONE);
		if(position==getCount()-1){
			holder.lastimg.setVisibility(View.VISIBLE);
			holder.lineimg.setVisibility(View.GONE);
			holder.bottomview.setVisibility(View.VISIBLE);
		}else{
			holder.lastimg.setVisibility(View.GONE);
			holder.lineimg.setVisibility(View.VISIBLE);
			holder.bottomview.setVisibility(View.GONE);
		}
		// A row is selected when its position appears in selindexs; for example, with selindexs
		// {3, -1}, row 3 shows the mark and admin badge and row 4 shows neither.
		if(position!=0){
			boolean findindex = false;
			for(int tempindex:selindexs){
				if(tempindex==position){
					findindex = true;
					break;
				}
			}
			if(findindex){
				holder.sel_img.setVisibility(View.VISIBLE);
				holder.guanli_img.setImageResource(R.drawable.company_gunali);
				holder.guanli_img.setVisibility(View.VISIBLE);
			}else{
				holder.sel_img.setVisibility(View.INVISIBLE);
				holder.guanli_img.setVisibility(View.GONE);
			}
			
		}else{
				holder.sel_img.setVisibility(View.INVISIBLE);
				holder.guanli_img.setVisibility(View.VISIBLE);
				holder.guanli_img.setImageResource(R.drawable.company_creater);
		}	
		String user_name_id = data.getusercode();
		
		// Users not yet activated get a visible notice saying they have not registered; activated
		// users get the id label text, but the view is hidden.
		if(data.getis_activated() == 0){
          	 holder.user_id.setText("该用户还未下载注册盯盯 ");
          	 holder.user_id.setVisibility(View.VISIBLE);
		}else{
			String user_code_text = "盯盯号: "+user_name_id;
			holder.user_id.setText(user_code_text);
			holder.user_id.setVisibility(View.GONE);
		}
		holder.avator.setTag(data.getAvatar());
		// A non-empty avatar URL is loaded through ImageLoader and the colored placeholder is
		// hidden; otherwise the placeholder replaces the image.
		if(!isNull(data.getAvatar())){
			ImageLoader.getInstance().displayImage(data.getAvatar(), holder.avator,options,null);
			holder.avator.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
		}else{
			holder.avator.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			// The placeholder color comes from the last character of the user code, falling back
			// to mobile and then client id; for example, "10086" ends in 6 and picks bg_oval_6.
			String color_name_id = user_name_id;
			if(isNull(color_name_id))
				color_name_id = data.getmobile();
			if(isNull(color_name_id))
				color_name_id = data.getClient_id();
			
			int last_name_id = Integer.parseInt(color_name_id.substring(color_name_id.length()-1));
			
			switch (last_name_id) {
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
			// The placeholder text is the nickname's last two characters, e.g. "abcd" gives "cd";
			// names of two characters or fewer are shown whole.
			String tags = "";
			String nickname = data.getNickname();
			int v_size = nickname.length();
			if(v_size>2)
				tags = nickname.substring(v_size-2);
			else
				tags = nickname;
			holder.avatar_name.setText(tags);
		}
		holder.avator.setTag(R.id.TAG, data);
	}
	/**
	 * Looks up the row's child views once per inflated row, so rebinding a recycled row skips the
	 * lookups.
	 */
	private void findViewText2(ViewHolder2 holder,View findview){
		holder.name = (TextView) findview.findViewById(R.id.list_member_name);
		holder.user_id = (TextView) findview.findViewById(R.id.list_member_id);
		holder.avator = (ImageView) findview.findViewById(R.id.list_member_img);
		holder.sel_img = (ImageView) findview.findViewById(R.id.sel_img);
		holder.view_emp = findview.findViewById(R.id.view_emp);
		holder.lineimg = (ImageView) findview.findViewById(R.id.lineimg);
		holder.lastimg = (ImageView) findview.findViewById(R.id.lastimg);
		holder.guanli_img = (ImageView) findview.findViewById(R.id.guanli_img);
		holder.bottomview = findview.findViewById(R.id.bottomview);
		holder.color_avatar = findview.findViewById(R.id.color_avatar);
		holder.color_img = (ImageView) findview.findViewById(R.id.color_img);
		holder.avatar_name = (TextView) findview.findViewById(R.id.avatar_name);
	}

	private static class ViewHolder2{
		TextView name;
		TextView user_id;
		ImageView avator;
		ImageView sel_img;
		View view_emp;
		ImageView lastimg;
		ImageView lineimg;
		ImageView guanli_img;
		View bottomview;
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;
	}
	
	/**
	 * One listener instance is shared by every row and works only from the position tag set in
	 * setData_2.
	 */
	private View.OnClickListener clicklistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int inttag = (Integer)v.getTag(R.id.index);
			clickindex(inttag);
		}
	};
	/**
	 * Toggles the admin selection of the tapped row, or rejects row 0 with a dialog saying you
	 * cannot select yourself.
	 */
	private void clickindex(int index){
		if(index == 0){
			mActivity.showAskDialog("不能选择自己！");
			return;
		}
		// Adapter positions map to list children by subtracting the first visible position, e.g.
		// index 7 with first visible 5 is child 2; the tapped row is on screen, so that child
		// exists.
		int firstVisibleItem = mListView.getFirstVisiblePosition();
		int sel_index = 0,find_index = 0;
		boolean findindex = false;
		// sel_index ends as the slot holding the tapped position when it is found.
		if(selindexs !=null){
			for(int tempindex:selindexs){
				if(tempindex == index){
					findindex = true;
					break;
				}
				sel_index++;
			}
		}
		
		// An unselected row takes the first -1 slot; with no free slot, a dialog says the admin
		// limit is reached and nothing changes.
		if(!findindex){
			// look for a free slot (-1) to store the new selection
			boolean nullind = false;
			for(int tempindex:selindexs){
				if(tempindex == -1){
					nullind = true;
					break;
				}	
				find_index ++;
			}
			if(nullind){
				View v = mListView.getChildAt(index - firstVisibleItem);
				ViewHolder2 holder=(ViewHolder2) v.getTag(R.id.TAG);
				holder.sel_img.setVisibility(View.VISIBLE);
				holder.guanli_img.setImageResource(R.drawable.company_gunali);
				holder.guanli_img.setVisibility(View.VISIBLE);
				selindexs[find_index] = index;
			}else{
				mActivity.showAskDialog("管理员人数达到上限！");
			}
		}else{
			View v = mListView.getChildAt(index - firstVisibleItem);
			ViewHolder2 holder=(ViewHolder2) v.getTag(R.id.TAG);
			holder.sel_img.setVisibility(View.INVISIBLE);
			holder.guanli_img.setVisibility(View.GONE);
			selindexs[sel_index] = -1;
		}
	}
}
