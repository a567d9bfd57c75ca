/*
 * Shows a list of cloud-disk entries in a RecyclerView behind one fixed leading row for local
 * files, so adapter position p maps to datas index p - 1. Entries of type 0 get a file-type icon
 * or thumbnail plus size and time, and every other type is drawn as a folder. Row taps report the
 * adapter position, not the data index, to the listener.
 */
package org.lanvavo.dingwork.ding_cloud_disk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirobex.filemanager.FileTypeHelper;
import com.brirobex.filemanager.FileUtils2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.GlideApp;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.ding_cloud_disk.entity.FolderOrFileBean;
import org.lanvavo.dingwork.util.TimeUtil;

public class MineDiskNoMomoryRvAdapter extends RecyclerView.Adapter {

    Context context;
    ArrayList<FolderOrFileBean> datas;
    OnItemClickSomeThingListener onItemClickSomeThingListener;
    DisplayImageOptions options;


    public MineDiskNoMomoryRvAdapter(Context context, ArrayList<FolderOrFileBean> datas) {
        this.context = context;
        this.datas = datas;

        // RGB_565 stores each pixel in two bytes instead of four and drops alpha, and these
        // options cache images both in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).cacheOnDisk(true)
                .build();
    }

    /**
     * Redraws every row, including the fixed first row.
     */
    public void setDatas(ArrayList<FolderOrFileBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_mine_disk_no_momory_rv, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderBase, final int position) {
        final ViewHolder holder = (ViewHolder) holderBase;
        // Cancels any Glide load still bound to this recycled icon, so an earlier thumbnail cannot
        // land on the local-files row or on another entry.
        GlideApp.with(DingdingApplication.getmAppContext()).clear(holder.fileTypeImg);

        // the first row is the local files entry, the data rows follow it
        if (position == 0) {
            holder.fileTypeImg.setImageResource(R.drawable.local_file_icon);
            holder.fileSizeAndTime.setVisibility(View.GONE);
            holder.fileName.setText("本地文件");
        } else {
            // The shift by one skips the local-files row, so position 3 reads datas index 2.
            FolderOrFileBean folderOrFileBean = datas.get(position - 1);
            if ("0".equals(folderOrFileBean.getType())) {//0文件，1文件夹，2分享链接

                holder.fileSizeAndTime.setVisibility(View.VISIBLE);
                holder.fileName.setText(folderOrFileBean.getName());

                // Uses the same code-to-icon mapping as the folder-details rows: listed codes get
                // their drawable, 9 loads a thumbnail from the object key, and unlisted codes get
                // file_other.
                int fileType = FileTypeHelper.getFileType(folderOrFileBean.getName());
                if (fileType == 1) holder.fileTypeImg.setImageResource(R.drawable.file_word);
                else if (fileType == 2) holder.fileTypeImg.setImageResource(R.drawable.file_excel);
                else if (fileType == 3) holder.fileTypeImg.setImageResource(R.drawable.file_ppt);
                else if (fileType == 4) holder.fileTypeImg.setImageResource(R.drawable.file_pdf);
                else if (fileType == 6) holder.fileTypeImg.setImageResource(R.drawable.file_mp3);
                else if (fileType == 7) holder.fileTypeImg.setImageResource(R.drawable.file_video);
                else if (fileType == 8) holder.fileTypeImg.setImageResource(R.drawable.file_txt);
                else if (fileType == 10) holder.fileTypeImg.setImageResource(R.drawable.icon_file_zip);
                else if (fileType == 9) {
                        // image files: load a thumbnail, object keys without a scheme are relative to the storage host
                        String url = "https://cloud-disk.example/" + folderOrFileBean.getObjectkey();
                        if (folderOrFileBean.getObjectkey().startsWith("http")) url = folderOrFileBean.getObjectkey();
                        GlideApp.with(DingdingApplication.getmAppContext())
                                .load(url)
                                .error(R.drawable.file_img)
                                .into(holder.fileTypeImg);
                }
                else  holder.fileTypeImg.setImageResource(R.drawable.file_other);

                holder.fileSizeAndTime.setText(FileUtils2.formatFileSize(folderOrFileBean.getSizeLong()) +
                        " " + TimeUtil.TransLongTimeAndDateToMin(folderOrFileBean.getTimeLong()));

            } else {
                // Types 1 and 2 alike land here and show the folder icon with no size line.
                holder.fileSizeAndTime.setVisibility(View.GONE);
                holder.fileTypeImg.setImageResource(R.drawable.folder_icon);
                holder.fileName.setText(folderOrFileBean.getName());
            }
        }

        // The bound position is passed unchanged, so 0 means the local-files row and a listener
        // reading datas must subtract one.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickSomeThingListener != null) {
                    onItemClickSomeThingListener.clickItemListener(position);
                }
            }
        });

    }

    public void setOnItemClickSomeThingListener(OnItemClickSomeThingListener onItemClickSomeThingListener) {
        this.onItemClickSomeThingListener = onItemClickSomeThingListener;
    }

    public interface OnItemClickSomeThingListener {
        void clickItemListener(int position);
    }

    @Override
    public int getItemCount() {
        // Counts the local-files row on top of the data: 4 entries give 5 rows, and a null list
        // still leaves that single row.
        return datas != null ? datas.size() + 1 : 1;
    }

    /**
     * Holds the views each bind uses, looked up once when the layout is inflated.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public ImageView mineDiskLine;
        public ImageView fileTypeImg;
        public TextView fileName, fileSizeAndTime;


        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;

            fileTypeImg = rootView.findViewById(R.id.fileTypeImg);
            fileName = rootView.findViewById(R.id.fileName);
            fileSizeAndTime = rootView.findViewById(R.id.fileSizeAndTime);
            mineDiskLine = rootView.findViewById(R.id.mineDiskLine);
        }
    }


}
