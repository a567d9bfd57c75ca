// Stand-in for the FlexboxLayout library (not served here; made for the support library): only the members this app calls.
package com.google.android.flexbox;

/**
 * Whether a flex container keeps its items on one line (NOWRAP) or starts new lines (WRAP).
 */
public interface FlexWrap {

	int NOWRAP = 0;
	int WRAP = 1;
}
