package org.lanvavo.dingwork.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages over a list of fragments that may be swapped in place (a placeholder replaced by the real
 * page); notifyDataSetChanged then rebuilds the pages.
 */
public class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
	private final List<Fragment> fragments;

	public MyFragmentStatePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
