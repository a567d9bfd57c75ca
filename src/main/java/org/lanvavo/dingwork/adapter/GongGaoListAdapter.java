/*
 * Shows GongGao notices in a list view, one row per notice, with title, content, sender, read
 * count, a date header, an attachment marker and an unread marker. getView creates a row through
 * get when none is recycled, then setDataText fills it. The sender name is replaced by a matching
 * NoteName when a note list was supplied through setnote_names. A date header appears on the first
 * row and wherever a notice's create_time is not judged equal to the previous notice's by
 * BaseUtil.equal_str, so the header layout depends on the order of gongList. Each row carries its
 * notice as the plain tag and its position under R.id.index for the listener set through
 * setitemlistener.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.GongGao;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.XtomAdapter;

public class GongGaoListAdapter extends XtomAdapter {

	private ArrayList<GongGao> gongList;
	private ArrayList<NoteName> note_names;
	private OnClickListener itemclicklistener;
	/**
	 * Group size used as the denominator of the read count text.
	 */
	private int groupusernum = 0;

	public GongGaoListAdapter(Context context, ArrayList<GongGao> list, int groupusernum) {
		// The context goes to the XtomAdapter constructor; get inflates rows with the inherited
		// mContext.
		super(context);
		this.gongList = list;
		this.groupusernum = groupusernum;
	}

	/**
	 * 适配器使用的控件类
	 */
	private static class ViewHolder {
		View topview;
		View dateview;
		ImageView attachmentimg;
		ImageView noread;
		TextView titletxt;
		TextView sendname;
		TextView sendtime;
		TextView readnum;
		TextView readall;
		TextView content;
	}

	public void setitemlistener(OnClickListener listener) {
		this.itemclicklistener = listener;
	}

	/**
	 * Only swaps the reference; the caller must notify the adapter for the list to redraw.
	 */
	public void setList(ArrayList<GongGao> list) {
		this.gongList = list;
	}

	public void setnote_names(ArrayList<NoteName> noteNames) {
		this.note_names = noteNames;
	}

	@Override
	public int getCount() {
		return gongList == null ? 0 : gongList.size();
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
		int type = getItemViewType(position);
		if (convertView == null) {
			convertView = get(type);
		}
		// gongList is non-null here, since getCount returned a positive size for it to be asked
		// for a row.
		GongGao msg = gongList.get(position);
		setData(type, convertView, msg, position);
		// The plain tag holds the notice for the click listener; the keyed tags R.id.TAG and
		// R.id.index are separate slots and are not overwritten by this call.
		convertView.setTag(msg);
		// Set on every bind, and null until setitemlistener has been called.
		convertView.setOnClickListener(itemclicklistener);
		return convertView;
	}

	private View get(int type) {
		View convertView;
		convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_gonggao, null);
		ViewHolder holder = new ViewHolder();
		findViewText(holder, convertView);
		convertView.setTag(R.id.TAG, holder);
		return convertView;
	}

	private void setData(int type, View convertView, GongGao msg, int position) {
		ViewHolder holder = null;

		holder = (ViewHolder) convertView.getTag(R.id.TAG);
		setDataText(holder, msg, type, position);
		convertView.setTag(R.id.index, position);
	}

	private void setDataText(ViewHolder holder, GongGao msg, int type, int position) {
		holder.titletxt.setText(msg.gettitle());
		holder.content.setText(msg.getcontent());
		String nickname = msg.getcreate_nickname();
		String uid = msg.getcreate_uid();
		// The first NoteName whose uid equals the creator's uid supplies the shown name; without a
		// match the creator nickname stays.
		if (note_names != null && note_names.size() > 0) {
			for (NoteName nn : note_names) {
				// Each NoteName must have a non-null uid, since equals is called on it.
				if (nn.getuid().equals(uid)) {
					nickname = nn.getnote_name();
					break;
				}
			}
		}
		holder.sendname.setText(nickname);
		String readnum = msg.getread_num();
		holder.readall.setVisibility(View.GONE);// 隐藏已读
		holder.readnum.setVisibility(View.VISIBLE);// 显示已阅人数
		// For a read_num of "3" and a groupusernum of 12 this shows "已阅 3/12".
		holder.readnum.setText("已阅 " + readnum + "/" + groupusernum);
		boolean is_show_time = false;
		// The first row always shows the top view and its date, because there is no previous
		// notice to compare with.
		if (position == 0) {
			is_show_time = true;
			holder.topview.setVisibility(View.VISIBLE);
		} else {
			holder.topview.setVisibility(View.GONE);
			GongGao last_msg = gongList.get(position - 1);
			// Reads the neighbour from gongList, so a row's header depends on the item above it
			// and not only on its own data.
			if (BaseUtil.equal_str(last_msg.getcreate_time(), msg.getcreate_time(), 10)) {
				is_show_time = false;
			} else is_show_time = true;
		}
		if (is_show_time) {
			String create_time = msg.getcreate_time();
			// create_time must have at least ten characters, otherwise substring throws; only
			// those first ten are shown.
			create_time = create_time.substring(0, 10);
			holder.sendtime.setText(create_time);
			holder.dateview.setVisibility(View.VISIBLE);
		} else holder.dateview.setVisibility(View.GONE);
		// 设置图片标识及隐藏显示
		if ("1".equals(msg.getis_image())) {
			holder.attachmentimg.setVisibility(View.VISIBLE);
		} else holder.attachmentimg.setVisibility(View.GONE);
		// Only the string "0" counts as unread; null or any other value hides the marker.
		if ("0".equals(msg.getis_read())) {
			holder.noread.setVisibility(View.VISIBLE);
		} else holder.noread.setVisibility(View.GONE);
	}

	/**
	 * 绑定item界面控件
	 * 
	 * @param holder
	 * @param convertView
	 */
	private void findViewText(ViewHolder holder, View convertView) {
		holder.topview = convertView.findViewById(R.id.topview);
		holder.dateview = convertView.findViewById(R.id.dateview);
		holder.attachmentimg = (ImageView) convertView.findViewById(R.id.attachmentimg);
		holder.noread = (ImageView) convertView.findViewById(R.id.noread);
		holder.titletxt = (TextView) convertView.findViewById(R.id.titletxt);
		holder.sendname = (TextView) convertView.findViewById(R.id.sendname);
		holder.sendtime = (TextView) convertView.findViewById(R.id.sendtime);
		holder.readnum = (TextView) convertView.findViewById(R.id.readnum);
		holder.readall = (TextView) convertView.findViewById(R.id.readall);
		holder.content = (TextView) convertView.findViewById(R.id.content);
	}

}
