/*
 * Binds ImageVideoAttach entries to RecyclerView rows. Each row shows one picture, a play marker
 * when the entry has a video URL, and a divider after every row but the last. When a click
 * listener is set, each bound view carries the entry, its position and item_index as tags, so one
 * shared listener can tell which picture of which outer item was tapped.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.ImageVideoAttach;

public class PictureAdapter5 extends RecyclerView.Adapter<PictureAdapter5.MyViewHolder>{
	
	private LayoutInflater inflater;
	private List<ImageVideoAttach> pics;
	/**
	 * Disk cache only; decoded bitmaps are not kept in memory.
	 */
	DisplayImageOptions options;
	/**
	 * Copied into the R.id.TAG tag of every clickable view, so it must be set before binding for
	 * those tags to be current.
	 */
	private int item_index;
	
    private View.OnClickListener mOnItemLitener;
    public void setOnItemLitener(View.OnClickListener onItemLitener) {
        this.mOnItemLitener = onItemLitener;
    }
    
	public PictureAdapter5(Context context, List<ImageVideoAttach> data) {
		inflater = LayoutInflater.from(context);
		this.pics = data;
		
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.build();
	}
	
	/**
	 * Replaces the backing list without notifying the RecyclerView, so callers must trigger a
	 * notify call themselves.
	 */
	public void setpics(List<ImageVideoAttach> data)
	{
		this.pics=data;
	}

	public void setitem_index(int item_index) {
		this.item_index = item_index;
	}
	
	@Override
	public PictureAdapter5.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		MyViewHolder holder = new MyViewHolder( inflater.inflate(
				R.layout.item_picture6, parent, false));
		return holder;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int pos) {		
		
		// Prefer the thumbnail, falling back to the full URL when the thumbnail is null or empty.
		String url = pics.get(pos).getUrl_thumb();		
		if(this.isNull(url))
			url=pics.get(pos).getUrl(); 
		
		if(url==null || !isUploadedOssFile(url))
		{
			if(url==null || !url.startsWith("http"))
				url = "file://"+url;
		}		
		
		ImageLoader.getInstance().displayImage(url, holder.pictureimg, options, null);		
		
		if(this.isNull(pics.get(pos).getVideoUrl()))
			holder.videoimg.setVisibility(View.GONE);
		else
			holder.videoimg.setVisibility(View.VISIBLE);
		
		 if(mOnItemLitener != null) {
			 holder.pictureimg.setTag(pics.get(pos));
			 holder.pictureimg.setTag(R.id.position, pos);
			 holder.pictureimg.setTag(R.id.TAG, item_index);
			 holder.pictureimg.setOnClickListener(mOnItemLitener);			 
			 // The video marker only gets tags and the listener while it is shown.
			 if(holder.videoimg.getVisibility()==View.VISIBLE)
			 {
				 holder.videoimg.setTag(pics.get(pos));
				 holder.videoimg.setTag(R.id.position, pos);
				 holder.videoimg.setTag(R.id.TAG, item_index);
				 holder.videoimg.setOnClickListener(mOnItemLitener);
			 }
		 }
		 
		 if(pos<getItemCount()-1)
			 holder.devide.setVisibility(View.VISIBLE);
		 else
			 holder.devide.setVisibility(View.GONE);
	}

	@Override
	public int getItemCount() {
		return this.pics.size();
	}
	
	protected boolean isNull(String str)
	{
		if(str==null || "".equals(str))
			return true;
		else
			return false;
	}
	
	/**
	 * Returns true for any string of five or more characters that does not start with /, file: or
	 * http:, so an https: URL counts as uploaded.
	 */
	protected boolean isUploadedOssFile(String str)
	{
		if(str.length()<5)
			return false;
		if(str.startsWith("/"))
			return false;
		if(str.startsWith("file:"))
			return false;
		if(str.startsWith("http:"))
			return false;
		
		return true;
	}
	
	class MyViewHolder extends RecyclerView.ViewHolder {

		ImageView pictureimg;
		View videoimg;
		View devide;

		public MyViewHolder(View view) {
			super(view);
			this.pictureimg = (ImageView)view.findViewById(R.id.pictureimg);
			this.videoimg = (View)view.findViewById(R.id.videoimg);
			this.devide=view.findViewById(R.id.devide);
		}
	}
}
