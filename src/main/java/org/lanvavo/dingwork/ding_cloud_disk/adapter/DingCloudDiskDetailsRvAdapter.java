/*
 * Feeds a RecyclerView that shows one cloud-disk folder: position 0 is always a header row with a
 * storage usage bar, a search entry and, for the user's own disk, one extra entry, and each later
 * position shows one FolderOrFileBean, shifted by one. getItemViewType chooses the header, folder
 * or file layout, onCreateViewHolder inflates it, and onBindViewHolder fills it from the list or
 * from the stored storage fields. setTitleProgress refreshes the header by writing straight to the
 * header views cached during its last bind. Taps are forwarded to the listener set through
 * setOnItemClickSomeThingListener, tagged with a string type code.
 */
package org.lanvavo.dingwork.ding_cloud_disk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
 * 云盘文件夹内容的
 */
public class DingCloudDiskDetailsRvAdapter extends RecyclerView.Adapter {

    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder; they must
     * stay distinct from each other.
     */
    static final int TYPE_TITLE = 1;
    static final int TYPE_FOLDER = 2;
    static final int TYPE_FILE = 3;
    /**
     * Rows after the header; the row at adapter position p is datas.get(p - 1). The list reference
     * is kept as given, not copied.
     */
    ArrayList<FolderOrFileBean> datas;
    Context context;
    /**
     * Header views cached from the most recently bound header holder so setTitleProgress can
     * update them; they stay null until the header has been bound once.
     */
    TextView titleMemory;
    ProgressBar titleProgress;
    TextView titleEndTimeTv, titleValidityTimeTv;
    /**
     * Storage totals passed to FileUtils2.formatFileSize for the header text; capacity is also the
     * divisor of the progress percentage.
     */
    long capacity = 0, used = 0;
    /**
     * expiration is shown as a day count, with "0" meaning the expansion has expired; end_data is
     * a validity text shown only when expiration is empty.
     */
    String expiration, end_data;
    /**
     * Receives all row and header taps; it may be null, so every click handler checks it first.
     */
    OnItemClickSomeThingListener onItemClickSomeThingListener;
    /**
     * When true, the header shows the extra mineFolderRl entry, which reports taps through
     * clickNoUploadListener.
     */
    boolean isMine;

    public DingCloudDiskDetailsRvAdapter(Context context, ArrayList<FolderOrFileBean> datas, boolean isMine,
                                         long capacity, long used, String expiration, String end_data) {
        this.context = context;
        this.datas = datas;
        this.isMine = isMine;
        this.capacity = capacity;
        this.used = used;
        this.expiration = expiration;
        this.end_data = end_data;
    }

    @Override
    public int getItemCount() {
        // One extra row is always counted for the header, so a null list still shows the header
        // alone (count 1), and a list of 3 beans gives 4.
        return datas == null ? 1 : datas.size() + 1;
    }

    /**
     * A null argument is ignored and the old list stays; otherwise the whole list is swapped and
     * every row rebound, header included.
     */
    public void setDatas(ArrayList<FolderOrFileBean> datas) {
        if (datas != null) {
            this.datas = datas;
            notifyDataSetChanged();
        }
    }


    /**
     * A zero capacity returns before anything is stored, so the previous totals and texts stay on
     * screen and the percentage below never divides by zero.
     */
    public void setTitleProgress(long capacity, long used, String expiration, String end_data) {
        if (capacity == 0) {
            return;
        }
        this.capacity = capacity;
        this.used = used;
        this.expiration = expiration;
        this.end_data = end_data;
        //更新了titleMemory
        if (titleMemory != null) {
            titleMemory.setText(FileUtils2.formatFileSize(used) + "/" + FileUtils2.formatFileSize(capacity));
            //容量不超过1G时,进度至少按15M显示
            if (capacity <= 1073741824) {
                // Only the local parameter is raised to the floor, so the used field keeps the
                // real value and the text above shows the real size.
                if (used < 15728640) {
                    used = 15728640;
                }
            } else if (capacity == 108447924224L) {//101G时,进度至少按1.5G显示
                if (used < 1610612736) {
                    used = 1610612736;
                }
            }
            try {
                // Integer percentage of the possibly raised value, e.g. 536870912 used of
                // 1073741824 gives 50, while 0 used is raised to 15728640 and gives 1.
                titleProgress.setProgress((int) ((used * 100) / capacity));
            } catch (Exception e) {
                e.toString();
            }

            // The expiration text wins over end_data: end_data appears only when expiration is
            // empty, and the two labels are never both visible.
            if (TextUtils.isEmpty(expiration)) {
                titleEndTimeTv.setVisibility(View.GONE);
                if (TextUtils.isEmpty(end_data)) {
                    titleValidityTimeTv.setVisibility(View.GONE);
                } else {
                    titleValidityTimeTv.setVisibility(View.VISIBLE);
                    titleValidityTimeTv.setText("有效期" + end_data);
                }
            } else {
                if ("0".equals(expiration)) {//过期的情况
                    titleEndTimeTv.setVisibility(View.VISIBLE);
                    titleEndTimeTv.setText("扩容已过期");
                    titleValidityTimeTv.setVisibility(View.GONE);
                } else {
                    titleEndTimeTv.setVisibility(View.VISIBLE);
                    // A count such as "30" shows as "30天后到期".
                    titleEndTimeTv.setText(expiration + "天后到期");
                    titleValidityTimeTv.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Header at position 0; then the bean's type string picks the layout: "0" and "2" use the file
     * layout, "1" the folder layout, and any other value falls to the default type of
     * RecyclerView.Adapter.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_TITLE;
        } else {
            FolderOrFileBean folderOrFileBean = datas.get(position - 1);
            if ("0".equals(folderOrFileBean.getType()) || "2".equals(folderOrFileBean.getType())) {
                return TYPE_FILE;
            } else if ("1".equals(folderOrFileBean.getType())) {
                return TYPE_FOLDER;
            } else {
                return super.getItemViewType(position);
            }
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null when viewType matches none of the three codes.
        RecyclerView.ViewHolder viewHolder = null;
        View layout;
        if (viewType == TYPE_TITLE) {
            layout = LayoutInflater.from(context).inflate(R.layout.item_disk_title_rv, parent, false);
            viewHolder = new ViewHolderTitle(layout);
        } else if (viewType == TYPE_FOLDER) {
            layout = LayoutInflater.from(context).inflate(R.layout.item_disk_folder_rv, parent, false);
            viewHolder = new ViewHolderFolder(layout);
        } else if (viewType == TYPE_FILE) {
            layout = LayoutInflater.from(context).inflate(R.layout.item_disk_file_rv, parent, false);
            viewHolder = new ViewHolderFile(layout);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holder classes are told apart with instanceof rather than the view type, so each branch
        // casts to its own holder.
        if (holder instanceof ViewHolderTitle) {
            ViewHolderTitle viewHolderTitle = (ViewHolderTitle) holder;

            // Visibility is set both ways because holders are reused; the click listener is set
            // again on every bind.
            if (isMine) {
                viewHolderTitle.mineFolderRl.setVisibility(View.VISIBLE);
                viewHolderTitle.mineFolderRl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickSomeThingListener != null) {
                            onItemClickSomeThingListener.clickNoUploadListener();
                        }
                    }
                });
            } else {
                viewHolderTitle.mineFolderRl.setVisibility(View.GONE);
            }
            viewHolderTitle.titleSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickSomeThingListener != null) {
                        onItemClickSomeThingListener.clickSearchListener();
                    }
                }
            });
            // Caches this holder's views for later setTitleProgress calls; binding a newer header
            // replaces them.
            titleProgress = viewHolderTitle.titleProgress;
            titleMemory = viewHolderTitle.titleMemory;
            titleEndTimeTv = viewHolderTitle.titleEndTimeTv;
            titleValidityTimeTv = viewHolderTitle.titleValidityTimeTv;
            viewHolderTitle.titleMemory.setText(FileUtils2.formatFileSize(used) + "/" + FileUtils2.formatFileSize(capacity));
            //容量不超过1G时,进度至少按15M显示
            long progressUsed = used;
            if (capacity <= 1073741824) {
                if (progressUsed < 15728640) {
                    progressUsed = 15728640;
                }
            } else if (capacity == 108447924224L) {
                // With capacity 108447924224 and 0 used, the bar gets 1610612736 * 100 /
                // 108447924224, which is 1 after integer division.
                if (progressUsed < 1610612736) {
                    progressUsed = 1610612736;
                }
            }
            try {
                // A capacity of 0 throws ArithmeticException here; it is caught and the bar keeps
                // its previous progress.
                viewHolderTitle.titleProgress.setProgress((int) ((progressUsed * 100) / capacity));
            } catch (Exception e) {
                e.toString();
            }

            // Same expiration rules as setTitleProgress, applied to this holder's views directly.
            if (TextUtils.isEmpty(expiration)) {
                viewHolderTitle.titleEndTimeTv.setVisibility(View.GONE);
                if (TextUtils.isEmpty(end_data)) {
                    viewHolderTitle.titleValidityTimeTv.setVisibility(View.GONE);
                } else {
                    viewHolderTitle.titleValidityTimeTv.setVisibility(View.VISIBLE);
                    viewHolderTitle.titleValidityTimeTv.setText("有效期" + end_data);
                }
            } else {
                if ("0".equals(expiration)) {
                    viewHolderTitle.titleEndTimeTv.setVisibility(View.VISIBLE);
                    viewHolderTitle.titleEndTimeTv.setText("扩容已过期");
                    viewHolderTitle.titleValidityTimeTv.setVisibility(View.GONE);
                } else {
                    viewHolderTitle.titleEndTimeTv.setVisibility(View.VISIBLE);
                    viewHolderTitle.titleEndTimeTv.setText(expiration + "天后到期");
                    viewHolderTitle.titleValidityTimeTv.setVisibility(View.GONE);
                }
            }

        } else if (holder instanceof ViewHolderFolder) {
            ViewHolderFolder viewHolderFolder = (ViewHolderFolder) holder;
            // Folder rows read position - 1 because the header occupies position 0.
            final FolderOrFileBean folderOrFileBean = datas.get(position - 1);
            viewHolderFolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickSomeThingListener != null) {
                        // Folder taps send type "1" with the folder name and id; the object-key,
                        // fifth string and size slots get "" and 0.
                        onItemClickSomeThingListener.clickItemListener(
                                "1",
                                folderOrFileBean.getName(),
                                folderOrFileBean.getId(),
                                "",
                                "",
                                0);
                    }
                }
            });
            viewHolderFolder.moreOpe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickSomeThingListener != null) {
                        // Passes the adapter position, which includes the header offset, so a
                        // listener indexing datas must subtract one.
                        onItemClickSomeThingListener.clickMoreOpeListener(position,
                                "1",
                                folderOrFileBean.getName(),
                                folderOrFileBean.getId(),
                                "",
                                "",
                                "",
                                "",
                                0);
                    }
                }
            });
            viewHolderFolder.fileName.setText(folderOrFileBean.getName());
        } else if (holder instanceof ViewHolderFile) {
            ViewHolderFile viewHolderFile = (ViewHolderFile) holder;
            final FolderOrFileBean folderOrFileBean = datas.get(position - 1);
            // Cancels any image request from a recycled use of this holder, so an earlier
            // thumbnail load cannot land on top of the icon set below.
            GlideApp.with(DingdingApplication.getmAppContext()).clear(viewHolderFile.fileTypeImg);
            // Type "2" rows show the bean's title under the name, a fixed link icon and no
            // more-actions button; a tap sends type "3" with the object key, the title in the
            // fifth slot and the size.
            if ("2".equals(folderOrFileBean.getType())) {
                viewHolderFile.fileName.setText(folderOrFileBean.getName());
                viewHolderFile.fileSizeAndTime.setText(folderOrFileBean.getTitle());
                viewHolderFile.fileTypeImg.setImageResource(R.drawable.icon_share_link);
                viewHolderFile.moreOpe.setVisibility(View.GONE);
                viewHolderFile.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickSomeThingListener != null) {
                            onItemClickSomeThingListener.clickItemListener("3",
                                    "",
                                    "",
                                    folderOrFileBean.getObjectkey(),
                                    folderOrFileBean.getTitle(),
                                    folderOrFileBean.getSizeLong());
                        }
                    }
                });

            } else {
                // Type "0" rows: a tap sends type "2" with the object key, the name and the size;
                // the name and id slots stay empty.
                viewHolderFile.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickSomeThingListener != null) {
                            onItemClickSomeThingListener.clickItemListener("2",
                                    "",
                                    "",
                                    folderOrFileBean.getObjectkey(),
                                    folderOrFileBean.getName(),
                                    folderOrFileBean.getSizeLong());
                        }
                    }
                });
                // Visibility is restored here because a reused holder may have been hidden by the
                // "2" branch above.
                viewHolderFile.moreOpe.setVisibility(View.VISIBLE);
                viewHolderFile.moreOpe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickSomeThingListener != null) {
                            // More-actions for files passes the object key, id, name and uid in
                            // the slots after the two empty name and id strings.
                            onItemClickSomeThingListener.clickMoreOpeListener(position,
                                    "2",
                                    "",
                                    "",
                                    folderOrFileBean.getObjectkey(),
                                    folderOrFileBean.getId(),
                                    folderOrFileBean.getName(),
                                    folderOrFileBean.getUid(),
                                    folderOrFileBean.getSizeLong());
                        }
                    }
                });
                viewHolderFile.fileName.setText(folderOrFileBean.getName());
                // 按文件类型选择图标,图片类型直接加载缩略图
                int type = FileTypeHelper.getFileType(folderOrFileBean.getName());
                if (type == 1) {
                    viewHolderFile.fileTypeImg.setImageResource(R.drawable.file_word);
                } else if (type == 2) {
                    viewHolderFile.fileTypeImg.setImageResource(R.drawable.file_excel);
                } else if (type == 3) {
                    viewHolderFile.fileTypeImg.setImageResource(R.drawable.file_ppt);
                } else if (type == 4) {
                    viewHolderFile.fileTypeImg.setImageResource(R.drawable.file_pdf);
                } else if (type == 6) {
                    viewHolderFile.fileTypeImg.setImageResource(R.drawable.file_mp3);
                } else if (type == 7) {
                    viewHolderFile.fileTypeImg.setImageResource(R.drawable.file_video);
                } else if (type == 8) {
                    viewHolderFile.fileTypeImg.setImageResource(R.drawable.file_txt);
                } else if (type == 10) {
                    viewHolderFile.fileTypeImg.setImageResource(R.drawable.icon_file_zip);
                } else if (type == 9) {
                    String imgUrl;
                    // Keys that already start with "http" are used as the URL; any other key, such
                    // as "a/b.png", is appended to the fixed base URL.
                    if (folderOrFileBean.getObjectkey().startsWith("http")) {//如果是http开头,直接不用加
                        imgUrl = folderOrFileBean.getObjectkey();
                    } else {
                        imgUrl = "https://cloud-files.example/" + folderOrFileBean.getObjectkey();
                    }
                    // Loads the thumbnail through the application context; if loading fails, the
                    // generic image icon is shown.
                    GlideApp.with(DingdingApplication.getmAppContext()).load(imgUrl).error(R.drawable.file_img).into(viewHolderFile.fileTypeImg);
                } else {
                    viewHolderFile.fileTypeImg.setImageResource(R.drawable.file_other);
                }
                // Formatted size, a space, then the modification time from TimeUtil.
                viewHolderFile.fileSizeAndTime.setText(FileUtils2.formatFileSize(folderOrFileBean.getSizeLong()) + " " + TimeUtil.TransLongTimeAndDateToMin(folderOrFileBean.getTimeLong()));
            }

        }

    }

    /**
     * May be called before or after binding, because every handler reads the field at tap time.
     */
    public void setOnItemClickSomeThingListener(OnItemClickSomeThingListener onItemClickSomeThingListener) {
        this.onItemClickSomeThingListener = onItemClickSomeThingListener;
    }

    /**
     * Caches the views of the file layout; ViewHolderFolder looks up the same view ids in the
     * folder layout.
     */
    public static class ViewHolderFile extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView fileTypeImg;
        public TextView fileName;
        public TextView fileSizeAndTime;
        public ImageView moreOpe;
        public ImageView mineDiskLine;


        public ViewHolderFile(View rootView) {
            super(rootView);
            this.rootView = rootView;
            fileTypeImg = (ImageView) rootView.findViewById(R.id.fileTypeImg);
            fileName = (TextView) rootView.findViewById(R.id.fileName);
            fileSizeAndTime = (TextView) rootView.findViewById(R.id.fileSizeAndTime);
            moreOpe = (ImageView) rootView.findViewById(R.id.moreOpe);
            mineDiskLine = (ImageView) rootView.findViewById(R.id.mineDiskLine);
        }
    }

    public static class ViewHolderFolder extends RecyclerView.ViewHolder {

        public View rootView;
        public ImageView fileTypeImg;
        public TextView fileName;
        public TextView fileSizeAndTime;
        public ImageView moreOpe;
        public ImageView mineDiskLine;

        public ViewHolderFolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            fileTypeImg = (ImageView) rootView.findViewById(R.id.fileTypeImg);
            fileName = (TextView) rootView.findViewById(R.id.fileName);
            fileSizeAndTime = (TextView) rootView.findViewById(R.id.fileSizeAndTime);
            moreOpe = (ImageView) rootView.findViewById(R.id.moreOpe);
            mineDiskLine = (ImageView) rootView.findViewById(R.id.mineDiskLine);
        }
    }

    /**
     * Caches the header layout's views; onBindViewHolder copies four of them into the adapter
     * fields.
     */
    public static class ViewHolderTitle extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView titleSearch;
        public ProgressBar titleProgress;
        public TextView titleMemory;
        public TextView titleEndTimeTv, titleValidityTimeTv;
        public RelativeLayout mineFolderRl;


        public ViewHolderTitle(View rootView) {
            super(rootView);
            this.rootView = rootView;
            titleSearch = (TextView) rootView.findViewById(R.id.titleSearch);
            titleProgress = (ProgressBar) rootView.findViewById(R.id.titleProgress);
            titleMemory = (TextView) rootView.findViewById(R.id.titleMemory);
            titleEndTimeTv = (TextView) rootView.findViewById(R.id.titleEndTimeTv);
            titleValidityTimeTv = (TextView) rootView.findViewById(R.id.titleValidityTimeTv);
            mineFolderRl = (RelativeLayout) rootView.findViewById(R.id.mineFolderRl);
        }
    }

    /**
     * Callbacks for header and row taps. Rows pass type codes "1" for a folder, "2" for a file and
     * "3" for a "2"-type row; slots that do not apply get "" or 0.
     */
    public interface OnItemClickSomeThingListener {
        void clickSearchListener();

        void clickItemListener(String type, String fileName, String id, String objectName, String time, long size);

        void clickMoreOpeListener(int position, String type, String fileName, String id, String objectName, String fileId, String sharefileName, String uid, long size);

        void clickNoUploadListener();
    }

}
