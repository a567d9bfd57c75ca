// Stand-in for the FlowLayout library of hongyangAndroid (not served here): only the members this app calls.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A FlowLayout whose tags come from a TagAdapter.
 */
public class TagFlowLayout extends FlowLayout {

	private TagAdapter mTagAdapter;

	public TagFlowLayout(Context context) {
		this(context, null);
	}

	public TagFlowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAdapter(TagAdapter adapter) {
		mTagAdapter = adapter;
		adapter.attach(this);
		changeAdapter();
	}

	@SuppressWarnings("unchecked")
	void changeAdapter() {
		removeAllViews();
		for (int i = 0; i < mTagAdapter.getCount(); i++) {
			View tagView = mTagAdapter.getView(this, i, mTagAdapter.getItem(i));
			if (tagView.getParent() instanceof ViewGroup) {
				((ViewGroup) tagView.getParent()).removeView(tagView);
			}
			addView(tagView);
		}
	}
}
