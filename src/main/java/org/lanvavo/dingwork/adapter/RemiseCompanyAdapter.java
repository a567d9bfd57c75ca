/*
 * Drives a selectable list of company colleagues (SimpleUser) inside ManageCompanyActivity; the
 * context passed in must be that activity, because the constructor casts it. getView inflates a
 * row when needed, then setData_2 and setDataText render the name, leader and creator icons, a
 * subtitle, a selection tick and an avatar or coloured badge. Each row records its position under
 * R.id.index and shares one click listener. clickindex uses that position to toggle selection
 * through the activity's clearAllSel and clearAdmin, marks a newly chosen colleague with
 * admin_flag 2, and redraws all rows. Note names and the search string come from setter calls and
 * take effect on the next bind.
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

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.ManageCompanyActivity;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.XtomAdapter;
import xtom.frame.view.XtomListView;

public class RemiseCompanyAdapter extends XtomAdapter
{
	private ManageCompanyActivity mActivity;
	private ArrayList<SimpleUser> userList;
	private XtomListView mListView;
	/**
	 * Text used to decide whether a row shows the colleague's real name as a subtitle.
	 */
	private String searchStr = null;
	String myId ;
	private ArrayList<NoteName> note_names ;
	
	public void setSearchStr(String searchStr)
	{
		this.searchStr = searchStr;
	}

	public RemiseCompanyAdapter(Context context, ArrayList<SimpleUser> list, XtomListView listView){
		super(context);
		this.userList = list;
		this.mActivity = (ManageCompanyActivity) context;
		this.mListView = listView;
		// The current user's id, read once; clickindex uses it to refuse selecting oneself.
		myId = mActivity.getCurrentUser().getId() ;
		DisplayMetrics dm = new DisplayMetrics( );
	    mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm); 
		
		// 头像的显示选项
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.headtest)
		.showImageForEmptyUri(R.drawable.headtest)
		.showImageOnFail(R.drawable.headtest)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(6)) 
		.build()
		;
	}

	public void setList(ArrayList<SimpleUser> list)			//同事
	{
		this.userList = list;
	}
	
	/**
	 * Only stores the list; names change on screen when rows are next bound.
	 */
	public void setnote_names(ArrayList<NoteName> note_names){
		this.note_names = note_names ;
	}

	@Override
	public int getCount()
	{
		return userList == null ? 0 : userList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if (view == null) { 
			view = get();
		}
		// The user is looked up before binding. The plain tag is set to it afterwards, while the
		// holder and position use keyed tags.
		SimpleUser simpleUser = userList.get(position);
		setData_2(view, simpleUser, position);
		view.setTag(simpleUser);
		return view;
	}

	private View get() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_companymember_sel, null);
		ViewHolder2 holder2 = new ViewHolder2();
		findViewText2(holder2, view);
		view.setTag(R.id.TAG, holder2);
		return view;
	}
	
	private void setData_2(View view, SimpleUser simpleUser, int position) {
		ViewHolder2 holder2 = (ViewHolder2) view.getTag(R.id.TAG);
		setDataText(holder2,simpleUser, position);
		// The position is stored so the shared click listener can find this row's user in
		// userList.
		view.setTag(R.id.index, position);
		view.setOnClickListener(clicklistener);
	}

	private void setDataText(ViewHolder2 holder2,SimpleUser jinguser, int position)
	{
		String nickname = jinguser.getNickname() ;
		// When a note name matches, it is saved into the user and the list slot is set again. That
		// stored note_nickname is what the search check further down reads.
		if(note_names != null && note_names.size() > 0){
			for (NoteName notename_this : note_names){
				if(notename_this.getuid().equals(jinguser.getClient_id())){
					nickname = notename_this.getnote_name();
					jinguser.setnote_nickname(nickname);
					userList.set(position, jinguser);
					break ;
				}
			}
		}
		
		holder2.name.setText(nickname);
		holder2.view_emp.setVisibility(View.GONE);
		
		// The last row shows lastimg and bottomview instead of the ordinary line divider.
		if(position == getCount()-1){
			holder2.lastimg.setVisibility(View.VISIBLE);
			holder2.lineimg.setVisibility(View.GONE);
			holder2.bottomview.setVisibility(View.VISIBLE);
		}else{
			holder2.lastimg.setVisibility(View.GONE);
			holder2.lineimg.setVisibility(View.VISIBLE);
			holder2.bottomview.setVisibility(View.GONE);
		}
		
		// A leader_flag of 0 hides the leader icon; any other value shows company_lead.
		if(jinguser.getLeader_flag() == 0){
			holder2.leader_img.setVisibility(View.GONE);
		}else{
			holder2.leader_img.setVisibility(View.VISIBLE);
			holder2.leader_img.setImageResource(R.drawable.company_lead);
		}

		// A non-zero is_added overrides admin_flag before the creator icon is decided. For
		// example, admin_flag 0 with is_added 2 shows the icon, while admin_flag 2 with is_added 1
		// hides it.
		int admin_flag = jinguser.getadmin_flag();
		int is_added = jinguser.getis_added() ;
		 if(is_added != 0){				//已经被添加过了
		      admin_flag = is_added ;
		 }
		freshAdminFlag(holder2,admin_flag);
		
		String usercode = jinguser.getusercode();
		int is_activated = jinguser.getis_activated();
		// True only when the user has a note name, the real nickname contains the search text, and
		// the note name does not. For example, note "Boss", nickname "Li Lei" and search "Lei"
		// gives a subtitle of "(姓名: Li Lei)".
		boolean isSearch = !isNull(jinguser.getnote_nickname()) && BaseUtil.containsStr(jinguser.getNickname(), searchStr)
				&& !BaseUtil.containsStr(jinguser.getnote_nickname(), searchStr);
		
        if(isSearch){
        	holder2.user_id.setText("(姓名: " + jinguser.getNickname() + ")");
        	holder2.user_id.setVisibility(View.VISIBLE);
        }else{
        	// The real-name subtitle takes precedence. Otherwise an is_activated of 0 shows the
        	// not-registered notice, and any other value hides the subtitle.
        	if(is_activated == 0){
         	   holder2.user_id.setText("该用户还未下载注册盯盯 ");
         	   holder2.user_id.setVisibility(View.VISIBLE);
            }else{
         	   holder2.user_id.setVisibility(View.GONE);
            }
        }
		// INVISIBLE rather than GONE keeps the tick's space, so unselected rows keep the same
		// layout.
		if (jinguser.isSel())
		{
			holder2.sel_img.setVisibility(View.VISIBLE);
		}
		else
		{
			holder2.sel_img.setVisibility(View.INVISIBLE);
		}
		
		// The avatar view's plain tag holds the URL, and its R.id.TAG key is set to the user at
		// the end of the method.
		holder2.avator.setTag(jinguser.getAvatar());
		if(!isNull(jinguser.getAvatar())){
     	   ImageLoader.getInstance().displayImage(jinguser.getAvatar(), holder2.avator, options, null);
     	   holder2.avator.setVisibility(View.VISIBLE);
            holder2.color_avatar.setVisibility(View.GONE);
        }else{
        	holder2.avator.setVisibility(View.INVISIBLE);
        	holder2.color_avatar.setVisibility(View.VISIBLE);
        
        	// The badge colour key falls back from usercode to mobile to client id. A final digit
        	// picks its colour directly, any other final character its code modulo 10; one ending
        	// in 5 picks bg_oval_5.
        	if(isNull(usercode)){
        		usercode = jinguser.getmobile();
        	}
        	if(isNull(usercode)){
        		usercode = jinguser.getClient_id();
        	}
        	
         	  char usercode_char = usercode.charAt(usercode.length() - 1);
         	  int usercode_last = Character.isDigit(usercode_char) ? Character.digit(usercode_char, 10) : usercode_char % 10;
         	  switch(usercode_last){
	           	 case 0 : {
	           		 holder2.color_img.setImageResource(R.drawable.bg_oval_0);
	           		 break ;
	           	 }
	           	 case 1: {
	           		 holder2.color_img.setImageResource(R.drawable.bg_oval_1);
	           		 break ;
	           	 }
	           	 case 2 : {
	           		 holder2.color_img.setImageResource(R.drawable.bg_oval_2);
	           		 break ;
	           	 }
	           	 case 3 : {
	           		 holder2.color_img.setImageResource(R.drawable.bg_oval_3);
	           		 break ;
	           	 }
	           	 case 4 : {
	           		 holder2.color_img.setImageResource(R.drawable.bg_oval_4);
	           		 break ;
	           	 }
	           	 case 5 : {
	           		 holder2.color_img.setImageResource(R.drawable.bg_oval_5);
	           		 break ;
	           	 }
	           	 case 6 : {
	           		 holder2.color_img.setImageResource(R.drawable.bg_oval_6);
	           		 break ;
	           	 }
	           	 case 7 : {
	           		 holder2.color_img.setImageResource(R.drawable.bg_oval_7);
	           		 break ;
	           	 }
	           	 case 8 : {
	           		 holder2.color_img.setImageResource(R.drawable.bg_oval_8);
	           		 break ;
	           	 }
	           	 case 9 : {
	           		 holder2.color_img.setImageResource(R.drawable.bg_oval_9);
	           		 break ;
	           	 }
	           	default : break ; 
         	 }
         	// The badge shows the last two characters of the real nickname, not the note name; for
         	// example, "Alice" becomes "ce".
         	String avatar_name = jinguser.getNickname();
          	int length = avatar_name.length();
          	if(length>2){
          		avatar_name = avatar_name.substring(length-2);
          	}
          	holder2.avatar_name.setText(avatar_name);
        }
		holder2.avator.setTag(R.id.TAG, jinguser);
	     
	}
	
	/**
	 * Shows the company_creater icon only for a value of 2; every other value hides it.
	 */
	private void freshAdminFlag(ViewHolder2 holder2,int admin_flag){
		if(admin_flag == 2){
			holder2.guanli_img.setVisibility(View.VISIBLE);
			holder2.guanli_img.setImageResource(R.drawable.company_creater);
		}else{
			holder2.guanli_img.setVisibility(View.GONE);
		}
		
	}
	private void findViewText2(ViewHolder2 holder2, View view)
	{
		holder2.name = (TextView) view.findViewById(R.id.list_member_name);
		holder2.user_id = (TextView) view.findViewById(R.id.list_member_id);
		holder2.avator = (ImageView) view.findViewById(R.id.list_member_img);
		holder2.sel_img = (ImageView) view.findViewById(R.id.sel_img);
		holder2.view_emp = view.findViewById(R.id.view_emp);
		holder2.lineimg = (ImageView) view.findViewById(R.id.lineimg);
		holder2.lastimg = (ImageView) view.findViewById(R.id.lastimg);
		
		holder2.leader_img = (ImageView) view.findViewById(R.id.leader_img);
		holder2.guanli_img = (ImageView) view.findViewById(R.id.guanli_img);	
		holder2.bottomview = view.findViewById(R.id.bottomview);
	
		holder2.color_avatar = view.findViewById(R.id.color_avatar);
		holder2.color_img = (ImageView) view.findViewById(R.id.color_img);
		holder2.avatar_name = (TextView) view.findViewById(R.id.avatar_name);
	}
	
	private static class ViewHolder2
	{
		TextView name, user_id ;
		ImageView avator, sel_img ,guanli_img,leader_img, lastimg ,lineimg ;
		View  view_emp , bottomview ;
		
		View  color_avatar ;
		ImageView color_img ;
		TextView avatar_name;
	}
	
	DisplayImageOptions options ;
	
	/**
	 * Shared by every row and set again on each bind.
	 */
	private View.OnClickListener clicklistener = new View.OnClickListener(){
		@Override
		public void onClick(View view)
		{
			clickindex(view);
		}
	};
	
	/**
	 * Selection is stored on the SimpleUser objects themselves, so it survives row recycling and
	 * is drawn again from isSel.
	 */
	public void clickindex(View view){
       // The position saved by setData_2 under R.id.index.
       int clickindex = (Integer)view.getTag(R.id.index);
       ViewHolder2 holder2 = (ViewHolder2)view.getTag(R.id.TAG) ;
      
       String s = userList.get(clickindex).getClient_id();
       
       // Selecting yourself shows a dialog and changes nothing.
       if(myId.equals(s)){
    	   mActivity.showAskDialog("不能选择自己！");
    	   return ;
       }
       
       // Tapping a selected user clears their selection and the admin state. Tapping any other
       // user first clears all selections and admin state through the activity, then selects that
       // user with admin_flag 2, which the bind shows as the creator icon unless is_added
       // overrides it.
       if(userList.get(clickindex).isSel()){
    	   userList.get(clickindex).setSel(false);
    	   mActivity.clearAdmin();
       }else{
    	   mActivity.clearAllSel();
    	   mActivity.clearAdmin();
    	   userList.get(clickindex).setSel(true);
    	   userList.get(clickindex).setadmin_flag(2);
       }
       // Redraws all rows so every tick and icon reflects the new selection.
       notifyDataSetChanged();

	}

	@Override
	public Object getItem(int arg0)
	{
		return null;
	}

	@Override
	public long getItemId(int arg0)
	{
		return 0;
	}

	
}
