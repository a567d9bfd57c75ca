/*
 * Binds upload records to rows of a RecyclerView list, showing each file's name, size, upload
 * time, a type icon and its upload state. Each row reads its values from the record's string
 * bundle and picks one of four states from the isSuccess, isFailure and progress fields. The
 * cancel and retry buttons do not change the list; they post the record on RxBus as
 * "event_upload_file_cancel" or "event_upload_file_retry", and whatever handles those events is
 * expected to send the changed record back through update(). update() finds the row by objectKey
 * and redraws only that row.
 */
package org.lanvavo.dingwork.ding_cloud_disk.adapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirobex.filemanager.FileTypeHelper;
import com.brirobex.filemanager.FileUtils2;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.GlideApp;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.ding_cloud_disk.service.UploadFileData;
import org.lanvavo.dingwork.ding_cloud_disk.service.UploadFileManager;
import org.lanvavo.dingwork.rxbus.RxBus;
import org.lanvavo.dingwork.util.TimeUtil;
import org.lanvavo.dingwork.util.UIUtils;

import xtom.frame.util.ToastUtil;

public class SendRecordRvAdapter extends RecyclerView.Adapter<SendRecordRvAdapter.ViewHolder> {

    private Context context;
    /**
     * The list the adapter draws from. The constructor and setDatas() store the caller's list
     * itself, so it may be null; getItemCount() and findCurrentPosition() treat null as empty.
     */
    private List<UploadFileData> mDatas = new ArrayList<>();
    private OnItemClickSomeThingListener onItemClickSomeThingListener;

    /**
     * 构造方法
     *
     * @param context 上下文
     * @param list    数据List
     */
    public SendRecordRvAdapter(Context context, List<UploadFileData> list) {
        // The list passed in replaces the empty list from the field initializer, even when the
        // list passed in is null.
        this.context = context;
        mDatas = list;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy and redraws every row.
     */
    public void setDatas(List<UploadFileData> list) {
        this.mDatas = list;
        notifyDataSetChanged();
    }

    /**
     * Inflates item_send_record_rv without attaching it, since RecyclerView adds the row itself.
     */
    @Override
    public SendRecordRvAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_send_record_rv, parent, false);
        return new ViewHolder(view);
    }

    /**
     * The bundle must hold numeric strings under "size" and "upload_time", or Long.parseLong
     * throws and the bind fails; "name" gives both the label and the icon type.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        UploadFileData disk = mDatas.get(position);

        long size = Long.parseLong(disk.bundle.get("size"));
        holder.fileSizeAndTime.setText(FileUtils2.formatFileSize(size) + "  " + TimeUtil.TransLongTimeAndDateToMin(Long.parseLong(disk.bundle.get("upload_time"))));
        holder.fileName.setText(disk.bundle.get("name"));
        // 按文件类型编号选择图标
        int type = FileTypeHelper.getFileType(disk.bundle.get("name"));
        // A reused row may still have a Glide load from an earlier image item in progress;
        // clearing it first keeps that load from landing on top of the icon set below. Type 9
        // loads the bundle's "filePath" as a thumbnail and falls back to file_img if the load
        // fails; any type not listed gets file_other.
        GlideApp.with(DingdingApplication.getmAppContext()).clear(holder.fileTypeImg);
        if (type == 1) {
            holder.fileTypeImg.setImageResource(R.drawable.file_word);
        } else if (type == 2) {
            holder.fileTypeImg.setImageResource(R.drawable.file_excel);
        } else if (type == 3) {
            holder.fileTypeImg.setImageResource(R.drawable.file_ppt);
        } else if (type == 4) {
            holder.fileTypeImg.setImageResource(R.drawable.file_pdf);
        }else if (type == 6) {
            holder.fileTypeImg.setImageResource(R.drawable.file_mp3);
        } else if (type == 7) {
            holder.fileTypeImg.setImageResource(R.drawable.file_video);
        } else if (type == 8) {
            holder.fileTypeImg.setImageResource(R.drawable.file_txt);
        } else if (type == 10) {
            holder.fileTypeImg.setImageResource(R.drawable.icon_file_zip);
        }  else if (type == 9) {
            GlideApp.with(DingdingApplication.getmAppContext())
                    .load(disk.bundle.get("filePath"))
                    .error(R.drawable.file_img)
                    .into(holder.fileTypeImg);
        } else {
            holder.fileTypeImg.setImageResource(R.drawable.file_other);
        }

        //上传成功
        if (disk.isSuccess == 1) {
            // The checks run in order, so success wins over failure and failure wins over
            // progress. Progress 0 shows "waiting to upload". Any other progress shows a
            // percentage: for example, progress 512 of totel 2048 gives (512*100)/2048 = 25, which
            // shows "上传中 25%". Only this in-progress state shows the cancel button, and only the
            // failed state shows the underlined retry link.
            holder.fileName.setTextColor(ContextCompat.getColor(context, R.color.gray22));
            holder.fileSizeAndTime.setTextColor(ContextCompat.getColor(context, R.color.gray88));
            holder.fileSentResult.setText("上传完成");
            holder.fileSendClose.setVisibility(View.GONE);
            holder.fileFailRetry.setVisibility(View.GONE);
        } else if (disk.isFailure == 1) {
            holder.fileName.setTextColor(ContextCompat.getColor(context, R.color.grayAA));
            holder.fileSizeAndTime.setTextColor(ContextCompat.getColor(context, R.color.grayAA));
            holder.fileSentResult.setText("上传失败");
            holder.fileFailRetry.setVisibility(View.VISIBLE);
            UIUtils.setUnderLine(holder.fileFailRetry);
            holder.fileSendClose.setVisibility(View.GONE);
        } else if (disk.progress == 0) {
            holder.fileName.setTextColor(ContextCompat.getColor(context, R.color.grayAA));
            holder.fileSizeAndTime.setTextColor(ContextCompat.getColor(context, R.color.grayAA));
            holder.fileSentResult.setText("等待上传");
            holder.fileFailRetry.setVisibility(View.GONE);
            holder.fileSendClose.setVisibility(View.GONE);
        } else {
            holder.fileName.setTextColor(ContextCompat.getColor(context, R.color.grayAA));
            holder.fileSizeAndTime.setTextColor(ContextCompat.getColor(context, R.color.grayAA));
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMaximumFractionDigits(0);
            holder.fileSentResult.setText("上传中 " + ((int) ((disk.progress * 100) / disk.totel)) + "%");
            holder.fileSendClose.setVisibility(View.VISIBLE);
            holder.fileFailRetry.setVisibility(View.GONE);
        }

        // Hides the button at once so it cannot be tapped twice, then hands the record to whoever
        // subscribes to the cancel event; the row itself is not removed here.
        holder.fileSendClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.fileSendClose.setVisibility(View.GONE);
                RxBus.getInstance().post("event_upload_file_cancel",disk);
            }
        });

        // With no network it shows a toast and posts nothing. Otherwise it initialises
        // UploadFileManager with the record's "user_id" before it posts the retry event.
        holder.fileFailRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasNetWork()){
                    UploadFileManager.getInstance().init(context, disk.bundle.get("user_id"));
                    RxBus.getInstance().post("event_upload_file_retry", disk);
                }else{
                    ToastUtil.showToast(context, "网络好像出问题了，请检查网络设置");
                }
            }
        });

    }

    /**
     * 判断是否存在网络
     *
     * @return 有可用网络时为 true
     */
    public boolean hasNetWork() {
        // getActiveNetworkInfo gives null when there is no default network, so the null check
        // makes the method return false in that case rather than throwing.
        ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = con.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isAvailable();
    }

    /**
     * Replaces the matching record in place and redraws that one row. A record whose objectKey is
     * not in the list is ignored rather than added.
     */
    public void update(UploadFileData disk) {
        int position = findCurrentPosition(disk.objectKey);
        if (position != -1) {
            mDatas.set(position, disk);
            notifyItemChanged(position);
        }
    }

    /**
     * When the list is null this returns a new empty list, so adding to the result then does not
     * reach the adapter.
     */
    public List<UploadFileData> getmDatas() {
        if (mDatas == null) return new ArrayList<>();
        return mDatas;
    }

    /**
     * Returns the index of the first record whose objectKey equals key, or -1 when the list is
     * null, empty or has no match. TextUtils.equals treats two nulls as equal, so a null key
     * matches the first record with a null objectKey.
     */
    public int findCurrentPosition(String key) {
        int position = -1;
        if (mDatas == null || mDatas.isEmpty()) return position;
        for (int i = 0; i < mDatas.size(); i++) {
            if (TextUtils.equals(mDatas.get(i).objectKey, key)) {
                position = i;
                break;
            }
        }
        return position;
    }

    public void setOnItemClickSomeThingListener(OnItemClickSomeThingListener onItemClickSomeThingListener) {
        this.onItemClickSomeThingListener = onItemClickSomeThingListener;
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }


    /**
     * Looks up each row's views once when the row is inflated, so binding a reused row only sets
     * values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView fileTypeImg;
        public TextView fileName;
        public TextView fileSizeAndTime;
        public TextView fileSentResult;
        public ImageView fileSendClose;
        public TextView fileFailRetry;
        public ImageView mineDiskLine;//分割线

        public ViewHolder(View view) {
            super(view);
            this.rootView = view;
            fileTypeImg = view.findViewById(R.id.fileTypeImg);
            fileName = view.findViewById(R.id.fileName);
            fileSizeAndTime = view.findViewById(R.id.fileSizeAndTime);
            fileSentResult = view.findViewById(R.id.fileSentResult);
            fileSendClose = view.findViewById(R.id.fileSendClose);
            fileFailRetry = view.findViewById(R.id.fileFailRetry);
            mineDiskLine = view.findViewById(R.id.mineDiskLine);
        }
    }

    public interface OnItemClickSomeThingListener {
        void clickItemListener(String disk);
    }

}
