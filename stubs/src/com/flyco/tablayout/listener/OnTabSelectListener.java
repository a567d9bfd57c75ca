// Stand-in for the FlycoTabLayout library (not served here): only the members this app calls.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {

	/** Another tab was tapped and is now selected. */
	void onTabSelect(int position);

	/** The selected tab was tapped again. */
	void onTabReselect(int position);
}
