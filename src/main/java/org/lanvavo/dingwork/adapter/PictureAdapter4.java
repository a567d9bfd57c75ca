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

public class PictureAdapter4 extends RecyclerView.Adapter<PictureAdapter4.MyViewHolder> {
    private ArrayList<String> mPics;
    private ArrayList<ImageView> allshowImage = new ArrayList<>();
    private LayoutInflater mInflater;
    private View.OnClickListener mOnItemLitener;
    /**
     * Stays 0 when setitem_index is never called, and is still attached to every image in that
     * case.
     */
    private int approve_item_index;
    private boolean haspad;
    DisplayImageOptions options;

    public void setOnItemLitener(View.OnClickListener mOnItemDelLitener) {
        this.mOnItemLitener = mOnItemDelLitener;
    }

    /**
     * Swaps the backing list without notifying the RecyclerView; getItemCount and later binds read
     * the new list.
     */
    public void setpics(ArrayList<String> pics) {
        this.mPics = pics;
    }

    public void setitem_index(int approve_item_index) {
        this.approve_item_index = approve_item_index;
    }

    public void sethas_pad(boolean has_pad) {
        this.haspad = has_pad;
    }

    public PictureAdapter4(Context context, ArrayList<String> pics) {
        mInflater = LayoutInflater.from(context);
        mPics = pics;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true).build();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // haspad is read only when a holder is created, so it must be set before the list is first
        // laid out; holders that already exist keep their layout.
        if (haspad)
            return new MyViewHolder(mInflater.inflate(
                    R.layout.item_picture5, parent, false));
        else
            return new MyViewHolder(mInflater.inflate(
                    R.layout.item_picture4, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        String sPicName = mPics.get(position);
        String sUrl = sPicName;
        if (sPicName != null && isUploadedOssFile(sPicName)) {
            sUrl = sPicName;
        } else if (sPicName != null && sPicName.startsWith("http")) {
            sUrl = sPicName;
        } else {
            sUrl = "file://" + sPicName;
        }
        ImageLoader.getInstance().displayImage(sUrl, holder.pictureimg, options, null);
        // 如果设置了回调，则设置点击事件
        if (mOnItemLitener != null) {
            holder.pictureimg.setTag(mPics.get(position));
            // Records the position as of this bind.
            holder.pictureimg.setTag(R.id.position, position);
            holder.pictureimg.setTag(R.id.TAG, approve_item_index);
            // Passes the live list, which gains one entry per bind, so after scrolling or
            // rebinding its indices need not line up with the position tag.
            holder.pictureimg.setTag(R.id.view, allshowImage);
            holder.pictureimg.setOnClickListener(mOnItemLitener);
        }
        allshowImage.add(holder.pictureimg);
    }

    @Override
    public int getItemCount() {
        return mPics.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView pictureimg;

        public MyViewHolder(View view) {
            super(view);
            pictureimg = (ImageView) view.findViewById(R.id.pictureimg);
        }
    }

    public ArrayList getAllImageView() {
        return allshowImage;
    }

    protected boolean isNull(String s) {
        return s == null || "".equals(s);
    }

    /**
     * Any name of at least five characters not starting with /, file: or http: counts as uploaded,
     * including names starting https:. Null must be filtered out beforehand, as onBindViewHolder
     * does.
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
