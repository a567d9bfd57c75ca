/*
 * Lists one user's check-in records (QianDao). Each row shows the time, an underlined location, a
 * remark and up to four photo thumbnails. An empty list still yields one row with its content
 * hidden, while a null list yields none. Tapping the location opens LocationActivity with parsed
 * coordinates. Tapping a thumbnail rebuilds that record's image list and opens the host activity's
 * picture viewer at the tapped index. qdpics is scratch space, filled and cleared within each
 * setDataText call.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirobex.photopicker.entity.ImageInfos;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.LocationActivity;
import org.lanvavo.dingwork.entity.QianDao;
import org.lanvavo.dingwork.entity.UpImages;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.XtomAdapter;

public class QdUserAdapter extends XtomAdapter {

	private BaseActivity mActivity;
	private ArrayList<QianDao> qianList;

	private int qd_list_pic_jg;
	/**显示图片大小*/
	private int qd_list_pic_size;
	private int qd_list_pic_left;

	ArrayList<ImageView> qdpics = new ArrayList<ImageView>();

	DisplayImageOptions options;
	public QdUserAdapter(Context context, ArrayList<QianDao> list) {
		super(context);
		this.qianList = list;
		mActivity = (BaseActivity) context;

		// Thumbnails get rounded corners and a placeholder for loading, empty URIs and failures.
		// RGB_565 stores two bytes per pixel instead of four for ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(6)).build();
		qd_list_pic_jg=Math.round(mContext.getResources().getDimension(R.dimen.qd_list_pic_jg));
		qd_list_pic_size=Math.round(mContext.getResources().getDimension(R.dimen.qd_list_pic_size));
		qd_list_pic_left=BaseUtil.dip2px(mContext, 15);
	}

	public void setList(ArrayList<QianDao> list) {
		this.qianList = list;
	}

	@Override
	public int getCount() {
		// An empty list returns 1 so one placeholder row appears; getView then passes null, and
		// setData_2 hides that row's content.
		if (this.qianList == null)
			return 0;
		else if (this.qianList.isEmpty())
			return 1;
		else
			return this.qianList.size();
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
		View itemview = convertView;
		if (itemview == null) {
			itemview = get();
		}
		// Reached only with a non-null list, since a null list gives a count of 0.
		if (!this.qianList.isEmpty()) {
			QianDao qiandao = this.qianList.get(position);
			setData_2(itemview, qiandao, position);
			// The plain tag holds the record, while the holder stays under the R.id.TAG key.
			itemview.setTag(qiandao);
		} else
			setData_2(itemview, null, position);

		return itemview;
	}

	private View get() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.listitem_oneuser_qiandao, null);
		// 设置布局
		ViewHolder viewHolder = new ViewHolder();
		findViewText2(viewHolder, view);
		view.setTag(R.id.TAG, viewHolder);
		return view;
	}

	private void setData_2(View view, QianDao qiandao, int position) {
		ViewHolder viewHolder = (ViewHolder) view.getTag(R.id.TAG);
		// Return before setDataText, which dereferences the record; INVISIBLE keeps the row's
		// height.
		if (this.qianList.isEmpty()) {
			viewHolder.qiandaoLayout.setVisibility(View.INVISIBLE);
			return;
		} else {
			viewHolder.qiandaoLayout.setVisibility(View.VISIBLE);
		}

		setDataText(viewHolder, qiandao, position);
		view.setTag(R.id.index, position);
	}

	private void setDataText(ViewHolder viewHolder, QianDao qiandao,
			int position) {
		// Characters 11 to 15, which is the HH:mm part of a yyyy-MM-dd HH:mm:ss string;
		// create_time must be at least 16 characters long.
		viewHolder.timetxt.setText(qiandao.create_time.subSequence(11, 16));
		SpannableString str = null;
		// Use location unless it is empty or the fixed no-location text, then address, else empty
		// text. The chosen text is underlined across its full length.
		if (!isNull(qiandao.location) && !"暂无位置".equals(qiandao.location)) {
			str = new SpannableString(qiandao.location);
			str.setSpan(new UnderlineSpan(), 0, qiandao.location.length(), 0);
		} else if (!isNull(qiandao.address)) {
			str = new SpannableString(qiandao.address);
			str.setSpan(new UnderlineSpan(), 0, qiandao.address.length(), 0);
		}
		else {
			str = new SpannableString("");
		}


		viewHolder.locationtxt.setText(str);

		// Only the last row shows the bottom spacer in place of the connecting line.
		if (position == qianList.size() - 1) {
			viewHolder.bottomview.setVisibility(View.VISIBLE);
			viewHolder.lineimg.setVisibility(View.GONE);
		} else {
			viewHolder.lineimg.setVisibility(View.VISIBLE);
			viewHolder.bottomview.setVisibility(View.GONE);
		}

		if(isNull(qiandao.remark)){
			viewHolder.remarktxt.setText("无");
		}
		else{
			viewHolder.remarktxt.setText(qiandao.remark);
		}

		// locclicklistener reads the record back from this plain tag.
		viewHolder.locationtxt.setTag(qiandao);
		viewHolder.locationtxt.setOnClickListener(locclicklistener);

		qdpics.clear();
		qdpics.add(viewHolder.qdpic0);
		qdpics.add(viewHolder.qdpic1);
		qdpics.add(viewHolder.qdpic2);
		qdpics.add(viewHolder.qdpic3);
		// Thumbnail and full-size URLs are split on | and paired by index, so image_thumb_str must
		// be non-null and image_str needs at least as many parts. Example: three thumbnails fill
		// qdpic0 to qdpic2, and qdpic3 turns INVISIBLE, keeping the slot spacing.
		if(qiandao.image_str!=null && !qiandao.image_str.equals(""))
		{
			viewHolder.qdpiclayout.setVisibility(View.VISIBLE);
			String[] imgthumbs = qiandao.image_thumb_str.split("\\|");
			String[] imgbigs = qiandao.image_str.split("\\|");
			ArrayList<UpImages> upimages = new ArrayList<UpImages>();
			for(int i=0;i<imgthumbs.length;i++)
			{
				upimages.add(new UpImages(imgthumbs[i],imgbigs[i],"",""));
				ImageView pic = qdpics.get(i);
				pic.setVisibility(View.VISIBLE);				
				
				ImageLoader.getInstance().displayImage(imgthumbs[i], pic, options, null);
			}
			for(int i=imgthumbs.length;i<4;i++)
			{
				ImageView pic = qdpics.get(i);
				pic.setVisibility(View.INVISIBLE);
			}		
		}
		else
		{
			viewHolder.qdpiclayout.setVisibility(View.GONE);
		}
		
		// Each thumbnail carries its record under R.id.type and its slot under R.id.index for
		// picclicklistener. Unused slots are invisible, so they receive no taps.
		viewHolder.qdpic0.setTag(R.id.type, qiandao);
		viewHolder.qdpic0.setTag(R.id.index, 0);
		viewHolder.qdpic0.setOnClickListener(picclicklistener);
		viewHolder.qdpic1.setTag(R.id.type, qiandao);
		viewHolder.qdpic1.setTag(R.id.index, 1);
		viewHolder.qdpic1.setOnClickListener(picclicklistener);
		viewHolder.qdpic2.setTag(R.id.type, qiandao);
		viewHolder.qdpic2.setTag(R.id.index, 2);
		viewHolder.qdpic2.setOnClickListener(picclicklistener);
		viewHolder.qdpic3.setTag(R.id.type, qiandao);
		viewHolder.qdpic3.setTag(R.id.index, 3);
		viewHolder.qdpic3.setOnClickListener(picclicklistener);
		qdpics.clear();
	}

	private View.OnClickListener locclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			QianDao qiandao = (QianDao) v.getTag();
			Intent intent = new Intent(mContext, LocationActivity.class);
			String lat = qiandao.lat;
			String lng = qiandao.lng;
			// If either coordinate fails to parse, the tap is ignored and no screen opens.
			try {
				double dlat = Double.parseDouble(lat);
				double dlng = Double.parseDouble(lng);
				intent.putExtra("lat", dlat);
				intent.putExtra("lng", dlng);
				intent.putExtra("location", qiandao.location);
				intent.putExtra("qiandao_loc", true);
				mActivity.startActivity(intent);
			} catch (NumberFormatException e) {
			}
		}
	};

	private View.OnClickListener picclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Rect frame = new Rect();
			v.getGlobalVisibleRect(frame);
			
			QianDao qiandao=(QianDao)v.getTag(R.id.type);
			// The image list is rebuilt from the record's strings, not taken from the row, so it
			// matches what setDataText displayed.
			String[] imgthumbs = qiandao.image_thumb_str.split("\\|");
			String[] imgbigs = qiandao.image_str.split("\\|");
			ArrayList<UpImages> upimages = new ArrayList<UpImages>();
			for(int i=0;i<imgthumbs.length;i++)
			{
				upimages.add(new UpImages(imgthumbs[i],imgbigs[i],"",""));
			}
			
			// The tapped slot becomes the starting picture in the viewer.
			int curpos=(Integer)v.getTag(R.id.index);
			
			ArrayList<ImageInfos> goImagesList = new ArrayList<ImageInfos>();
			if (upimages.size() > 0) {
				for (int i = 0; i < upimages.size(); i++) {
					UpImages attach = upimages.get(i);
					String thumbUrl = attach.getimgurl();
					String bigUrl = attach.getimgurlbig();
					if (!mActivity.isUploadedOssFile(thumbUrl)
							&& !thumbUrl.startsWith("file")&& !thumbUrl.startsWith("http"))
						thumbUrl = "file://" + thumbUrl;
					if (!mActivity.isUploadedOssFile(bigUrl)
							&& !bigUrl.startsWith("file")&& !bigUrl.startsWith("http"))
						bigUrl = "file://" + bigUrl;					
					
					goImagesList.add(new ImageInfos(bigUrl,thumbUrl));
				}				
				mActivity.startToShowPicAnimationActivity(curpos, goImagesList, true);
			}
		}
	};

	private void findViewText2(ViewHolder viewHolder, View view) {
		viewHolder.timetxt = (TextView) view.findViewById(R.id.timetxt);
		viewHolder.locationtxt = (TextView) view.findViewById(R.id.locationtxt);
		viewHolder.infolay = view.findViewById(R.id.infolay);
		viewHolder.lineimg = (ImageView) view.findViewById(R.id.lineimg);
		viewHolder.bottomview = view.findViewById(R.id.bottomview);
		viewHolder.qiandaoLayout = (LinearLayout) view.findViewById(R.id.qiandao_layout);
		viewHolder.remarktxt = (TextView) view.findViewById(R.id.remarktxt);
		viewHolder.qdpiclayout = (LinearLayout)view.findViewById(R.id.qdpiclayout);
		viewHolder.qdpic0 = (ImageView)view.findViewById(R.id.qdpic0);
		viewHolder.qdpic1 = (ImageView)view.findViewById(R.id.qdpic1);
		viewHolder.qdpic2 = (ImageView)view.findViewById(R.id.qdpic2);
		viewHolder.qdpic3 = (ImageView)view.findViewById(R.id.qdpic3);
	}

	private static class ViewHolder {
		TextView timetxt;
		TextView locationtxt;
		View infolay; 
		ImageView lineimg;
		View bottomview;
		LinearLayout qiandaoLayout;
		TextView remarktxt;
		LinearLayout qdpiclayout;
		ImageView qdpic0,qdpic1,qdpic2,qdpic3;
	}
}
