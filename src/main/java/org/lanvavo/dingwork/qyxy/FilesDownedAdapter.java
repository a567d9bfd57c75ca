/*
 * RecyclerView adapter that shows each QyxyFile as a row with its name and an icon chosen from its
 * type. Each row view carries its file as the tag and all rows share one click listener. The
 * activity that sets the listener therefore gets the file back from the clicked view.
 */
package org.lanvavo.dingwork.qyxy;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirobex.filemanager.FileTypeHelper;

import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.QyxyFile;

public class FilesDownedAdapter extends RecyclerView.Adapter<FilesDownedAdapter.FileViewHolder> {
    private List<QyxyFile> qyxyFiles;
    /**
     * Shared by every row. While it is null, rows get a null click handler.
     */
    private View.OnClickListener infoOnClickListener = null;

    public FilesDownedAdapter(List<QyxyFile> qyxyFiles) {
        this.qyxyFiles = qyxyFiles;
    }

    /**
     * Only replaces the list. The caller must then call notifyDataSetChanged, as
     * FilesDownedActivity.filllist does.
     */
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
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.w("FilesDownedAdapter", "onCreateViewHolder: ");
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.qyxy_file_downed, parent, false);
        return new FilesDownedAdapter.FileViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        Log.w("FilesDownedAdapter", "onBindViewHolder: position="+position);
        setData(holder, position);
    }

    private void setData(FileViewHolder holder, int position) {

        QyxyFile qyxyFile = qyxyFiles.get(position);
        holder.nameTv.setText(qyxyFile.getFile_name());
        // The stored type is prefixed with a dot before it is classified. A result of 6 shows the
        // audio icon and 7 the video icon.
        int type = FileTypeHelper.getFileType("."+qyxyFile.getType());
        if (type == 6) {
            holder.file_type_img.setImageResource(R.drawable.qyxy_audio);
        }else if (type == 7) {
            holder.file_type_img.setImageResource(R.drawable.qyxy_video);
        }else{
            // Any other result clears the image with resource 0. This matters because holders are
            // recycled and would otherwise keep an earlier row's icon.
            holder.file_type_img.setImageResource(0);
        }

        // FilesDownedActivity's listener casts this tag back to QyxyFile.
        holder.itemView.setTag(qyxyFile);
        holder.itemView.setOnClickListener(infoOnClickListener);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are drawn.
        return qyxyFiles == null ? 0 : qyxyFiles.size();
    }

    static class FileViewHolder extends RecyclerView.ViewHolder {

        TextView nameTv;
        ImageView file_type_img;

        FileViewHolder( View  itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.file_name_tx);
            file_type_img= (ImageView) itemView.findViewById(R.id.file_type_img);

        }
    }
}
