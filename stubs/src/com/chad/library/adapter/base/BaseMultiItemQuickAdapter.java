// Stand-in for the BaseRecyclerViewAdapterHelper 2.x library (not served here): only the members this app calls.
package com.chad.library.adapter.base;

import android.util.SparseIntArray;
import android.view.ViewGroup;

import java.util.List;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A BaseQuickAdapter whose items name their row type; each type has its layout, given by addItemType.
 */
public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

	private SparseIntArray layouts;

	public BaseMultiItemQuickAdapter(List<T> data) {
		super(data);
	}

	@Override
	protected int getDefItemViewType(int position) {
		return mData.get(position).getItemType();
	}

	protected void addItemType(int type, int layoutResId) {
		if (layouts == null) {
			layouts = new SparseIntArray();
		}
		layouts.put(type, layoutResId);
	}

	@Override
	protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
		return createBaseViewHolder(parent, layouts.get(viewType));
	}
}
