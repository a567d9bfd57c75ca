/*
 * Pages a ViewPager over a fixed list of prebuilt CategoryView objects, with titles taken by
 * position from a parallel CategoryTitle list. Each view object is also its page key, so
 * isViewFromObject is an identity check. instantiateItem moves a view into the pager's container
 * and returns it. destroyItem only detaches the view, so it stays in the list for the next time
 * its page is created.
 */
package org.lanvavo.dingwork.infostream_business.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.brirobex.commonview.pictimeview.CategoryTitle;

import java.util.List;

import org.lanvavo.dingwork.infostream_business.view.CategoryView;

/**
 * 产品分类面板的 ViewPager：每个分类标签一页 CategoryView，页标题是标签名
 */
public class CategoryPagerAdapter extends PagerAdapter {
    private List<CategoryView> views;
    private List<CategoryTitle> titles;

    public CategoryPagerAdapter(List<CategoryView> views, List<CategoryTitle> titles) {
        this.views = views;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // 缓存的 View 可能还挂在旧的父布局上
        if (view.getParent() instanceof ViewGroup && view.getParent() != container) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Adds the view only when it has no parent, so a view already in this container is not
        // added twice.
        if (view.getParent() == null) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the view does not drop it from views, so the same object is reused when its
        // page comes back.
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null title list, or one shorter than views, gives an empty title instead of an index
        // error.
        return titles == null || position >= titles.size() ? "" : titles.get(position).getName();
    }
}
