/*
 * Binds a list of SimpleUser contacts to rows of listitem_mycontact. Each row shows the nickname
 * and mobile, then either a loaded avatar or a colored oval holding the last two characters of the
 * name, plus add or invite controls. With list_type 2 the rows become checkable: a row click
 * toggles the user in the caller's userselList, ignores ids in haved_ids or filterUidList, and
 * reports the change through MyChangeSelListener. In that mode the caller must supply userselList
 * before any row is bound or clicked, because both binding and clicking iterate it. Add and invite
 * buttons carry the row's SimpleUser as their tag for the listeners set by setaddlisener and
 * setyaoqlisener.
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
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.interface2.MyChangeSelListener;

import xtom.frame.XtomAdapter;
import xtom.frame.view.XtomListView;

public class MyContactListAdapter extends XtomAdapter {
	
	private Activity mActivity;
	
	/**
	 * userList holds the rows to show; userselList is the caller's selection list, changed in
	 * place by row clicks, so the caller sees every addition and removal.
	 */
	private ArrayList<SimpleUser> userList,userselList;
	private XtomListView mListView;
	/**
	 * list_type 2 turns rows into multi-select; choiceType 1 hides the check image, but a click
	 * still toggles the selection.
	 */
	private int list_type;
	/**
	 * Client ids that are already held: their rows are drawn with sel_have_new and clicks on them
	 * change nothing.
	 */
	private ArrayList<String> haved_ids;
	private MyChangeSelListener mylistener;
	private int choiceType=0;
	/**
	 * Ids or mobiles that clicks ignore; the client id is compared, or the mobile when isNull
	 * reports the client id or it is "0".
	 */
	private ArrayList<String> filterUidList;
	/**
	 * Avatar options: headtest is shown while loading, for an empty URI and on failure; images are
	 * cached in memory and on disk and drawn with rounded corners of radius 6.
	 */
	DisplayImageOptions options;
	
	private OnClickListener yaoqclicklistener,addclicklistener;
	
	public void setuserselList(ArrayList<SimpleUser> userselList) {
		this.userselList = userselList;
	}

	public void setSeledListener(MyChangeSelListener mylistener){
		this.mylistener=mylistener;
	}
	
	public void setList(ArrayList<SimpleUser> userList) {
		this.userList = userList;
	}
	
	public void setHavedUserId(ArrayList<String> haved_ids){
		this.haved_ids=haved_ids;
	}

	/**
	 * context must be an Activity because it is cast to one; type becomes list_type and choiceType
	 * becomes the single-choice flag.
	 */
	public MyContactListAdapter(Context context,ArrayList<SimpleUser> list,XtomListView lv,int type,int choiceType)
	{
		super(context);
		this.userList=list;
		this.mActivity = (Activity) context;
		this.mListView = lv;
		this.list_type=type;
		this.choiceType=choiceType;
		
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
	public void setfilterUserid(ArrayList<String> filterUidList){
		this.filterUidList=filterUidList;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so no row is bound until the constructor or setList
		// supplies a list.
		return userList == null ? 0 : userList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// A recycled row keeps its ViewHolder in the plain tag, so only a fresh row is inflated;
		// every view type uses the same layout.
		if (convertView == null) {
			convertView = get(type);
		}
		SimpleUser info = userList.get(position);
		setData(type, convertView, info,position);
		// The user is stored under R.id.TAG after binding, so the multi-select listener reads the
		// user of the row actually clicked, even after the row is recycled.
		convertView.setTag(R.id.TAG, info);
		return convertView;
	}

	private View get(int position) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.listitem_mycontact, null);
		ViewHolder viewText = new ViewHolder();
		findViewText(viewText, v);
		v.setTag(viewText);
		return v;
	}

	private void setData(final int position,View convertView,
			final SimpleUser info,final int pos) {
		ViewHolder viewText = (ViewHolder) convertView.getTag();
		setDataText(viewText, info,position,pos);
		convertView.setTag(R.id.index, pos);
		if (list_type== 2) {
			//多选
			convertView.setOnClickListener(mulsellistener);
		}		
	}
	
	/**
	 * Toggles one user in userselList. A registered user, with a client id above 0, is matched by
	 * client id; one with id 0 is matched by mobile. Example: with selection [A, B, C], clicking B
	 * stops pos at 1, removes B and sends oneUserSel(false, 1); clicking an unselected D appends
	 * it and sends oneUserSel(true, 3).
	 */
	private OnClickListener mulsellistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			SimpleUser clicku=(SimpleUser)v.getTag(R.id.TAG);
			String selid=clicku.getClient_id();
			// The client id must be a numeric string, or parseInt throws NumberFormatException
			// before any of the checks below run.
			int tempid=Integer.parseInt(selid);
			if (haved_ids!=null&&haved_ids.size()>0) {
				for (String this_id : haved_ids) {
					if (selid.equals(this_id)) {
						return;
					}
				}
			}
			if (filterUidList!=null&&filterUidList.size()>0) {
				// A user without a usable client id is checked against the filter list by mobile
				// instead.
				if (isNull(selid)||"0".equals(selid)) {
					selid=clicku.getmobile();
				}
				for (String this_id : filterUidList) {
					if (selid.equals(this_id)) {
						return;
					}
				}
			}
			// From here selid holds the mobile, which is used to match users whose id is 0.
			selid=clicku.getmobile();
			boolean thissel=false;//已经选中的
			int pos=0;
			for (SimpleUser myinfo : userselList) {
				if ((tempid > 0&&clicku.getClient_id().equals(myinfo.getClient_id()))||
						(tempid == 0&&selid.equals(myinfo.getmobile()))) {
					thissel=true;
					break;
				}
				pos++;
			}
			ImageView choiceImg = (ImageView) v.findViewById(R.id.sel_img);
			if (thissel) {
				//在里面移除
				choiceImg.setImageResource(R.drawable.sel_no_new);
				userselList.remove(pos);
			}else {
				//不在里面
				pos=0;
				if (haved_ids!=null) {
					pos=haved_ids.size();
				}
				// The selected image is set only while the selection plus the held ids stays below
				// 99; for example, 90 selected and 5 held make 95, so it is set.
				if (userselList.size()+pos<99) {
					choiceImg.setImageResource(R.drawable.sel_yes_new);
				}
				userselList.add(clicku);
				//返回添加到的位置
				pos=userselList.size()-1;
			}
			if (mylistener!=null) {
				mylistener.oneUserSel(!thissel, pos);
			}
		}
	};

	private void setDataText(ViewHolder viewText, SimpleUser myinfo,
			int position,int pos) {
		
		String client_name = myinfo.getuser_nickname();
		viewText.name.setText(client_name);
		viewText.user_id.setText(myinfo.getmobile());
		// 线条的显示
		if (pos == getCount() - 1) {
			viewText.lastimg.setVisibility(View.VISIBLE);
			viewText.lineimg.setVisibility(View.GONE);
		} else {
			viewText.lastimg.setVisibility(View.GONE);
			viewText.lineimg.setVisibility(View.VISIBLE);
		}

		boolean isImgShow = false;
		String avatar = myinfo.getAvatar();
		String client_id = myinfo.getClient_id();
		int client_id_int = Integer.parseInt(client_id);
		// A client id above 0 marks a registered user: a workmate shows havetxt, anyone else the
		// add button, and only these rows may load an avatar URL. Ids of 0 or below show the
		// invite button.
		if (client_id_int > 0) {
			// 已经激活
			if ("1".equals(myinfo.getis_workmate())) {
				// 已经是员工
				viewText.havetxt.setVisibility(View.VISIBLE);
				viewText.addbtn.setVisibility(View.GONE);
				viewText.yaoqingbtn.setVisibility(View.GONE);
			} else {
				viewText.havetxt.setVisibility(View.GONE);
				viewText.addbtn.setVisibility(View.VISIBLE);
				viewText.yaoqingbtn.setVisibility(View.GONE);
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
		}

		// Without an avatar a colored oval is picked by a digit: client id modulo 10, or else the
		// last character of the mobile. For example, id 1234 gives bg_oval_4. An empty mobile, or
		// one ending in a non-digit, makes substring or parseInt throw.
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

			// Only the last two characters of the nickname go into the oval; a five-character name
			// keeps its fourth and fifth.
			int length = client_name.length();
			if (length > 2) {
				client_name = client_name.substring(length - 2);
			}
			viewText.avatar_name.setText(client_name);
		}
		
		// These tags let the shared add and invite listeners find the row's user from the view
		// that was clicked.
		viewText.avator.setTag(R.id.TAG, myinfo);
		viewText.addbtn.setTag(myinfo);
		viewText.yaoqingbtn.setTag(myinfo);
		
		viewText.addbtn.setOnClickListener(addclicklistener);
		viewText.yaoqingbtn.setOnClickListener(yaoqclicklistener);
		// Multi-select hides all three action controls, and the check image shows held, selected
		// or unselected. Matching uses client id or mobile exactly as the click listener does, so
		// a redrawn row agrees with it.
		if (list_type== 2) {
			//多选
			viewText.addbtn.setVisibility(View.GONE);
			viewText.yaoqingbtn.setVisibility(View.GONE);
			viewText.havetxt.setVisibility(View.GONE);
			viewText.sel_img.setVisibility(View.VISIBLE);
			
			//是否选中
			boolean isSelected = false;
			String selUserId = myinfo.getmobile();
			for (SimpleUser tempinfo : userselList) {
				if ((client_id_int > 0&&client_id.equals(tempinfo.getClient_id()))||
						(client_id_int == 0&&selUserId.equals(tempinfo.getmobile()))){
					isSelected = true;
					break;
				}
			}
			boolean ishavedtag = false;
			if (haved_ids!=null&&haved_ids.size()>0) {
				for (String ihaved : haved_ids) {
					if (client_id.equals(ihaved)) {
						ishavedtag = true;
						break;
					}
				}
			}
			if (choiceType==1) {
				//单选
				viewText.sel_img.setVisibility(View.GONE);
			}else {
				viewText.sel_img.setVisibility(View.VISIBLE);
			}
			if (ishavedtag) {
				viewText.sel_img.setImageResource(R.drawable.sel_have_new);
			}else {
				if (isSelected) {
					viewText.sel_img.setImageResource(R.drawable.sel_yes_new);
				}else {
					viewText.sel_img.setImageResource(R.drawable.sel_no_new);
				}
			}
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
		viewText.lineimg = (ImageView) v.findViewById(R.id.lineimg);
		viewText.lastimg = (ImageView) v.findViewById(R.id.lastimg);
		viewText.color_avatar = v.findViewById(R.id.color_avatar);
		viewText.color_img = (ImageView) v.findViewById(R.id.color_img);
		viewText.avatar_name = (TextView) v.findViewById(R.id.avatar_name);
	}

	/**
	 * Returns null for every position; callers read the user from view tags instead.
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
		ImageView lineimg;
		ImageView lastimg;
		View color_avatar;
		ImageView color_img;
	}
}
