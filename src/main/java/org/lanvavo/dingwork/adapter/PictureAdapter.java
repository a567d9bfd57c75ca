package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;

public class PictureAdapter  extends RecyclerView.Adapter<PictureAdapter.MyViewHolder>{
    private ArrayList<String> mPics;
    /**
     * Gains one entry per bind, including rebinds of recycled holders. It can therefore hold the
     * same view more than once, and its indices need not match adapter positions.
     */
    private  ArrayList<ImageView> allPics = new ArrayList<>();
    private LayoutInflater mInflater;
    private View.OnClickListener mOnItemDelLitener;
    private View.OnClickListener mOnItemDelLitener2;
    DisplayImageOptions options;

    /**
     * Returns the live list itself, not a copy.
     */
    public ArrayList<ImageView> getAllPics()
    {
        return allPics;
    }

    public void setOnItemDelLitener(View.OnClickListener mOnItemDelLitener)
    {
        this.mOnItemDelLitener = mOnItemDelLitener;
    }

    public void setOnItemDelLitener2(View.OnClickListener mOnItemDelLitener2)
    {
        this.mOnItemDelLitener2 = mOnItemDelLitener2;
    }

    public PictureAdapter(Context context, ArrayList<String> pics)
    {
        mInflater = LayoutInflater.from(context);
        mPics=pics;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true).build();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(
                R.layout.item_picture, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position)
    {
        String path = "file://" + mPics.get(position);
        ImageLoader.getInstance().displayImage(path, holder.pictureimg, options, null);
        // The path tag is set even when no delete listener is registered.
        holder.del_img.setTag(mPics.get(position));
        // 如果设置了回调，则设置点击事件
        if (mOnItemDelLitener != null)
        {
            holder.del_img.setOnClickListener(mOnItemDelLitener);
        }
        // 如果设置了回调，则设置点击事件
        if (mOnItemDelLitener2 != null)
        {
            holder.pictureimg.setTag(mPics.get(position));
            holder.pictureimg.setOnClickListener(mOnItemDelLitener2);
        }
        allPics.add(holder.pictureimg);
    }

    @Override
    public int getItemCount()
    {
        return mPics.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder
    {
        ImageView pictureimg;
        ImageView del_img;

        public MyViewHolder(View view)
        {
            super(view);
            pictureimg = (ImageView) view.findViewById(R.id.pictureimg);
            del_img = (ImageView) view.findViewById(R.id.delete);
        }
    }

    /**
     * True for null or the empty string.
     */
    protected boolean isNull(String s)
    {
        return s == null || "".equals(s);
    }
}
