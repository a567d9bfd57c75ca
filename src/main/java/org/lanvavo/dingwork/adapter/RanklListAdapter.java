/*
 * Binds a ranking list of RankList entries to rows of the listitem_powerchart layout. getView
 * inflates a row only when none is recycled, and get() stores a ViewHolder on it under R.id.TAG.
 * setData then refills every widget each time, because a recycled row still holds the last
 * person's state. Each row shows a display name, where a colleague note name replaces the nickname
 * when the uid matches. It also shows the executive_power text, either a loaded avatar or a
 * coloured badge, and a medal or rank number. Tapping the avatar or badge opens HomePageActivity
 * for that person's uid.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.content.Intent;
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
import java.util.List;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.HomePageActivity;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.RankList;

import xtom.frame.XtomAdapter;
import xtom.frame.view.XtomListView;

public class RanklListAdapter extends XtomAdapter{
	
	private BaseActivity activity;
	private List<RankList> rankinfos;
	private XtomListView listView;
	/**
	 * Avatar edge in pixels, worked out once in the constructor.
	 */
	private int avator_size = 0 ;
	/**
	 * Set through setnote_names, which only stores the list; names change on screen only when rows
	 * are next bound.
	 */
	private ArrayList<NoteName> note_names ;         //同事的备注名称。
	private String myuserid ;
	
	public void setnote_names(ArrayList<NoteName> note_names){
		this.note_names = note_names ;
	}

	DisplayImageOptions options ;

	public RanklListAdapter(Context context, List<RankList> rankinfos, XtomListView listView) {
		super(context);
		this.activity = (BaseActivity) context;
		this.rankinfos = rankinfos;
		this.listView = listView;
		// Read once here and later compared with each row's uid to colour the current user's rank
		// number.
		myuserid = activity.getCurrentUser().getId() ;
		
		try
		{
			DisplayMetrics dm = new DisplayMetrics( );
		    activity.getWindowManager().getDefaultDisplay().getMetrics(dm); 
		    
			// 58 dp converted to pixels and rounded by adding 0.5 before truncating. For example,
			// density 2.0 gives (int) 116.5 = 116, and density 1.5 gives (int) 87.5 = 87.
			avator_size  = (int) (58 * dm.density + 0.5f);
		
		}catch(Exception e){
			// Fallback pixel size used when reading the display metrics throws.
			avator_size = 72 ;
		}
		// 头像的显示选项
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.headtest)
		.showImageForEmptyUri(R.drawable.headtest)
		.showImageOnFail(R.drawable.headtest)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(6)) 
		.build()
		;
	}
	

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list shows no rows instead of failing.
		return rankinfos == null ? 0 : rankinfos.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// get ignores its argument; every row uses the same layout.
			view = get(0);
		}
		setData(view, position);
		return view;
	}
	

	private void setData(View view, int position) {
		log_w("setData  position =" + position);
		// The holder lives under the R.id.TAG key, and the row's plain tag is overwritten with its
		// RankList at the end of this method. Keeping the two under separate keys stops the row
		// data from replacing the holder.
		ViewHolder holder = (ViewHolder) view.getTag(R.id.TAG);
		// First_item_index is 0, so index equals position here. It is also the 0-based rank used
		// to pick medals and numbers below.
		int index = position - First_item_index;
		RankList rankperson = rankinfos.get(index);
		String nickname = rankperson.nickname ;
		String uid = rankperson.uid;

		// Linear scan of the note names, where the first uid match wins. A null or empty list
		// leaves the nickname unchanged.
		if(note_names != null && note_names.size() > 0){
			for (NoteName notename_this : note_names){
				if(notename_this.getuid().equals(uid)){
					nickname = notename_this.getnote_name();
					break ;
				}
			}
		}
		
		holder.name.setText(nickname);
		
		holder.rank.setText(rankperson.executive_power);
		       
        // An empty usercode marks someone who has not registered. They get a red notice and always
        // the image avatar; with an empty URL the options fall back to the headtest placeholder.
        if(isNull(rankperson.usercode)){
        	  holder.usercode.setText("该用户还未下载注册盯盯");
        	  holder.usercode.setTextColor(0xFFFF6B6B);
        	  
              holder.avatar.setVisibility(View.VISIBLE);
              holder.color_avatar.setVisibility(View.GONE);
              
              ImageLoader.getInstance().displayImage(rankperson.avatar, holder.avatar, options, null);
        }else{
             holder.usercode.setText(rankperson.usercode);
             holder.usercode.setTextColor(0xFF7D7D7D);
             
             String avatar = rankperson.avatar;
             
             // With a usercode but no avatar URL, a coloured oval with name text replaces the
             // picture.
             if(!isNull(avatar)){
            	 ImageLoader.getInstance().displayImage(avatar, holder.avatar, options, null);
           	     holder.avatar.setVisibility(View.VISIBLE);
	             holder.color_avatar.setVisibility(View.GONE);
             }else{
            	 holder.avatar.setVisibility(View.INVISIBLE);
            	 holder.color_avatar.setVisibility(View.VISIBLE);
            
            	 String usercode = rankperson.usercode ;
            	 // The last character of the usercode picks one of ten ovals. For example, "10237"
            	 // ends in 7, which gives bg_oval_7.
            	 int usercode_last = Integer.parseInt(usercode.substring(usercode.length() - 1));
            	 
            	 switch(usercode_last){
	            	 case 0 : {
	            		 holder.color_img.setImageResource(R.drawable.bg_oval_0);
	            		 break ;
	            	 }
	            	 case 1: {
	            		 holder.color_img.setImageResource(R.drawable.bg_oval_1);
	            		 break ;
	            	 }
	            	 case 2 : {
	            		 holder.color_img.setImageResource(R.drawable.bg_oval_2);
	            		 break ;
	            	 }
	            	 case 3 : {
	            		 holder.color_img.setImageResource(R.drawable.bg_oval_3);
	            		 break ;
	            	 }
	            	 case 4 : {
	            		 holder.color_img.setImageResource(R.drawable.bg_oval_4);
	            		 break ;
	            	 }
	            	 case 5 : {
	            		 holder.color_img.setImageResource(R.drawable.bg_oval_5);
	            		 break ;
	            	 }
	            	 case 6 : {
	            		 holder.color_img.setImageResource(R.drawable.bg_oval_6);
	            		 break ;
	            	 }
	            	 case 7 : {
	            		 holder.color_img.setImageResource(R.drawable.bg_oval_7);
	            		 break ;
	            	 }
	            	 case 8 : {
	            		 holder.color_img.setImageResource(R.drawable.bg_oval_8);
	            		 break ;
	            	 }
	            	 case 9 : {
	            		 holder.color_img.setImageResource(R.drawable.bg_oval_9);
	            		 break ;
	            	 }
	            	default : break ; 
            	 }
            	 // The badge text is the last two characters of the raw nickname, not the note
            	 // name. For example, "Alice" becomes "ce", and names of two characters or fewer
            	 // show in full.
            	 String avatar_name = rankperson.nickname ;
            	 int length = avatar_name.length();
            	 if(length>2){
            		 avatar_name = avatar_name.substring(length-2);
            	 }
            	 holder.avatar_name.setText(avatar_name);
             }
        }

        // The click listener goes on whichever avatar view was made visible above. The view's
        // plain tag carries the RankList, which the listener reads back.
        if(holder.avatar.getVisibility() == View.VISIBLE){
        	holder.avatar.setTag(rankperson);
            holder.avatar.setOnClickListener(avatarclicklistener); 
        }else{
        	holder.color_avatar.setTag(rankperson);
            holder.color_avatar.setOnClickListener(avatarclicklistener);
        }
        
		// Ranks 0, 1 and 2 show the medal images power_1 to power_3 with no number. Every later
		// rank shows its 1-based number, so index 3 displays "4".
		if (index == 0) {
			holder.plimg.setImageResource(R.drawable.power_1);
			holder.plimg.setVisibility(View.VISIBLE);
			holder.no_index.setVisibility(View.INVISIBLE);
			holder.notxt.setVisibility(View.INVISIBLE);
		} else if(index == 1){
			holder.plimg.setImageResource(R.drawable.power_2);
			holder.plimg.setVisibility(View.VISIBLE);
			holder.no_index.setVisibility(View.INVISIBLE);
			holder.notxt.setVisibility(View.INVISIBLE);
		}else if(index == 2){
			holder.plimg.setImageResource(R.drawable.power_3);
			holder.plimg.setVisibility(View.VISIBLE);
			holder.no_index.setVisibility(View.INVISIBLE);
			holder.notxt.setVisibility(View.INVISIBLE);
		} else{
			holder.plimg.setVisibility(View.GONE);
			holder.no_index.setVisibility(View.VISIBLE);
			holder.notxt.setVisibility(View.VISIBLE);
			holder.no_index.setText(String.valueOf(index + 1));
			// Only rows from rank four onward get the blue highlight for the current user;
			// everyone else is grey.
			if(myuserid.equals(rankperson.uid)){
				holder.no_index.setTextColor(0xFF71BCDF);
				holder.notxt.setTextColor(0xFF71BCDF);
			}else{
				holder.no_index.setTextColor(0xFFA4A5A5);
				holder.notxt.setTextColor(0xFFA4A5A5);
			}
	 	}
		view.setTag(rankperson );
	}

	
	
	/**
	 * One listener is shared by all rows; it knows which person was tapped only through the view's
	 * plain tag.
	 */
	private View.OnClickListener avatarclicklistener = new View.OnClickListener(){
		@Override
		public void onClick(View view)
		{
			RankList rankperson = (RankList) view.getTag();
			Intent intentHome = new Intent(mContext, HomePageActivity.class);
			intentHome.putExtra("useridstr", rankperson.uid);
			mContext.startActivity(intentHome);
		}
	};

	@Override
	public Object getItem(int arg0)
	{
		// Returns no item; a row's RankList is reachable only through the tag set in setData.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	
	/**
	 * Offset between list position and data index, currently zero.
	 */
	private static final int First_item_index = 0;

	private View get(int type) {
		// Inflated without a parent, so the list attaches the row itself.
		View convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_powerchart, null);
		ViewHolder holder = new ViewHolder();
		findView(holder, convertView);
		convertView.setTag(R.id.TAG, holder);
		return convertView;
	}

	private void findView(ViewHolder holder, View convertView) {
		holder.name = (TextView) convertView.findViewById(R.id.name);
		holder.usercode = (TextView) convertView.findViewById(R.id.usercode);
		holder.rank = (TextView) convertView.findViewById(R.id.rank);

		holder.no_index = (TextView) convertView.findViewById(R.id.no_index);
		holder.notxt = (TextView) convertView.findViewById(R.id.notxt);
		
		holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
		holder.plimg = (ImageView) convertView.findViewById(R.id.plimg);

		holder.color_avatar = convertView.findViewById(R.id.color_avatar);
		holder.color_img = (ImageView) convertView.findViewById(R.id.color_img);
		holder.avatar_name = (TextView) convertView.findViewById(R.id.avatar_name);
	}
	
	/**
	 * Caches the row's child views so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	private static class ViewHolder {
		TextView name, usercode, rank, no_index, notxt ;
		ImageView avatar , plimg ;
		
		View color_avatar ;
		ImageView color_img ;
		TextView avatar_name;
	}
}
