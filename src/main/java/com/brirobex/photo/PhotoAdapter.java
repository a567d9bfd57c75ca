/*
 * Shows a grid of pictures and videos in a RecyclerView, optionally preceded by a camera cell, and
 * tracks which items the user has checked. Selection state lives in a map keyed by file path,
 * which binding, the checkbox handler, countSelected and getSelectedPhotos all share. Tapping the
 * checkbox toggles an item under the limits set by maxSelect and multiSelect and then reports it
 * through OnPhotoClickListener; tapping the picture itself only reports it. setPhotos and
 * setSelectedPaths replace the contents or the selection and rebind every row.
 */
package com.brirobex.photo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.brirobex.photo.model.PicItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.lanvavo.dingwork.R;

import xtom.frame.util.ToastUtil;

public class PhotoAdapter extends RecyclerView.Adapter {

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView cameraView;
        ImageView photoView;
        RelativeLayout maskLayout;
        ImageView checkBox;
        RelativeLayout videoLayout;
        TextView durationView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            cameraView = (ImageView) itemView.findViewById(R.id.camera_iv);
            photoView = (ImageView) itemView.findViewById(R.id.photo_iv);
            maskLayout = (RelativeLayout) itemView.findViewById(R.id.mask);
            checkBox = (ImageView) itemView.findViewById(R.id.checkbox);
            videoLayout = (RelativeLayout) itemView.findViewById(R.id.video_rl);
            durationView = (TextView) itemView.findViewById(R.id.video_duration);
        }
    }

    public interface OnPhotoClickListener {
        void onPhotoClick(int position, PicItem item);
        void onCameraClick();
        void onCheckClick(int position, PicItem item);
    }

    // all data
    private LinkedList<PicItem> photos = new LinkedList<>();
    /**
     * Maps a path to its item while selected. Deselecting stores null under the path instead of
     * removing it, so readers count only non-null values.
     */
    private Map<String, PicItem> selectedPhotos = new HashMap<>();
    private Context context;

    // listener
    private OnPhotoClickListener listener;

    // conf
    private boolean showCamera = true;
    private int maxSelect;
    private boolean multiSelect = false;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((PhotoViewHolder) viewHolder, position);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list
     * are not seen.
     */
    public PhotoAdapter(Context context, List<PicItem> allItems, int maxSelect, boolean multiSelect) {
        this.context = context;
        this.photos.addAll(allItems);
        this.maxSelect = maxSelect;
        this.multiSelect = multiSelect;
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the shown items but keeps selectedPhotos, so a path checked earlier stays checked
     * when it appears in the new list.
     */
    public void setPhotos(List<PicItem> list) {
        if (photos.size() > 0) {
            photos.clear();
        }
        photos.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Collects the non-null values in the map's key order, skipping paths that were deselected.
     */
    public List<PicItem> getSelectedPhotos() {
        List<PicItem> listPhotos = new ArrayList<>();

        for (String key : selectedPhotos.keySet()) {
            if (selectedPhotos.get(key) != null)
                listPhotos.add(selectedPhotos.get(key));
        }
        return listPhotos;
    }

    /**
     * Clears the selection, then selects each shown item whose path is in paths. Paths not among
     * the shown items are ignored, and shown items sharing a path collapse into one entry.
     */
    public void setSelectedPaths(List<String> paths) {
        if (!selectedPhotos.isEmpty())
            selectedPhotos.clear();
        for (int i = 0; i < photos.size(); i++) {
            for (int j = 0; j < paths.size(); j++) {
                if (photos.get(i).path.equals(paths.get(j))) {
                    selectedPhotos.put(photos.get(i).path, photos.get(i));
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    public void bindItem(PhotoViewHolder holder, final int position1) {
        // This local showCamera is true only for the camera cell itself and shadows the field for
        // the visibility settings.
        boolean showCamera = this.showCamera && position1 == 0;
        holder.cameraView.setVisibility(showCamera ? View.VISIBLE : View.GONE);
        holder.photoView.setVisibility(showCamera ? View.GONE : View.VISIBLE);
        holder.checkBox.setVisibility(showCamera ? View.GONE : View.VISIBLE);
        holder.photoView.setVisibility(showCamera ? View.GONE : View.VISIBLE);
        holder.videoLayout.setVisibility(View.GONE);
        holder.maskLayout.setVisibility(View.GONE);
        // The camera click listener is set on every bind, but the camera view is visible only in
        // the camera cell.
        holder.cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCameraClick();
            }
        });

        if (showCamera){
            return;
        }

        // When the showCamera field is set, adapter position 0 is the camera cell and each photo
        // sits one position later, so position 3 maps to photos index 2.
        final int position = this.showCamera ? position1 - 1 : position1;
        final PicItem item = photos.get(position);
        // A type containing video gets the duration overlay. Otherwise a path ending in gif,
        // compared in lower case, is loaded as a bitmap, which shows a still frame, and any other
        // path is loaded as a File.
        if (item.type != null && item.type.contains("video")) {
            holder.videoLayout.setVisibility(View.VISIBLE);
            holder.durationView.setText(formatDuration(item.duration));
            Glide.with(context)
                    .load(item.path)
                    .apply(new RequestOptions().error(R.drawable.pic_grid_image_default))
                    .into(holder.photoView);
        }else if(item.path.toLowerCase().endsWith("gif")){
            Glide.with(context)
                    .asBitmap()
                    .load(item.path)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(R.drawable.pic_grid_image_default))
                    .into(holder.photoView);
        }else {
            Glide.with(context)
                    .load(new File(item.path))
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(R.drawable.pic_grid_image_default))
                    .into(holder.photoView);
        }

        // The checkbox icon and the mask both follow whether the path has a non-null entry, so
        // rows rebound after a toggle redraw correctly.
        holder.checkBox.setImageResource(selectedPhotos.get(item.path) != null ?
                R.drawable.pic_select_check_sel : R.drawable.pic_select_check_nor);
        holder.maskLayout.setVisibility(selectedPhotos.get(item.path) != null ? View.VISIBLE : View.GONE);

        // Tapping the picture only reports onCheckClick and changes no selection.
        holder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCheckClick(position, item);
            }
        });

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In multi-select mode a video can be checked only while nothing is selected. A
                // refused video shows a notice but still reaches onPhotoClick below, because that
                // branch does not return.
                if(multiSelect){
                    if(item.type != null && item.type.contains("video")){
                        if (selectedPhotos.get(item.path) != null) {
                            selectedPhotos.put(item.path, null);
                            holder.checkBox.setImageResource(R.drawable.pic_select_check_nor);
                            holder.maskLayout.setVisibility(View.GONE);
                        } else if(countSelected() > 0){
                            ToastUtil.showToast(context, "只能选择同一类型的数据");
                        } else {
                            selectedPhotos.put(item.path, item);
                            holder.checkBox.setImageResource(R.drawable.pic_select_check_sel);
                            holder.maskLayout.setVisibility(View.VISIBLE);
                        }
                    }else {
                        if (selectedPhotos.get(item.path) != null) {
                            selectedPhotos.put(item.path, null);
                            holder.checkBox.setImageResource(R.drawable.pic_select_check_nor);
                            holder.maskLayout.setVisibility(View.GONE);
                        } else {
                            // With maxSelect 9 and nine items selected, the tap shows the limit
                            // notice and returns before onPhotoClick, so refused picks are not
                            // reported.
                            if (maxSelect == countSelected()) {
                                ToastUtil.showToast(context, "最多选择" + maxSelect + "张图片！");
                                return;
                            }
                            selectedPhotos.put(item.path, item);
                            holder.checkBox.setImageResource(R.drawable.pic_select_check_sel);
                            holder.maskLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }else {
                    if (selectedPhotos.get(item.path) != null) {
                        selectedPhotos.put(item.path, null);
                        holder.checkBox.setImageResource(R.drawable.pic_select_check_nor);
                        holder.maskLayout.setVisibility(View.GONE);
                    } else {
                        // Outside multi-select mode, images and videos are treated alike and
                        // toggled under the same maxSelect limit.
                        if (maxSelect == countSelected()) {
                            ToastUtil.showToast(context, "最多选择" + maxSelect + "张图片！");
                            return;
                        }
                        selectedPhotos.put(item.path, item);
                        holder.checkBox.setImageResource(R.drawable.pic_select_check_sel);
                        holder.maskLayout.setVisibility(View.VISIBLE);
                    }
                }
                // Reached after every toggle, with the adjusted index into photos rather than the
                // adapter position.
                listener.onPhotoClick(position, item);
            }
        });
    }

    /**
     * Walks the whole map on each call, so its cost grows with every path ever checked, deselected
     * ones included.
     */
    private int countSelected(){
        int size = 0;
        for (String key : selectedPhotos.keySet()) {
            if (selectedPhotos.get(key) != null)
                size++;
        }
        return size;
    }

    public PhotoViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View rootView;
        rootView = LayoutInflater.from(context).inflate(R.layout.item_photos, parent, false);
        PhotoViewHolder ViewHolder = new PhotoViewHolder(rootView);
        return ViewHolder;
    }

    @Override
    public int getItemCount() {
        // With the camera shown, an empty list still yields one cell; without it, both branches
        // give photos.size(), which is 0 for an empty list.
        if (showCamera)
            return photos.size() == 0 ? 1 : photos.size() + 1;
        else
            return photos.size() == 0 ? 0 : photos.size();
    }

    /**
     * 格式化 00:00
     */
    private String formatDuration(long timestamp) {
        // Converts milliseconds to mm:ss, rounding to the nearest second first. 65400 rounds to
        // 65 seconds, so "01:05". Minutes are not capped: 6000000 gives "100:00".
        String time = "";
        long totalSeconds = (timestamp + 500) / 1000;
        long minute = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        if (minute < 10) {
            time += "0";
        }
        time += minute + ":";
        if (seconds < 10) {
            time += "0";
        }
        time += seconds;
        return time;
    }
}
