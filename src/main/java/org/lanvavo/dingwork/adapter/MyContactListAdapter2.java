/*
 * Binds a list of InviteUser contacts to rows of listitem_mycontact2, drawn as three groups by
 * position: users to add, users to invite, then existing workmates. setList counts the first two
 * groups into addsize and yaoqingsize. setDataText uses those counts to place the headers top_1
 * and top_2 and the end-of-group line, so rows must arrive already ordered add, invite, workmate.
 * The first newaddnum rows of the add group are marked new with redimg and a true tag on their add
 * button and info area. Clicks go to the add, invite and item listeners set by the caller, and
 * each listener finds the user in the clicked view's tag.
 */
package org.lanvavo.dingwork.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.InviteUser;

import xtom.frame.XtomAdapter;
import xtom.frame.view.XtomListView;

public class MyContactListAdapter2 extends XtomAdapter {
	
	private Activity mActivity;
	
	private ArrayList<InviteUser> userList;
	private ArrayList<Userselinfo> userselList;
	private XtomListView mListView;
	/**
	 * size, addsize and yaoqingsize are derived in setList; newaddnum is the number of leading
	 * rows marked as new.
	 */
	private int list_type,newaddnum,size,addsize,yaoqingsize;
	DisplayImageOptions options;
	
	/**
	 * Pairs a client id with a selected flag.
	 */
	public static class Userselinfo {
		public String client_id;
		public boolean sel;
		public Userselinfo(String client_id,boolean sel) {
			this.client_id=client_id;
			this.sel=sel;
		}
	}
	
	private OnClickListener yaoqclicklistener,addclicklistener,itemlistener;
	
	public void setuserselList(ArrayList<Userselinfo> userselList) {
		this.userselList = userselList;
	}

	/**
	 * Recounts the groups on every call, so a new list must come through here and not through a
	 * direct field write. addsize counts rows that are activated, have a uid above 0 and are not
	 * workmates. yaoqingsize counts rows that are not activated or have a uid of 0 or below.
	 * Example: two addable, one unactivated and three workmates give addsize 2 and yaoqingsize 1.
	 */
	public void setList(ArrayList<InviteUser> userList) {
		addsize=0;
		yaoqingsize=0;
		this.userList = userList;
		if (userList==null) {
			size=0;
		}else {
			size=userList.size();
			if (size>0) {
				for (InviteUser info : userList) {
					// uid must be numeric, or parseInt throws NumberFormatException.
					int tempid=Integer.parseInt(info.getuid());
					String isactivity = info.getis_activated();
					if ("1".equals(isactivity)) {
						if (tempid > 0) {
							if ("1".equals(info.getis_workmate())) {
							}else {
								//未加为员工
								addsize++;
							}
						}else {
							yaoqingsize++;
						}
					}else {
						//未激活
						yaoqingsize++;
					}
				}
			}
		}
	}
	/**
	 * Takes effect at the next bind; rows in the add group with pos below this value are marked
	 * new.
	 */
	public void setnewaddnum(int newaddnum) {
		this.newaddnum = newaddnum;
	}

	public MyContactListAdapter2(Context context,ArrayList<InviteUser> list,XtomListView lv,int type)
	{
		super(context);
		this.mActivity = (Activity) context;
		this.mListView = lv;
		this.list_type=type;
		// setList runs here so the group counts are ready before the first row is bound.
		setList(list);
		
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(6))
				.build();
	}
	public void setyaoqlisener(OnClickListener mylistener){
		yaoqclicklistener=mylistener;
	}
	public void setaddlisener(OnClickListener mylistener){
		addclicklistener=mylistener;
	}
	//点击进入
	public void setItemLisener(OnClickListener mylistener){
		itemlistener=mylistener;
	}
	
	@Override
	public int getCount() {
		return userList == null ? 0 : userList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// The ViewHolder is kept under R.id.TAG, so the plain tag can hold the item without losing
		// it.
		if (convertView == null) {
			convertView = get(type);
		}
		InviteUser info = userList.get(position);
		setData(type, convertView, info,position);
		convertView.setTag(info);
		return convertView;
	}

	private View get(int position) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.listitem_mycontact2, null);
		ViewHolder viewText = new ViewHolder();
		findViewText(viewText, v);
		v.setTag(R.id.TAG,viewText);
		return v;
	}

	private void setData(final int position,View convertView,
			final InviteUser info,final int pos) {
		ViewHolder viewText = (ViewHolder) convertView.getTag(R.id.TAG);
		setDataText(viewText, info,position,pos);
		convertView.setTag(R.id.index, pos);
	}

	private void setDataText(ViewHolder viewText, InviteUser myinfo,
			int position,int pos) {
		
		String client_name = myinfo.getuser_nickname();
		viewText.name.setText(client_name);
		viewText.user_id.setText(myinfo.getmobile());
		// 线条的显示
		if (pos == getCount() - 1) {
			viewText.bottom_view.setVisibility(View.VISIBLE);
		} else {
			viewText.bottom_view.setVisibility(View.GONE);
		}

		
		//是否显示头像图片
		boolean isImgShow = false;
		//是否是新添加的用户
		boolean isnewadd = false;
		
		String avatar = myinfo.getavatar();
		int client_id_int = Integer.parseInt(myinfo.getuid());
		String isactivity = myinfo.getis_activated();
		// The same split as in setList: activated rows with a uid above 0 are registered, and
		// every other row belongs to the invite group.
		if (client_id_int > 0&&"1".equals(isactivity)) {
			// 已经激活并注册
			if ("1".equals(myinfo.getis_workmate())) {
				// 已经是员工
				viewText.havetxt.setVisibility(View.VISIBLE);
				viewText.addbtn.setVisibility(View.GONE);
				viewText.yaoqingbtn.setVisibility(View.GONE);
				viewText.redimg.setVisibility(View.GONE);
				//顶部显示
				if (pos==addsize+yaoqingsize) {
					viewText.top_2.setVisibility(View.VISIBLE);
				}else {
					viewText.top_2.setVisibility(View.GONE);
				}
				
				viewText.top_1.setVisibility(View.GONE);
				// 线条的显示
				if (pos == getCount() - 1) {
					viewText.lastimg.setVisibility(View.VISIBLE);
					viewText.lineimg.setVisibility(View.GONE);
				} else {
					viewText.lastimg.setVisibility(View.GONE);
					viewText.lineimg.setVisibility(View.VISIBLE);
				}
				
			} else {
				viewText.havetxt.setVisibility(View.GONE);
				viewText.addbtn.setVisibility(View.VISIBLE);
				viewText.yaoqingbtn.setVisibility(View.GONE);
				// newaddnum counts from pos 0, so new users must be the first rows of the add
				// group.
				if (pos<newaddnum) {
					isnewadd = true;
					viewText.redimg.setVisibility(View.VISIBLE);
				}else {
					viewText.redimg.setVisibility(View.GONE);
				}
				
				//顶部显示
				if (pos==0) {
					viewText.top_1.setVisibility(View.VISIBLE);
				}else {
					viewText.top_1.setVisibility(View.GONE);
				}
				
				viewText.top_2.setVisibility(View.GONE);
				// 线条的显示
				if (pos == addsize - 1) {
					viewText.lastimg.setVisibility(View.VISIBLE);
					viewText.lineimg.setVisibility(View.GONE);
				} else {
					viewText.lastimg.setVisibility(View.GONE);
					viewText.lineimg.setVisibility(View.VISIBLE);
				}
			}

			if (!isNull(avatar)) {
				isImgShow = true;
				viewText.avator.setVisibility(View.VISIBLE);
				viewText.color_avatar.setVisibility(View.GONE);
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(avatar, viewText.avator,options, null);
			}
		} else {
			viewText.havetxt.setVisibility(View.GONE);
			viewText.addbtn.setVisibility(View.GONE);
			viewText.yaoqingbtn.setVisibility(View.VISIBLE);
			viewText.redimg.setVisibility(View.GONE);
			//顶部显示
			if (pos==addsize) {
				viewText.top_2.setVisibility(View.VISIBLE);
			}else {
				viewText.top_2.setVisibility(View.GONE);
			}
			
			viewText.top_1.setVisibility(View.GONE);
			// 线条的显示
			if (pos == addsize+yaoqingsize - 1) {
				viewText.lastimg.setVisibility(View.VISIBLE);
				viewText.lineimg.setVisibility(View.GONE);
			} else {
				viewText.lastimg.setVisibility(View.GONE);
				viewText.lineimg.setVisibility(View.VISIBLE);
			}
		}

		// Colored-oval fallback: a positive uid gives uid modulo 10, for example 56 gives
		// bg_oval_6; otherwise the last mobile digit is used. An empty mobile, or one ending in a
		// non-digit, throws.
		if (!isImgShow) {
			// 不显示图片
			viewText.avator.setVisibility(View.INVISIBLE);
			viewText.color_avatar.setVisibility(View.VISIBLE);
			int index = -1;
			String mobile = "";
			if (client_id_int > 0) {
				index = client_id_int % 10;
			} else {
				mobile = myinfo.getmobile();
				mobile = mobile.substring(mobile.length() - 1);
				index = Integer.parseInt(mobile);
			}

			switch (index) {
			case 0:
				viewText.color_img.setImageResource(R.drawable.bg_oval_0);
				break;
			case 1:
				viewText.color_img.setImageResource(R.drawable.bg_oval_1);
				break;
			case 2:
				viewText.color_img.setImageResource(R.drawable.bg_oval_2);
				break;
			case 3:
				viewText.color_img.setImageResource(R.drawable.bg_oval_3);
				break;
			case 4:
				viewText.color_img.setImageResource(R.drawable.bg_oval_4);
				break;
			case 5:
				viewText.color_img.setImageResource(R.drawable.bg_oval_5);
				break;
			case 6:
				viewText.color_img.setImageResource(R.drawable.bg_oval_6);
				break;
			case 7:
				viewText.color_img.setImageResource(R.drawable.bg_oval_7);
				break;
			case 8:
				viewText.color_img.setImageResource(R.drawable.bg_oval_8);
				break;
			case 9:
				viewText.color_img.setImageResource(R.drawable.bg_oval_9);
				break;

			default:
				break;
			}

			// Keeps only the last two characters of the nickname for the oval.
			int length = client_name.length();
			if (length > 2) {
				client_name = client_name.substring(length - 2);
			}
			viewText.avatar_name.setText(client_name);
		}
		
		viewText.avator.setTag(R.id.TAG, myinfo);
		viewText.addbtn.setTag(myinfo);
		viewText.yaoqingbtn.setTag(myinfo);
		viewText.infolay.setTag(myinfo);
		
		viewText.addbtn.setOnClickListener(addclicklistener);
		// R.id.add_btn tells the add listener whether the user is new; it is rewritten on every
		// bind so a recycled view never keeps a stale true.
		if (isnewadd) {
			//标志是新添加的用户
			viewText.addbtn.setTag(R.id.add_btn,true);
		}else {
			viewText.addbtn.setTag(R.id.add_btn,false);
		}
		
		viewText.yaoqingbtn.setOnClickListener(yaoqclicklistener);
		viewText.infolay.setOnClickListener(itemlistener);
		// The same new-user flag, stored under R.id.infolay for the item listener.
		if (isnewadd) {
			viewText.infolay.setTag(R.id.infolay,true);
		}else {
			viewText.infolay.setTag(R.id.infolay,false);
		}
	}

	private void findViewText(ViewHolder viewText, View v) {
		viewText.name = (TextView) v.findViewById(R.id.list_member_name);
		viewText.user_id = (TextView) v.findViewById(R.id.list_member_id);
		viewText.avator = (ImageView) v.findViewById(R.id.list_member_img);
		viewText.sel_img = (ImageView) v.findViewById(R.id.sel_img);
		viewText.addbtn = (ImageButton) v.findViewById(R.id.addbtn);
		viewText.yaoqingbtn = (TextView) v.findViewById(R.id.yaoqingbtn);
		viewText.havetxt = (TextView) v.findViewById(R.id.havetxt);
		viewText.redimg = (ImageView) v.findViewById(R.id.redimg);
		viewText.lineimg = (ImageView) v.findViewById(R.id.lineimg);
		viewText.lastimg = (ImageView) v.findViewById(R.id.lastimg);
		viewText.color_avatar = v.findViewById(R.id.color_avatar);
		viewText.color_img = (ImageView) v.findViewById(R.id.color_img);
		viewText.avatar_name = (TextView) v.findViewById(R.id.avatar_name);
		viewText.top_1 = v.findViewById(R.id.top_1);
		viewText.top_2 = v.findViewById(R.id.top_2);
		viewText.bottom_view = v.findViewById(R.id.bottom_view);
		viewText.infolay = v.findViewById(R.id.infolay);
	}

	/**
	 * Returns null for every position; the user is read from view tags instead.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private static class ViewHolder {
		ImageView avator;
		TextView name,avatar_name;
		TextView user_id;
		ImageView sel_img;
		ImageButton addbtn;
		TextView yaoqingbtn;
		TextView havetxt;
		ImageView redimg;
		ImageView lineimg;
		ImageView lastimg;
		View color_avatar;
		ImageView color_img;
		View top_1;
		View top_2;
		View bottom_view;
		View infolay;
	}
}
