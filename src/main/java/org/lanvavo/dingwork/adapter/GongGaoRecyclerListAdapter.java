/*
 * Binds GongGao notices to RecyclerView rows built from the listitem_gonggao layout.
 * onCreateViewHolder inflates a row, and MyViewHolder looks up its widgets once. onBindViewHolder
 * hands each position to setData, which rewrites every widget so recycled holders show nothing
 * from their previous notice. The creator's name is swapped for a matching NoteName when
 * setnote_names supplied one. A date header appears on the first row and wherever create_time is
 * not judged equal to the previous notice's by BaseUtil.equal_str. Clicks go to the work_lay view
 * inside the row, which carries the notice and its position as tags.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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

public class GongGaoRecyclerListAdapter extends RecyclerView.Adapter<GongGaoRecyclerListAdapter.MyViewHolder>
{

	private ArrayList<GongGao> gongList;
	private ArrayList<NoteName> note_names;
	private OnClickListener itemclicklistener;
	private int groupusernum=0;
	private Context mContext;
	private LayoutInflater mInflater;

	public GongGaoRecyclerListAdapter(Context context,ArrayList<GongGao> list,int groupusernum) {
		this.mContext=context;
		this.mInflater=LayoutInflater.from(mContext);
		this.gongList=list;
		this.groupusernum=groupusernum;
	}

	public void setitemlistener(OnClickListener listener){
		this.itemclicklistener=listener;
	}

	/**
	 * Only swaps the reference; the caller must notify the adapter for the rows to rebind.
	 */
	public void setList(ArrayList<GongGao> list){
		this.gongList=list;
	}

	public void setnote_names(ArrayList<NoteName> noteNames){
		this.note_names=noteNames;
	}

	@Override
	public int getItemCount() {
		return gongList==null?0:gongList.size();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		setData(holder,position);
	}

	@Override
	public GongGaoRecyclerListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Passing the parent with attachToRoot false gives the row the parent's layout params
		// while leaving attachment to the RecyclerView.
		return new GongGaoRecyclerListAdapter.MyViewHolder(mInflater.inflate(R.layout.listitem_gonggao, 
				parent, false));
	}

	private void setData(MyViewHolder holder, int position) {
		// gongList is non-null here, because getItemCount returned a positive size for this
		// position to be bound.
		GongGao msg=gongList.get(position);
		holder.titletxt.setText(msg.gettitle());
		holder.content.setText(msg.getcontent());
		String nickname=msg.getcreate_nickname();
		String uid=msg.getcreate_uid();
		// The first NoteName whose uid equals the creator's uid wins; without a match the creator
		// nickname is kept.
		if(note_names!=null&&note_names.size()>0){
			for(NoteName nn : note_names){
				// Each NoteName needs a non-null uid, since equals is called on it.
				if(nn.getuid().equals(uid)){
					nickname=nn.getnote_name();
					break;
				}
			}
		}
		holder.sendname.setText(nickname);
		String readnum=msg.getread_num();
		holder.readall.setVisibility(View.GONE);//隐藏已读
		holder.readnum.setVisibility(View.VISIBLE);//显示已阅人数
		// For a read_num of "5" and a groupusernum of 20 this shows "已阅 5/20".
		holder.readnum.setText("已阅 "+readnum+"/"+groupusernum);
		boolean is_show_time=false;
		if(position==0){
			is_show_time=true;
			holder.topview.setVisibility(View.VISIBLE);
		}else{
			holder.topview.setVisibility(View.GONE);
			// The header decision reads the previous notice, so rebinding one row alone does not
			// refresh its neighbour's header.
			GongGao last_msg=gongList.get(position-1);
			if(BaseUtil.equal_str(last_msg.getcreate_time()
					, msg.getcreate_time(),10)){
				is_show_time=false;
			}else is_show_time=true;
		}
		if(is_show_time){
			String create_time=msg.getcreate_time();
			// create_time must be at least ten characters long, or substring throws.
			create_time=create_time.substring(0, 10);
			holder.sendtime.setText(create_time);
			holder.dateview.setVisibility(View.VISIBLE);
		}else holder.dateview.setVisibility(View.GONE);
		// 设置图片标识及隐藏显示
		if("1".equals(msg.getis_image())){
			holder.attachmentimg.setVisibility(View.VISIBLE);
		}else holder.attachmentimg.setVisibility(View.GONE);
		if("0".equals(msg.getis_read())){
			holder.noread.setVisibility(View.VISIBLE);
		}else holder.noread.setVisibility(View.GONE);
		
		// The position goes under R.id.index and the notice in the plain tag, two separate slots,
		// so the listener can read both.
		holder.work_lay.setTag(R.id.index,position);
		holder.work_lay.setTag(msg);
		// itemclicklistener stays null until setitemlistener is called.
		holder.work_lay.setOnClickListener(itemclicklistener);
	}

	class MyViewHolder extends RecyclerView.ViewHolder{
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
		View work_lay;
		
		public MyViewHolder(View itemView){
			super(itemView);
			topview=itemView.findViewById(R.id.topview);
			dateview=itemView.findViewById(R.id.dateview);
			attachmentimg=(ImageView) itemView.findViewById(R.id.attachmentimg);
			noread=(ImageView) itemView.findViewById(R.id.noread);
			titletxt=(TextView) itemView.findViewById(R.id.titletxt);
			sendname=(TextView) itemView.findViewById(R.id.sendname);
			sendtime=(TextView) itemView.findViewById(R.id.sendtime);
			readnum=(TextView) itemView.findViewById(R.id.readnum);
			readall=(TextView) itemView.findViewById(R.id.readall);
			content=(TextView) itemView.findViewById(R.id.content);
			// The layout must contain work_lay, since setData sets its tags and click listener
			// without a null check.
			work_lay=itemView.findViewById(R.id.work_lay);
		}
	}


}
