/*
 * Binds a list of cloud-disk entries into RecyclerView rows, drawing files, folders and share
 * links differently according to each entry's type. In approve-select mode, file rows carry a
 * select toggle. Each toggle adds or removes a SelectFile in both the list passed to the
 * constructor and the static SelectSentFileActivity.selectFiles, then hands the adapter's list to
 * the listener. Folder rows in that mode show how many files are already chosen inside them. Any
 * other row tap goes to the listener by position, and setDatas swaps the list and redraws every
 * row.
 */
package org.lanvavo.dingwork.ding_cloud_disk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirobex.filemanager.FileTypeHelper;
import com.brirobex.filemanager.FileUtils2;

import java.util.ArrayList;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.GlideApp;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.ding_cloud_disk.activity.SelectSentFileActivity;
import org.lanvavo.dingwork.ding_cloud_disk.entity.FolderOrFileBean;
import org.lanvavo.dingwork.ding_cloud_disk.entity.SelectFile;
import org.lanvavo.dingwork.util.TimeUtil;

public class FolderDetailsRvAdapter extends RecyclerView.Adapter {

    /**
     * When true, file rows get select toggles and section labels, folder rows get picked-file
     * counts, and tapping a file row toggles it instead of calling clickItemListener.
     */
    boolean isApproveSelectFile;
    Context context;
    ArrayList<FolderOrFileBean> datas;
    OnItemClickSomeThingListener onItemClickSomeThingListener;
    /**
     * Written into every SelectFile this adapter creates as its folder id; each entry's own id is
     * stored separately.
     */
    String folderId;
    /**
     * The constructor always overwrites this default with the caller's list reference, so adds and
     * removes here change the caller's own list object.
     */
    ArrayList<SelectFile> selectFiles = new ArrayList<>();


    public FolderDetailsRvAdapter(Context context, String folderId, ArrayList<FolderOrFileBean> datas,
                                  boolean isApproveSelectFile, ArrayList<SelectFile> selectFiles) {
        this.context = context;
        this.folderId = folderId;
        this.datas = datas;
        this.isApproveSelectFile = isApproveSelectFile;
        this.selectFiles = selectFiles;
    }

    /**
     * Takes the new list by reference and redraws every row; a null list makes getItemCount report
     * zero.
     */
    public void setDatas(ArrayList<FolderOrFileBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_disk_file_rv, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // Holders are recycled, so these views are hidden and any pending Glide load into the icon
        // is cancelled before each bind; otherwise a thumbnail requested for an earlier row could
        // land on this one.
        viewHolder.moreOpe.setVisibility(View.GONE);
        viewHolder.selectType.setVisibility(View.GONE);
        GlideApp.with(DingdingApplication.getmAppContext()).clear(viewHolder.fileTypeImg);

        final FolderOrFileBean folderOrFileBean = datas.get(position);

        if ("0".equals(folderOrFileBean.getType())) {//0文件，1文件夹，2分享链接

            viewHolder.arrowIv.setVisibility(View.GONE);
            viewHolder.fileSizeAndTime.setVisibility(View.VISIBLE);

            viewHolder.fileName.setText(folderOrFileBean.getName());

            // FileTypeHelper turns the name into a numeric code. Each listed code maps to its
            // drawable, code 9 loads a thumbnail, and any code without a branch, such as 5, gets
            // file_other.
            int fileType = FileTypeHelper.getFileType(folderOrFileBean.getName());
            if (fileType == 1) viewHolder.fileTypeImg.setImageResource(R.drawable.file_word);
            else if (fileType == 2) viewHolder.fileTypeImg.setImageResource(R.drawable.file_excel);
            else if (fileType == 3) viewHolder.fileTypeImg.setImageResource(R.drawable.file_ppt);
            else if (fileType == 4) viewHolder.fileTypeImg.setImageResource(R.drawable.file_pdf);
            else if (fileType == 6) viewHolder.fileTypeImg.setImageResource(R.drawable.file_mp3);
            else if (fileType == 7) viewHolder.fileTypeImg.setImageResource(R.drawable.file_video);
            else if (fileType == 8) viewHolder.fileTypeImg.setImageResource(R.drawable.file_txt);
            else if (fileType == 10) viewHolder.fileTypeImg.setImageResource(R.drawable.icon_file_zip);
            else  if (fileType == 9) {
                // image files: load a thumbnail, object keys without a scheme are relative to the storage host
                String url = "https://cloud-disk.example/" + folderOrFileBean.getObjectkey();
                // A key that begins with http is used as the full URL; any other key is appended
                // to the storage host. A failed load shows file_img.
                if (folderOrFileBean.getObjectkey().startsWith("http")) url = folderOrFileBean.getObjectkey();
                GlideApp.with(DingdingApplication.getmAppContext())
                        .load(url)
                        .error(R.drawable.file_img)
                        .into(viewHolder.fileTypeImg);
            }
            else  viewHolder.fileTypeImg.setImageResource(R.drawable.file_other);

            viewHolder.fileSizeAndTime.setText(FileUtils2.formatFileSize(folderOrFileBean.getSizeLong()) +
                    " " + TimeUtil.TransLongTimeAndDateToMin(folderOrFileBean.getTimeLong()));
            viewHolder.selectFileNumLl.setVisibility(View.GONE);

            if (isApproveSelectFile){ //是审批选择文件时显示

                // The label appears on a file at position 0 or on a file whose previous entry has
                // type 1. With folders at 0 to 2 and files from 3, only row 3 gets it, and a share
                // link just before a file does not trigger it.
                if (position == 0) {
                    viewHolder.selectType.setText("选择文件");
                    viewHolder.selectType.setVisibility(View.VISIBLE);
                }else if ("1".equals(datas.get(position -1).getType())){
                    viewHolder.selectType.setText("选择文件");
                    viewHolder.selectType.setVisibility(View.VISIBLE);
                }

                viewHolder.selectIv.setVisibility(View.VISIBLE);
                // Reset first because the holder may have been checked for another entry. The loop
                // then checks it only if a SelectFile matches this entry's id, object key and name
                // together.
                viewHolder.selectIv.setSelected(false);
                for (int i = 0; i < selectFiles.size(); i++) {
                    SelectFile selectFile = selectFiles.get(i);
                    if (selectFile.getId().equals(folderOrFileBean.getId())
                            && selectFile.getObjectKey().equals(folderOrFileBean.getObjectkey())
                            && selectFile.getFileName().equals(folderOrFileBean.getName())){
                        viewHolder.selectIv.setSelected(true);
                    }
                }

                // The click reads the toggle's selected state at tap time. Unselecting removes
                // entries matching on all three fields from both the caller's list and
                // SelectSentFileActivity.selectFiles, while selecting appends a new SelectFile to
                // each.
                viewHolder.selectIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (viewHolder.selectIv.isSelected()) {
                            viewHolder.selectIv.setSelected(false);
                            for (int i = 0; i < selectFiles.size(); i++) {
                                SelectFile selectFile = selectFiles.get(i);
                                if (selectFile.getId().equals(folderOrFileBean.getId())
                                        && selectFile.getObjectKey().equals(folderOrFileBean.getObjectkey())
                                        && selectFile.getFileName().equals(folderOrFileBean.getName())){
                                    selectFiles.remove(i);
                                }
                            }

                            for (int i = 0; i < SelectSentFileActivity.selectFiles.size(); i++) {
                                SelectFile selectFile = SelectSentFileActivity.selectFiles.get(i);
                                if (selectFile.getId().equals(folderOrFileBean.getId())
                                        && selectFile.getObjectKey().equals(folderOrFileBean.getObjectkey())
                                        && selectFile.getFileName().equals(folderOrFileBean.getName())){
                                    SelectSentFileActivity.selectFiles.remove(i);
                                }
                            }
                        } else {
                            viewHolder.selectIv.setSelected(true);
                            // Two separate SelectFile objects with equal values are built, one per
                            // list, each holding the size both raw and formatted.
                            selectFiles.add(new SelectFile(folderOrFileBean.getId(), folderId, folderOrFileBean.getObjectkey(),
                                    folderOrFileBean.getName(), folderOrFileBean.getSizeLong(),
                                    FileUtils2.formatFileSize(folderOrFileBean.getSizeLong()),
                                    folderOrFileBean.getTimeLong(), folderOrFileBean.getUpdate_time()));

                            SelectSentFileActivity.selectFiles.add(new SelectFile(folderOrFileBean.getId(), folderId, folderOrFileBean.getObjectkey(),
                                    folderOrFileBean.getName(), folderOrFileBean.getSizeLong(),
                                    FileUtils2.formatFileSize(folderOrFileBean.getSizeLong()),
                                    folderOrFileBean.getTimeLong(), folderOrFileBean.getUpdate_time()));

                        }

                        // The listener receives the adapter's list after the change, whether the
                        // file was added or removed.
                        if (onItemClickSomeThingListener != null) {
                            onItemClickSomeThingListener.clickItemSelectBtListener(selectFiles);
                        }
                    }
                });
            }else {
                viewHolder.selectIv.setVisibility(View.GONE);
            }
        } else if ("2".equals(folderOrFileBean.getType())) {


            // Share-link rows show the entry's title in the size/time slot and never get a select
            // toggle or a count.
            viewHolder.arrowIv.setVisibility(View.GONE);
            viewHolder.selectIv.setVisibility(View.GONE);
            viewHolder.selectFileNumLl.setVisibility(View.GONE);
            viewHolder.fileName.setText(folderOrFileBean.getName());
            viewHolder.fileSizeAndTime.setVisibility(View.VISIBLE);
            viewHolder.fileSizeAndTime.setText(folderOrFileBean.getTitle());


            viewHolder.fileTypeImg.setImageResource(R.drawable.icon_share_link);

        } else if ("1".equals(folderOrFileBean.getType())) {
            // Folder rows show an arrow and no size line. The entry with id "-1" keeps the folder
            // layout but swaps in the local-file icon.
            viewHolder.arrowIv.setVisibility(View.VISIBLE);
            viewHolder.selectIv.setVisibility(View.GONE);
            viewHolder.fileSizeAndTime.setVisibility(View.GONE);
            viewHolder.fileTypeImg.setImageResource(R.drawable.folder_icon);
            viewHolder.fileName.setText(folderOrFileBean.getName());
            if ("-1".equals(folderOrFileBean.getId())) viewHolder.fileTypeImg.setImageResource(R.drawable.local_file_icon);

            if (isApproveSelectFile) {//审批选择文件批配置

                // Unlike the file label, this folder label is shown only at position 0, so a
                // folder anywhere else gets no label.
                if (position == 0) {
                    viewHolder.selectType.setText("从文件夹中选择");
                    viewHolder.selectType.setVisibility(View.VISIBLE);
                }

                viewHolder.selectFileNumLl.setVisibility(View.VISIBLE);
                // The "-1" entry counts SelectSentFileActivity.selectLocalFiles, and other folders
                // count their own getSelectFiles(). A count of zero clears the text, while 3 picks
                // show 已选：3个文件.
                if ("-1".equals(folderOrFileBean.getId())){
                    if (SelectSentFileActivity.selectLocalFiles.size() > 0) {
                        viewHolder.selectFileNumTv.setText("已选：" + SelectSentFileActivity.selectLocalFiles.size() + "个文件");
                    } else {
                        viewHolder.selectFileNumTv.setText("");
                    }
                }else {
                    if (folderOrFileBean.getSelectFiles().size() > 0) {
                        viewHolder.selectFileNumTv.setText("已选：" + folderOrFileBean.getSelectFiles().size() + "个文件");
                    } else {
                        viewHolder.selectFileNumTv.setText("");
                    }
                }

            } else {
                viewHolder.selectFileNumLl.setVisibility(View.GONE);
            }
        }

        // A new listener is set on each bind so that it captures this row's entry and position.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (isApproveSelectFile && "0".equals(folderOrFileBean.getType())) {
                    // Tapping a file row in select mode simulates a tap on the toggle, running the
                    // same add/remove path. Other rows, and any row outside select mode, report
                    // the bound position.
                    viewHolder.selectIv.performClick();
                } else {
                    if (onItemClickSomeThingListener != null) {
                        onItemClickSomeThingListener.clickItemListener(position);
                    }
                }
            }
        });

    }

    public void setOnItemClickSomeThingListener(OnItemClickSomeThingListener onItemClickSomeThingListener) {
        this.onItemClickSomeThingListener = onItemClickSomeThingListener;
    }

    /**
     * clickItemListener receives the bound position, which indexes datas directly;
     * clickItemSelectBtListener receives the selection list after each toggle.
     */
    public interface OnItemClickSomeThingListener {
        void clickItemListener(int position);

        void clickItemSelectBtListener(ArrayList<SelectFile> selectFiles);
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    /**
     * Caches the row's child views once per inflated layout, so binds avoid repeated findViewById
     * calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public ImageView mineDiskLine, moreOpe;
        public ImageView selectIv, arrowIv, fileTypeImg;
        public TextView fileName, fileSizeAndTime, selectType;
        public LinearLayout selectFileNumLl;
        public TextView selectFileNumTv;


        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            selectType = rootView.findViewById(R.id.selectType);
            selectIv = rootView.findViewById(R.id.selectIv);
            fileTypeImg = rootView.findViewById(R.id.fileTypeImg);
            fileName = rootView.findViewById(R.id.fileName);
            fileSizeAndTime = rootView.findViewById(R.id.fileSizeAndTime);
            selectFileNumLl = rootView.findViewById(R.id.selectFileNumLl);
            selectFileNumTv = rootView.findViewById(R.id.selectFileNumTv);
            arrowIv = rootView.findViewById(R.id.arrowIv);
            moreOpe = rootView.findViewById(R.id.moreOpe);
            mineDiskLine = rootView.findViewById(R.id.mineDiskLine);
        }
    }


}
