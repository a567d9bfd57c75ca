/*
 * Drives the picker grid on a publish screen: the chosen images, or a single video, followed by an
 * add cell. getItemCount and getItemViewType together decide where the add cell goes.
 * onBindViewHolder fills the image cells and wires the delete and add clicks to
 * OnClickItemListener, and setDatas switches the list and the video mode at once. In video mode
 * the path is turned into a thumbnail, saveBitmap saves it as a PNG file, and Glide loads that
 * file.
 */
package org.lanvavo.dingwork.infostream.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.lanvavo.dingwork.GlideApp;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.util.FileUtils;
import org.lanvavo.dingwork.util.UIUtils;
import org.lanvavo.dingwork.view.RoundImageView;

public class PublishDynamicAdapter extends RecyclerView.Adapter {

    Activity context;
    ArrayList<String> datas;
    OnClickItemListener onClickItemListener;
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_ADD = 1;
    /**
     * Switches the adapter between one video row and up to nine image rows. It has to match what
     * datas holds, because in video mode the paths are passed to the thumbnail step.
     */
    boolean isVideo = false;


    public PublishDynamicAdapter(Activity context, ArrayList<String> datas,boolean isVideo) {
        this.context = context;
        this.datas = datas;
        this.isVideo=isVideo;
    }

    public void setDatas(ArrayList<String> datas,boolean isVideo) {
        this.datas = datas;
        this.isVideo=isVideo;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case TYPE_NORMAL:
                view = LayoutInflater.from(context).inflate(R.layout.item_publish_dynamic_pic, parent, false);
                return new ViewHolder(view);
            case TYPE_ADD:
                view = LayoutInflater.from(context).inflate(R.layout.item_publish_dynamic_pic_add, parent, false);
                return new ViewHolderAdd(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder baseHolder, final int position) {
        if (baseHolder instanceof ViewHolder) {
            final ViewHolder viewHolder = (ViewHolder) baseHolder;
            if(isVideo){
                // Show a saved thumbnail of the video instead of the video itself
                String path=saveBitmap(UIUtils.getVideoThumbnail(datas.get(position), UIUtils.dip2Px(102), UIUtils.dip2Px(102),
                        MediaStore.Video.Thumbnails.MINI_KIND),datas.get(position));
                // The thumbnail is produced and written to disk on every bind, synchronously on
                // the calling thread, before Glide starts loading.
                GlideApp.with(context).load(path).into(viewHolder.imageIv);
            }else{
                GlideApp.with(context).load(datas.get(position)).into(viewHolder.imageIv);

            }
            viewHolder.deleteIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   if (null != onClickItemListener) {
                        // The listener gets the index this row had when it was bound. That index
                        // matches datas only until the list changes without a rebind.
                        onClickItemListener.clickDelete(position);
                    }
                }
            });
        } else if (baseHolder instanceof ViewHolderAdd) {
            ViewHolderAdd viewHolder = (ViewHolderAdd) baseHolder;
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != onClickItemListener) {
                        onClickItemListener.clickAdd();
                    }
                }
            });
        }
    }

    private String saveBitmap(Bitmap bitmap, String name) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect. The whole image is
        // buffered in memory before it is written out.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        // The given name, here the full video path, is appended to the download directory path as
        // a plain string, followed by .png.
        String filePath =  FileUtils.getDownloadDir()+ name + ".png";
        FileUtils.writeFile(bais, filePath, false);

        return filePath;
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    @Override
    public int getItemViewType(int position) {
        if(isVideo){
            // In video mode there is always exactly one row: the add cell while nothing is chosen,
            // otherwise the first video.
            if(datas==null||datas.size()<=0){
                return TYPE_ADD;
            }
            return TYPE_NORMAL;
        }
       // A null or empty list counts as zero, which gives a single add cell at position 0.
       int count=0;
        if(datas!=null&&datas.size()!=0){
            count=datas.size();
        }

        // The add button follows the images while fewer than 9 are chosen
        if (count < 9 && position == count) {
            return TYPE_ADD;
        } else {
            return TYPE_NORMAL;
        }
    }

    @Override
    public int getItemCount() {
        if(isVideo){
            return 1;
        }
        int count=0;
        if(datas!=null&&datas.size()!=0){
            count=datas.size();
        }
        // Example: four images give five rows with the add cell at position 4. Nine images give
        // nine rows and no add cell. More than nine still give nine rows, showing only the first
        // nine.
        if (count < 9) {
            return count + 1;
        } else {
            return  9;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public RoundImageView imageIv;
        public ImageView deleteIv;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            imageIv =  rootView.findViewById(R.id.imageIv);
            deleteIv =  rootView.findViewById(R.id.deleteIv);
        }
    }

    public static class ViewHolderAdd extends RecyclerView.ViewHolder {

        public View rootView;
        public RelativeLayout rootView1;

        public ViewHolderAdd(View rootView) {
            super(rootView);
            this.rootView = rootView;
            rootView1 =  rootView.findViewById(R.id.rootView);
        }
    }

    public interface OnClickItemListener {
        void clickDelete(int position);
        void clickAdd();
    }

}
