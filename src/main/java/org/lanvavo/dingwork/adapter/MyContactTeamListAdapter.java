/*
 * Builds the rows of a team list from a list of InviteGroup entries. Each row shows the group
 * name, the creator nickname and a group avatar loaded with Universal Image Loader. The row's
 * decorations depend on its position, and the add button is swapped for the havetxt label when the
 * group is already added. The click listeners passed to setaddlisener and setitemlisener are
 * attached each time a row is bound, and the row's InviteGroup is put in the view tags for those
 * listeners to read. Rows bound before a setter runs keep the listener they had until they are
 * bound again.
 */
package org.lanvavo.dingwork.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.InviteGroup;

import xtom.frame.XtomAdapter;
import xtom.frame.view.XtomListView;

/*
 * 团队列表
 */
public class MyContactTeamListAdapter extends XtomAdapter {
	/**
	 * May be null, in which case getCount reports no rows. The adapter keeps the caller's list
	 * reference rather than its own copy.
	 */
	private ArrayList<InviteGroup> userList; // 列表数据
	private ArrayList<Userselinfo> userselList;
	private Activity mActivity;
	private XtomListView mListView;
	
	private View.OnClickListener addclicklistener;
	private View.OnClickListener itemclicklistener;
	private int list_type;
	private int size;
	
	com.nostra13.universalimageloader.core.DisplayImageOptions options;
	
	public MyContactTeamListAdapter(Context context,
			ArrayList<InviteGroup> userList, XtomListView listView, int _list_type){
		super(context);
		this.userList = userList;
		// The context is cast here, so it must be an Activity or construction throws
		// ClassCastException.
		this.mActivity = (Activity) context;
		mListView = listView;
		
		list_type = _list_type;
		
		if (userList == null)
			size = 0;
		else
			size = userList.size();
		
		DisplayMetrics dm = new DisplayMetrics();  
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // team_image is shown while loading, for an empty URI and on failure.
        // RoundedBitmapDisplayer(6) rounds the avatar corners with a 6 pixel radius, and RGB_565
        // drops alpha to halve the bitmap memory.
        options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.team_image)   // 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.team_image)   // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.team_image)       // 设置图片加载/解码过程中错误时候显示的图片
		.bitmapConfig(Bitmap.Config.RGB_565)   // 编码方式
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)  // 设置下载的图片是否缓存在SD卡中
		.displayer(new RoundedBitmapDisplayer(6)).build();  
	}
	
	public void setuserselList(ArrayList<Userselinfo> _user_selList) {
		userselList = _user_selList;
	}
	
	/*
	 * 设置数据
	 */
	public void setList(ArrayList<InviteGroup> _userList) {
		// Only swaps the reference; the caller still has to make the list view redraw before the
		// new rows appear.
		userList = _userList;
		if (userList == null)
			size = 0;
		else
			size = userList.size();
	}
	
	public void setaddlisener(View.OnClickListener clicklistener) {
		addclicklistener = clicklistener;
	}
	
	public void setitemlisener(View.OnClickListener clicklistener) {
		itemclicklistener = clicklistener;
	}
	
	public int getCount() {
		if (userList == null) // 无任何数据
			return 0;
		else {
			return userList.size();
		}
	}

	public Object getItem(int position) {
		return null;
	}
	
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * A new row is inflated only when there is no recycled view; a recycled view keeps its
	 * ViewHolder under R.id.TAG and is simply refilled. The row's plain tag is then set to its
	 * InviteGroup.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		if (convertView == null)
			convertView = get(viewType);

		InviteGroup info = userList.get(position);
		setData(viewType, convertView, info, position);
		convertView.setTag(info);

		return convertView;
	}
	
	private View get(int type) {
		View ret = null;
		// The same layout is inflated whatever type is passed, and the holder is stored under the
		// R.id.TAG key so the plain tag stays free for the InviteGroup.
		ret = LayoutInflater.from(mContext)
				.inflate(R.layout.listitem_mycontact_team, null);
		ViewHolder holder = new ViewHolder();
		findViewText(holder, ret);
		ret.setTag(R.id.TAG, holder);
		return ret;
	}
	
	private static class ViewHolder{
		TextView name;
		TextView user_id;
		ImageView avator;
		ImageView sel_img;
		TextView yaoqingbtn;
		ImageButton addbtn;
		TextView havetxt;
		ImageView lineimg;
		ImageView lastimg;
		View top_2;
		View bottom_view;
		View infolay;
	}
	
	private void setData(int type, View convertView, InviteGroup info, int position) {
		ViewHolder holder = null;
		holder = (ViewHolder) convertView.getTag(R.id.TAG);
		setDataText(holder, info, type, position);
		// Records the row position under R.id.index, beside the holder under R.id.TAG.
		convertView.setTag(R.id.index, position);
	}
	
	private void setDataText(ViewHolder holder, InviteGroup info, int type, int position) {
		// txt
		String name = info.getgroup_name();
		holder.name.setText(name);
		String creater = info.getcreate_nickname();
		holder.user_id.setText(creater);
		
		// With 3 rows, position 2 shows lastimg and bottom_view in place of lineimg. With a single
		// row, both this branch and the position 0 branch below apply. Each branch sets every
		// affected view because a recycled row still carries the visibility from its last
		// position.
		if (position == getCount()-1) {
			holder.lastimg.setVisibility(View.VISIBLE);
			holder.lineimg.setVisibility(View.GONE);
			holder.bottom_view.setVisibility(View.VISIBLE);
		} else {
			holder.lastimg.setVisibility(View.GONE);
			holder.lineimg.setVisibility(View.VISIBLE);
			holder.bottom_view.setVisibility(View.GONE);
		}
		
		if(position == 0) {
			holder.top_2.setVisibility(View.VISIBLE);
		} else {
			holder.top_2.setVisibility(View.GONE);
		}
		
		String isexit = info.getis_added();
		// A null is_added falls into the else branch, so the add button is shown.
		if("1".equals(isexit)) {
			holder.havetxt.setVisibility(View.VISIBLE);
			holder.addbtn.setVisibility(View.GONE);
		} else {
			holder.havetxt.setVisibility(View.GONE);
			holder.addbtn.setVisibility(View.VISIBLE);
		}
		
		holder.yaoqingbtn.setVisibility(View.GONE);
		
		ImageLoader.getInstance().displayImage(info.getgroup_avatar(), holder.avator, options, null);
		
		// addbtn and infolay carry the InviteGroup as their plain tag, which is what the supplied
		// listeners receive through the clicked view.
		holder.avator.setTag(R.id.TAG, info);
		holder.addbtn.setTag(info);
		holder.infolay.setTag(info);
		
		holder.addbtn.setOnClickListener(addclicklistener);
		holder.infolay.setOnClickListener(itemclicklistener);
	}
	
	private void findViewText(ViewHolder holder, View ret) {
		holder.name = (TextView) ret.findViewById(R.id.list_member_name);
		holder.user_id = (TextView) ret.findViewById(R.id.creatname);
		holder.avator = (ImageView) ret.findViewById(R.id.list_member_img);
		holder.sel_img = (ImageView) ret.findViewById(R.id.sel_img);
		holder.addbtn = (ImageButton) ret.findViewById(R.id.addbtn);
		holder.yaoqingbtn = (TextView) ret.findViewById(R.id.yaoqingbtn);
		holder.havetxt = (TextView) ret.findViewById(R.id.havetxt);
		holder.lineimg = (ImageView) ret.findViewById(R.id.lineimg);
		holder.lastimg = (ImageView) ret.findViewById(R.id.lastimg);
		holder.top_2 = (View) ret.findViewById(R.id.top_2);
		holder.bottom_view = (View) ret.findViewById(R.id.bottom_view);
		holder.infolay = (View) ret.findViewById(R.id.infolay);
	}
	
	/**
	 * Pairs a client id with a selected flag; instances arrive only through setuserselList.
	 */
	public static class Userselinfo{
		public String client_id;
		public boolean sel;
		public Userselinfo(String _clientid, boolean _sel){
			client_id = _clientid;
			sel = _sel;
		}
	}
}
