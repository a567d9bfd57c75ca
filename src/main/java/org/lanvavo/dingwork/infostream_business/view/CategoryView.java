/*
 * Shows product categories as a wrapping list: a tree of nodes is flattened into entries and bound
 * through RecentlyUsedTypeAdapter under a FlexboxLayoutManager. Type item clicks are passed to a
 * listener set from outside. The adapter is refreshed once, the first time the view is reported
 * visible to the user.
 */
package org.lanvavo.dingwork.infostream_business.view;

import android.content.Context;
import android.util.AttributeSet;

import com.brirobex.commonview.pictimeview.TreeNode;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.infostream_business.adapter.RecentlyUsedTypeAdapter;
import org.lanvavo.dingwork.infostream_business.entity.ProductTypeEntity;

public class CategoryView extends ChildRecyclerView implements OnUserVisibleChange {

    /**
     * Filled by initData before initRecyclerView creates the adapter from it.
     */
    private ArrayList<ProductTypeEntity> mDataList = new ArrayList<>();
    boolean hasLoadData = false;

    /**
     * Assigned only by the list-taking constructor; initRecyclerView reads it for the layout
     * manager and adapter.
     */
    Context context;

    public CategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 产品分类的view
     * @param typeList 产品类别数据
     */
    public CategoryView(Context context, List<TreeNode> typeList) {
        super(context);
        this.context=context;
        initData(typeList);
        initRecyclerView();
    }

    /**
     * Each node becomes an entry with first flag true, followed by its direct children with first
     * flag false; deeper levels are not read. Example: [A(B, C), D] gives A, B, C, D with flags
     * true, false, false, true. A null list leaves it empty.
     */
    private void initData(List<TreeNode> typeList) {
        mDataList.clear();
        if (typeList != null) {
            for (int i = 0; i < typeList.size(); i++) {
                mDataList.add(new ProductTypeEntity(true, false, typeList.get(i).getName()));
                if (typeList.get(i).getChildren() != null && typeList.get(i).getChildren().size() > 0) {
                    List<TreeNode> children = typeList.get(i).getChildren();
                    for (int j = 0; j < children.size(); j++) {
                        mDataList.add(new ProductTypeEntity(false, false, children.get(j).getName()));
                    }
                }
            }
        }
    }

    private void initRecyclerView() {
        setLayoutManager(new FlexboxLayoutManager(context));
        RecentlyUsedTypeAdapter recentlyUsedTypeAdapter = new RecentlyUsedTypeAdapter(context, mDataList);
        setAdapter(recentlyUsedTypeAdapter);
        recentlyUsedTypeAdapter.setOnClickItemSomeListener(new RecentlyUsedTypeAdapter.OnClickItemSomeListener() {
            @Override
            public void clickTypeItemListener(boolean isParent, String name) {
                // The outer listener is read at click time, so it may be set after construction;
                // clicks with none set are dropped.
                if (CategoryView.this.onClickItemSomeListener != null) {
                    CategoryView.this.onClickItemSomeListener.clickTypeItemListener(isParent, name);
                }
            }

            @Override
            public void clickDeleteRecentlyUsedListener() {

            }
        });

    }

    @Override
    public void onUserVisibleChange(boolean isVisibleToUser) {
        // Only the first visible change triggers a refresh; once hasLoadData is true, later calls
        // do nothing.
        if (!hasLoadData) {
            if (isVisibleToUser) {
                refreshData();
            }
        }
    }

    private void refreshData() {
        // Set before notifying, even with no adapter, so the refresh is not repeated.
        hasLoadData=true;
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    OnClickItemSomeListener onClickItemSomeListener;
    public void setOnClickItemSomeListener(OnClickItemSomeListener onClickItemSomeListener) {
        this.onClickItemSomeListener = onClickItemSomeListener;
    }

    public interface OnClickItemSomeListener{
        void clickTypeItemListener(boolean wasParent, String label);
    }
}
