/*
 * Shows recently opened files in a list adapter built on XtomAdapter, with each row's name, size,
 * open time and type icon. Rows are recycled through a ViewHolder stored in the view's tag.
 * Selection is kept inside the adapter in selectFiles, and after each toggle the whole list is
 * passed to OnClickItemListener, so the host learns the selection from the callback.
 */
package org.lanvavo.dingwork.ding_cloud_disk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.GlideApp;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.ding_cloud_disk.entity.RecentOpenFileInfo;
import org.lanvavo.dingwork.util.TimeUtil;

import xtom.frame.XtomAdapter;

/**
 * 最近操作文件
 */
public class RecentlyUsedFileAdapter extends XtomAdapter {
    Context context;
    List<RecentOpenFileInfo> datas = new ArrayList<>();
    /**
     * Selected entries. contains and remove match them with the entity's equals, and this same
     * list object is handed to the listener.
     */
    ArrayList<RecentOpenFileInfo> selectFiles = new ArrayList<>();

    /**
     * Keeps the caller's list as the backing data; it must be non-null because getCount calls size
     * on it.
     */
    public RecentlyUsedFileAdapter(Context context, List<RecentOpenFileInfo> datas) {
        super(context);
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates only when no recycled view is offered. Otherwise it reuses the holder stored in
        // the tag, which is why the setTag and getTag calls must pair up.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recently_used_file, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //分割线
        if (position == 0) {
            // The divider is hidden only on the first row, so lines separate items without one at
            // the top.
            viewHolder.mineDiskLine.setVisibility(View.GONE);
        } else {
            viewHolder.mineDiskLine.setVisibility(View.VISIBLE);
        }
        final RecentOpenFileInfo recentOpenFileInfo = datas.get(position);
        //文件名称
        viewHolder.fileName.setText(recentOpenFileInfo.getName());
        //文件大小和时间
        viewHolder.fileSizeAndTime.setText(recentOpenFileInfo.getFilesizestr() + " " + TimeUtil.TransLongTimeAndDate1(recentOpenFileInfo.getOpenTime()));
        // Cancels any pending Glide load on the recycled icon view, so a late image cannot
        // overwrite the icon chosen below.
        GlideApp.with(DingdingApplication.getmAppContext()).clear(viewHolder.fileTypeImg);
        if (recentOpenFileInfo.getType() == 1) {//word
            viewHolder.fileTypeImg.setImageResource(R.drawable.file_word);
        } else if (recentOpenFileInfo.getType() == 2) {//excel
            viewHolder.fileTypeImg.setImageResource(R.drawable.file_excel);
        } else if (recentOpenFileInfo.getType() == 3) {//ppt
            viewHolder.fileTypeImg.setImageResource(R.drawable.file_ppt);
        } else if (recentOpenFileInfo.getType() == 4) {//pdf
            viewHolder.fileTypeImg.setImageResource(R.drawable.file_pdf);
        } else if (recentOpenFileInfo.getType() == 6) {//音频
            viewHolder.fileTypeImg.setImageResource(R.drawable.file_mp3);
        } else if (recentOpenFileInfo.getType() == 7) {//视频mp4
            viewHolder.fileTypeImg.setImageResource(R.drawable.file_video);
        } else if (recentOpenFileInfo.getType() == 8) {//文本
            viewHolder.fileTypeImg.setImageResource(R.drawable.file_txt);
        }else if (recentOpenFileInfo.getType() == 10) {//压缩
            viewHolder.fileTypeImg.setImageResource(R.drawable.icon_file_zip);
        } else if (recentOpenFileInfo.getType() == 9) {//图
            // Type 9 entries show the picture from their path as the icon, with file_img if
            // loading fails.
            GlideApp.with(DingdingApplication.getmAppContext())
                    .load(recentOpenFileInfo.getPath())//图片
                    .error(R.drawable.file_img)//错误图片
                    .into(viewHolder.fileTypeImg);//图片需要显示到的控件

        } else {
            viewHolder.fileTypeImg.setImageResource(R.drawable.file_other);
        }
        // Recomputes the toggle from selectFiles on each bind, so a recycled row shows its current
        // item's state.
        viewHolder.selectIv.setSelected(selectFiles.contains(recentOpenFileInfo));
        // Flips the toggle, adds the entry to selectFiles or removes it, and then reports the full
        // updated list.
        viewHolder.selectIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewHolder.selectIv.isSelected()) {
                    viewHolder.selectIv.setSelected(false);
                    selectFiles.remove(recentOpenFileInfo);
                } else {
                    viewHolder.selectIv.setSelected(true);
                    selectFiles.add(recentOpenFileInfo);
                }
                if (onClickItemListener != null) {
                    onClickItemListener.clickItemSelectBtListener(selectFiles);
                }
            }
        });
        return convertView;
    }

    OnClickItemListener onClickItemListener;

    /**
     * This is the adapter's own setter for its select callback, not View's click setter.
     */
    public void setOnClickListener(OnClickItemListener listener) {
        this.onClickItemListener = listener;
    }

    public interface OnClickItemListener {

        void clickItemSelectBtListener(ArrayList<RecentOpenFileInfo> selectFiles);
    }

    public static class ViewHolder {
        public View rootView;
        public ImageView mineDiskLine;
        public ImageView selectIv;
        public ImageView fileTypeImg;
        public TextView fileName;
        public TextView fileSizeAndTime;

        public ViewHolder(View view) {
            rootView = view;
            mineDiskLine = (ImageView) view.findViewById(R.id.mineDiskLine);
            selectIv = (ImageView) view.findViewById(R.id.selectIv);
            fileTypeImg = (ImageView) view.findViewById(R.id.fileTypeImg);
            fileName = (TextView) view.findViewById(R.id.fileName);
            fileSizeAndTime = (TextView) view.findViewById(R.id.fileSizeAndTime);
        }
    }
}
