// Stand-in for the BaseRecyclerViewAdapterHelper 2.x library (not served here): only the members this app calls.
package com.chad.library.adapter.base;

import android.view.ViewGroup;

import java.util.List;

import com.chad.library.adapter.base.entity.SectionEntity;

/**
 * A BaseQuickAdapter over section headers and content items: headers use their own layout, are bound in
 * convertHead and fill the whole width of a grid.
 */
public abstract class BaseSectionQuickAdapter<T extends SectionEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

	protected static final int SECTION_HEADER_VIEW = 0x00000444;
	protected int mSectionHeadResId;

	public BaseSectionQuickAdapter(int layoutResId, int sectionHeadResId, List<T> data) {
		super(layoutResId, data);
		this.mSectionHeadResId = sectionHeadResId;
	}

	@Override
	protected int getDefItemViewType(int position) {
		return mData.get(position).isHeader ? SECTION_HEADER_VIEW : 0;
	}

	@Override
	protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
		if (viewType == SECTION_HEADER_VIEW) {
			return createBaseViewHolder(parent, mSectionHeadResId);
		}
		return super.onCreateDefViewHolder(parent, viewType);
	}

	@Override
	protected boolean isFixedViewType(int type) {
		return super.isFixedViewType(type) || type == SECTION_HEADER_VIEW;
	}

	@Override
	public void onBindViewHolder(K holder, int position) {
		if (holder.getItemViewType() == SECTION_HEADER_VIEW) {
			convertHead(holder, getItem(position - getHeaderLayoutCount()));
		} else {
			super.onBindViewHolder(holder, position);
		}
	}

	protected abstract void convertHead(K helper, T item);
}
