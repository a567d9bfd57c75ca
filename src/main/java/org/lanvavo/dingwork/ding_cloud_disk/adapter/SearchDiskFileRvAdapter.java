/*
 * Lists cloud-disk search results as FolderOrFileBean rows and colors the search keyword inside
 * each name. The string type field picks the row style: "1" is a folder, "2" is a share link
 * showing its title, and any other value is a file. A file's icon comes from FileTypeHelper
 * applied to its name, and its size and time come from the bean. setDatas replaces the results and
 * the keyword together, so the highlight matches the list shown. Taps reach
 * OnItemClickSomeThingListener by position.
 */
package org.lanvavo.dingwork.ding_cloud_disk.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirobex.filemanager.FileTypeHelper;
import com.brirobex.filemanager.FileUtils2;

import java.util.ArrayList;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.GlideApp;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.ding_cloud_disk.entity.FolderOrFileBean;
import org.lanvavo.dingwork.util.TimeUtil;

/**
 * 搜索钉盘
 */
public class SearchDiskFileRvAdapter extends RecyclerView.Adapter<SearchDiskFileRvAdapter.ViewHolder> {
    Context context;
    /**
     * Starts as an empty list, so getItemCount works before the first setDatas.
     */
    ArrayList<FolderOrFileBean> datas = new ArrayList<>();
    String keyword = "";

    /**
     * Stores only the keyword. No results are bound until setDatas is called.
     */
    public SearchDiskFileRvAdapter(Context context, String keyword) {
        this.context = context;
        this.keyword = keyword;
    }

    public void setDatas(ArrayList<FolderOrFileBean> datas, String keyword) {
        this.datas = datas;
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_disk_file_rv, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        FolderOrFileBean dirTable = datas.get(position);

        //搜索结果文字变色
        if (TextUtils.isEmpty(keyword)) {
            // With an empty or null keyword the name is shown without highlighting.
            viewHolder.fileName.setText(dirTable.getName());
        } else {
            // Tries a case-sensitive match first. For the name "MyReport" and the keyword "Rep",
            // start is 2 and end is 5, so "Rep" is colored.
            if (dirTable.getName().contains(keyword)) {
                int start = dirTable.getName().indexOf(keyword);
                int end = start + keyword.length();

                SpannableStringBuilder builder = new SpannableStringBuilder(dirTable.getName());
                ForegroundColorSpan redSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.appcolor));
                // The span flag only affects later edits of the builder. The text is set once
                // here, so it simply colors start up to end.
                builder.setSpan(redSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                viewHolder.fileName.setText(builder);
            } else {
                // Falls back to a case-insensitive search. For the name "Report.PDF" and the
                // keyword "pdf", the lowered name has "pdf" at index 7, so characters 7 to 10 of
                // the original name are colored.
                String lowerKeyword = keyword.toLowerCase();
                int start = dirTable.getName().toLowerCase().indexOf(lowerKeyword);
                int end = start + keyword.length();
                SpannableStringBuilder builder = new SpannableStringBuilder(dirTable.getName());
                // the name may not contain the keyword at all
                if (start >= 0) {
                    ForegroundColorSpan redSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.appcolor));
                    builder.setSpan(redSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                viewHolder.fileName.setText(builder);
            }
        }

        // Cancels any pending Glide load on this recycled icon view before a new icon is chosen.
        GlideApp.with(DingdingApplication.getmAppContext()).clear(viewHolder.fileTypeImg);
        // Folder rows keep the more button and hide the size-and-time line, since the bean's size
        // and time are shown only for files.
        if ("1".equals(dirTable.getType())) {
            viewHolder.moreOpe.setVisibility(View.VISIBLE);
            viewHolder.fileSizeAndTime.setVisibility(View.GONE);
            viewHolder.fileTypeImg.setImageResource(R.drawable.folder_icon);
        } else if ("2".equals(dirTable.getType())) {
            // Share-link rows hide the more button and use the size-and-time line for the link's
            // title.
            viewHolder.moreOpe.setVisibility(View.GONE);
            viewHolder.fileSizeAndTime.setVisibility(View.VISIBLE);
            viewHolder.fileSizeAndTime.setText(dirTable.getTitle());
            viewHolder.fileTypeImg.setImageResource(R.drawable.icon_share_link);
        } else {
            viewHolder.moreOpe.setVisibility(View.VISIBLE);
            // The icon code is derived from the name's extension. Codes not tested here fall
            // through to file_other.
            int fileType = FileTypeHelper.getFileType(dirTable.getName());
            if (fileType == 1) {//word
                viewHolder.fileTypeImg.setImageResource(R.drawable.file_word);
            } else if (fileType == 2) {//excel
                viewHolder.fileTypeImg.setImageResource(R.drawable.file_excel);
            } else if (fileType == 3) {//ppt
                viewHolder.fileTypeImg.setImageResource(R.drawable.file_ppt);
            } else if (fileType == 4) {//pdf
                viewHolder.fileTypeImg.setImageResource(R.drawable.file_pdf);
            } else if (fileType == 6) {//音频
                viewHolder.fileTypeImg.setImageResource(R.drawable.file_mp3);
            } else if (fileType == 7) {//视频mp4
                viewHolder.fileTypeImg.setImageResource(R.drawable.file_video);
            } else if (fileType == 8) {//文本
                viewHolder.fileTypeImg.setImageResource(R.drawable.file_txt);
            } else if (fileType == 10) {//压缩
                viewHolder.fileTypeImg.setImageResource(R.drawable.icon_file_zip);
            } else if (fileType == 9) {//图
                String imageAddress;
                // Object keys that already start with http are loaded as they are; other keys are
                // appended to a fixed storage base address before loading.
                if (dirTable.getObjectkey().startsWith("http")) {
                    imageAddress = dirTable.getObjectkey();
                } else {
                    imageAddress = "https://storage.example/" + dirTable.getObjectkey();
                }
                GlideApp.with(DingdingApplication.getmAppContext())
                        .load(imageAddress)//图片
                        .error(R.drawable.file_img)//错误图片
                        .into(viewHolder.fileTypeImg);//图片需要显示到的控件

            } else {
                viewHolder.fileTypeImg.setImageResource(R.drawable.file_other);
            }
            // File rows set this line visible again, because a recycled holder may come from a
            // folder row that hid it.
            viewHolder.fileSizeAndTime.setVisibility(View.VISIBLE);
            viewHolder.fileSizeAndTime.setText(FileUtils2.formatFileSize(dirTable.getSizeLong()) + " " + TimeUtil.TransLongTimeAndDateToMin(dirTable.getTimeLong()));
        }

        //更多操作
        viewHolder.moreOpe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickSomeThingListener != null) {
                    onItemClickSomeThingListener.clickItemOpeListener(position);
                }
            }
        });
        // Row taps always go to the listener, since this adapter has no selection mode.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickSomeThingListener != null) {
                    onItemClickSomeThingListener.clickItemListener(position);
                }
            }
        });
    }

    OnItemClickSomeThingListener onItemClickSomeThingListener;

    public void setOnItemClickSomeThingListener(OnItemClickSomeThingListener onItemClickSomeThingListener) {
        this.onItemClickSomeThingListener = onItemClickSomeThingListener;
    }

    /**
     * There is no selection callback here: only row taps and the more button are reported.
     */
    public interface OnItemClickSomeThingListener {
        void clickItemListener(int position);

        void clickItemOpeListener(int position);
    }

    @Override
    public int getItemCount() {
        // A null list from setDatas counts as zero rows.
        return (datas == null) ? 0 : datas.size();
    }

    /**
     * Looks up each child view once per inflated row for reuse in onBindViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView fileTypeImg;
        public TextView fileName;
        public TextView fileSizeAndTime;
        public ImageView moreOpe;
        public ImageView mineDiskLine;

        public ViewHolder(View view) {
            super(view);
            rootView = view;
            fileTypeImg = (ImageView) view.findViewById(R.id.fileTypeImg);
            fileName = (TextView) view.findViewById(R.id.fileName);
            fileSizeAndTime = (TextView) view.findViewById(R.id.fileSizeAndTime);
            moreOpe = (ImageView) view.findViewById(R.id.moreOpe);
            mineDiskLine = (ImageView) view.findViewById(R.id.mineDiskLine);
        }
    }
}
