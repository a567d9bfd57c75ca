/*
 * Lists attached files in a ListView-style adapter, where each entry is a pipe-separated string
 * holding a path, a size and a display name. While the adapter is closed only the first two
 * entries are counted, and when it is open every entry is counted. Each row shows the name, a
 * formatted size and an icon chosen from the type code that FileTypeHelper returns for the name. A
 * click opens the file through FileTransferManager, using a URL built from the path part and the
 * current user's id.
 */
package org.lanvavo.dingwork.approve.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirobex.filemanager.FileTransferManager;
import com.brirobex.filemanager.FileTypeHelper;
import com.brirobex.filemanager.FileUtils2;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;

import xtom.frame.XtomAdapter;

public class LookHuiqianDetailsFileAdapter extends XtomAdapter {
    Context context;
    /**
     * Replaced by the constructor argument. If that argument is null, getCount returns 0.
     */
    List<String> files = new ArrayList<>();
    /**
     * Set only at construction and never changed, so showing a different number of rows needs a
     * new adapter.
     */
    boolean isOpen;
    public LookHuiqianDetailsFileAdapter(Context context, List<String> files, boolean isOpen){
        super(context);
        this.context = context;
        this.files = files;
        this.isOpen = isOpen;
    }

    /**
     * Example: with 5 files, closed gives 2 and open gives 5. With 1 file, both give 1.
     */
    @Override
    public int getCount() {
        int count = 0;
        if(files == null)
            return count;
        if (isOpen) {
            count = files.size();
        } else {
            if (files.size() > 2) {
                count = 2;
            } else {
                count = files.size();
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String string = files.get(position);
        ViewHolder viewHolder = null;
        // Reuses the holder stored in the view's tag so the child views are looked up only once
        // per inflated row.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_huiqian_details_file, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // entry format: path|size|name
        final String[] split = string.split("\\|");
        // An entry with fewer than three parts sets nothing, so the reused row keeps the name,
        // size, icon and click handler it had before.
        if (split != null && split.length >= 3) {
            viewHolder.nameTv.setText(split[2]);
            // split[1] must parse as a long, and the same part is parsed again when the file is
            // opened.
            viewHolder.sizeTv.setText(FileUtils2.formatFileSize(Long.parseLong(split[1])));
            // Each type code handled below gets its own icon, and any other code falls back to the
            // generic icon.
            int fileType = FileTypeHelper.getFileType(split[2]);
            if (fileType == 1) {
                viewHolder.iconIv.setImageResource(R.drawable.file_word);
            } else if (fileType == 2) {
                viewHolder.iconIv.setImageResource(R.drawable.file_excel);
            } else if (fileType == 3) {
                viewHolder.iconIv.setImageResource(R.drawable.file_ppt);
            } else if (fileType == 4) {
                viewHolder.iconIv.setImageResource(R.drawable.file_pdf);
            } else if (fileType == 6) {
                viewHolder.iconIv.setImageResource(R.drawable.file_mp3);
            } else if (fileType == 7) {
                viewHolder.iconIv.setImageResource(R.drawable.file_video);
            } else if (fileType == 8) {
                viewHolder.iconIv.setImageResource(R.drawable.file_txt);
            } else if (fileType == 10) {
                viewHolder.iconIv.setImageResource(R.drawable.icon_file_zip);
            } else if (fileType == 9) {
                viewHolder.iconIv.setImageResource(R.drawable.file_img);
            } else {
                viewHolder.iconIv.setImageResource(R.drawable.file_other);
            }
            // A new handler is attached on each bind, so a reused row opens the entry it was bound
            // to most recently.
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is a fixed base prefix followed by the path part of the entry.
                    String web_path = "https://files.example/" + split[0];
                    log_i("----------------------------web_path:" + web_path);
                    // Passes the display name, the parsed size and the current user's id, and null
                    // for the other two arguments.
                    FileTransferManager.openFileInfo(context, web_path, null, split[2],
                            Long.parseLong(split[1]), null,
                            DingdingApplication.getInstance().getCurrentUser().getId());
                }
            });
        }


        return convertView;
    }

    /**
     * Plain holder kept in the row's tag. topLine is looked up here but not set by getView.
     */
    public static class ViewHolder {
        public ImageView iconIv;
        public TextView nameTv;
        public TextView sizeTv;
        public View rootView;
        public View topLine;

        public ViewHolder(View rootView) {
            this.rootView = rootView;

            topLine = (View) rootView.findViewById(R.id.topLine);
            iconIv = (ImageView) rootView.findViewById(R.id.iconIv);
            nameTv = (TextView) rootView.findViewById(R.id.nameTv);
            sizeTv = (TextView) rootView.findViewById(R.id.sizeTv);

        }
    }
}
