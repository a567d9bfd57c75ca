/*
 * Adapter for a single-choice member list. Each SimpleUser row shows a display name, a role badge,
 * an activation note, and either a loaded avatar or a coloured initials badge; tapping a row moves
 * the selection. A row view is inflated once with a ViewHolder2 stored under R.id.TAG, then
 * refilled by setData_2 and setDataText on every getView. Selection state lives in sel_index
 * together with each user's is_added flag, and clickindex updates both and then calls
 * notifyDataSetChanged so the rows redraw. Position 0 acts as the "nobody" entry, so sel_index 0
 * means no selection.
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

import java.util.ArrayList;

import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;

import xtom.frame.XtomAdapter;
import xtom.frame.view.XtomListView;

public class RemiseGroupAdapter extends XtomAdapter {

	/**
	 * Shared by all rows: the headtest image while loading, for an empty URI and on failure,
	 * RGB_565 bitmaps, memory and disk caching, and corners rounded with radius 6.
	 */
	DisplayImageOptions options;
	private XtomListView mListView;
	private ArrayList<SimpleUser> userList = null;
	private BaseCompatActivity mActivity;
	/**
	 * Position of the chosen row; 0 also means no choice, since row 0 never shows the check mark.
	 */
	private int sel_index = 0; //选中者的下标
	/**
	 * Optional overrides: a NoteName whose uid equals a user's client id replaces that user's
	 * nickname in the row.
	 */
	private ArrayList<NoteName> note_names; //备注名的列表
	private boolean isdepartment = false;
	/**
	 * The context must be a BaseCompatActivity because it is cast directly, so any other Context
	 * fails here with a ClassCastException.
	 */
	public RemiseGroupAdapter(Context context, ArrayList<SimpleUser> user_List, XtomListView listview) {
		super(context);
		this.userList = user_List;
		mActivity = (BaseCompatActivity) context;
		mListView = listview;
		DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.headtest)
		.showImageForEmptyUri(R.drawable.headtest)
		.showImageOnFail(R.drawable.headtest)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(6)).build();
	}
	
	public void setnote_names(ArrayList<NoteName> note_names) {
		this.note_names = note_names;
	}
	/**
	 * Swaps the data only; sel_index keeps its old value and the caller has to refresh the list.
	 */
	public void setList(ArrayList<SimpleUser> user_List){
		this.userList = user_List;
	}
	public int getselindex() {
		return sel_index;
	}
	/**
	 * Sets the selection without touching any is_added flag or redrawing, so notifyDataSetChanged
	 * is still needed to show it.
	 */
	public void setselindex(int sel) {
		this.sel_index = sel;
	}
	
	@Override
	public int getCount() {
		return userList == null ? 0 : userList.size();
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
	public View getView(int position, View view, ViewGroup parent) {
		// Only one row layout exists, so any recycled view already carries a ViewHolder2 and can
		// simply be refilled.
		if(view==null){
			view = get();
		}
		
		SimpleUser user = userList.get(position);
		setData_2(view, user,position);
		view.setTag(user); //将对应的model保存到view的标记上
		
		return view;
	}


	private View get() {
		View itemView = null;
			// Child views are looked up once here and cached in the holder, so recycled rows never
			// repeat findViewById.
			itemView = LayoutInflater.from(mContext).inflate(R.layout.listitem_groupmember_sel, null);
			ViewHolder2 viewHolder = new ViewHolder2();
			findViewText2(viewHolder,itemView); 
			itemView.setTag(R.id.TAG, viewHolder);

		return itemView;
	}

	private void setData_2(View view,SimpleUser user,int index){
		ViewHolder2 mholder = (ViewHolder2)view.getTag(R.id.TAG); //获取之前标注view的holder对象
		setDataText(mholder, user,index);
		// The position is stored on the row because the single shared listener below must know
		// which row was tapped.
		view.setTag(R.id.index, index);//下标
		view.setOnClickListener(clicklistener);
	}
	
	private View.OnClickListener clicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int pos = (Integer)v.getTag(R.id.index);
			clickindex(pos);
		}
		
	};

	/**
	 * 员工名字等的控制
	 * @param mholder
	 * @param user
	 * @param index
	 */
	private void setDataText(ViewHolder2 mholder, SimpleUser user,
			int index) {
		String name = user.getNickname();
		
		// The first matching note name wins; with no list or no match the nickname stays.
		if(note_names  != null && note_names.size() >0) {
			for(NoteName note_name:note_names) {
				if(note_name.getuid().equals(user.getClient_id())) {
					name = note_name.getnote_name();
					break;
				}
			}
		}
		
		mholder.name.setText(name); 
		// The spacer shows only above the first row. The last row swaps the divider for the
		// closing image and the bottom spacing.
		if(index == 0){
			mholder.view_emp.setVisibility(View.VISIBLE);
		}else{
			mholder.view_emp.setVisibility(View.GONE);
		}
		
		if(index == getCount()-1){
			mholder.lastimg.setVisibility(View.VISIBLE);
			mholder.lineimg.setVisibility(View.GONE);
			mholder.bottomview.setVisibility(View.VISIBLE);
		}else{
			mholder.lastimg.setVisibility(View.GONE);
			mholder.lineimg.setVisibility(View.VISIBLE);
			mholder.bottomview.setVisibility(View.GONE);
		}
		
		
		// A non-zero is_added, set by clickindex, takes over from admin_flag: 2 draws the creator
		// badge and 3 hides it. With is_added 0, the stored admin_flag decides: 2 is creator, 1 is
		// admin, and anything else shows no badge.
		int flag = user.getadmin_flag();
		int cand = user.getis_added();
		if(cand != 0) {
			freshAdminFlag(mholder,cand);
		}else {
			freshAdminFlag(mholder,flag);
		}
		String dingusername =user.getusercode();
		// True when is_activated is 0, meaning the user has not registered; only then is the id
		// line visible.
		boolean is_activated = user.getis_activated() == 0 ;
		if(is_activated){
			mholder.user_id.setText("该用户还未下载注册盯盯 ");
			mholder.user_id.setVisibility(View.VISIBLE);
		}else{
			String idstr = "盯盯号: "+dingusername ;
			mholder.user_id.setText(idstr);
			mholder.user_id.setVisibility(View.GONE);
		}
		
		
		// Row 0 never gets the check mark, even when sel_index is 0.
		if(sel_index == index && sel_index != 0){
			mholder.sel_img.setVisibility(View.VISIBLE);
		}else{
			mholder.sel_img.setVisibility(View.INVISIBLE);
		}
		
		// The plain tag carries the avatar URL, while R.id.TAG on the same view carries the user,
		// set at the end of this method.
		mholder.avator.setTag(user.getAvatar());
		//头像
		if(!isNull(user.getAvatar())){
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(user.getAvatar(), mholder.avator, options,
					null); // 头像
			mholder.avator.setVisibility(View.VISIBLE);
			mholder.color_avatar.setVisibility(View.GONE);
		}else{
			mholder.avator.setVisibility(View.INVISIBLE);
			mholder.color_avatar.setVisibility(View.VISIBLE);
			
			// The colour key falls back from usercode to mobile to client id. Its last character,
			// parsed as a digit, picks bg_oval_0 to bg_oval_9; for example, a mobile ending in 4
			// gives bg_oval_4.
			String id_num = dingusername;
			
			if(isNull(id_num)){
				id_num = user.getmobile();
			}
			if(isNull(id_num)){
				id_num = user.getClient_id();
			}
			int colorid = Integer.parseInt(id_num.substring(id_num.length()-1));
			switch (colorid) {
			case 0:
				mholder.color_img.setImageResource(R.drawable.bg_oval_0);
				break;
			case 1:
				mholder.color_img.setImageResource(R.drawable.bg_oval_1);
				break;
			case 2:
				mholder.color_img.setImageResource(R.drawable.bg_oval_2);
				break;
			case 3:
				mholder.color_img.setImageResource(R.drawable.bg_oval_3);
				break;
			case 4:
				mholder.color_img.setImageResource(R.drawable.bg_oval_4);
				break;
			case 5:
				mholder.color_img.setImageResource(R.drawable.bg_oval_5);
				break;
			case 6:
				mholder.color_img.setImageResource(R.drawable.bg_oval_6);
				break;
			case 7:
				mholder.color_img.setImageResource(R.drawable.bg_oval_7);
				break;
			case 8:
				mholder.color_img.setImageResource(R.drawable.bg_oval_8);
				break;
			case 9:
				mholder.color_img.setImageResource(R.drawable.bg_oval_9);
				break;

			default:
				break;
			}
			// The badge text is the last two characters of the nickname, so a four-letter name
			// ABCD shows CD, and names of two or fewer characters show whole.
			String uname = user.getNickname();
			int l = uname.length();
			if(l>2){
				uname = uname.substring(l-2);
			}
			mholder.avatar_name.setText(uname);
		}
		
		mholder.avator.setTag(R.id.TAG, user);
	}
	
	/**
	 * Maps a role code to the badge: 2 gives the creator image, 1 the admin image, and any other
	 * value hides it.
	 */
	private void freshAdminFlag(ViewHolder2 mholder,int flag) {
		if(flag == 2) {
			mholder.guanli_img.setVisibility(View.VISIBLE);
			mholder.guanli_img.setImageResource(R.drawable.company_creater);
		}else if(flag ==1) {
			mholder.guanli_img.setVisibility(View.VISIBLE);
			mholder.guanli_img.setImageResource(R.drawable.company_gunali);
		}else {
			mholder.guanli_img.setVisibility(View.GONE);
		}
	}
	private void findViewText2(ViewHolder2 mholder,View view){
		mholder.name = (TextView) view.findViewById(R.id.list_member_name);
		mholder.user_id = (TextView) view.findViewById(R.id.list_member_id);
		mholder.avator = (ImageView) view.findViewById(R.id.list_member_img);
		
		mholder.sel_img = (ImageView) view.findViewById(R.id.sel_img);
		mholder.view_emp =  view.findViewById(R.id.view_emp);
		mholder.lineimg = (ImageView) view.findViewById(R.id.lineimg);
		mholder.lastimg = (ImageView) view.findViewById(R.id.lastimg);
		mholder.guanli_img = (ImageView) view.findViewById(R.id.guanli_img);
		
		mholder.bottomview = view.findViewById(R.id.bottomview);
		mholder.color_avatar = view.findViewById(R.id.color_avatar);
		mholder.color_img = (ImageView) view.findViewById(R.id.color_img);
		mholder.avatar_name = (TextView) view.findViewById(R.id.avatar_name);
	} 
	
	private void clickindex(int pos){
		
		int index = mListView.getFirstVisiblePosition(); 
		int index2=  mListView.getLastVisiblePosition();
		
	// Tapping the selected row clears it: row 0 and that row get is_added 0 and sel_index returns
	// to 0. Tapping another row marks it 2 and unmarks the old one, which gets 3 if it was row 0
	// and 0 otherwise. For example, from sel_index 0, tapping row 3 sets row 0 to 3, row 3 to 2
	// and sel_index to 3; tapping row 3 again sets both back to 0.
	if(sel_index == pos){
		userList.get(0).setis_added(0);//demo0的特殊处理，因为demo0就是没人，与没选是一样的
		userList.get(sel_index).setis_added(0);
		sel_index = 0;
	}else{
		userList.get(sel_index).setis_added(sel_index==0?3:0);//原来为选中，现在变成不选
		userList.get(pos).setis_added(2);
		sel_index = pos;
	}
		
		// Redraws every row so the old and new check marks and badges change together.
		notifyDataSetChanged();
	}
	
	/**
	 * Reads the user that setDataText stored under R.id.TAG on the avatar, so it works only on a
	 * holder that has been filled. admin_flag 1 shows the admin badge; any other value hides it.
	 */
	private void freshViewHolderGuanliImg(ViewHolder2 mholder) {
		SimpleUser user = (SimpleUser) mholder.avator.getTag(R.id.TAG);
		if(user.getadmin_flag() == 1) {
			mholder.guanli_img.setVisibility(View.VISIBLE);
			mholder.guanli_img.setImageResource(R.drawable.company_gunali);
		}else {
			mholder.guanli_img.setVisibility(View.GONE);
		}
	}

	/**
	 * Caches one row's child views; findViewText2 fills the fields.
	 */
	private static class ViewHolder2 {
		TextView name, user_id,avatar_name;
		ImageView avator,sel_img,guanli_img,lineimg,lastimg,color_img;
		View view_emp,bottomview,color_avatar;
	}
	
	public void setIsDepartment(boolean isdepartment){
		this.isdepartment = isdepartment;
	}


}
