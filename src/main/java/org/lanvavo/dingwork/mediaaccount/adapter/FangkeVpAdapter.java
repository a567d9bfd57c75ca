/*
 * Feeds a ViewPager one page per fragment from a list given at construction. Page i is
 * fragments.get(i), and the count is the list size, or 0 for a null list.
 */
package org.lanvavo.dingwork.mediaaccount.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 访客数据、推荐用户页面的 ViewPager：每页一个 Fragment
 */
public class FangkeVpAdapter extends FragmentPagerAdapter {
    private List<? extends Fragment> fragments;

    public FangkeVpAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // With a null list getCount is 0, so the pager never calls this.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
