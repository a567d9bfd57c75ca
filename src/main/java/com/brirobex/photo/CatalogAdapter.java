/*
 * Lists photo albums in a RecyclerView: an entry for all pictures first, then one entry per key of
 * the given album map. Each entry shows a cover taken from its first photo, a name, a count and a
 * selected mark. Tapping an entry marks it as the only selected one, rebinds every row and reports
 * the position and album to the click listener.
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
import com.bumptech.glide.request.RequestOptions;
import com.brirobex.photo.model.AlbumPhoto;
import com.brirobex.photo.model.PicItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.lanvavo.dingwork.R;

public class CatalogAdapter extends RecyclerView.Adapter {

    class CatalogViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout root;
        ImageView cover;
        TextView nameView;
        TextView countView;
        ImageView selectedView;

        public CatalogViewHolder(View itemView) {
            super(itemView);
            root = (RelativeLayout) itemView.findViewById(R.id.root_rl);
            cover = (ImageView) itemView.findViewById(R.id.image);
            nameView = (TextView) itemView.findViewById(R.id.name);
            countView = (TextView) itemView.findViewById(R.id.number);
            selectedView = (ImageView) itemView.findViewById(R.id.selected);
        }
    }

    interface OnCatalogClickListener {
        void onCatalogClick(int position, AlbumPhoto album);
    }

    // all data
    private Map<String, LinkedList<PicItem>> photosByCatalog = new HashMap<>();
    private List<AlbumPhoto> catalogs = new ArrayList<>();
    private Context context;

    // listener
    private OnCatalogClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((CatalogViewHolder) viewHolder, position);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * The all-pictures entry starts selected, and the others follow in the map's key iteration
     * order. The catalog map must not be null, because its keys are read here.
     */
    public CatalogAdapter(Context context, LinkedList<PicItem> allItems, Map<String, LinkedList<PicItem>> catalog) {
        this.context = context;
        this.photosByCatalog = catalog;
        catalogs.add(new AlbumPhoto("所有图片", true, allItems));
        for(String name : photosByCatalog.keySet()){
            catalogs.add(new AlbumPhoto(name, false, photosByCatalog.get(name)));
        }
    }

    public void setOnCatalogClickListener(OnCatalogClickListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the flag on every album except the one at position, so at most one is selected, then
     * rebinds all rows to redraw the marks.
     */
    private void setSelectedCatalog(int position) {
        for (int i = 0; i < catalogs.size(); i++) {
            if (i == position) {
                catalogs.get(i).selector = true;
            } else
                catalogs.get(i).selector = false;
        }
        notifyDataSetChanged();
    }

    public void bindItem(CatalogViewHolder holder, final int position) {
        final AlbumPhoto album = catalogs.get(position);


        holder.nameView.setText(album.name);
        holder.selectedView.setVisibility(album.selector ? View.VISIBLE : View.GONE);
        holder.countView.setVisibility(View.VISIBLE);
        // A non-empty album shows its first photo as the cover, with the default image if loading
        // fails. A null or empty photo list shows the default image and a count of 0.
        if (album.photos != null && !album.photos.isEmpty()) {
            Glide.with(context)
                    .load(album.photos.get(0).uri)
                    .apply(new RequestOptions().error(R.drawable.pic_grid_image_default))
                    .into(holder.cover);
            // The all-pictures entry is recognised by its name and shows no count; an album with
            // 12 photos shows 12 followed by the unit suffix.
            if (album.name.equals("所有图片"))
                holder.countView.setVisibility(View.GONE);
            else
                holder.countView.setText(album.photos.size() + "张");
        } else {
            holder.cover.setImageResource(R.drawable.pic_grid_image_default);
            holder.countView.setText("0张");
        }

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be set before any tap, since it is called without a null
                // check; the position is the one captured at bind time.
                setSelectedCatalog(position);
                listener.onCatalogClick(position, album);
            }
        });
    }

    public CatalogViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View rootView;
        rootView = LayoutInflater.from(context).inflate(R.layout.picsel_catalog_listview, parent, false);
        CatalogViewHolder holder = new CatalogViewHolder(rootView);
        return holder;
    }

    @Override
    public int getItemCount() {
        // Both branches return the album count.
        return catalogs.size() == 0 ? 0 : catalogs.size();
    }
}
