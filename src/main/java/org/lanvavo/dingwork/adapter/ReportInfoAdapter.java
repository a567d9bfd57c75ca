/*
 * Fills the comment list under a report from a list of ReplyInfo, or shows one placeholder row
 * when there are none. getCount reports 1 for a null or empty list, and getItemViewType picks the
 * empty or reply layout from real_num, the size saved by setListData. get inflates the layout for
 * a type and caches its views under R.id.TAG, then setData fills in the reply at each position.
 * The first reply row also carries the comment-count header, and both that header and the
 * placeholder row use the same listener from setplimgClickListener.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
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

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.ReplyInfo;

import xtom.frame.XtomAdapter;

public class ReportInfoAdapter extends XtomAdapter {
	DisplayImageOptions options;
	private List<ReplyInfo> replyinfos;
	private ArrayList<NoteName> note_names;
	private View.OnClickListener	pinglunClickListener;

	private static final int VIEWTYPE_EMPTY = 0;
	private static final int VIEWTYPE_NORMAL = 1;
	/**
	 * Size of the list at the last setListData call. The view type follows this value, not the
	 * list's current size.
	 */
	private int real_num=0;

	/**
	 * Offset from list position to reply index; 0 means no rows come before the replies.
	 */
	private static final int First_item_index = 0 ;
	
	public ReportInfoAdapter(Context context,List<ReplyInfo> list) {
		super(context);
		setListData(list);
		
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest)
				.cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6))
				.build();
	}
	/**
	 * This one listener serves the comment icon in both the empty row and the first reply row.
	 */
	public void setplimgClickListener(View.OnClickListener million) {
		pinglunClickListener = million;
	}
	
	/**
	 * Optional uid-to-name pairs; a match replaces the reply's nickname as the sender name.
	 */
	public void setnote_names(ArrayList<NoteName> note_names) {
		this.note_names = note_names;
	}
	
	public void setListData(List<ReplyInfo> list) {
		this.replyinfos=list;
		if(this.replyinfos!=null){
			real_num=this.replyinfos.size();
		}else{
			real_num=0;
		}
	}
	
	@Override
	public int getCount() {
		int count = (replyinfos == null ? 0 : replyinfos.size());
		// An empty list still yields one row, which getItemViewType turns into the placeholder.
		return count==0?count+1:count;
	}

	@Override
	public int getViewTypeCount() {
		// Two types let ListView recycle empty rows and reply rows separately, so the convertView
		// passed to getView always has the layout for its type.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		if (real_num == 0) {
			return VIEWTYPE_EMPTY;
		} else {
			return VIEWTYPE_NORMAL;
		}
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
		int viewType = getItemViewType(position);

		if (convertView == null) {
			convertView = get(viewType);
		}
		if (viewType == VIEWTYPE_EMPTY) {
			setData_Empty(convertView);
		} else {
			setData(convertView, position);
		}
		return convertView;
	}

	private void setData_Empty(View convertView) {
		ViewHolder_Empty Holder_Empty = (ViewHolder_Empty) convertView
				.getTag(R.id.TAG);
		Holder_Empty.pinglunimg.setOnClickListener(pinglunClickListener);
		
	}

	private void setData(View convertView, int position) {
		ViewHolder holder = (ViewHolder) convertView.getTag(R.id.TAG);

		int rpos = position - First_item_index;
		int replyNums=replyinfos.size();
		ReplyInfo reply = replyinfos.get(rpos);

		// Only the first reply shows the header with the total, e.g. 5 replies give "评论 (5)".
		if (rpos == 0) {
			holder.pinglunlay.setVisibility(View.VISIBLE);
			holder.topview.setVisibility(View.VISIBLE);
			String pl_num="评论 ("+replyNums+")";
			holder.pinglunnum.setText(pl_num);
			holder.pinglunimg.setOnClickListener(pinglunClickListener);
		} else {
			holder.pinglunlay.setVisibility(View.GONE);
			holder.topview.setVisibility(View.VISIBLE);
		}
		// A reply with an avatar URL loads it through ImageLoader with the rounded placeholder
		// options. Without one, a coloured circle with text stands in.
		if (!isNull(reply.avatar)) {
			ImageLoader.getInstance().displayImage(reply.avatar, holder.mem_avatar, options, null);
			holder.mem_avatar.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
		} else {
			holder.mem_avatar.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			String uid = reply.uid;
			// The colour comes from the last digit of uid, e.g. "204" gives bg_oval_4. A non-digit
			// last character or an empty uid throws.
			int id = Integer.parseInt(uid.substring(uid.length() - 1));			
			switch (id) {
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
			String nickname = reply.nickname;
			int length = nickname.length(); 
			String avatarName = "";
			// Unlike the department list, the circle shows the last two characters, e.g. "ABCD"
			// gives "CD".
			if(length > 2)
				avatarName = nickname.substring(length - 2);
			else
				avatarName = nickname;
			holder.avatar_name.setText(avatarName);
		}

		String sendername = reply.nickname;
		// The first note whose uid equals the reply's uid supplies the sender name; without a
		// match the nickname stays.
		if (note_names != null) {
			if (note_names.size() > 0) {
				for (NoteName note_name : note_names) {
					if (note_name.getuid().equals(reply.uid)) {
						sendername = note_name.getnote_name();
						break;
					}
				}
			}
		}
		holder.sendername.setText(sendername); //用户名字
		//日期转换
		String timeString = reply.create_time;
		// Expects at least 16 characters laid out like "YYYY-MM-DD hh:mm" and turns them into
		// "YYYY.MM.DD hh:mm". A shorter string makes substring throw.
		String time=timeString.substring(0, 4) + "." + timeString.substring(5, 7)
		+"."+ timeString.substring(8, 10)+" "+ timeString.substring(11, 16);				
		holder.sendtime.setText(time);	//日期
		holder.sendcontent.setText(reply.content_reply); //评论内容
				
		// The last reply swaps the divider for lastimg and shows bottomview.
		if (rpos == replyNums-1) {
			holder.lineimg.setVisibility(View.GONE);
			holder.lastimg.setVisibility(View.VISIBLE);
			holder.bottomview.setVisibility(View.VISIBLE);
		} else {
			holder.lineimg.setVisibility(View.VISIBLE);
			holder.lastimg.setVisibility(View.GONE);
			holder.bottomview.setVisibility(View.GONE);
		}
		convertView.setTag(reply);
	}

	/**
	 * Returns null for any type other than the two declared.
	 */
	private View get(int viewType) {
		View convertView = null;
		switch (viewType) {
		case VIEWTYPE_EMPTY:
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.report_empty, null);
			ViewHolder_Empty Holder_Empty = new ViewHolder_Empty();
			findView_Empty(Holder_Empty, convertView);
			convertView.setTag(R.id.TAG, Holder_Empty);
			break;

		case VIEWTYPE_NORMAL:
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_report_reply, null);
			ViewHolder holder = new ViewHolder();
			findView(holder, convertView);
			convertView.setTag(R.id.TAG, holder);
			break;
		default:
			break;
		}
		return convertView;
	}

	private void findView(ViewHolder holder, View convertView) {		

		holder.pinglunlay=(View) convertView.findViewById(R.id.pinglunlay);
		holder.pinglunnum = (TextView) convertView.findViewById(R.id.pinglunnum);
		holder.pinglunimg = (ImageView) convertView.findViewById(R.id.pinglunimg);
		holder.topview=(View) convertView.findViewById(R.id.topview);
		
		holder.mem_avatar = (ImageView) convertView.findViewById(R.id.mem_avatar);
		holder.color_avatar = (View) convertView.findViewById(R.id.color_avatar);
		holder.color_img = (ImageView) convertView.findViewById(R.id.color_img);
		holder.avatar_name = (TextView) convertView.findViewById(R.id.avatar_name);

		holder.sendtime = (TextView) convertView.findViewById(R.id.sendtime);
		holder.sendername = (TextView) convertView.findViewById(R.id.sendername);
		holder.sendcontent = (TextView) convertView.findViewById(R.id.sendcontent);
		
		holder.lineimg = (ImageView) convertView.findViewById(R.id.lineimg);
		holder.lastimg=(ImageView) convertView.findViewById(R.id.lastimg);
		holder.bottomview=(View) convertView.findViewById(R.id.bottomview); 		
	}

	private static class ViewHolder {
		ImageView pinglunimg;
		View pinglunlay;
		TextView pinglunnum;
		View topview;
		
		ImageView mem_avatar;
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;

		TextView sendername;
		TextView sendtime;
		TextView sendcontent;
		
		ImageView lineimg;
		ImageView lastimg;
		View bottomview;
	}

	private void findView_Empty(ViewHolder_Empty Holder_Empty, View convertView) {
		Holder_Empty.pinglunimg = (ImageView) convertView.findViewById(R.id.pinglunimg);
		
	}

	private static class ViewHolder_Empty {
		ImageView pinglunimg;
	}

}
