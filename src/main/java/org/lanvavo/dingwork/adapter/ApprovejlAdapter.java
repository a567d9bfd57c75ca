/*
 * Backs a ListView of approval records. Each row shows a date header only where the day changes,
 * plus title, optional approval number, and sender name, which a matching NoteName can override.
 * It also shows a status, an attachment icon and an unread dot. Rows are inflated once and
 * recycled through convertView. Their holder sits under the keyed tag R.id.TAG, because the plain
 * tag is overwritten on every bind with the row's Approve. The shared click listener reads that
 * Approve and opens ApproveDetailNewActivity with its id, copy_from_uid and status.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.content.Intent;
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

import xtom.frame.XtomAdapter;

public class ApprovejlAdapter  extends XtomAdapter {

	/**
	 * When empty, status codes are mapped to fixed labels. Otherwise the raw status string is
	 * shown as is.
	 */
	private String tid;

	private static class ViewHolder {
		TextView  creat_time;
		TextView approve_title;
		TextView approve_number;

		TextView status;//状态
		TextView  sendername;//申请人
		ImageView	noreadimg;
		ImageView 	attachmentimg;// 是否有附件
		View bottomview;
		View topview;
	}

	/**
	 * One instance serves every row and reads the Approve that setData stored as the row's plain
	 * tag.
	 */
	private View.OnClickListener itemclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			Approve jlapprove = (Approve)view.getTag();


			Intent intent = new Intent( mContext, ApproveDetailNewActivity.class );
			intent.putExtra( "approve_id" ,jlapprove.getId());
			intent.putExtra("copy_from_uid",  jlapprove.getCopy_from_uid());

			intent.putExtra("approve_status", jlapprove.getapprove_status());
			mContext.startActivity( intent );
		}
	};


	private List<Approve> workinfos;

	/**
	 * When true, the unread dot is hidden on every row whatever is_read says.
	 */
	private boolean notshowread = false;
	/**
	 * Added to position before indexing workinfos, and since it is zero, position maps straight to
	 * the list index.
	 */
	private static final int First_item_index = 0;

	/**
	 * Optional display-name overrides, matched to a record's post_uid by uid.
	 */
	private ArrayList<NoteName> note_names;

	public ApprovejlAdapter(Context context , List<Approve> mlist, String tid){
		super(context);
		workinfos = mlist;
		this.tid = tid;
	}

	public void setnotshowread( boolean notshow ){
		notshowread = notshow;
	}

	@Override
	public int getCount() {

		return   workinfos == null ? 0: workinfos.size();


	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	public void setnote_names( ArrayList<NoteName> note_names ){

		this.note_names = note_names;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only fresh rows are inflated, and recycled ones are rebound in place.
		if (convertView == null) {
			convertView = get(position);
		}
		setData(convertView, position);
		return convertView;
	}

	private void setData(View convertView, int position) {
		// The holder is read from the keyed tag, because the plain tag now holds the previous
		// Approve.
		ViewHolder holder = (ViewHolder) convertView.getTag(R.id.TAG);
		getCount();

		final Approve 	approve = workinfos.get(First_item_index + position);
		// The first ten characters of create_time serve as the day key. A shorter string throws
		// StringIndexOutOfBoundsException.
		String approve_time = approve.getcreate_time().substring(0,10);
		// show the date header only where the day changes
		if( position == 0 ){
			holder.topview.setVisibility(View.GONE);
			holder.creat_time.setVisibility(View.VISIBLE);
			holder.creat_time.setText(approve_time);
		}else{
			// Same day as the previous record gives a thin divider (topview) instead of repeating
			// the date. A new day shows the header and hides the divider.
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
		if( isNull(approve.getApprove_number())){
            holder.approve_number.setVisibility( View.GONE );
        }else {
            holder.approve_number.setText( "审批编号："+approve.getApprove_number() );
            holder.approve_number.setVisibility( View.VISIBLE );
        }

		String nickname = approve.getpost_nickname();
		String from_uid = approve.getpost_uid();

		// The first note whose uid equals post_uid wins. getuid() is the receiver of equals, so
		// each note needs a non-null uid.
		if( note_names != null&& note_names.size() > 0){

			for( NoteName note:note_names){
				if( note.getuid().equals(from_uid) ){

					nickname = note.getnote_name();
					break;
				}
			}
		}
		String groupname = approve.getWorkgroup_name();

		// The sender shows as "nickname@group" when a workgroup name is present.
		if( isNull( groupname ) ){
			holder.sendername.setText(nickname);
		}else{
			holder.sendername.setText( nickname+"@"+groupname );
		}

		String approve_status = approve.getapprove_status();
		if(TextUtils.isEmpty(tid)){
			// "-1" is the only code shown in the red color. "0" and "4" map to the same label, and
			// any other code sets no text here.
			if( "-1".equals(approve_status) ){
				holder.status.setText( "未审批" );
				holder.status.setTextColor( 0xffff6767 );
			}else if( "0".equals(approve_status) ){
				holder.status.setText( "等待审批" );
				holder.status.setTextColor( 0xffa3a3a3 );
			}else if( "1".equals(approve_status) ){
				holder.status.setText( "已通过" );
				holder.status.setTextColor( 0xffa3a3a3 );
			}else if( "2".equals(approve_status) ){
				holder.status.setText( "已拒绝" );
				holder.status.setTextColor( 0xffa3a3a3 );
			}else if( "3".equals(approve_status) ){
				holder.status.setText( "已撤回" );
				holder.status.setTextColor( 0xffa3a3a3 );
			}else if( "5".equals(approve_status) ){
				holder.status.setText( "已作废" );
				holder.status.setTextColor( 0xffa3a3a3 );
			}else if( "4".equals(approve_status) ){
				holder.status.setText( "等待审批" );
				holder.status.setTextColor( 0xffa3a3a3 );
			}
		}else {
			holder.status.setText( approve_status );
			holder.status.setTextColor( 0xffa3a3a3 );
		}

		// The attachment icon shows only when is_image is exactly "1".
		if( "1".equals(approve.getis_image()) ){
			holder.attachmentimg.setVisibility(View.VISIBLE);
		}else{
			holder.attachmentimg.setVisibility(View.GONE);
		}
		if( notshowread ){

			holder.noreadimg.setVisibility(View.GONE);
		}else{

			// The dot is hidden only when is_read is 1, and any other value shows it.
			if( approve.is_read == 1){
				holder.noreadimg.setVisibility(View.GONE);
			}else{
				holder.noreadimg.setVisibility(View.VISIBLE);

			}
		}
		convertView.setOnClickListener( itemclicklistener );
		// The plain tag carries the Approve for itemclicklistener, separate from the holder kept
		// under R.id.TAG.
		convertView.setTag(approve);
	}

	private View get(int position) {
		// Inflated with a null parent, so the row is not attached to any ViewGroup here.
		View inflate = LayoutInflater.from(mContext).inflate(R.layout.listitem_approve_jl2, null);

		final ViewHolder holder = new ViewHolder();

		findView( holder ,inflate );

		// The holder is stored under a key so it survives setData replacing the plain tag.
		inflate.setTag(R.id.TAG, holder);
		return inflate;
	}

	private void findView( ViewHolder holder ,View view  ){

		holder.creat_time =  (TextView) view.findViewById(R.id.creat_time);
		holder.approve_title = (TextView) view.findViewById(R.id.approve_title);
		holder.approve_number = (TextView) view.findViewById(R.id.approve_number);
		holder.status = (TextView) view.findViewById(R.id.status);
		holder.sendername =(TextView) view.findViewById(R.id.sendername);
		holder.noreadimg = (ImageView) view.findViewById(R.id.noreadimg);
		holder.attachmentimg =(ImageView) view.findViewById(R.id.attachmentimg);

		holder.bottomview = view.findViewById(R.id.bottomview);
		holder.topview = view.findViewById(R.id.topview);
	}


}
