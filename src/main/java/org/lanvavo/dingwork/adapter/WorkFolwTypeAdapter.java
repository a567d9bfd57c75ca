/*
 * Fills a RecyclerView grid of App entries, each with a name, an icon and purchase or permission
 * overlays. onCreateViewHolder inflates the item layout into a MyViewHolder that caches its views.
 * onBindViewHolder sets the text and icon and chooses overlays from isBuy and groupsId, which are
 * fixed at construction. A single click listener set through setOnItemClickListener is shared by
 * all items, and each item_layout carries its App under R.id.TAG so the listener can tell which
 * item was tapped.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.App;
import org.lanvavo.dingwork.util.AppUtil;

public class WorkFolwTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<App> mMyAppItems;

    private Context mContext;

    private LayoutInflater mInflater;

    private DisplayImageOptions options2;

    int isAdmin;

    int isBuy;

    ArrayList<String> groupsId;

    public WorkFolwTypeAdapter(Context context, List<App> appitems, int isAdmin, int isBuy, ArrayList<String> groupsId) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mMyAppItems = appitems;
        this.isAdmin = isAdmin;
        this.isBuy = isBuy;
        this.groupsId = groupsId;

        // Icons loaded from a URL are cached on disk only, not in memory.
        options2 = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .build();
    }


    public void setMyAppItems(ArrayList<App> myappitems) {
        // A null list is ignored and the previous items stay; otherwise the grid refreshes at
        // once.
        if (null != myappitems) {
            mMyAppItems = myappitems;
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_workfolw_type, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myHolder = (MyViewHolder) holder;
        App appItem = mMyAppItems.get(position);
        myHolder.appName.setText(appItem.getApp_name());
        setAppIcon(myHolder, appItem);
        // With isBuy 1, a non-empty groupsId clears the white shade on every item, while an empty
        // one leaves only position 0 unshaded; groupsId must then be non-null. Any other isBuy
        // value hides the buy icon on position 0 only. Each branch touches just one overlay, and
        // since isBuy never changes after construction, the other overlay keeps its layout value.
        if (isBuy == 1) {//购买
            if (groupsId.size() > 0) {//有权限
                //所有的都给权限
                myHolder.whiteShade.setVisibility(View.GONE);
            } else {
                if (position == 0) {
                    myHolder.whiteShade.setVisibility(View.GONE);
                } else {
                    myHolder.whiteShade.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (position == 0) {
                myHolder.needBuyIcon.setVisibility(View.GONE);
            } else {
                myHolder.needBuyIcon.setVisibility(View.VISIBLE);
            }
        }


        myHolder.item_layout.setTag(R.id.TAG, appItem);
        myHolder.item_layout.setOnClickListener(mItemClickListener);


    }


    private void setAppIcon(MyViewHolder myHolder, App appItem) {
        // A positive id from AppUtil means a bundled drawable. Any pending loader task on this
        // reused ImageView is cancelled first, so a late download cannot replace the drawable.
        int appimgid = AppUtil.getAppImgId(appItem.getApp_name());
        if (appimgid > 0) {
            ImageLoader.getInstance().cancelDisplayTask(myHolder.appImg);
            myHolder.appImg.setImageResource(appimgid);
        } else {
            ImageLoader.getInstance().displayImage(appItem.getIcon(), myHolder.appImg, options2);
        }
    }


    @Override
    public int getItemCount() {
        return null == mMyAppItems ? 0 : mMyAppItems.size();
    }

    private View.OnClickListener mItemClickListener;

    public void setOnItemClickListener(View.OnClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView appName;
        private ImageView appImg;
        private ImageView needBuyIcon;
        private View item_layout;
        private View whiteShade;

        public MyViewHolder(View itemView) {
            super(itemView);
            appName = (TextView) itemView.findViewById(R.id.appName);
            appImg = (ImageView) itemView.findViewById(R.id.appImg);
            needBuyIcon = (ImageView) itemView.findViewById(R.id.needBuyIcon);
            item_layout = itemView.findViewById(R.id.item_layout);
            whiteShade = itemView.findViewById(R.id.whiteShade);

        }
    }

}
