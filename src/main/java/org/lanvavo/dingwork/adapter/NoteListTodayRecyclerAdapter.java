/*
 * Binds a list of WorkList notes into RecyclerView rows, each showing an attachment thumbnail,
 * content text, a time and markers for pinned or failed-to-send notes. Rows are grouped by day: a
 * header shows "today" plus a weekday suffix, or a month-day label, when a row starts a new day or
 * follows a pinned row. The caller swaps data with setListData, and tag-based listeners read the
 * bound WorkList back from the clicked view. A tap opens NoteActivity, and the resend button
 * re-arms the stored NewWorkParam and wakes DingBackgroundNetter.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.litepal.LitePal;
import org.lanvavo.dingwork.DingBackgroundNetter;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.RoundCenterDisplayer;
import org.lanvavo.dingwork.activity.NoteActivity;
import org.lanvavo.dingwork.entity.NewWorkParam;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.NoteAttachmentUtils;
import org.lanvavo.dingwork.util.ShowUserAvatarUtil;

/**
 * 列表适配器
 */
public class NoteListTodayRecyclerAdapter extends RecyclerView.Adapter<NoteListTodayRecyclerAdapter.MyViewHolder>{

	private static final int VIEWTYPE_DO_WORK_THREE = 1;
	private static final int VIEWTYPE_DO_WORK_TWO = 0;

	private Context mContext;
	private LayoutInflater 		     mInflater;
	private ArrayList<WorkList> noteinfos;
	private DisplayImageOptions options;
	/**
	 * Subtracted from the adapter position to get the list index; it is 0 here, so positions map
	 * directly onto noteinfos.
	 */
	private int First_item_index = 0;

	private View.OnLongClickListener longlistener;
	/**
	 * Today's date string; its first 10 characters are compared with deal_time to decide whether a
	 * header reads as today, and it is refreshed on every setListData.
	 */
	private String nowdatastr;

	public NoteListTodayRecyclerAdapter(Context context,ArrayList<WorkList> acts, View.OnLongClickListener longlistener) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.longlistener = longlistener;
		noteinfos = new ArrayList<WorkList>();
		// The empty list just created is replaced here by the caller's list, and a null acts is
		// allowed because getItemCount treats null as empty.
		setListData(acts);

		First_item_index = 0;

		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundCenterDisplayer(10)) // 设置成圆角图片
				.build();

		nowdatastr = BaseUtil.getnowdaystr();
	}

	/**
	 * Keeps the caller's list by reference and does not notify the RecyclerView, so the caller
	 * must call notifyDataSetChanged afterwards.
	 */
	public void setListData(ArrayList<WorkList> acts){
		noteinfos = acts;
		nowdatastr = BaseUtil.getnowdaystr();
	}

	@Override
	public int getItemCount() {
		if(noteinfos==null){
			return 0;
		}else {
			return noteinfos.size() ;
		}
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		setData_note(holder, position);
	}

	private void setData_note(MyViewHolder holder, int position) {
		int pos = position - First_item_index;
		WorkList note_One = noteinfos.get(pos);
		if(note_One==null) {
			return ;
		}

		holder.icon_type.setImageResource(R.drawable.icon_note);
		holder.workcontent.setTextColor(0xFF585858);

		holder.msg_bg.setVisibility(View.GONE);
		holder.unread_msg_number.setVisibility(View.GONE);


		holder.wran_txt.setVisibility(View.GONE);

		// A recycled holder may still have a pending load from its previous row; cancelling it and
		// clearing the bitmap keeps an old image from landing on this note.
		ImageLoader.getInstance().cancelDisplayTask(holder.workimg);
		holder.workimg.setImageBitmap(null);

		boolean showImg=false;
		String url= note_One.attachment_url;
		if(url!=null && !url.isEmpty()){
			showImg=true;
			// attachment_type 1 loads the URL as an image, 2 shows a fixed voice icon, and 3 picks
			// an icon from the file name. Any other type still makes workimg visible but leaves it
			// blank.
			if(note_One.attachment_type==1){
				ImageLoader.getInstance().displayImage(url, holder.workimg, options, null);
			}else if(note_One.attachment_type==2){
				holder.workimg.setImageResource(R.drawable.voice_list_img);

			}else if(note_One.attachment_type==3){
				String filename= BaseUtil.getFileName(url);
				int file_icon_id= BaseUtil.fileTypeImageId_round(filename);
				// File attachments whose name maps to the picture icon are loaded from the URL as
				// a real thumbnail instead of the generic icon.
				if(file_icon_id== R.drawable.rc_file_icon_picture){//图片类文件直接加载显示
					ImageLoader.getInstance().displayImage(url, holder.workimg, options,null);
				}else{
					holder.workimg.setImageResource(file_icon_id);
				}
			}
		}
		if(showImg){
			holder.workimg.setVisibility(View.VISIBLE);
		}else{
			holder.workimg.setVisibility(View.GONE);
		}

		holder.workcontent.setText(getNoteContent(note_One));
		// For a deal_time shaped like yyyy-MM-dd HH:mm:ss, characters 5 to 15 give MM-dd HH:mm; a
		// shorter string throws StringIndexOutOfBoundsException.
		holder.time.setText(note_One.deal_time.subSequence(5, 16));

		holder.alarmimg.setVisibility(View.GONE);
		holder.repeatimg.setVisibility(View.GONE);

		holder.doname.setVisibility(View.GONE);
		holder.multiimg.setVisibility(View.GONE);
		holder.multi_acceptnum.setVisibility(View.GONE);
		holder.task_status2.setVisibility(View.GONE);

		// The top line starts visible on the first row, but the header branch below hides it
		// again, and only a pinned first row turns it back on.
		if(pos==0){
			holder.topline.setVisibility(View.VISIBLE);
		}else{
			holder.topline.setVisibility(View.GONE);
		}

		// A header is drawn on the first row and wherever isSameDay fails, which also covers a row
		// that follows a pinned one.
		if(pos==0 || !isSameDay(pos)){
			holder.guantoplay.setVisibility(View.VISIBLE);
			holder.topline.setVisibility(View.GONE);
			holder.moreguantxt.setVisibility(View.GONE);
			holder.guantxt.setTextColor(mContext.getResources().getColor(R.color.grayAF));

			String deal_time= note_One.deal_time;
			if(BaseUtil.equal_str(deal_time,nowdatastr,10)){
				holder.guantxt.setText(R.string.today2);
				// Appends only the characters TransADDWeek adds beyond deal_time's own length, so
				// today's header reads today plus that suffix.
				holder.guantxt.append(" "+BaseUtil.TransADDWeek(deal_time).substring(deal_time.length()));
			}else{
				// For other days the month-day part loses a leading zero on the month, and the
				// dash becomes 月 with 日 added, so 0M-DD reads M月DD日 while the day keeps its zero.
				String daystr= deal_time.substring(5,10);
				if(daystr.startsWith("0"))	daystr= daystr.substring(1);
				holder.guantxt.setText(daystr.replace("-","月")+"日");
			}
		}else{
			holder.guantoplay.setVisibility(View.GONE);

		}

		// Pinned notes never show a day header, even when they begin a new day.
		if(note_One.gettoptime() >0){
			holder.toppost.setVisibility(View.VISIBLE);
			holder.guantoplay.setVisibility(View.GONE);
			if(pos==0) {
				holder.topline.setVisibility(View.VISIBLE);
			}
		}else{
			holder.toppost.setVisibility(View.GONE);

		}

		String sendsuccess=note_One.sendsuccess;
		// Only the literal "fail" shows the resend button; the note is stored as its tag for
		// item_resend_clicklistener, and the tag is cleared otherwise so a recycled view holds no
		// stale note.
		if("fail".equals(sendsuccess)){
			holder.failimg.setVisibility(View.VISIBLE);
			holder.failimg.setOnClickListener(item_resend_clicklistener);
			holder.failimg.setTag(note_One);
		}else{
			holder.failimg.setVisibility(View.GONE);
			holder.failimg.setTag(null);
		}


		// Uses the raw adapter position, not pos, so the spacer appears under the last row only.
		if(position == (getItemCount()-1)){
			holder.bottomview.setVisibility(View.VISIBLE);
		}else{
			holder.bottomview.setVisibility(View.GONE);
		}

		holder.work_lay.setOnClickListener(itemclicklistener);
		holder.work_lay.setOnLongClickListener(longlistener);
		// The tag is the WorkList that itemclicklistener and the external long-click listener read
		// back.
		holder.work_lay.setTag(note_One);
	}


	/**
	 * 判断是不是与上一条同一天（且上一条未置顶）
	 */
	private boolean isSameDay(int pos){
		// Guards pos-1; callers already short-circuit on pos 0.
		if(pos<=0){
			return false;
		}
		WorkList note_One = noteinfos.get(pos);
		WorkList lastnote_One = noteinfos.get(pos-1);
		// Same day means the first 10 characters compare equal, and the previous row must also be
		// unpinned, since a pinned neighbour shows no header to share.
		return  BaseUtil.compare_str(note_One.deal_time,lastnote_One.deal_time ,10)==0
				&& lastnote_One.gettoptime() ==0;
	}

	private View.OnClickListener itemclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			WorkList acpin= (WorkList) v.getTag();
			Intent it = new Intent(mContext,NoteActivity.class);
			it.putExtra("entry", "1");
			// NoteActivity receives the note id and local create time as strings, with fixed entry
			// "1" and type "3".
			it.putExtra("nId", String.valueOf(acpin.id));
			it.putExtra("type", "3");
			it.putExtra("work_creattime", acpin.local_create_time);
			mContext.startActivity(it);
		}
	};
	private View.OnClickListener item_resend_clicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			WorkList acpin= (WorkList) v.getTag();
			// The pending send is found by the note's local_create_time; if no record matches, the
			// click does nothing.
			NewWorkParam newWorkParam = LitePal.where("local_create_time = ?",String.valueOf(acpin.local_create_time)).findFirst(NewWorkParam.class);
			if(newWorkParam != null){
				// Clearing stopped and saving lets the background netter pick the request up again
				// when addNetRequest runs.
				newWorkParam.setStopped(0);
				newWorkParam.save();
				DingBackgroundNetter.getInstance().addNetRequest();
				// Only the in-memory note and the button change here; the row is not rebound, so
				// the button stays hidden until the data is refreshed.
				acpin.sendsuccess = "sending";
				v.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * 获取笔记显示内容，去掉附件后为空时使用格式化内容
	 */
	private String getNoteContent(WorkList obj){
		// Strips attachment markup first; if only whitespace remains, the formatted attachment
		// text is shown so the row is not blank.
		String content = NoteAttachmentUtils.clearAttachmentsNoteContent(obj.content);
		return ShowUserAvatarUtil.isNull(content.trim())?NoteAttachmentUtils.getFormateNoteContent(obj.content):content;
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// Every row uses the single two-line layout, whatever the position.
		return 0;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		MyViewHolder holder = new MyViewHolder(mInflater.inflate(R.layout.daywork_twoline_new , parent, false));
		return holder;
	}
	/**
	 * Caches the row's child views once per inflated layout so binding avoids repeated
	 * findViewById calls.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder {
		ImageView icon_type,toppost;
		View msg_bg;
		TextView unread_msg_number;
		TextView wran_txt;

		ImageView workimg;
		TextView workcontent;
		TextView time;

		ImageView alarmimg;
		ImageView repeatimg;
		TextView doname;
		ImageView multiimg;
		TextView multi_acceptnum;

		TextView task_status2;//状态

		View bottomview,topline;
		View guantoplay;
		TextView moreguantxt,guantxt;
		
		View work_lay;
		ImageButton failimg;
		public MyViewHolder(View itemView) {
			super(itemView);

			icon_type= (ImageView) itemView.findViewById(R.id.icon_type);
			toppost= (ImageView) itemView.findViewById(R.id.toppost);

			msg_bg=itemView.findViewById(R.id.msg_bg);
			unread_msg_number=(TextView) itemView.findViewById(R.id.unread_msg_number);

			wran_txt= (TextView) itemView.findViewById(R.id.wran_txt);
			workimg = (ImageView) itemView.findViewById(R.id.workimg);

			workcontent = (TextView) itemView.findViewById(R.id.workcontent);
			time= (TextView)itemView.findViewById(R.id.time);

			alarmimg= (ImageView) itemView.findViewById(R.id.alarmimg);
			repeatimg= (ImageView) itemView.findViewById(R.id.repeatimg);

			doname =(TextView) itemView.findViewById(R.id.doname);
			multiimg= (ImageView) itemView.findViewById(R.id.multiimg);
			multi_acceptnum=(TextView)itemView.findViewById(R.id.multi_acceptnum);

			task_status2=(TextView)itemView.findViewById(R.id.task_status2);

			bottomview =itemView. findViewById(R.id.bottomview);
			topline =itemView. findViewById(R.id.topline);
			guantoplay =itemView. findViewById(R.id.guantoplay);
			moreguantxt=(TextView)itemView.findViewById(R.id.moreguantxt);
			guantxt= (TextView) itemView.findViewById(R.id.guantxt);
			
			work_lay= itemView.findViewById(R.id.work_lay);
			failimg= (ImageButton) itemView.findViewById(R.id.failimg);

		}
	}

}
