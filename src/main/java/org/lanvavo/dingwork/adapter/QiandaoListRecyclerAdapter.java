/*
 * Binds a list of check-in records to RecyclerView rows, each showing time, an underlined
 * location, a remark and up to four thumbnails. Rows are grouped by day: a row shows a date header
 * only when BaseUtil.equal_str(…, 10) does not hold between its create_time and the previous row's
 * create_time. Tapping the location parses the stored coordinates and opens LocationActivity.
 * Tapping a thumbnail rebuilds the row's image list and asks the hosting QianDaoHisActivity to
 * show the picture viewer at that slot. The qdpics and upImages fields are scratch lists shared by
 * every bind and refilled each time.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirobex.photopicker.entity.ImageInfos;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.LocationActivity;
import org.lanvavo.dingwork.activity.QianDaoHisActivity;
import org.lanvavo.dingwork.entity.QianDao;
import org.lanvavo.dingwork.entity.UpImages;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.ShowUserAvatarUtil;

public class QiandaoListRecyclerAdapter extends RecyclerView.Adapter<QiandaoListRecyclerAdapter.MyViewHolder> {
	private ArrayList<QianDao> qianList;//数据源
	private QianDaoHisActivity mActivity;
	private Context mContext;
	/**
	 * Scratch lists reused across binds; qdpics is emptied again at the end of setDataText, so
	 * getAllView returns an empty list outside a bind.
	 */
	ArrayList<ImageView> qdpics = new ArrayList<ImageView>();
	ArrayList<UpImages> upImages = new ArrayList<UpImages>();
	
	/**
	 * Pixel sizes read once in the constructor: two dimension resources rounded to int, and 15dp
	 * converted to pixels.
	 */
	private int qd_list_pic_jg,qd_list_pic_size,qd_list_pic_left;
	class MyViewHolder extends RecyclerView.ViewHolder{
		TextView daytxt,timetxt,locationtxt,remarktxt;
		ImageView fengexian;
		View topview,bottomview;
				
		LinearLayout qdpiclayout;
		ImageView qdpic0,qdpic1,qdpic2,qdpic3;
		View work_lay;
		
		public MyViewHolder(View view) {
			super(view);
			daytxt=(TextView) view.findViewById(R.id.daytxt);
			timetxt=(TextView) view.findViewById(R.id.timetxt);
			locationtxt=(TextView) view.findViewById(R.id.locationtxt);
			fengexian=(ImageView) view.findViewById(R.id.fengexian);
			topview=view.findViewById(R.id.topview);
			bottomview=view.findViewById(R.id.bottomview);
			
			remarktxt=(TextView) view.findViewById(R.id.remarktxt);
			
			qdpiclayout=(LinearLayout) view.findViewById(R.id.qdpiclayout);
			qdpic0=(ImageView) view.findViewById(R.id.qdpic0);
			qdpic1=(ImageView) view.findViewById(R.id.qdpic1);
			qdpic2=(ImageView) view.findViewById(R.id.qdpic2);
			qdpic3=(ImageView) view.findViewById(R.id.qdpic3);
			
			work_lay=view.findViewById(R.id.work_lay);
		}
	}
	 @Override
	public long getItemId(int position) {
		 return 0;
	}

	public QiandaoListRecyclerAdapter(Context mContext,ArrayList<QianDao> qianList) {
		this.mContext=mContext;
		this.qianList=qianList;
		// The cast requires the Context to be a QianDaoHisActivity; any other Context throws
		// ClassCastException here.
		mActivity=(QianDaoHisActivity)mContext;
		// One placeholder drawable covers loading, empty URI and failure; RGB_565 stores two bytes
		// per pixel, results are cached in memory and on disk, and corners are rounded with radius
		// 6.
		options = new DisplayImageOptions.Builder()
		        .showImageOnLoading(R.drawable.headtest) 
		        .showImageForEmptyUri(R.drawable.headtest) 
		        .showImageOnFail(R.drawable.headtest) 
		        .bitmapConfig(Bitmap.Config.RGB_565) 
		        .cacheInMemory(true)
		        .cacheOnDisk(true) 
		        .displayer(new RoundedBitmapDisplayer(6)) 
		        .build();	
		
		qd_list_pic_jg = Math.round( mContext.getResources ().getDimension(R.dimen.qd_list_pic_jg));
		qd_list_pic_size = Math.round( mContext.getResources ().getDimension(R.dimen.qd_list_pic_size));
		qd_list_pic_left = BaseUtil.dip2px(mContext, 15);
	}
	/**
	 * Only swaps the reference; rows redraw once the adapter is notified of the change.
	 */
	public void setList(ArrayList<QianDao> qianList){
		this.qianList=qianList;
	}
	@Override
	public int getItemCount() {
		// A null list yields zero rows instead of failing.
		return qianList==null?0:qianList.size();
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		setData_2(holder, qianList.get(position),position);
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_qiandao, parent,false);
		MyViewHolder holder = new MyViewHolder(view);
		return holder;
	}
	private View.OnClickListener locclicklistener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The default tag holds the row's QianDao, set in setData_2.
			QianDao rowData=(QianDao) v.getTag();
			Intent mintent = new Intent(mContext,LocationActivity.class);
			String lat=rowData.lat;
			String lng=rowData.lng;
			try{
			// If either coordinate fails to parse, the exception is caught and no screen opens.
			double lat_dou=Double.parseDouble(lat),lng_dou=Double.parseDouble(lng);
			mintent.putExtra("lat", lat_dou);
			mintent.putExtra("lng", lng_dou);
			mintent.putExtra("location", rowData.location);
			mintent.putExtra("qiandao_loc", true);
			mActivity.startActivity(mintent);
			}
			catch (NumberFormatException e) {
				
			}
		}
	};
	/***
	 *    监听图片    tag 为 R.id.type（签到数据）与 R.id.index（图片序号）
	 */  
	private View.OnClickListener picclicklistener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Rect frame = new Rect();
			v.getGlobalVisibleRect(frame);
			QianDao  qiandao_info=(QianDao) v.getTag(R.id.type);
			// The split pattern is escaped because split takes a regex; thumbs[i] pairs with
			// bigs[i] by index.
			String[] thumbs=qiandao_info.image_thumb_str.split("\\|");
			String[] bigs=qiandao_info.image_str.split("\\|");
			ArrayList<UpImages> upImages = new ArrayList<UpImages>();
			for (int i = 0; i < thumbs.length; i++) {
				upImages.add(new UpImages(thumbs[i], bigs[i],"",""));
			}
			int cur_index=(Integer)v.getTag(R.id.index);
			ArrayList<ImageInfos> infos = new ArrayList<ImageInfos>();
			if (upImages.size() > 0) {
				for (int i = 0; i < upImages.size(); i++) {
					UpImages upimg = upImages.get(i);
					String thumb = upimg.getimgurl();
					String big = upimg.getimgurlbig();

					if (!mActivity.isUploadedOssFile(thumb)
							&& !thumb.startsWith("file") && !thumb.startsWith("http"))
						thumb = "file://" + thumb;

					if (!mActivity.isUploadedOssFile(big) && !big.startsWith("file") && !big.startsWith("http"))
						big = "file://" + big;

					infos.add(new ImageInfos(big, thumb));
				}
				// cur_index is the tapped slot, 0 to 3, fixed per ImageView in setDataText.
				mActivity.startToShowPicAnimationActivity(cur_index, infos, true);
			}
			
		}
	};
	private void setData_2(MyViewHolder holder, QianDao rowData,int position) {
		setDataText(holder,rowData,position);
		
		// The position goes under R.id.index, but the location listener reads only the default
		// tag.
		holder.locationtxt.setTag(R.id.index,position);
		holder.locationtxt.setTag(rowData);
		holder.locationtxt.setOnClickListener(locclicklistener);
	}
	
	public ArrayList<ImageView> getAllView(MyViewHolder holder) {
		return qdpics;
	}
	
	DisplayImageOptions options;
	private void setDataText(MyViewHolder holder, QianDao rowData,int position) {
		// The first row has no predecessor, so it always gets the date header.
		QianDao preRowData=(position>0)?qianList.get(position-1):null;
		
		// Same day as the previous row: the header is hidden and a divider line shows instead.
		if(preRowData!=null && BaseUtil.equal_str(rowData.create_time, preRowData.create_time, 10)){//同一天
			holder.topview.setVisibility(View.GONE);
			holder.fengexian.setVisibility(View.VISIBLE);
		}
		else{//有间隔
			holder.topview.setVisibility(View.VISIBLE);
			holder.fengexian.setVisibility(View.GONE);
			// Characters 0 to 9 of create_time form the day label, and characters 11 to 15 the
			// time, so create_time must be at least 16 characters long.
			holder.daytxt.setText(rowData.create_time.subSequence(0, 10));
		}
		holder.timetxt.setText(rowData.create_time.subSequence(11, 16));
		SpannableString spStr;
		// The location is preferred unless it is empty or the placeholder text, then the address;
		// with neither, the text is cleared so a recycled row keeps no old value.
		if (!ShowUserAvatarUtil.isNull(rowData.location) && !"暂无位置".equals(rowData.location)) {
			spStr = new SpannableString(rowData.location);
			spStr.setSpan(new UnderlineSpan(), 0, rowData.location.length(), 0);
		} else if (!ShowUserAvatarUtil.isNull(rowData.address)) {
			spStr = new SpannableString(rowData.address);
			spStr.setSpan(new UnderlineSpan(), 0, rowData.address.length(), 0);
		} else {
			spStr = new SpannableString("");
		}
		holder.locationtxt.setText(spStr);
		// Only the last row shows the bottom spacer.
		if(position==qianList.size()-1)
			holder.bottomview.setVisibility(View.VISIBLE);
		else
			holder.bottomview.setVisibility(View.GONE);
		holder.remarktxt.setText(rowData.remark);
		// Slots are added in order so qdpics.get(i) is qdpic i.
		qdpics.clear();
		qdpics.add( holder.qdpic0 );
		qdpics.add( holder.qdpic1 );
		qdpics.add( holder.qdpic2 );
		qdpics.add( holder.qdpic3 );
	
		upImages.clear();
	
		// With no big-image string the whole picture strip is hidden.
		if(rowData.image_str==null || rowData.image_str.equals("")){
			holder.qdpiclayout.setVisibility(View.GONE);
		}
		else{
			holder.qdpiclayout.setVisibility(View.VISIBLE);
			
			String[] thumbs=rowData.image_thumb_str.split("\\|");
			String[] bigs=rowData.image_str.split("\\|");
			
			for (int i = 0; i < thumbs.length; i++) { 
				upImages.add(new UpImages(thumbs[i], bigs[i],"",""));
				ImageView qdpic =  qdpics.get(i);
				// Set visible explicitly because a recycled row may have hidden this slot.
				qdpic.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(thumbs[i], qdpic, options, null);
			}
			
			//隐藏剩余的图片
			for (int i = thumbs.length; i < 4; i++) {
				ImageView qdpic = qdpics.get(i);
				qdpic.setVisibility(View.INVISIBLE);
			}
		}
		
		// Each slot gets the row data and its fixed index even when hidden, so a tap always finds
		// the current row.
		holder.qdpic0.setTag(R.id.type,rowData);
		holder.qdpic0.setTag(R.id.index,0);
		holder.qdpic0.setOnClickListener(picclicklistener);
		
		holder.qdpic1.setTag(R.id.type,rowData);
		holder.qdpic1.setTag(R.id.index,1);
		holder.qdpic1.setOnClickListener(picclicklistener);
		
		holder.qdpic2.setTag(R.id.type,rowData);
		holder.qdpic2.setTag(R.id.index,2);
		holder.qdpic2.setOnClickListener(picclicklistener);
		
		holder.qdpic3.setTag(R.id.type,rowData);
		holder.qdpic3.setTag(R.id.index,3);
		holder.qdpic3.setOnClickListener(picclicklistener);
		 
		// Emptied so no ImageView of this row stays referenced after the bind.
		qdpics.clear();
	}
}
