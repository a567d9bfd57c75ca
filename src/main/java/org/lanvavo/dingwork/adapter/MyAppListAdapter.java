/*
 * Shows a list of App entries as RecyclerView rows, each with the app's name and icon. The icon
 * comes from a bundled drawable when AppUtil maps the name to a positive resource id. Otherwise it
 * is fetched from the App's icon URL through the shared ImageLoader. Each row stores its App as a
 * view tag and sends taps to one shared click listener, which can read that tag.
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

public class MyAppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context mContext;
    private List<App> mMyAppItems;
    private LayoutInflater mInflater;
    private DisplayImageOptions options2;

    private View.OnClickListener mItemClickListener;

    public MyAppListAdapter(Context mContext,List<App> mMyAppItems) {
         this.mContext=mContext;
         this.mInflater=LayoutInflater.from(mContext);
         this.mMyAppItems=mMyAppItems;

         // Images fetched by URL are cached on disk only, not in memory.
         options2 = new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisk(true).build();
    }

    /**
     * A null list is ignored, so the current rows stay; any other list replaces the data and
     * redraws every row.
     */
    public void setMyAppItems(ArrayList<App> mMyAppItems){
        if(mMyAppItems!=null){
            this.mMyAppItems=mMyAppItems;
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_my_app_firstpage
                ,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        App item = mMyAppItems.get(position);
        myViewHolder.appName.setText(item.getApp_name());
        setAppIcon(myViewHolder,item);

        // The App is stored under the R.id.TAG key so the shared click listener can tell which row
        // was tapped.
        myViewHolder.item_layout.setTag(R.id.TAG,item);//设置参数
        // The listener is read at bind time, so rows bound before setOnMyAppItemClickListener keep
        // the listener they had then.
        myViewHolder.item_layout.setOnClickListener(mItemClickListener);
    }

    private void setAppIcon(MyViewHolder myViewHolder, App item) {
        int app_iconId = AppUtil.getAppImgId(item.getApp_name());
        if(app_iconId>0){
            // A recycled holder may still have a URL load pending from its previous App;
            // cancelling it stops that load from later replacing the local icon.
            ImageLoader.getInstance().cancelDisplayTask(myViewHolder.appImg);
            myViewHolder.appImg.setImageResource(app_iconId);
        }else{
            ImageLoader.getInstance().displayImage(item.getIcon(),
                    myViewHolder.appImg,options2);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the list can be shown before any data is set.
        if(mMyAppItems==null){
            return 0;
        }
        return mMyAppItems.size();
    }

    public void setOnMyAppItemClickListener(View.OnClickListener mItemClickListener) {
        this.mItemClickListener=mItemClickListener;

    }

    class MyViewHolder extends RecyclerView.ViewHolder{
       private  TextView appName;
       private ImageView appImg;
        private  View item_layout;
         public MyViewHolder(View itemView) {
             super(itemView);

             appName=(TextView) itemView.findViewById(R.id.appName);
             appImg=(ImageView) itemView.findViewById(R.id.appImg);
             item_layout=itemView.findViewById(R.id.item_layout);

         }
     }
}
