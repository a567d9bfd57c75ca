/*
 * Binds each QyxyFile to a row that shows its name, type icon, speed or state text, size and
 * progress bar. A full bind sets all of these, plus the tag and click listener that the activity's
 * listener relies on. A non-empty payload, sent by the activity's notifyItemChanged calls, takes a
 * lighter path that refreshes only speed, size and progress. Both paths share the same rule for a
 * row's state: "url" type counts as complete, finish equal to 1 shows the stored size as complete,
 * and any other row uses its FileProgress.
 */
package org.lanvavo.dingwork.qyxy;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirobex.filemanager.FileTypeHelper;

import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.QyxyFile;

public class FilesDowningAdapter extends RecyclerView.Adapter<FilesDowningAdapter.QueueViewHolder> {
    /**
     * The activity passes its own list by reference. setQyxyFiles only swaps the reference, so the
     * caller must notify the adapter afterwards.
     */
    private List<QyxyFile> qyxyFiles ;
    private View.OnClickListener infoOnClickListener =null;
    public FilesDowningAdapter(List<QyxyFile> qyxyFiles) {
        this.qyxyFiles = qyxyFiles;
    }

    public void setQyxyFiles(List<QyxyFile> qyxyFiles) {
        this.qyxyFiles = qyxyFiles;
    }

    public View.OnClickListener getInfoOnClickListener() {
        return infoOnClickListener;
    }

    public void setInfoOnClickListener(View.OnClickListener infoOnClickListener) {
        this.infoOnClickListener = infoOnClickListener;
    }

    @Override
    public QueueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.w("FilesDowningAdapter","onCreateViewHolder: ");
        return new QueueViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_queue, parent, false));
    }

    @Override
    public void onBindViewHolder(QueueViewHolder holder, int position) {
        Log.w("FilesDowningAdapter","onBindViewHolder: position="+position);
        setData(holder, position);
    }

    @Override
    public void onBindViewHolder(QueueViewHolder holder, int position, List<Object> payloads) {
        Log.w("FilesDowningAdapter","onBindViewHolder 22: position="+position);
        // RecyclerView passes an empty payload list for ordinary binds, which get the full bind.
        if (payloads.isEmpty()) {
            Log.w("FilesDowningAdapter","onBindViewHolder payloads.isEmpty: position="+position);
            onBindViewHolder(holder, position);
        } else {
            setData_progress(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return qyxyFiles == null ? 0 : qyxyFiles.size();
    }


    private void setData(QueueViewHolder viewHolder, int position) {
        QyxyFile qyxyFile = qyxyFiles.get(position);
        String file_name = qyxyFile.getFile_name();
        viewHolder.nameTv.setText(file_name);
        String type = qyxyFile.getType();
        // The extension gets a leading dot before lookup; for example, type "pdf" is looked up as
        // ".pdf".
        String ext = "." + type;
        int fileType = FileTypeHelper.getFileType(ext);
        // 6: audio, 7: video
        if (fileType == 6) {
            viewHolder.file_type_img.setImageResource(R.drawable.qyxy_audio);
        } else if (fileType == 7) {
            viewHolder.file_type_img.setImageResource(R.drawable.qyxy_video);
        }else {
            // Resource 0 clears the image, which is needed because a reused holder may still show
            // another row's icon.
            viewHolder.file_type_img.setImageResource(0);
        }
        // Type "url" gives ".url"; these rows always show as complete with zero sizes.
        if (".url".equals(ext)) {
            viewHolder.speedTv.setText("已完成");
            viewHolder.progressBar.setProgress(100);
            viewHolder.sizeTv.setText("0M"  + "/" + "0M");
        }else if (qyxyFile.getFinish()==1){
            viewHolder.speedTv.setText("已完成");
            viewHolder.progressBar.setProgress(100);
            String size = qyxyFile.getSize();
            // The stored size string is parsed as a long and formatted once for both sides, since
            // a finished file has current size equal to total size.
            long len = Long.parseLong(size);
            String finalstr = FileProgress.getSizeStr(len);
            viewHolder.sizeTv.setText(finalstr  + "/" + finalstr);
        }else {
            FileProgress fileProgress = qyxyFile.getFileProgress();
            if (fileProgress!=null) {
                String speed = fileProgress.getSpeed();
                viewHolder.speedTv.setText(speed);
                String currentstr = FileProgress.getSizeStr(fileProgress.getCurrentLength());
                String totalstr = FileProgress.getSizeStr(fileProgress.getTotalLength());
                viewHolder.sizeTv.setText(currentstr  + "/" + totalstr);
                // The percentage uses integer division; for example, 3,500,000 of 10,000,000 gives
                // 35.
                long current = fileProgress.getCurrentLength() * 100 / fileProgress.getTotalLength();
                viewHolder.progressBar.setProgress((int) current);
            }else {
                // With no progress yet, the row shows the waiting label, an empty bar and zero out
                // of the stored total size.
                viewHolder.speedTv.setText("等待中");
                viewHolder.progressBar.setProgress(0);
                String currentstr = "0M";
                String totalstr = FileProgress.getSizeStr(Long.parseLong(qyxyFile.getSize()));
                viewHolder.sizeTv.setText(currentstr  + "/" + totalstr);
            }
        }
        // The tag and listener are set on every full bind because holders are reused across
        // positions.
        viewHolder.infolay.setTag(qyxyFile);
        viewHolder.infolay.setOnClickListener(infoOnClickListener);
    }


    /**
     * Leaves the name, icon, tag and listener untouched. If the file has no FileProgress yet, the
     * views keep their previous values.
     */
    private void setData_progress(QueueViewHolder viewHolder, int position) {
        QyxyFile qyxyFile = qyxyFiles.get(position);
        String type = qyxyFile.getType();
        // Compares the type directly, which has the same effect as the ".url" check in setData.
        if ("url".equals(type)) {
            viewHolder.speedTv.setText("已完成");
            viewHolder.progressBar.setProgress(100);
            viewHolder.sizeTv.setText("0M"  + "/" + "0M");
        }else if (qyxyFile.getFinish()==1){
            viewHolder.speedTv.setText("已完成");
            viewHolder.progressBar.setProgress(100);
            String size = qyxyFile.getSize();
            long len = Long.parseLong(size);
            String finalstr = FileProgress.getSizeStr(len);
            viewHolder.sizeTv.setText(finalstr  + "/" + finalstr);
        }else {
            FileProgress fileProgress = qyxyFile.getFileProgress();
            if (fileProgress!=null) {
                String speed = fileProgress.getSpeed();
                viewHolder.speedTv.setText(speed);
                String currentstr = FileProgress.getSizeStr(fileProgress.getCurrentLength());
                String totalstr = FileProgress.getSizeStr(fileProgress.getTotalLength());
                viewHolder.sizeTv.setText(currentstr  + "/" + totalstr);
                long current = fileProgress.getCurrentLength() * 100 / fileProgress.getTotalLength();
                viewHolder.progressBar.setProgress((int) current);
            }
        }
    }

    /**
     * Holds the row's views, looked up once by id when the holder is created.
     */
    static class QueueViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv;
        TextView sizeTv;
        View infolay;
        TextView speedTv;
        ImageView file_type_img;
        ProgressBar progressBar;

        QueueViewHolder(View view) {
            super(view);
            nameTv = (TextView) view.findViewById(R.id.name);
            sizeTv = (TextView) view.findViewById(R.id.sizetxt);
            speedTv = (TextView) view.findViewById(R.id.speedtxt);
            infolay = view.findViewById(R.id.infolay);
            file_type_img =  (ImageView)view.findViewById(R.id.file_type_img);
            progressBar =  (ProgressBar)view.findViewById(R.id.progressBar);
        }
    }
}
