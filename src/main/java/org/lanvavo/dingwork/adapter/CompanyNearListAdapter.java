/*
 * Shows up to the first 20 nearby companies as RecyclerView rows, each with a rounded logo, name,
 * creator and a rounded distance label. The constructor works out, once, how much screen width is
 * left for text, so that each bind can cap the creator label's width after measuring the distance
 * label. The list and both click listeners are handed in by the caller, and the caller gets each
 * row's NearGroup back through view tags. Setting a new list only swaps the reference, so the
 * caller must still notify the adapter.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.NearGroup;
import org.lanvavo.dingwork.util.BaseUtil;

/**
 * 搜索到的公司Adapter
 */
public class CompanyNearListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
	protected Context mContext;	

	private LayoutInflater mInflater;

	/**
	 * Logo options: a placeholder while loading, on an empty URI and on failure; RGB_565 bitmaps;
	 * memory and disk caching; corners rounded with radius 6.
	 */
	private DisplayImageOptions options_company;
	private ArrayList<NearGroup> userList;
	private View.OnClickListener addclicklistener;
	private View.OnClickListener itemClickListener;
	
	/**
	 * Screen width minus 123dp, in pixels. This is the room the row has for the creator and
	 * distance labels together.
	 */
	private int width;


	public CompanyNearListAdapter(Context context, ArrayList<NearGroup> userList) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.userList = userList;
		options_company = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.creat_company).showImageForEmptyUri(R.drawable.creat_company)
		.showImageOnFail(R.drawable.creat_company).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
		.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6))
		.build();

		WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        width =metrics.widthPixels - BaseUtil.dip2px(mContext, 123.0F);
	}
	
	/**
	 * Only swaps the reference; the caller must call a notify method afterwards.
	 */
	public void setUserList(ArrayList<NearGroup> userList) {
		this.userList = userList;
	}
	
	public void setAddclicklistener(View.OnClickListener addclicklistener) {
		this.addclicklistener = addclicklistener;
	}
	
	public void setItemClickListener(View.OnClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public int getItemCount() {
		// Shows at most 20 rows, so a list of 35 gives 20. userList must not be null.
		if (userList.size() <= 20) {
			return userList.size();
		} else {
			return 20;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.listitem_joincompany, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewholder, final int position) {
		
		ViewHolder holder = (ViewHolder)viewholder;
		
		NearGroup user = userList.get(position);
		ImageLoader.getInstance().displayImage(user.getgroup_avatar(), holder.img_company_avator,
				options_company, null);
		
		String comnmt = user.getgroup_name();
		holder.tv_company_name.setText(comnmt);
		// Only the value "1" shows the badge icon at the right of the name. Any other value clears
		// it, so a recycled row never keeps a badge from an earlier company.
		if ("1".equals(user.getAttestation_status())) {
			holder.tv_company_name.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ico_company,0);
		}else {
			holder.tv_company_name.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
		}
		// Both null and the empty string fall back to the placeholder text.
		if (user.getInitiator() != null && !"".equals(user.getInitiator())) {
			holder.tv_company_creator.setText(user.getInitiator());
		} else {
			holder.tv_company_creator.setText("暂无数据");	
		}
		try{
			// The distance string is read as meters and turned into kilometers, then rounded up to
			// a coarser step as it grows: up to 10 km to the next whole km (3.2 → 4), up to 100 km
			// to the next 10 (23.456 → 30), up to 1000 km to the next 100 (456.7 → 500). Anything
			// above 1000 km is only rounded up to the next whole km.
			double mdistance = Double.parseDouble(user.getdistance())/1000;
			double converlen = mdistance;
			if (mdistance <= 10) {
				converlen = mdistance;
			} else {
				if (mdistance <= 100) {
					converlen = Math.ceil(mdistance / 10) * 10;
				}else {
					if (mdistance <= 1000) {
						converlen = Math.ceil(mdistance / 100) * 100;
					}
				}
				
			}
			int floatcount = (int) Math.ceil(converlen);
			String str = floatcount + "公里以内";
			holder.tv_company_distance.setText(str);
		}catch(NumberFormatException e){
			holder.tv_company_distance.setText(R.string.nolocation);
		}
		// Both labels are measured with UNSPECIFIED specs to get the width their current text
		// would need with no limit.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);  
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);  
		holder.tv_company_distance.measure(w, h);
		int itemWidth = holder.tv_company_distance.getMeasuredWidth();
		
		w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);  
		h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);  
		holder.tv_company_creator.measure(w, h);
		int tvCreatorWid = holder.tv_company_creator.getMeasuredWidth();
		int paddingWidth = BaseUtil.dip2px(mContext, 10.0F);
		// Example: width 700px, distance label 150px, padding 30px gives 520px. A creator label
		// that needs 600px is cut to 520, and one that needs 400 keeps 400.
		int reallyavWidth = width - itemWidth - paddingWidth;
		
		
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.tv_company_creator.getLayoutParams();
		if (reallyavWidth<tvCreatorWid) {
			layoutParams.width = reallyavWidth;
		}else {
			layoutParams.width = tvCreatorWid;
		}
		holder.tv_company_creator.setLayoutParams(layoutParams);
		
		// The click listeners find the bound company through these tags: R.id.TAG on the apply
		// button and R.id.rv_tag on the whole row.
		holder.img_company_apply.setTag(R.id.TAG, user);
		holder.img_company_apply.setOnClickListener(addclicklistener);
		
		holder.itemView.setTag(R.id.rv_tag, user);
		holder.itemView.setOnClickListener(itemClickListener);

	}
	
	class ViewHolder extends RecyclerView.ViewHolder {
		View itemView;
		ImageView img_company_avator;
		TextView tv_company_name;
		RelativeLayout layout_str;
		TextView tv_company_creator;
		TextView tv_company_distance;
		ImageView img_company_apply;
		
		public ViewHolder(View view) {
			super(view);
			itemView=view.findViewById(R.id.itemView);
			img_company_avator = (ImageView) view
					.findViewById(R.id.img_company_avatar);
			tv_company_name = (TextView) view
					.findViewById(R.id.tv_company_name);
			layout_str = (RelativeLayout) view.findViewById(R.id.layout_str);
			tv_company_creator = (TextView) view
					.findViewById(R.id.tv_company_creator);
			tv_company_distance = (TextView) view
					.findViewById(R.id.tv_company_distance);
			img_company_apply = (ImageView) view
					.findViewById(R.id.img_company_apply);
		}
	}
	
}
