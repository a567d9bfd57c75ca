/*
 * RecyclerView counterpart of the approval list. It uses the same day-grouped rows, title, number
 * and note-name override, but the status depends on groupid and myid. When groupid is set, the raw
 * status is shown. Otherwise codes map to labels, and then the back_to_sender and to_sender flags
 * can replace that label depending on whether the current user posted the record. The unread dot
 * is always hidden. A click on work_lay records the clicked Approve in closeApprove, readable
 * later through getCloseApprove, before opening ApproveDetailNewActivity.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.ApproveDetailNewActivity;
import org.lanvavo.dingwork.entity.Approve;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.util.ShowUserAvatarUtil;

public class ApprovejlRecyclerAdapter extends RecyclerView.Adapter<ApprovejlRecyclerAdapter.MyViewHolder>{
	private LayoutInflater mInflater;
	private Context mContext;
	private List<Approve> workinfos;

	private boolean notshowread = false;
	private static final int First_item_index = 0;

	private ArrayList<NoteName> note_names;
	/**
	 * Compared with each record's post_uid to decide whose turn the returned or resent record is.
	 */
	private String myid;
	/**
	 * Non-empty means raw status strings are shown and the sender flags are ignored.
	 */
	String groupid;

	/**
	 * Null until the first click, then always the most recently clicked record.
	 */
	Approve closeApprove;

	/**
	 * work_lay is the click target, and every other field is filled in by onBindViewHolder.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder{
		View topview;
		TextView  creat_time;
		TextView approve_title;
		TextView approve_number;

		TextView status;//状态
		TextView  sendername;//申请人
		ImageView noreadimg;
		ImageView 	attachmentimg;// 是否有附件
		View bottomview,work_lay;

		public MyViewHolder(View view){
			super(view);
			topview = view.findViewById(R.id.topview);
			creat_time = (TextView) view.findViewById(R.id.creat_time);
			approve_title = (TextView) view.findViewById(R.id.approve_title);
			approve_number = (TextView) view.findViewById(R.id.approve_number);
			status = (TextView) view.findViewById(R.id.status);
			sendername = (TextView) view.findViewById(R.id.sendername);
			noreadimg = (ImageView) view.findViewById(R.id.noreadimg);
			attachmentimg = (ImageView) view.findViewById(R.id.attachmentimg);

			bottomview = view.findViewById(R.id.bottomview);
			work_lay = view.findViewById(R.id.work_lay);
		}
	}

	private View.OnClickListener itemclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			// Relies on onBindViewHolder storing the Approve as work_lay's plain tag.
			Approve jlapprove = (Approve)view.getTag();

			// Saved before the activity starts so getCloseApprove can report which record was
			// opened.
			closeApprove = jlapprove;
			Intent intent = new Intent( mContext, ApproveDetailNewActivity.class );
			intent.putExtra( "approve_id" ,jlapprove.getId());
			intent.putExtra("copy_from_uid",  jlapprove.getCopy_from_uid());

			intent.putExtra("approve_status", jlapprove.getapprove_status());
			mContext.startActivity( intent );
		}
	};

	public ApprovejlRecyclerAdapter(Context context , List<Approve> mlist, String myid, String groupid ){
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		workinfos = mlist;
		this.myid = myid;
		this.groupid = groupid;
	}

	public void setnotshowread( boolean notshow ){
		notshowread = notshow;
	}

	@Override
	public int getItemCount() {
		return   workinfos == null ? 0: workinfos.size();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	public void setnote_names( ArrayList<NoteName> note_names ){

		this.note_names = note_names;
	}

	public Approve getCloseApprove() {
		return closeApprove;
	}
	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {

		getItemCount();

		final Approve 	approve = workinfos.get(First_item_index + position);
		// The first ten characters of create_time are the day key, and a shorter value throws.
		String approve_time = approve.getcreate_time().substring(0,10);
		// show the date header only where the day changes
		if( position == 0 ){
			holder.topview.setVisibility(View.GONE);
			holder.creat_time.setVisibility(View.VISIBLE);
			holder.creat_time.setText(approve_time);
		}else{
			// A record on the same day as the one above shows the divider, while a new day shows
			// the date header.
			Approve 	lastMail = workinfos.get( position - 1 );
			String last_time = lastMail.getcreate_time().substring(0,10);
			if( last_time.equals(approve_time) ){

				holder.topview.setVisibility(View.VISIBLE);
				holder.creat_time.setVisibility(View.GONE);
			}else{
				holder.topview.setVisibility(View.GONE);
				holder.creat_time.setVisibility(View.VISIBLE);
				holder.creat_time.setText(approve_time);
			}
		}


		holder.approve_title.setText( approve.gettitle() );
		if( ShowUserAvatarUtil.isNull(approve.getApprove_number())){
			holder.approve_number.setVisibility( View.GONE );
		}else {
			holder.approve_number.setText( "审批编号："+approve.getApprove_number() );
			holder.approve_number.setVisibility( View.VISIBLE );
		}

		String nickname = approve.getpost_nickname();
		String from_uid = approve.getpost_uid();

		if( note_names != null&& note_names.size() > 0){

			// The first note whose uid equals post_uid replaces the nickname.
			for( NoteName note:note_names){
				if( note.getuid().equals(from_uid) ){

					nickname = note.getnote_name();
					break;
				}
			}
		}
		String groupname = approve.getWorkgroup_name();

		if( ShowUserAvatarUtil.isNull( groupname ) ){
			holder.sendername.setText(nickname);
		}else{
			holder.sendername.setText( nickname+"@"+groupname );
		}

		String approve_status = approve.getapprove_status();
		// A non-empty groupid shows the raw status in grey and skips both the code mapping and the
		// flag overrides below.
		if(!TextUtils.isEmpty(groupid)){
			holder.status.setText( approve_status );
			holder.status.setTextColor( 0xffa3a3a3 );
		}else {
			if ("-1".equals(approve_status)) {
				holder.status.setText("未审批");
				holder.status.setTextColor(0xffff6767);
			} else if ("0".equals(approve_status)) {
				holder.status.setText("等待审批");
				holder.status.setTextColor(0xffa3a3a3);
			} else if ("1".equals(approve_status)) {
				holder.status.setText("已通过");
				holder.status.setTextColor(0xffa3a3a3);
			} else if ("2".equals(approve_status)) {
				holder.status.setText("已拒绝");
				holder.status.setTextColor(0xffa3a3a3);
			} else if ("3".equals(approve_status)) {
				holder.status.setText("已撤回");
				holder.status.setTextColor(0xffa3a3a3);
			} else if ("5".equals(approve_status)) {
				holder.status.setText("已作废");
				holder.status.setTextColor(0xffa3a3a3);
			} else if ("4".equals(approve_status)) {
				holder.status.setText("等待审批");
				holder.status.setTextColor(0xffa3a3a3);
			}
			// The flags run after the code mapping and replace its label. If back_to_sender is 0,
			// to_sender is 1 and post_uid equals myid, the row shows "待处理" in red. With the same
			// flags but another poster, it shows "等待审批" in grey. back_to_sender 1 takes precedence
			// over to_sender.
			if(approve.getBack_to_sender()==1){
				if(approve.getpost_uid().equals(myid)){
					holder.status.setText("待处理");
					holder.status.setTextColor(0xffff6767);
				}else{
					holder.status.setText("已退回");
					holder.status.setTextColor(0xffa3a3a3);
				}

			}else if(approve.getTo_sender()==1){
				if(approve.getpost_uid().equals(myid)){
					holder.status.setText("待处理");
					holder.status.setTextColor(0xffff6767);
				}else{
					holder.status.setText("等待审批");
					holder.status.setTextColor(0xffa3a3a3);
				}

			}
		}

		if( "1".equals(approve.getis_image()) ){
			holder.attachmentimg.setVisibility(View.VISIBLE);
		}else{
			holder.attachmentimg.setVisibility(View.GONE);
		}
		// Hidden on every row here, regardless of is_read.
		holder.noreadimg.setVisibility(View.GONE);
		holder.work_lay.setOnClickListener( itemclicklistener );
		holder.work_lay.setTag(approve);
		// The keyed tag keeps the bound position next to the Approve in the plain tag, which the
		// click listener reads.
		holder.work_lay.setTag(R.id.TAG,position);
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		// Inflated against the parent for layout params, but not attached (attachToRoot false), as
		// RecyclerView requires.
		final MyViewHolder holder = new MyViewHolder(mInflater.inflate(
				 R.layout.listitem_approve_jl2, viewGroup, false));
		return holder;
	}
}
