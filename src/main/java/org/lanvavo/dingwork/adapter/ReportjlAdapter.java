/*
 * Lists reports under date headers and opens a report's detail screen when its row is tapped. Each
 * row's views sit in a ViewHolder under R.id.TAG. setData fills those views and stores the Report
 * in the row's plain tag, which the one shared click listener reads to build the Intent. A date
 * header appears on the first row and wherever a report's date differs from the row above, so
 * reports of one day are grouped only when they are adjacent in the list. Names in note_names
 * override the posting nicknames.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.ReportInfoNewActivity;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.Report;

import xtom.frame.XtomAdapter;

public class ReportjlAdapter extends XtomAdapter {
	private List<Report> workinfos;
	private ArrayList<NoteName> note_names;
	private int First_item_index = 0;
	private boolean notshowread = false;
	private boolean showDate = true;
	/**
	 * One listener serves every row. It relies on setData having stored the row's Report as the
	 * view's tag, and passes that report's id and copy_from_uid to ReportInfoNewActivity.
	 */
	private View.OnClickListener itemclicklistener = new View.OnClickListener()  
    {  
       @Override
       public void onClick(View v) {
    	   Report workinfo = (Report) v.getTag();
    	   Intent intent = new Intent(mContext, ReportInfoNewActivity.class);
		   intent.putExtra("report_id", workinfo.getId());
		   intent.putExtra("copy_from_uid", String.valueOf(workinfo.getCopy_from_uid()));
	       mContext.startActivity(intent);
       } 
    };  
	public ReportjlAdapter(Context context, List<Report> list) {
		super(context);
		this.workinfos = list;
	}

	public void setnotshowread(boolean value) {
		this.notshowread = value;
	}

	public void setnote_names(ArrayList<NoteName> note_names) {
		this.note_names = note_names;
	}

	@Override
	public int getCount() {
		if (workinfos == null) {
			return 0;
		} else {
			return workinfos.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return workinfos == null ? null : workinfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = get(0);
		}
		setData(convertView, position);
		return convertView;
	}

	public void isShowDate(boolean isShowDate) {
		this.showDate = isShowDate;
	}

	private void setData(View convertView, int position) {
		ViewHolder holder = (ViewHolder) convertView.getTag(R.id.TAG);
		Report workinfo = workinfos.get(position-First_item_index);
		// The first 10 characters, the date part of a "YYYY-MM-DD ..." time, decide the grouping.
		// A shorter string makes substring throw.
		String create_time = workinfo.getcreate_time().substring(0,10);
		
		// Row 0 always starts a group. A later row shows the divider instead of a header when its
		// date equals the previous report's.
		if (position == 0) {
			holder.topview.setVisibility(View.GONE);
			holder.creat_time.setVisibility(View.VISIBLE);
			holder.creat_time.setText(create_time);
		} else {
			String lasttime=workinfos.get(position-1).getcreate_time().substring(0,10);
			if(lasttime.equals(create_time)){
				holder.topview.setVisibility(View.VISIBLE);
				holder.creat_time.setVisibility(View.GONE);
			}else{
				holder.topview.setVisibility(View.GONE);
				holder.creat_time.setVisibility(View.VISIBLE);
				holder.creat_time.setText(create_time);
			}
		}		
		
		String report_title = workinfo.getTitle();
		holder.report_title.setText(report_title);
		
		String report_content = workinfo.getcontent();
		if(isNull(report_content)){
			holder.report_content.setVisibility(View.GONE);
		}else{
			holder.report_content.setVisibility(View.VISIBLE);
			holder.report_content.setText(report_content);
		}		
		
		
		String sendername = workinfo.getpost_nickname();
		if (note_names != null) {
			if (note_names.size() > 0) {
				for (NoteName note_name : note_names) {
					if (note_name.getuid().equals(workinfo.getpost_uid())) {
						sendername = note_name.getnote_name();
						break;
					}
				}
			}
		}	
		String workgroup_name = workinfo.getWorkgroup_name();
		// With a workgroup the sender reads "name@group"; without one it is just the name.
		if(isNull(workgroup_name))
			holder.sendername.setText(sendername);
		else
			holder.sendername.setText(sendername + "@" + workgroup_name);
		
		String status = workinfo.getWorkreport_status();
		// "-1" must be tested before "1" because it also ends in "1". A status matching none of
		// these suffixes keeps the text and colour the recycled row last had.
		if (status.endsWith("-1")) {
			holder.status.setText("未阅");
			holder.status.setTextColor(0xffff6767);
		} else if (status.endsWith("0")) {
			holder.status.setText("等待阅读");
			holder.status.setTextColor(0xffa3a3a3);
		} else if (status.endsWith("1")) {
			holder.status.setText("已阅");
			holder.status.setTextColor(0xffa3a3a3);
		} else if (status.endsWith("3")) {
			holder.status.setText("已撤销");
			holder.status.setTextColor(0xffa3a3a3);
		}
		String copy_from_uid = workinfo.getCopy_from_uid();
		// The status shows only on reports with no copy source ("0" or empty). INVISIBLE still
		// reserves its space.
		if (copy_from_uid.equals("0") || copy_from_uid.equals("")) {
			holder.status.setVisibility(View.VISIBLE);
		} else {
			holder.status.setVisibility(View.INVISIBLE);
		}

		convertView.setOnClickListener(itemclicklistener);
		convertView.setTag(workinfo);
	}

	private View get(int viewType) {
		View convertView = null;
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.listitem_approve_jl, null);
		ViewHolder holder = new ViewHolder();
		findView(holder, convertView);
		convertView.setTag(R.id.TAG, holder);

		return convertView;
	}

	private void findView(ViewHolder holder, View convertView) {
		holder.topview = convertView.findViewById(R.id.topview);
		holder.creat_time = (TextView) convertView.findViewById(R.id.creat_time);
		holder.report_title = (TextView) convertView.findViewById(R.id.approve_title);
		holder.report_content = (TextView) convertView.findViewById(R.id.approve_content);
		holder.status = (TextView) convertView.findViewById(R.id.status);
		holder.sendername = (TextView) convertView.findViewById(R.id.sendername);
		holder.work_lay = (View) convertView.findViewById(R.id.work_lay);

	}

	private static class ViewHolder {
		TextView creat_time;
		View topview;
		TextView report_title;
		TextView report_content;
		TextView status;
		TextView sendername;
		View work_lay;
	}

}
