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

public class PictureAdapter2 extends RecyclerView.Adapter<PictureAdapter2.MyViewHolder> {
    private ArrayList<String> mPics;
    private ArrayList<ImageView> allView = new ArrayList<>();
    private LayoutInflater mInflater;
    private View.OnClickListener mOnItemDelLitener;
    private View.OnClickListener mOnItemDelLitener2;
    /**
     * Boxed so that null can mean no outer index, in which case no keyed tag is set.
     */
    private Integer deal_item_index;
    DisplayImageOptions options;

    private Context mContext;

    public void setOnItemDelLitener(View.OnClickListener mOnItemDelLitener) {
        this.mOnItemDelLitener = mOnItemDelLitener;
    }

    public void setDeal_item_index(Integer deal_item_index) {
        this.deal_item_index = deal_item_index;
    }

    public void setOnItemDelLitener2(View.OnClickListener mOnItemDelLitener2) {
        this.mOnItemDelLitener2 = mOnItemDelLitener2;
    }

    public PictureAdapter2(Context context, ArrayList<String> pics) {
        mInflater = LayoutInflater.from(context);
        mPics = pics;
        mContext = context;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true).build();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(
                R.layout.item_picture2, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        String sPicName = mPics.get(position);
        String sUrl = sPicName;
        if (sPicName != null && (sPicName.startsWith("http") || isUploadedOssFile(sPicName))) {
            sUrl = sPicName;
        } else {
            sUrl = "file://" + sPicName;
        }
        ImageLoader.getInstance().displayImage(sUrl, holder.pictureimg, options, null);
        holder.del_img.setTag(mPics.get(position));
        // Keyed tags sit beside the plain tag, so both the path and the index can be read back
        // from one view.
        if (deal_item_index !=null)
            holder.del_img.setTag(R.id.TAG,deal_item_index);
        // 如果设置了回调，则设置点击事件
        if (mOnItemDelLitener != null) {
            holder.del_img.setOnClickListener(mOnItemDelLitener);
        }
        // Grows on every bind, recycled holders included, so entries can repeat.
        allView.add(holder.pictureimg);

        // 如果设置了回调，则设置点击事件
        if (mOnItemDelLitener2 != null) {
            holder.pictureimg.setTag(mPics.get(position));
            if (deal_item_index !=null)
                holder.pictureimg.setTag(R.id.TAG,deal_item_index);
            holder.pictureimg.setOnClickListener(mOnItemDelLitener2);
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<ImageView> getAllView() {
        return allView;
    }

    @Override
    public int getItemCount() {
        return mPics.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView pictureimg;
        ImageView del_img;

        public MyViewHolder(View view) {
            super(view);
            pictureimg = (ImageView) view.findViewById(R.id.pictureimg);
            del_img = (ImageView) view.findViewById(R.id.delete);
        }
    }

    protected boolean isNull(String s) {
        return s == null || "".equals(s);
    }

    /**
     * Treats any name of five or more characters as uploaded unless it starts with /, file: or
     * http:, so dir/a.png and names starting https: both return true. The argument must not be
     * null, which onBindViewHolder checks first.
     */
    protected boolean isUploadedOssFile(String fileName) {
        if (fileName.length() < 5) {
            return false;
        }
        if (fileName.startsWith("/")) { // 本地文件路径
            return false;
        }
        if (fileName.startsWith("file:")) { // 本地文件
            return false;
        }
        if (fileName.startsWith("http:")) { // 网络文件
            return false;
        }
        return true;
    }
}
