/*
 * Lists company reviews in a RecyclerView, one row per CompanyPingjia. Each row shows a
 * review-status icon, three scored fields, the text, a time, an optional phone mark and a
 * horizontal strip of attached pictures. The three field labels depend on the review type.
 * fill_piclist gives each row's inner RecyclerView a PictureAdapter5 the first time and then
 * reuses it when the row is recycled. The delete and picture listeners come from the caller, which
 * reads the review from the delete view's tag and reads the row index given to the picture
 * adapter.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.CompanyPingjia;
import org.lanvavo.dingwork.entity.ImageVideoAttach;
import org.lanvavo.dingwork.view.CompanyScoreView;

public class CompanyPinglunAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
	protected Context mContext;
	private LayoutInflater mInflater;
	private View.OnClickListener picClickListener;
	private List<CompanyPingjia> pingjiaList;
	private View.OnClickListener delclicklistener;
	
	public CompanyPinglunAdapter(Context context, List<CompanyPingjia> pingjiaList) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);	
		this.pingjiaList = pingjiaList;
	}
	
	/**
	 * Only swaps the reference; the caller must notify the adapter. A null list shows as zero
	 * rows.
	 */
	public void setPingjiaList(List<CompanyPingjia> pingjiaList) {
		this.pingjiaList = pingjiaList;
	}
	
	public void setDelclicklistener(View.OnClickListener delclicklistener) {
		this.delclicklistener = delclicklistener;
	}
	
	public void setPicClickListener(View.OnClickListener picClickListener) {
			this.picClickListener = picClickListener;
	}
	
	@Override
	public int getItemCount() {
		if (pingjiaList == null) {
			return 0;
		} else {
			return pingjiaList.size();
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.item_companypinglun, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewholder, final int position) {
		
		ViewHolder holder = (ViewHolder)viewholder;
		
		CompanyPingjia info = pingjiaList.get(position);
		// "2" shows the failed icon and "0" shows the in-review icon. Any other value hides the
		// icon, so a recycled row does not keep an old status.
		if ("2".equals(info.getPassed())) {
			holder.passicon.setImageResource(R.drawable.check_failed);
			holder.passicon.setVisibility(View.VISIBLE);
		}else if ("0".equals(info.getPassed())){
			holder.passicon.setImageResource(R.drawable.check_ing);
			holder.passicon.setVisibility(View.VISIBLE);
		}
		else {
			holder.passicon.setVisibility(View.GONE);
			
		}
		holder.company_name.setText(info.getCompany_name());
		
		
		
		//判断类型，是则修改 
		if ("1".equals(info.getType())) {
			holder.field_one_txt.setText("服务态度");
			holder.field_two_txt.setText("服务质量");
			holder.field_three_txt.setText("业务能力");
		} else if ("2".equals(info.getType())) {
			holder.field_one_txt.setText("薪资福利");
			holder.field_two_txt.setText("工作环境");
			holder.field_three_txt.setText("发展机遇");
		} else if ("3".equals(info.getType())) {
			holder.field_one_txt.setText("企业信誉");
			holder.field_two_txt.setText("资质能力");
			holder.field_three_txt.setText("社会责任");
		}
		holder.field_one_score.setScore(info.getField_one());
		holder.field_two_score.setScore(info.getField_two());
		holder.field_three_score.setScore(info.getField_three());
		holder.content.setText(info.getContent());
		
		
		fill_piclist(holder.recy_img, info.getAttach_url(), position);
		
		if ("1".equals(info.getIs_tel())) {
			holder.teledtxt.setVisibility(View.VISIBLE);
		}else {
			holder.teledtxt.setVisibility(View.GONE);
		}
		// Keeps the first 16 characters, for example date plus hour and minute from a "yyyy-MM-dd
		// HH:mm:ss" string. create_time must be at least 16 characters long, or substring throws.
		holder.time.setText(info.getCreate_time().substring(0, 16));
		
		// The delete listener gets the review object from this tag.
		holder.del_img.setTag(info);
		holder.del_img.setOnClickListener(delclicklistener);
		
		// The divider is hidden only on the last row. With 3 reviews, positions 0 and 1 show it
		// and position 2 does not.
		if (position < getItemCount() - 1) {
			holder.devide.setVisibility(View.VISIBLE);
		} else {
			holder.devide.setVisibility(View.GONE);
		}  
	}
	
	/**
	 * Hides the strip when there are no attachments. Otherwise it sets up a horizontal
	 * PictureAdapter5 once per view, and on later binds re-points that adapter to this row's
	 * pictures and index.
	 */
	private void fill_piclist(RecyclerView recy_view, List<ImageVideoAttach> picList, int pos) {
		if (picList == null || picList.size() == 0) {
			recy_view.setVisibility(View.GONE);
		}else {
			recy_view.setVisibility(View.VISIBLE);
			RecyclerView.Adapter adapter = recy_view.getAdapter();
			if (adapter == null) {
				LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
				layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
				recy_view.setLayoutManager(layoutManager);	
				PictureAdapter5 madapter = new PictureAdapter5(mContext, picList);
				// The row position is passed on so the picture click listener can tell which
				// review was tapped.
				madapter.setitem_index(pos);
				madapter.setOnItemLitener(picClickListener);
				recy_view.setAdapter(madapter);
			}else {
				
				// The cast relies on this view only ever being given a PictureAdapter5, which is
				// done in the branch above.
				PictureAdapter5 madapter = (PictureAdapter5)adapter;
				madapter.setitem_index(pos);
				madapter.setpics(picList);
				madapter.setOnItemLitener(picClickListener);
				adapter.notifyDataSetChanged();
			}
			
		}

	}
	
	class ViewHolder extends RecyclerView.ViewHolder {
		ImageView passicon;
		TextView company_name;
		TextView field_one_txt;
		TextView field_two_txt;
		TextView field_three_txt;
		TextView content;
		CompanyScoreView field_one_score;
		CompanyScoreView field_two_score;
		CompanyScoreView field_three_score;
		RecyclerView recy_img;
		TextView teledtxt;
		TextView time;
		View del_img;
		View devide;
		
		public ViewHolder(View view) {
			super(view);
			passicon = (ImageView) view.findViewById(R.id.passicon);
			company_name = (TextView) view.findViewById(R.id.company_name);
			field_one_txt = (TextView) view.findViewById(R.id.field_one_txt);
			field_two_txt = (TextView) view.findViewById(R.id.field_two_txt);
			field_three_txt = (TextView) view.findViewById(R.id.field_three_txt);
			content = (TextView) view.findViewById(R.id.content);
			field_one_score = (CompanyScoreView) view.findViewById(R.id.field_one_score);
			field_two_score = (CompanyScoreView) view.findViewById(R.id.field_two_score);
			field_three_score = (CompanyScoreView) view.findViewById(R.id.field_three_score);
			recy_img = (RecyclerView) view.findViewById(R.id.recy_img);
			teledtxt = (TextView) view.findViewById(R.id.teledtxt);
			time = (TextView) view.findViewById(R.id.time);
			del_img = view.findViewById(R.id.del_img);
			devide = view.findViewById(R.id.devide);
		}
	}

}
