package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.c.a.b.d_2;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;

import xtom.frame.c_2;

public class PictureGridAdapter extends c_2{
	private ArrayList<String> mPics; // 列表数据
	
	private Context mContext;
	private LayoutInflater mInflater; // 布局解析器
	private View.OnClickListener imglistener;
	
	private com.c.a.b.c_2 options;
	
	public PictureGridAdapter(Context context, ArrayList<String> mPics_) {
		mContext = context;
		mPics = mPics_;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// One options object is shared by all grid cells.
		options = new com.c.a.b.c_2.a_2()
		.a(false)  // 设置下载的图片是否缓存在内存中
        .b(true)        // 设置下载的图片是否缓存在SD卡中
        .a();  // 创建配置过得DisplayImageOption对象
	} 

	public void setImgListener(View.OnClickListener clicklistener) {
		imglistener = clicklistener;
	}

	public int getCount() {
		if (mPics == null) // 无任何数据
			return 0;
		else {
			int localContactListImplSize = mPics.size();
			return localContactListImplSize;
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
		d_2.a().a(imgStr, holder.pictureimg, options, null);

		if(imglistener!=null){
			holder.pictureimg.setTag(mPics.get(position));
	    	holder.pictureimg.setOnClickListener(imglistener);
		}
	}

	private static class ViewHolder {
		ImageView pictureimg;
	}
}
