/*
 * Feeds a RecyclerView whose first row is a header of recently used tags and whose other rows each
 * show a tab strip over a pager of category pages. The header row rebuilds a non-scrolling flexbox
 * list from historyList on every bind. Category rows build or reuse one CategoryView per tab from
 * the cacheVies map, keyed by tab id. Clicks from both kinds of row go to the single listener
 * given through setOnClickItemSomeListener, which is read at click time. The page in view is kept
 * in mCurrentRecyclerView and read back through getCurrentChildRecyclerView, and destroy empties
 * the view cache.
 */
package org.lanvavo.dingwork.infostream_business.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirobex.commonview.pictimeview.CategoryTitle;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.infostream_business.entity.CategoryBean;
import org.lanvavo.dingwork.infostream_business.entity.ProductTypeEntity;
import org.lanvavo.dingwork.infostream_business.view.CategoryView;
import org.lanvavo.dingwork.infostream_business.view.ChildRecyclerView;

public class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns TYPE_TITLE only for position 0 and TYPE_CATEGORY for every other
     * position.
     */
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_CATEGORY = 1;

    /**
     * The element at position 0 is never read, because that row is drawn from historyList. Every
     * other element must be a CategoryBean, or the cast in onBindViewHolder fails.
     */
    private ArrayList<Object> mDataList;
    /**
     * May be null or empty, in which case the header row gets an empty tag list.
     */
    private ArrayList<String> historyList;
    Context context;
    /**
     * Shared by all category rows. It is cleared when it holds more views than the tabs of the row
     * being bound, and cleared again by destroy.
     */
    HashMap<String, CategoryView> cacheVies = new HashMap<>();
    OnClickItemSomeListener onClickItemSomeListener;
    /**
     * Holds only the most recently created category holder. getCurrentChildRecyclerView and
     * destroy go through it, so they return null or do nothing until a category row has been
     * created.
     */
    ViewHolderCategory mCategoryViewHolder;

    /**
     * Adapter-wide, so the last bind or page selection in any category row decides its value. It
     * is assigned CategoryView instances, so CategoryView must be a ChildRecyclerView.
     */
    private ChildRecyclerView mCurrentRecyclerView;

    public MultiTypeAdapter(Context context, ArrayList<Object> mDataList, ArrayList<String> historyList) {
        this.context = context;
        this.mDataList = mDataList;
        this.historyList = historyList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_product_type_mult_title, parent, false);
            return new ViewHolderTitle(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_product_type_category, parent, false);
            // Kept so the adapter-level getCurrentChildRecyclerView and destroy can reach a
            // holder.
            mCategoryViewHolder = new ViewHolderCategory(view);
            return mCategoryViewHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolderTitle) {
            final ViewHolderTitle viewHolderTitle = (ViewHolderTitle) holder;

            // Built fresh on each bind: one header entry, then one entry per history string. For
            // example, history ["a","b"] gives three entries: header, a, b.
            ArrayList<ProductTypeEntity> list = new ArrayList<>();
            if (historyList != null && historyList.size() > 0) {
                //添加 最近使用title
                list.add(new ProductTypeEntity(true,true,"最近使用"));
                for (int i=0;i<historyList.size();i++){
                    list.add(new ProductTypeEntity(false,false,historyList.get(i)));
                }
            }

            // Turning off vertical scrolling lets the tags wrap onto as many lines as they need
            // while the outer list does the scrolling.
            FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(context){
                /**
                 * 不能滚动
                 */
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            viewHolderTitle.recentlyUsedRcv.setLayoutManager(flexboxLayoutManager);

            // A new adapter is made on each bind, so its listener is wired again each time.
            RecentlyUsedTypeAdapter recentlyUsedTypeAdapter = new RecentlyUsedTypeAdapter(context,list);
            viewHolderTitle.recentlyUsedRcv.setAdapter(recentlyUsedTypeAdapter);

            recentlyUsedTypeAdapter.setOnClickItemSomeListener(new RecentlyUsedTypeAdapter.OnClickItemSomeListener() {
                @Override
                public void clickDeleteRecentlyUsedListener() {
                    if (onClickItemSomeListener!=null){
                        //删除最近使用的记录
                        onClickItemSomeListener.clickDeleteRecentlyUsedListener();
                    }
                }

                @Override
                public void clickTypeItemListener(boolean iselect, String title) {
                    if (onClickItemSomeListener!=null){
                        //点击最近使用的标签
                        onClickItemSomeListener.clickTypeItemListener(iselect,title);
                    }
                }
            });

        } else if (holder instanceof ViewHolderCategory) {
            final ViewHolderCategory categoryViewHolder = (ViewHolderCategory) holder;
            CategoryBean bean = (CategoryBean) mDataList.get(position);

            // Each bind builds its own view list, so this row's pager and page listener only read
            // this row's views.
            final ArrayList<CategoryView> viewList = new ArrayList<>();
            //优化下性能，判断一下，如果缓存的view太多了，直接清除掉，重新装载
            if (cacheVies.size() > bean.getTabTitleList().size()) {
                // For example, five cached views and a row with three tabs empty the cache, so all
                // three pages are created anew.
                cacheVies.clear();
            }
            //每一个tablayout都有一个view
            for (CategoryTitle categoryTitle : bean.getTabTitleList()) {
                CategoryView categoryView = cacheVies.get(categoryTitle.getId());
                // A cached view is reused only when it is already a child of this row's pager. If
                // it is missing, detached, or attached to another row's pager, a new one is made
                // and replaces the cache entry.
                if (categoryView == null || categoryView.getParent() != categoryViewHolder.viewpager) {
                    //缓存没取到或者被添加到其它地方去了，重新创建一个
                    categoryView = new CategoryView(context, categoryTitle.getChildren());
                    categoryView.setOnClickItemSomeListener(new CategoryView.OnClickItemSomeListener() {
                        @Override
                        public void clickTypeItemListener(boolean iselect, String title) {
                            if (onClickItemSomeListener!=null){
                                onClickItemSomeListener.clickTypeItemListener(iselect,title);
                            }
                        }
                    });
                    cacheVies.put(categoryTitle.getId(), categoryView);
                }
                viewList.add(categoryView);
            }

            //设置当前的recyclervie
            mCurrentRecyclerView = viewList.isEmpty() ? null : viewList.get(Math.min(categoryViewHolder.viewpager.getCurrentItem(), viewList.size() - 1));
            // Captured before setAdapter so the same page can be restored below.
            int currentItem = categoryViewHolder.viewpager.getCurrentItem();
            CategoryPagerAdapter adapter = new CategoryPagerAdapter(viewList, bean.getTabTitleList());
            categoryViewHolder.viewpager.setAdapter(adapter);
            // Removes listeners left by earlier binds of this recycled holder, which would
            // otherwise keep writing mCurrentRecyclerView from stale view lists. It runs before
            // setViewPager, so anything the tab layout registers there is kept.
            categoryViewHolder.viewpager.clearOnPageChangeListeners();
            categoryViewHolder.tablayout.setViewPager(categoryViewHolder.viewpager);
            categoryViewHolder.viewpager.setCurrentItem(currentItem);

            categoryViewHolder.viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int newPosition) {
                    // Updates the shared current page from this bind's own view list.
                    if (!viewList.isEmpty()) {
                        mCurrentRecyclerView = viewList.get(newPosition);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header, whatever mDataList holds there.
        if (position == 0)
            return TYPE_TITLE;

        return TYPE_CATEGORY;
    }

    @Override
    public int getItemCount() {
        // The count includes the header at position 0.
        return mDataList.size();
    }

    public ChildRecyclerView getCurrentChildRecyclerView() {
        if (mCategoryViewHolder != null)
            return mCategoryViewHolder.getCurrentChildRecyclerView();
        return null;
    }

    public void destroy() {
        if (mCategoryViewHolder != null)
            mCategoryViewHolder.destroy();
    }

    public class ViewHolderTitle extends RecyclerView.ViewHolder {
        public View rootView;
        public RecyclerView recentlyUsedRcv;

        public ViewHolderTitle(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.recentlyUsedRcv = (RecyclerView) rootView.findViewById(R.id.recentlyUsedRcv);
        }
    }

    public class ViewHolderCategory extends RecyclerView.ViewHolder {
        public View rootView;
        public SlidingTabLayout tablayout;
        public ViewPager viewpager;
        public ViewHolderCategory(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.tablayout = (SlidingTabLayout) rootView.findViewById(R.id.tablayout);
            this.viewpager = (ViewPager) rootView.findViewById(R.id.viewpager);
        }

        public void destroy() {
            // Clears the adapter-wide cache, not something owned by this holder.
            cacheVies.clear();
        }

        public ChildRecyclerView getCurrentChildRecyclerView() {
            // Returns the adapter-wide field, which may belong to a different category row than
            // this holder.
            return mCurrentRecyclerView;
        }
    }

    /**
     * 最近使用回调
     */
    public interface OnClickItemSomeListener{

        //点击最近使用标签
        void clickTypeItemListener(boolean iselect,String title);
        //删除最近使用
        void clickDeleteRecentlyUsedListener();
    }

    /**
     * Every forwarding callback reads this field when clicked, so it may be set before or after
     * rows bind.
     */
    public void setOnClickItemSomeListener(OnClickItemSomeListener onClickItemSomeListener) {
        this.onClickItemSomeListener = onClickItemSomeListener;
    }
}
