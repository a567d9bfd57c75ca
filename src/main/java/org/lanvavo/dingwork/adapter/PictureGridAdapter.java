package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;

import xtom.frame.XtomAdapter;

public class PictureGridAdapter extends XtomAdapter{
	private ArrayList<String> mPics; // 列表数据
	
	private Context mContext;
	private LayoutInflater mInflater; // 布局解析器
	private View.OnClickListener imglistener;
	
	private com.nostra13.universalimageloader.core.DisplayImageOptions options;
	
	public PictureGridAdapter(Context context, ArrayList<String> mPics_) {
		mContext = context;
		mPics = mPics_;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Images are cached on disk only, not in memory.
		options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
		.cacheInMemory(false)  // 设置下载的图片是否缓存在内存中
        .cacheOnDisk(true)        // 设置下载的图片是否缓存在SD卡中
        .build();  // 创建配置过得DisplayImageOption对象
	} 

	public void setImgListener(View.OnClickListener clicklistener) {
		imglistener = clicklistener;
	}

	public int getCount() {
		if (mPics == null) // 无任何数据
			return 0;
		else {
			return mPics.size();
		}
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		if (convertView == null)
			convertView = get(viewType);

		setData(position, viewType, convertView);

		return convertView;
	}

	private View get(int viewType) {
		View ret = null;
		ret = mInflater.inflate(R.layout.item_picture3, null);

		ViewHolder holder = new ViewHolder();
		holder.pictureimg = (ImageView) ret.findViewById(R.id.pictureimg);

		ret.setTag(holder);
		return ret;
	}

	private void setData(int position, int viewType, View convertView) {
		ViewHolder holder = null;
		holder = (ViewHolder) convertView.getTag();
		
		String imgStr = mPics.get(position);
		if(!imgStr.startsWith("http")){
			imgStr = "file://" + mPics.get(position);
		}
		ImageLoader.getInstance().displayImage(imgStr, holder.pictureimg, options, null);

		if(imglistener!=null){
			holder.pictureimg.setTag(mPics.get(position));
	    	holder.pictureimg.setOnClickListener(imglistener);
		}
	}

	private static class ViewHolder {
		ImageView pictureimg;
	}
}
