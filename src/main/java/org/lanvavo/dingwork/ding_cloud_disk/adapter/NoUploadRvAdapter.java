/*
 * Binds a list of FileInfo2 entries to rows of item_disk_file_rv, showing each entry's name, size
 * and time, and an icon chosen by its directory flag and numeric type code. Three mode flags
 * passed to the constructor decide which row controls appear: with none set the more-operations
 * button shows, selectUpload or isApproveSelectFile add an arrow on folders, and
 * isApproveSelectFile or isSelectFileCompress add a select toggle. Selection state lives outside
 * the adapter, in SelectSentFileActivity.selectLocalFiles for approval and
 * SelectCompressFile.getSelectFiles() for compression, and entries are matched by path. Taps reach
 * the host through OnItemClickSomeThingListener.
 */
package org.lanvavo.dingwork.ding_cloud_disk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirobex.filemanager.FileInfo2;

import java.util.ArrayList;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.GlideApp;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.ding_cloud_disk.activity.SelectSentFileActivity;
import org.lanvavo.dingwork.ding_cloud_disk.entity.SelectCompressFile;
import org.lanvavo.dingwork.util.TimeUtil;

public class NoUploadRvAdapter extends RecyclerView.Adapter<NoUploadRvAdapter.ViewHolder> {
    Context context;
    ArrayList<FileInfo2> datas;
    /**
     * Mode flags. Either isApproveSelectFile or isSelectFileCompress hides moreOpe, and in the
     * selection branch of onBindViewHolder isApproveSelectFile is tested first, so it wins when
     * both are set.
     */
    boolean selectUpload;
    boolean isApproveSelectFile;//审批选择文件
    boolean isSelectFileCompress;//选择文件压缩

    public NoUploadRvAdapter(Context context, ArrayList<FileInfo2> datas, boolean selectUpload, boolean isApproveSelectFile, boolean isSelectFileCompress) {
        this.context = context;
        this.datas = datas;
        this.selectUpload = selectUpload;
        this.isApproveSelectFile = isApproveSelectFile;
        this.isSelectFileCompress = isSelectFileCompress;
    }

    /**
     * Switches compression-selection mode after construction and rebinds every row, so toggles and
     * the more button change at once.
     */
    public void setSelectFileCompress(boolean selectFileCompress) {
        isSelectFileCompress = selectFileCompress;
        notifyDataSetChanged();
    }

    /**
     * Replaces the backing list reference and redraws all rows; a null list is accepted and shows
     * as empty through getItemCount.
     */
    public void setDatas(ArrayList<FileInfo2> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_disk_file_rv, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // Each row reads datas by adapter position, so the position must lie within the current
        // list. Every visibility below is set in each branch because holders are recycled between
        // rows.
        final FileInfo2 fileInfo = datas.get(position);
        //文件名称
        viewHolder.fileName.setText(fileInfo.getName());
        //文件大小和时间
        viewHolder.fileSizeAndTime.setText(fileInfo.getFileSizeStr() + " " + TimeUtil.TransLongTimeAndDateToMin(fileInfo.getTime()));
        //类型文字描述
        viewHolder.selectType.setVisibility(View.GONE);
        // Any selection mode hides the more-operations button. The arrow shows only for folders in
        // upload or approval mode, so compression mode shows neither the arrow nor the more
        // button.
        if (selectUpload || isApproveSelectFile || isSelectFileCompress) {
            viewHolder.moreOpe.setVisibility(View.GONE);
            if (selectUpload || isApproveSelectFile) {
                if (fileInfo.isDirectory()) {//文件夹
                    viewHolder.arrowIv.setVisibility(View.VISIBLE);
                } else {//文件
                    viewHolder.arrowIv.setVisibility(View.GONE);
                }
            } else {
                viewHolder.arrowIv.setVisibility(View.GONE);
            }
        } else {
            viewHolder.arrowIv.setVisibility(View.GONE);
            viewHolder.moreOpe.setVisibility(View.VISIBLE);
        }
        // Cancels any Glide request still attached to this recycled ImageView, so an earlier image
        // load cannot finish late and replace the icon set below.
        GlideApp.with(DingdingApplication.getmAppContext()).clear(viewHolder.fileTypeImg);
        if (fileInfo.isDirectory()) {
            viewHolder.fileTypeImg.setImageResource(R.drawable.folder_icon);
        } else {
            // Type codes map to fixed icons, and any code not tested here, such as 5, falls
            // through to file_other.
            if (fileInfo.getType() == 1) {//word
                viewHolder.fileTypeImg.setImageResource(R.drawable.file_word);
            } else if (fileInfo.getType() == 2) {//excel
                viewHolder.fileTypeImg.setImageResource(R.drawable.file_excel);
            } else if (fileInfo.getType() == 3) {//ppt
                viewHolder.fileTypeImg.setImageResource(R.drawable.file_ppt);
            } else if (fileInfo.getType() == 4) {//pdf
                viewHolder.fileTypeImg.setImageResource(R.drawable.file_pdf);
            } else if (fileInfo.getType() == 6) {//音频
                viewHolder.fileTypeImg.setImageResource(R.drawable.file_mp3);
            } else if (fileInfo.getType() == 7) {//视频mp4
                viewHolder.fileTypeImg.setImageResource(R.drawable.file_video);
            } else if (fileInfo.getType() == 8) {//文本
                viewHolder.fileTypeImg.setImageResource(R.drawable.file_txt);
            }else if (fileInfo.getType() == 10) {//压缩
                viewHolder.fileTypeImg.setImageResource(R.drawable.icon_file_zip);
            } else if (fileInfo.getType() == 9) {//图
                // Type 9 uses the picture itself, loaded from its local path, as the icon and
                // shows file_img if loading fails.
                GlideApp.with(DingdingApplication.getmAppContext())
                        .load(fileInfo.getPath())//图片
                        .error(R.drawable.file_img)//错误图片
                        .into(viewHolder.fileTypeImg);//图片需要显示到的控件

            } else {
                viewHolder.fileTypeImg.setImageResource(R.drawable.file_other);
            }
        }

        /**
         * 选择
         */
        if (isApproveSelectFile) {
            // In approval mode folders have no toggle. A header label goes on position 0 and on
            // the first file after a folder. For [dirA, dirB, f1, f2], dirA gets the folder
            // header, f1 gets the file header because dirB precedes it, and dirB and f2 keep the
            // header hidden from the earlier reset.
            if (fileInfo.isDirectory()) {
                viewHolder.selectIv.setVisibility(View.GONE);
                if (position == 0) {
                    viewHolder.selectType.setText("从文件夹中选择");
                    viewHolder.selectType.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.selectIv.setVisibility(View.VISIBLE);
                if (position == 0) {
                    viewHolder.selectType.setText("选择文件");
                    viewHolder.selectType.setVisibility(View.VISIBLE);
                } else {
                    FileInfo2 beforeInfo = datas.get(position - 1);
                    if (beforeInfo.isDirectory()) {
                        viewHolder.selectType.setText("选择文件");
                        viewHolder.selectType.setVisibility(View.VISIBLE);
                    }
                }
            }
            // The toggle state is rebuilt on every bind by comparing paths against the shared
            // list, so a recycled row never keeps another file's selection.
            viewHolder.selectIv.setSelected(false);
            for (int sIndex = 0; sIndex < SelectSentFileActivity.selectLocalFiles.size(); sIndex++) {
                FileInfo2 tempFile = SelectSentFileActivity.selectLocalFiles.get(sIndex);
                if (fileInfo.getPath().equals(tempFile.getPath())) {
                    viewHolder.selectIv.setSelected(true);
                }
            }
            // Tapping the toggle flips it. Selecting adds this FileInfo2 to the shared list;
            // deselecting removes the entries with the same path. The listener is then told so the
            // host can refresh whatever depends on the selection.
            viewHolder.selectIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewHolder.selectIv.isSelected()) {
                        viewHolder.selectIv.setSelected(false);
                        for (int sIndex = 0; sIndex < SelectSentFileActivity.selectLocalFiles.size(); sIndex++) {
                            FileInfo2 tempFile = SelectSentFileActivity.selectLocalFiles.get(sIndex);
                            if (fileInfo.getPath().equals(tempFile.getPath())) {
                                SelectSentFileActivity.selectLocalFiles.remove(sIndex);
                            }
                        }
                    } else {
                        viewHolder.selectIv.setSelected(true);
                        SelectSentFileActivity.selectLocalFiles.add(fileInfo);
                    }
                    if (onItemClickSomeThingListener != null) {
                        onItemClickSomeThingListener.clickItemSelectBtListener();
                    }
                }
            });
        } else if (isSelectFileCompress) {
            // In compression mode folders and files can both be selected. The list from
            // SelectCompressFile is read by index and cast to FileInfo2, so it must hold only
            // FileInfo2 entries.
            viewHolder.selectIv.setVisibility(View.VISIBLE);
            viewHolder.selectIv.setSelected(false);
            for (int sIndex = 0; sIndex < SelectCompressFile.getSelectFiles().size(); sIndex++) {
                FileInfo2 tempFile = (FileInfo2) SelectCompressFile.getSelectFiles().get(sIndex);
                if (fileInfo.getPath().equals(tempFile.getPath())) {
                    viewHolder.selectIv.setSelected(true);
                }
            }
            viewHolder.selectIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewHolder.selectIv.isSelected()) {
                        viewHolder.selectIv.setSelected(false);
                        for (int sIndex = 0; sIndex < SelectCompressFile.getSelectFiles().size(); sIndex++) {
                            FileInfo2 tempFile = (FileInfo2) SelectCompressFile.getSelectFiles().get(sIndex);
                            if (fileInfo.getPath().equals(tempFile.getPath())) {
                                SelectCompressFile.getSelectFiles().remove(sIndex);
                            }
                        }
                    } else {
                        viewHolder.selectIv.setSelected(true);
                        SelectCompressFile.getSelectFiles().add(fileInfo);
                    }
                    if (onItemClickSomeThingListener != null) {
                        onItemClickSomeThingListener.clickItemSelectBtListener();
                    }
                }
            });
        } else {
            // Outside both selection modes the toggle is hidden; selectUpload alone never shows
            // it.
            viewHolder.selectIv.setVisibility(View.GONE);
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
        // In compression mode, or on a file in approval mode, a row tap goes through performClick,
        // which reuses the toggle's listener so the shared list, the toggle state and the callback
        // stay consistent. Other taps, such as on folders, pass the position to clickItemListener.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSelectFileCompress || (isApproveSelectFile && !fileInfo.isDirectory())) {
                    viewHolder.selectIv.performClick();
                } else {
                    if (onItemClickSomeThingListener != null) {
                        onItemClickSomeThingListener.clickItemListener(position);
                    }
                }
            }
        });
    }

    /**
     * Optional receiver. Every call site checks it for null, so rows still work when no listener
     * is set.
     */
    OnItemClickSomeThingListener onItemClickSomeThingListener;

    public void setOnItemClickSomeThingListener(OnItemClickSomeThingListener onItemClickSomeThingListener) {
        this.onItemClickSomeThingListener = onItemClickSomeThingListener;
    }

    /**
     * clickItemListener gets row taps not handled as selection, clickItemOpeListener gets the more
     * button, and clickItemSelectBtListener fires after a shared selection list has changed.
     */
    public interface OnItemClickSomeThingListener {
        void clickItemListener(int position);

        void clickItemOpeListener(int position);

        void clickItemSelectBtListener();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows rather than throwing.
        return (datas == null) ? 0 : datas.size();
    }

    /**
     * Finds each child view once per inflated row, so binding does not repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView selectType;
        public ImageView selectIv;
        public ImageView fileTypeImg;
        public TextView fileName;
        public TextView fileSizeAndTime;
        public ImageView moreOpe;
        public ImageView arrowIv;
        public ImageView mineDiskLine;

        public ViewHolder(View view) {
            super(view);
            rootView = view;
            selectType = (TextView) view.findViewById(R.id.selectType);
            selectIv = (ImageView) view.findViewById(R.id.selectIv);
            fileTypeImg = (ImageView) view.findViewById(R.id.fileTypeImg);
            fileName = (TextView) view.findViewById(R.id.fileName);
            fileSizeAndTime = (TextView) view.findViewById(R.id.fileSizeAndTime);
            moreOpe = (ImageView) view.findViewById(R.id.moreOpe);
            arrowIv = (ImageView) view.findViewById(R.id.arrowIv);
            mineDiskLine = (ImageView) view.findViewById(R.id.mineDiskLine);
        }
    }
}
