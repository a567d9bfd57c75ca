/*
 * Splits apps into ViewPager pages, each a four-column grid showing one sublist of App entries.
 * When a page is created it builds its own MyAppListAdapter and hands it the stored item click
 * listener. The page's root view is also the key object the pager tracks, so isViewFromObject
 * compares them directly.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.App;

public class MyAppViewPagerAdapter extends PagerAdapter {
    /**
     * Each element holds the apps of one page, so the page count equals the size of this list.
     */
    ArrayList<List<App>> datas=new ArrayList<>();
    Context mContext;
    OnClickMyAppListener onClickMyAppListener;
    private View.OnClickListener mItemClickListener;

    public MyAppViewPagerAdapter(Context mContext,ArrayList<List<App>> datas) {
       this.mContext=mContext;
       this.datas=datas;
    }

    public void setMyAppsDatas(ArrayList<List<App>> datas){
        if(datas!=null){
            this.datas=datas;
            notifyDataSetChanged();
        }

    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }

    /**
     * Returning POSITION_NONE makes the pager drop and recreate every page on
     * notifyDataSetChanged, so sublists passed to setMyAppsDatas also reach pages already on
     * screen.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
         // The view is inflated without a parent; addView below attaches it, and destroyItem
         // removes it again.
         View view= LayoutInflater.from(mContext).inflate(R.layout.item_my_app_vp,null);
         RecyclerView recyclerView=(RecyclerView) view.findViewById(R.id.myAppListRcv);
         recyclerView.setLayoutManager(new GridLayoutManager(mContext,4));
         MyAppListAdapter myAppListAdapter = new MyAppListAdapter(mContext, datas.get(position));
        recyclerView.setAdapter(myAppListAdapter);
        // The listener is copied when the page is created, so it reaches existing pages only after
        // they are recreated, for example by setMyAppsDatas.
        myAppListAdapter.setOnMyAppItemClickListener(mItemClickListener);

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }
    public interface OnClickMyAppListener{
        void clickMyApp(App app);
    }
    public void setOnClickMyAppListener(OnClickMyAppListener onClickMyAppListener){
        this.onClickMyAppListener=onClickMyAppListener;
    }

    public void setOnMyAppItemClickListener(View.OnClickListener mItemClickListener) {
        this.mItemClickListener=mItemClickListener;

    }
}
