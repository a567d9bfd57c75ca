/*
 * Binds a list of MoreFunction entries to grid cells, each showing a name, a member count, a
 * selected-or-needed state and a remote icon. getView inflates a cell through get only when no
 * recycled view is supplied. setData then refills every widget from the entry at that position, so
 * a recycled cell keeps no state from its previous entry. Icons load through the shared
 * ImageLoader with the options built in the constructor. The click listener passed in is attached
 * only to cells whose entry is not selected, and the entry itself is stored as the tag of the
 * count area.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.MoreFunction;

public class FuncGridViewAdapter extends xtom.frame.XtomAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<MoreFunction> datas;
	/**
	 * Shared by every unselected cell; it can find the clicked MoreFunction through the tag of the
	 * numberlay view.
	 */
	private OnClickListener effect_onclickListener;
	// 加载网络图片的配置
	private DisplayImageOptions options;
	
	public FuncGridViewAdapter(Context context,List<MoreFunction> datas1,OnClickListener e_onclick) {
		this.mContext=context;
		this.datas=datas1;
		effect_onclickListener=e_onclick;
		this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The same default drawable is shown while loading, for an empty URI and on failure, and
		// loaded images are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.more_func_defaultimg) // resource or drawable
				.showImageForEmptyUri(R.drawable.more_func_defaultimg) // resource or drawable
				.showImageOnFail(R.drawable.more_func_defaultimg) // resource or drawable
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
	
	/**
	 * Only swaps the reference; the caller must notify the adapter for the grid to redraw with the
	 * new list.
	 */
	public void setList(List<MoreFunction> list){
		this.datas=list;
	}
	
	@Override
	public int getCount() {
		return datas==null?0:datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed here; click handling reaches the entry through the numberlay tag
		// instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type=getItemViewType(position);
		if(convertView==null){
			// type is handed on, but get ignores it and every cell uses the same function_item
			// layout.
			convertView = get(type);
		}
		setData(position,type, convertView);
		return convertView;
	}

	/**
	 * 初始化界面
	 * @param type
	 * @return
	 */
	private View get(int type){
		View convertView=null;
		convertView=mInflater.inflate(R.layout.function_item, null);
		ViewHolder holder=new ViewHolder();
		holder.funcimg=(ImageView) convertView.findViewById(R.id.funcimg);
		holder.functxt=(TextView) convertView.findViewById(R.id.functxt);
		holder.needtxt=(TextView) convertView.findViewById(R.id.needtxt);
		holder.seledimg=(ImageView) convertView.findViewById(R.id.seledimg);
		holder.number=(TextView) convertView.findViewById(R.id.number);
		holder.numberlay=convertView.findViewById(R.id.numberlay);
		// The holder is stored under the R.id.TAG key so setData can reach the widgets of a
		// recycled view without repeating the findViewById lookups.
		convertView.setTag(R.id.TAG,holder);
		return convertView;
	}
	
	/**
	 * 设置数据
	 * @param position
	 * @param type
	 * @param convertView
	 */
	private void setData(int position,int type,View convertView){
		ViewHolder holder=(ViewHolder) convertView.getTag(R.id.TAG);
		// datas must be non-null here, which holds whenever getCount returned a positive size.
		MoreFunction func=datas.get(position);
		holder.functxt.setText(func.getfunc_str());
		try{
			// getnumberhas must parse as an int, otherwise the count text is cleared. Above
			// 10000 the count is shown in units of 万 using truncating division, e.g. 25999 gives
			// "(2w人)", while exactly 10000 still gives "(10000人)".
			int nh=Integer.parseInt(func.getnumberhas());
			if(nh>10000){
				int nh1=nh/10000;
				holder.number.setText("("+nh1+"w人)");
			}else{
				holder.number.setText("("+nh+"人)");
			}
		}catch(NumberFormatException e){
			holder.number.setText("");
			
		}
		// Only the string "1" counts as selected; null or any other value shows the needed text
		// and makes the count area clickable.
		if("1".equals(func.getfunc_seled())){
			holder.needtxt.setVisibility(View.GONE);
			holder.seledimg.setVisibility(View.VISIBLE);
			// Clearing the listener matters because a recycled cell may still carry the one set
			// while it showed an unselected entry.
			holder.numberlay.setOnClickListener(null);
		}else{
			holder.needtxt.setVisibility(View.VISIBLE);
			holder.seledimg.setVisibility(View.GONE);
			holder.numberlay.setTag(datas.get(position));
			holder.numberlay.setOnClickListener(effect_onclickListener);
		}
		// Runs on every bind so a recycled ImageView is pointed at the new URI instead of keeping
		// the old icon.
		ImageLoader.getInstance().displayImage(func.getfunc_img(), holder.funcimg, options, null);
	}
	
	/**
	 * 适配器使用的控件类
	 */
	private static class ViewHolder{
		private ImageView funcimg;
		private TextView functxt;
		private TextView needtxt;
		private ImageView seledimg;
		private TextView number;
		private View numberlay;
	}
}
