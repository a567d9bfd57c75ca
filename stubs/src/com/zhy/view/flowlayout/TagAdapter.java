// Stand-in for the FlowLayout library of hongyangAndroid (not served here): only the members this app calls.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

/**
 * Makes the tag views of a TagFlowLayout, one per item; notifyDataChanged rebuilds them.
 */
public abstract class TagAdapter<T> {

	private final List<T> mTagDatas;
	private TagFlowLayout mLayout;

	public TagAdapter(List<T> datas) {
		mTagDatas = datas;
	}

	int getCount() {
		return mTagDatas == null ? 0 : mTagDatas.size();
	}

	T getItem(int position) {
		return mTagDatas.get(position);
	}

	void attach(TagFlowLayout layout) {
		mLayout = layout;
	}

	public void notifyDataChanged() {
		if (mLayout != null) {
			mLayout.changeAdapter();
		}
	}

	public abstract View getView(FlowLayout parent, int position, T t);
}
