/*
 * Binds a list of task drafts into RecyclerView rows that show a title, an executor summary and a
 * time range. Each row also has an edit panel with publish and delete buttons. A single selected
 * index decides which row's panel is visible, and tapping a row moves that index and redraws every
 * row. Publish and delete taps go, with the row position and its draft, to an optional listener
 * set through setOnMyClickListener.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.TaskDraftParam;
import org.lanvavo.dingwork.util.TimeUtil;

import xtom.frame.util.Logger;

public class TaskDraftAdapter extends RecyclerView.Adapter {
	Context context;
	List<TaskDraftParam> datas=new ArrayList<>();
	/**
	 * Index of the row whose edit panel is shown; -1, or any value that matches no position, shows
	 * no panel.
	 */
	int selectPos=-1;
	public TaskDraftAdapter(Context context, List<TaskDraftParam> datas,int selectPos) {
		super();
		this.context = context;
		this.datas = datas;
		this.selectPos = selectPos;
	}
	/**
	 * Replaces the list and the selection together and redraws all rows, so the old selection is
	 * kept only if it is passed in again.
	 */
	public void setDatas(List<TaskDraftParam> datas,int selectPos) {
		this.datas = datas;
		this.selectPos = selectPos;
		notifyDataSetChanged();
	}
	/**
	 * Under the RecyclerView contract the int argument is the view type; it is ignored because
	 * every row uses the same layout.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int position) {
		View view=null;
		view= LayoutInflater.from(context).inflate(R.layout.item_task_draft, parent, false);
		return new ViewHolder(view);
	}
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ViewHolder viewHolder=(ViewHolder)holder;
		TaskDraftParam taskDraftParam=datas.get(position);
		Logger.logInfo("TaskDraftAdapter",position+" TaskDraftParam: "+taskDraftParam.toString());
		// Only the first row shows the topLine view, so the list gets one such line at its top
		// rather than one per row.
		if (position==0) {
			viewHolder.topLine.setVisibility(View.VISIBLE);
		}else {
			viewHolder.topLine.setVisibility(View.GONE);
		}
		if (selectPos==position) {
			viewHolder.rlEditState.setVisibility(View.VISIBLE);
		}else {
			viewHolder.rlEditState.setVisibility(View.GONE);
		}
		// Title falls back in order: text content, then a fixed label if any picture exists, then
		// another if a voice path is set, else a third label.
		if (!TextUtils.isEmpty(taskDraftParam.getContent())) {
			viewHolder.tvTitle.setText(taskDraftParam.getContent());
		}else {
			if (taskDraftParam.getPics().size()>0) {
				viewHolder.tvTitle.setText("【\u56FE\u7247】");
			}else if (!TextUtils.isEmpty(taskDraftParam.getVoicePath())) {
				viewHolder.tvTitle.setText("【\u8BED\u97F3】");
			}else {
				viewHolder.tvTitle.setText("【\u6807\u9898】");
			}
		}
		// Executor text depends on the count. With more than two, it shows the first nickname cut
		// to four characters plus the total: a first nickname abcdefg among 3 people gives abcd
		// and 3. Two shows both nicknames, one shows that one, and none shows a fixed label.
		if(taskDraftParam.getExe_peoples().size()>2){
			if(taskDraftParam.getExe_peoples().get(0).getNickname().length()>4){
				viewHolder.tvPeople.setText("\u6267\u884C\u4EBA："+taskDraftParam.getExe_peoples().get(0).getNickname().substring(0,4)+"\u7B49"+taskDraftParam.getExe_peoples().size()+"\u4EBA");
			} else {
				viewHolder.tvPeople.setText("\u6267\u884C\u4EBA："+taskDraftParam.getExe_peoples().get(0).getNickname()+"\u7B49"+taskDraftParam.getExe_peoples().size()+"\u4EBA");
			}
		} else if(taskDraftParam.getExe_peoples().size()==2){
			viewHolder.tvPeople.setText("\u6267\u884C\u4EBA："+taskDraftParam.getExe_peoples().get(0).getNickname()+" "+taskDraftParam.getExe_peoples().get(1).getNickname());
		}else if(taskDraftParam.getExe_peoples().size()==1){
			viewHolder.tvPeople.setText("\u6267\u884C\u4EBA："+taskDraftParam.getExe_peoples().get(0).getNickname());
		}else {
			viewHolder.tvPeople.setText("\u6267\u884C\u4EBA：\u672A\u8BBE\u7F6E");
		}
		// The range counts as unset only when both times are 0; if just one is 0, both are still
		// formatted.
		if (0L==taskDraftParam.getStartTime()&&0L==taskDraftParam.getEndTime()) {
			viewHolder.tvTime.setText("\u672A\u8BBE\u7F6E");
		}else {
			viewHolder.tvTime.setText(TimeUtil.TransLongTimeToMin(taskDraftParam.getStartTime())+" - "+TimeUtil.TransLongTimeToMin(taskDraftParam.getEndTime()));
		}
		viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the position captured at bind time; redrawing every row hides the old row's
				// panel and shows this one's.
				selectPos=position;
				notifyDataSetChanged();
			}
		});
		viewHolder.rlEditState.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the panel in place without clearing selectPos, so the next rebind of this
				// row shows it again.
				viewHolder.rlEditState.setVisibility(View.GONE);
			}
		});
		viewHolder.ivDeleteDraftTask.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the selection without redrawing, so panels change only on the next
				// rebind.
				selectPos=-1;
				if (onMyClickListener!=null) {
					onMyClickListener.clickDeleteListener(position,taskDraftParam);
				}
			}
		});
		viewHolder.ivPublishDraftTask.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onMyClickListener!=null) {
					onMyClickListener.clickPublishListener(position,taskDraftParam);
				}	
			}
		});
	}
	@Override
	public int getItemCount() {
		// A null list counts as empty, so no row is bound.
		return datas==null?0:datas.size() ;
	}
	/**
	 * Looks up each child view once per inflated row, so later binds reuse the references.
	 */
	public static  class ViewHolder extends RecyclerView.ViewHolder{
		public View rootView,topLine;
		public TextView tvTitle,tvPeople,tvTime;
		public ImageView ivPublishDraftTask,ivDeleteDraftTask;
		public RelativeLayout rlEditState;
		public ViewHolder(View rootView) {
			super(rootView);
			this.rootView=rootView;
			topLine=rootView.findViewById(R.id.topLine);
			tvTitle=(TextView)rootView.findViewById(R.id.tvTitle);
			tvPeople=(TextView)rootView.findViewById(R.id.tvPeople);
			tvTime=(TextView)rootView.findViewById(R.id.tvTime);
			ivPublishDraftTask=(ImageView)rootView.findViewById(R.id.ivPublishDraftTask);
			ivDeleteDraftTask=(ImageView)rootView.findViewById(R.id.ivDeleteDraftTask);
			rlEditState=(RelativeLayout)rootView.findViewById(R.id.rlEditState);
			
		}
	}
	
	/**
	 * When null, a publish tap does nothing and a delete tap only clears the selection.
	 */
	OnMyClickListener onMyClickListener;
	public void setOnMyClickListener(OnMyClickListener onMyClickListener) {
		this.onMyClickListener = onMyClickListener;
	}
	/**
	 * Each callback gets the position captured at bind time and the draft bound there.
	 */
	public interface OnMyClickListener {
		public void clickItemListener(int pos,TaskDraftParam param);
		public void clickPublishListener(int pos,TaskDraftParam param);
		public void clickDeleteListener(int pos,TaskDraftParam param);
	}

}
