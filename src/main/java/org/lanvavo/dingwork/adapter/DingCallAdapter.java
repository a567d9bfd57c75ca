/*
 * Binds a list of DingCallDetail records to list rows, inflating each row layout once and caching
 * its child views in a ViewHolder stored under the R.id.TAG key. On every getView the cached views
 * are refilled with the record's time or date, read or unread label, optional audio length and
 * "nickname: content" text. The content's maximum width is computed once from the screen width,
 * minus a larger allowance when the audio block is shown. Tapping a row's work_lay opens
 * DingCallInfoActivity with the record's id and post_uid.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.DingCallInfoActivity;
import org.lanvavo.dingwork.entity.DingCallDetail;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.XtomAdapter;

public class DingCallAdapter extends XtomAdapter{
	/**
	 * Offset added to the row position in setData; at 0, row positions map straight to list
	 * indices.
	 */
	private static final int First_item_index = 0;
	
	private List<DingCallDetail> dingcalls;//吩咐
	private View.OnClickListener itemlistener;
	
	/**
	 * Prefix compared against each create_time to choose between showing a time of day and a
	 * month-day.
	 */
	private String todaystr;
	/**
	 * Both widths are in pixels. With density 2 and a 720 px screen, this is 720 - 400 = 320, and
	 * the no-audio width is 720 - 220 = 500.
	 */
	private int maxcontent_withaudio;
	private int maxcontent_noaudio;
	
	public void setitemlistener(View.OnClickListener listener){
		itemlistener = listener;
	}
	
	public DingCallAdapter(Context context,List<DingCallDetail> dingcalls) {
		super(context);
		this.dingcalls = dingcalls;
		todaystr = BaseUtil.getnowdaystr();
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int audiowidth_withaudio = (int) (200*dm.density);
		int audiowidth_noaudio = (int) (110*dm.density);
		maxcontent_withaudio = dm.widthPixels-audiowidth_withaudio;
		maxcontent_noaudio = dm.widthPixels-audiowidth_noaudio;
	
	}
	
	/**
	 * Only swaps the reference; the caller must still notify the adapter for the list to redraw.
	 */
	public void setListData(List<DingCallDetail> dingcalls){
		this.dingcalls = dingcalls;
	}

	@Override
	public int getCount() {
		return dingcalls == null ? 0 : dingcalls.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		
		int type = getItemViewType(position);
		
		if (convertview == null) {
			// Recycled rows keep their ViewHolder tag, so only new rows are inflated.
			convertview = get(type);
		}
		setData(convertview, position);
		
		return convertview;
	}
	
	private void setData(View convertview,int position) {
		
		ViewHolder holder = (ViewHolder) convertview.getTag(R.id.TAG);
        // 加载核心得到的对象
		final DingCallDetail data = dingcalls.get(position+First_item_index);
		String datestr = data.create_time;
		// The substrings assume fixed positions: characters 11 to 15 for today's rows, 5 to 9
		// otherwise. A create_time shorter than the chosen end index throws.
		if(datestr.startsWith(todaystr)){
			datestr = datestr.substring(11, 16);
		}else{
			datestr = datestr.substring(5, 10);
		}
		holder.creat_time.setText(datestr);
		// Only the exact string "0" shows the read label; any other value, including null, shows
		// the unread label.
		if("0".equals(data.missed_user_num)){
			holder.notreadtxt.setVisibility(View.GONE);
			holder.readtxt.setVisibility(View.VISIBLE);
		}else{
			holder.notreadtxt.setVisibility(View.VISIBLE);
			holder.readtxt.setVisibility(View.GONE);
		}
		
		if(isNull(data.audio)){
			holder.voicelay.setVisibility(View.GONE);
			holder.content.setMaxWidth(maxcontent_noaudio);
		}else{
			holder.voicelay.setVisibility(View.VISIBLE);
			holder.content.setMaxWidth(maxcontent_withaudio);
			// A one-character duration such as "7" becomes "0:07". Otherwise "75" parses to 1
			// minute, tens digit 1 and units digit 5, giving "1:15". A non-numeric value falls
			// back to 0, giving "0:00".
			if(data.duration.length()==1){
				holder.audiolenth.setText("0:0"+data.duration);
			}else{
				int time = 0;
				try{
					time = Integer.parseInt(data.duration);
				}catch(NumberFormatException e){}
				int minute = time/60;
				int seconds_ten = (time%60)/10;
				int seconds_unit = time%10;
				
				holder.audiolenth.setText(minute+":"+seconds_ten+""+seconds_unit);
			}
		}
		holder.content.setText(data.post_nickname+": "+data.content);
		
		// The last row shows the bottom spacer instead of the separator line.
		if(position==getCount()-1){
			holder.bottomview.setVisibility(View.VISIBLE);
			holder.bottomline.setVisibility(View.GONE);
		}else{
			holder.bottomview.setVisibility(View.GONE);
			holder.bottomline.setVisibility(View.VISIBLE);
		}
		
		// itemclicklistener reads the record back from this tag. The plain tag on convertview uses
		// a different key from R.id.TAG, so the cached holder is not overwritten.
		holder.work_lay.setTag(data);
		holder.work_lay.setOnClickListener(itemclicklistener);
		convertview.setTag(data);
       
    }
	
	private View.OnClickListener itemclicklistener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			DingCallDetail data = (DingCallDetail) v.getTag();
			Intent intent = new Intent(mContext,DingCallInfoActivity.class);
			intent.putExtra("id", data.id);
			intent.putExtra("fromid", data.post_uid);
			mContext.startActivity(intent);
		}
		
	};

	private View get(int position) {
		
		ViewHolder holder = new ViewHolder();
		// Inflated without a parent, so the row's root layout parameters are not applied from a
		// container.
		View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_dingcall, null);
		findView(holder, view);
		view.setTag(R.id.TAG, holder);
		return view;
	}

	
	private void findView(ViewHolder holder, View view) {
		
		holder.content = (TextView) view.findViewById(R.id.content);
		holder.notreadtxt = (TextView) view.findViewById(R.id.notreadtxt);
		holder.readtxt = (TextView) view.findViewById(R.id.readtxt);
		holder.creat_time = (TextView) view.findViewById(R.id.creat_time);
		holder.voicelay = view.findViewById(R.id.voicelay);
		holder.bottomview = view.findViewById(R.id.bottomview);
		holder.bottomline = view.findViewById(R.id.bottomline);
		
		holder.voiceiconlay = view.findViewById(R.id.voiceiconlay);
		holder.audiolenth = (TextView) view.findViewById(R.id.audiolenth);
			
		holder.work_lay = (View) view.findViewById(R.id.work_lay);
	}
	
	private static class ViewHolder{
		
		TextView	notreadtxt;
		TextView	readtxt;
		TextView	creat_time;
		TextView	content;
		View	voiceiconlay;
		TextView audiolenth;
		View	voicelay;// 小喇叭父布局，用于显示动画
		View	work_lay;
		View  bottomline;
		View  bottomview;
	}

}
