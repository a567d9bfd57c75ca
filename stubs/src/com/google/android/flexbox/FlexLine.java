// Stand-in for the FlexboxLayout library (not served here; made for the support library): only the members this app calls.
package com.google.android.flexbox;

/**
 * One line of items laid out by a FlexboxLayoutManager.
 */
public class FlexLine {

	int mItemCount;

	/** How many items are on this line. */
	public int getItemCount() {
		return mItemCount;
	}
}
