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

import org.json.JSONArray;
import org.lanvavo.dingwork.R;

public class PictureAdapter3 extends RecyclerView.Adapter<PictureAdapter3.MyViewHolder> {
    private ArrayList<String> mPics;
    private  ArrayList<ImageView> allshowImage = new ArrayList<>();
    private LayoutInflater mInflater;
    private View.OnClickListener mOnItemDelLitener;
    private View.OnClickListener mOnItemDelLitener2;
    /**
     * Read on every bind; a change through setdel_able reaches only rows bound afterwards, as
     * nothing here notifies the view.
     */
    private boolean bdel_able;

    private JSONArray photoJsonArray;
    DisplayImageOptions options;

    public void setOnItemDelLitener(View.OnClickListener mOnItemDelLitener)
    {
        this.mOnItemDelLitener = mOnItemDelLitener;
    }

    public void setOnItemDelLitener2(View.OnClickListener mOnItemDelLitener2)
    {
        this.mOnItemDelLitener2 = mOnItemDelLitener2;
    }

    public void setdel_able(boolean bdel_able)
    {
        this.bdel_able=bdel_able;
    }

    public  PictureAdapter3(Context context, ArrayList<String> pics,boolean bdel_able)
    {
        mInflater = LayoutInflater.from(context);
        mPics=pics;
        this.bdel_able= bdel_able;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true).build();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(
                R.layout.item_picture2, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position)
    {
        String sPicName = mPics.get(position);
        String sUrl = sPicName;
        if (sPicName!=null && isUploadedOssFile(sPicName)){
            sUrl=sPicName;
        } else if (sPicName!=null && sPicName.startsWith("http")) {
            sUrl=sPicName;
        }else {
            sUrl = "file://" +sPicName;
        }
        ImageLoader.getInstance().displayImage(sUrl, holder.pictureimg, options, null);
        holder.del_img.setTag(mPics.get(position));
        // 如果设置了回调，则设置点击事件
        if (mOnItemDelLitener != null){
            holder.del_img.setOnClickListener(mOnItemDelLitener);
        }

        // 如果设置了回调，则设置点击事件
        if (mOnItemDelLitener2 != null){
            holder.pictureimg.setTag(mPics.get(position));
            // Stores the array reference held at bind time, which is null until setAllPictures is
            // called; a later call reaches only rows bound after it.
            holder.pictureimg.setTag(R.id.TAG,photoJsonArray);
            holder.pictureimg.setOnClickListener(mOnItemDelLitener2);
        }

        allshowImage.add(holder.pictureimg);

        // Both branches set visibility, so a recycled holder does not keep the previous row's
        // state; INVISIBLE keeps the button's space in the layout.
        if (bdel_able){
            holder.del_img.setVisibility(View.VISIBLE);
        }else {
            holder.del_img.setVisibility(View.INVISIBLE);
        }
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
     * Raw-typed return of the live list, which gains an entry per bind and can repeat views.
     */
    public  ArrayList  getAllImageView()
    {
        return  allshowImage;
    }

    protected boolean isNull(String s)
    {
        return s == null || "".equals(s);
    }

    /**
     * Any name of at least five characters not starting with /, file: or http: counts as uploaded,
     * including names starting https:. A null argument would throw here, so onBindViewHolder tests
     * for null first.
     */
    protected boolean  isUploadedOssFile(String fileName){
        if(fileName.length()<5){return false;}
        if(fileName.startsWith("/")){ //本地文件路径
            return false;
        }
        if(fileName.startsWith("file:")){ //本地文件
            return false;
        }
        if(fileName.startsWith("http:")){ //网络文件
            return false;
        }
        return true;
    }

    public void setAllPictures(JSONArray photoJsonArray)
    {
        this.photoJsonArray=photoJsonArray;
    }

}
