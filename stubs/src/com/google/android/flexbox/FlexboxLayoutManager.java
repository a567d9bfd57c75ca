// Stand-in for the FlexboxLayout library (not served here; made for the support library): only the members this app calls.
package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays a RecyclerView's items out in rows, starting a new row (flex line) when the next item does not
 * fit the width. All items are laid out; the rows scroll vertically.
 */
public class FlexboxLayoutManager extends RecyclerView.LayoutManager {

	private final List<FlexLine> mFlexLines = new ArrayList<>();
	private int mScrollOffset;
	private int mContentHeight;

	public FlexboxLayoutManager(Context context) {
	}

	@Override
	public RecyclerView.LayoutParams generateDefaultLayoutParams() {
		return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public boolean isAutoMeasureEnabled() {
		return true;
	}

	/** The rows of the last layout. */
	public List<FlexLine> getFlexLines() {
		return new ArrayList<>(mFlexLines);
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		detachAndScrapAttachedViews(recycler);
		mFlexLines.clear();
		int maxRight = getWidth() - getPaddingRight();
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int lineHeight = 0;
		FlexLine line = null;
		for (int i = 0; i < state.getItemCount(); i++) {
			View child = recycler.getViewForPosition(i);
			addView(child);
			measureChildWithMargins(child, 0, 0);
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
			int childWidth = getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
			int childHeight = getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
			if (line == null || (left + childWidth > maxRight && line.mItemCount > 0)) {
				if (line != null) {
					top += lineHeight;
				}
				line = new FlexLine();
				mFlexLines.add(line);
				left = getPaddingLeft();
				lineHeight = 0;
			}
			int cl = left + lp.leftMargin;
			int ct = top + lp.topMargin - mScrollOffset;
			layoutDecorated(child, cl, ct, cl + getDecoratedMeasuredWidth(child), ct + getDecoratedMeasuredHeight(child));
			left += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
			line.mItemCount++;
		}
		mContentHeight = top + lineHeight + getPaddingBottom();
		int maxOffset = Math.max(0, mContentHeight - getHeight());
		if (mScrollOffset > maxOffset) {
			offsetChildrenVertical(mScrollOffset - maxOffset);
			mScrollOffset = maxOffset;
		}
	}

	@Override
	public boolean canScrollVertically() {
		return true;
	}

	@Override
	public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
		int maxOffset = Math.max(0, mContentHeight - getHeight());
		int target = Math.max(0, Math.min(maxOffset, mScrollOffset + dy));
		int consumed = target - mScrollOffset;
		mScrollOffset = target;
		offsetChildrenVertical(-consumed);
		return consumed;
	}
}
