/*
 * Expands and collapses groups of an ExpandableListView while fading the whole list in over
 * DURATION milliseconds: from transparent on expand and from half opacity on collapse. The fade
 * runs on the list view itself, and the group changes at once underneath it. The adapter base
 * routes the framework's child callbacks to the abstract real-row methods.
 */
package org.lanvavo.dingwork.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose groups open and close with a short fade of the list. Its adapter
 * gives the rows through getRealChildView / getRealChildrenCount.
 */
public class AnimatedExpandableListView extends ExpandableListView {
	private static final int DURATION = 200;

	public AnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean expandGroupWithAnimation(int groupPos) {
		AlphaAnimation fade = new AlphaAnimation(0f, 1f);
		fade.setDuration(DURATION);
		startAnimation(fade);
		// Returns the framework's result, which is false when the group was already expanded.
		return expandGroup(groupPos);
	}

	public boolean collapseGroupWithAnimation(int groupPos) {
		AlphaAnimation fade = new AlphaAnimation(0.5f, 1f);
		fade.setDuration(DURATION);
		startAnimation(fade);
		return collapseGroup(groupPos);
	}

	/**
	 * The adapter of an AnimatedExpandableListView.
	 */
	public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

		public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent);

		public abstract int getRealChildrenCount(int groupPosition);

		/**
		 * Made final so subclasses supply rows and counts only through getRealChildView and
		 * getRealChildrenCount.
		 */
		@Override
		public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		}

		@Override
		public final int getChildrenCount(int groupPosition) {
			return getRealChildrenCount(groupPosition);
		}
	}
}
