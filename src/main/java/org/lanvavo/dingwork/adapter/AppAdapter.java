/*
 * Shows a list of apps that can be reordered by dragging while edit mode is on. In edit mode, a
 * long press or a move more than 100 ms after touch-down asks the shared ItemTouchHelper to start
 * a drag. The helper then calls onItemMove, which moves the App inside the caller's list and
 * notifies the adapter. startEditMode and cancelEditMode flip the mode flag and recolor rows
 * attached to the given RecyclerView, while the edit badge is set per row during binding.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.App;
import org.lanvavo.dingwork.infostream.helper.OnItemMoveListener;
import org.lanvavo.dingwork.util.AppUtil;

public class AppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnItemMoveListener {
    private LayoutInflater mInflater;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Kept by reference, so onItemMove reorders the caller's own list.
     */
    private List<App> mMyAppItems;
    private View.OnClickListener mItemClickListener;
    private RecyclerView recyclerView;
    private DisplayImageOptions options2;
    private static final long ANIM_TIME = 360;
    private static final long SPACE_TIME = 100;
    /**
     * Touch-down time of the current gesture in milliseconds, reset to 0 when the gesture ends or
     * is cancelled.
     */
    private long startTime;

    private boolean isEditMode;

    public AppAdapter(Context context, ItemTouchHelper helper, List<App> items, RecyclerView recyclerView) {
        mInflater = LayoutInflater.from(context);
        mItemTouchHelper = helper;
        mMyAppItems = items;
        this.recyclerView = recyclerView;
        options2 = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(R.layout.app_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myHolder = (MyViewHolder) holder;
        App item = mMyAppItems.get(position);
        myHolder.textView.setText(item.getApp_name());
        setAppIcon(myHolder.appimg, item);
        // The badge follows isEditMode only when a row is bound, so rows already on screen change
        // when they are next bound.
        if (isEditMode) {
            myHolder.imgEdit.setVisibility(View.VISIBLE);
        } else {
            myHolder.imgEdit.setVisibility(View.INVISIBLE);
        }
        // The plain tag holds the holder for the long-click and touch listeners. The App under
        // R.id.TAG is for the click listener supplied from outside.
        myHolder.item_layout.setTag(myHolder);
        myHolder.item_layout.setTag(R.id.TAG, item);
        myHolder.item_layout.setOnClickListener(mItemClickListener);
        myHolder.item_layout.setOnLongClickListener(myitemLongClickListener);
        myHolder.item_layout.setOnTouchListener(myitemTouchListener);
    }
    private void setAppIcon(ImageView appimg,App myapp){
        // A positive id from AppUtil selects a bundled drawable, after cancelling any pending load
        // so an earlier URL cannot overwrite it on a recycled view. Otherwise the icon URL is
        // loaded with disk caching.
        int iconid=AppUtil.getAppImgId(myapp.getApp_name());
        if (iconid > 0) {
            ImageLoader.getInstance().cancelDisplayTask(appimg);
            appimg.setImageResource(iconid);
        } else {
            ImageLoader.getInstance().displayImage(myapp.getIcon(), appimg, options2);
        }

    }
    @Override
    public int getItemCount() {
        return mMyAppItems.size();
    }

    @Override
    public void onItemMove(int formPostion, int toPosition) {
        App item = mMyAppItems.get(formPostion);
        mMyAppItems.remove(formPostion);
        mMyAppItems.add(toPosition, item);
        notifyItemMoved(formPostion, toPosition);
    }

    /**
     * The long press is always consumed, so outside edit mode it does nothing further.
     */
    private View.OnLongClickListener myitemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            MyViewHolder holder = (MyViewHolder) v.getTag();
            if (!isEditMode) {
                return true;
            }
            mItemTouchHelper.startDrag(holder);
            return true;
        }
    };

    /**
     * Recolors only children currently attached to parent; rows bound later are not recolored
     * here.
     */
    public void startEditMode(RecyclerView parent) {
        isEditMode = true;
        int childCount = parent.getChildCount();
        mMyAppItems.size();
        for (int i = 0; i < childCount; i++) {
            View itemview = parent.getChildAt(i);
            View item = itemview.findViewById(R.id.item_layout);
            item.setBackgroundColor(0xFFF6F6F6);
        }
    }

    /**
     * Counterpart of startEditMode, restoring a white background on attached rows.
     */
    public void cancelEditMode(RecyclerView parent) {
        isEditMode = false;
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View itemview = parent.getChildAt(i);
            View item = itemview.findViewById(R.id.item_layout);
            item.setBackgroundColor(0xFFFFFFFF);
        }
    }

    public interface OnMyChannelItemClickListener {
        void onItemClick(View v, int position);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView appimg;
        private TextView textView;
        private ImageView imgEdit;
        private View item_layout;

        public MyViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.name);
            appimg = (ImageView) view.findViewById(R.id.appimg);
            imgEdit = (ImageView) view.findViewById(R.id.img_edit);
            item_layout = view.findViewById(R.id.item_layout);
        }
    }

    public void setOnMyChannelItemClickListener(View.OnClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Returns false in every case, so the view's own click and long-click handling still runs.
     */
    private View.OnTouchListener myitemTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!isEditMode) {
                return false;
            }
            switch (MotionEventCompat.getActionMasked(event)) {
                case MotionEvent.ACTION_DOWN:
                    startTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    startTime = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    MyViewHolder holder = (MyViewHolder) v.getTag();
                    long time = System.currentTimeMillis();
                    // A move starts a drag only more than SPACE_TIME (100 ms) after touch-down.
                    // For example, a move 60 ms after down is ignored, while one at 150 ms starts
                    // the drag.
                    if (time - startTime > SPACE_TIME) {
                        mItemTouchHelper.startDrag(holder);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    };

}
