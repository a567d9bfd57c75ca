/*
 * Binds a list of Apps to listitem_app rows, each showing the app's name, introduction and an icon
 * with rounded corners loaded by ImageLoader. Row views are inflated once and then rebound from
 * the holder stored under R.id.TAG. The divider lines depend on position: only the first row shows
 * a top line, and the last row swaps its bottom line for a closing line. setListData only replaces
 * the list, so the new data appears when the rows are next bound.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.Apps;

import xtom.frame.XtomAdapter;
import xtom.frame.view.XtomListView;

public class RecommedAppAdapter extends XtomAdapter {
    
	private List<Apps> apps;
	private XtomListView listView;
	private BaseActivity mActivity;
    
	DisplayImageOptions options ;
	public RecommedAppAdapter(Context context, List<Apps> apps, XtomListView listView){
		 super(context);
		 this.apps = apps;
		 this.mActivity = (BaseActivity) context;
		 this.listView = listView;
		 
		 // 应用图标的显示选项
		 options = new DisplayImageOptions.Builder()
		 .cacheInMemory(false)
		 .cacheOnDisk(true)
		 .bitmapConfig(Bitmap.Config.RGB_565) 
		 .displayer(new RoundedBitmapDisplayer(6)) 
		 .build()
		 ;
		}

	public void setListData(List<Apps> apps)
	{
		// Does not call notifyDataSetChanged itself.
		this.apps = apps;
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return apps == null ? 0 : apps.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView ;
		if (view == null) {
			view = get();
		}
		setData(view, position);
		return view;
	}
	
	private void setData(View view, int position)
	{
		ViewHolder holder = (ViewHolder) view.getTag(R.id.TAG);
		
		// Only the first row draws the top line, so stacked rows do not show a doubled divider.
		if(position == 0){
			holder.topline.setVisibility(View.VISIBLE);
			
		}else{
			holder.topline.setVisibility(View.GONE);
			
		}
		
		// The last row uses lastline in place of bottomline. A one-item list hits both this branch
		// and the top-line branch.
		if(position == apps.size()-1){
			holder.bottomline.setVisibility(View.GONE);
			holder.lastline.setVisibility(View.VISIBLE);
			
		}else{
			holder.bottomline.setVisibility(View.VISIBLE);
			holder.lastline.setVisibility(View.GONE);
		}
		
		Apps appinfo = apps.get(position);
		
		holder.appname.setText(appinfo.getappname());
		holder.appcontent.setText(appinfo.getintroduction());
		ImageLoader.getInstance().displayImage(appinfo.getimage(), holder.appimg, options, null);
		
		// The plain tag holds the bound Apps entry; the holder stays under R.id.TAG.
		view.setTag(appinfo);
	}
	
	private View get() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_app, null);
		ViewHolder holder = new ViewHolder();
		findView(holder, view);
		view.setTag(R.id.TAG, holder);
		return view;
	}

    private void findView(ViewHolder holder, View view){
    	holder.topline = (ImageView) view.findViewById(R.id.topline);
    	holder.bottomline = (LinearLayout) view.findViewById(R.id.bottomline);
    	holder.lastline = (ImageView) view.findViewById(R.id.lastline);
    	holder.appimg = (ImageView) view.findViewById(R.id.appimg);
    	holder.appname = (TextView) view.findViewById(R.id.appname);
    	holder.appcontent = (TextView) view.findViewById(R.id.appcontent);
    }
    
	private static class ViewHolder {
		ImageView topline , appimg, lastline ;
		LinearLayout bottomline ;
		TextView appname, appcontent ;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}
	
	@Override
	public long getItemId(int arg0) {
		return 0;
	}
}
