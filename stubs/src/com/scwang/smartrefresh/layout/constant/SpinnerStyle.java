// Stand-in for the SmartRefreshLayout 1.x library (not served here): only the members this app calls.
package com.scwang.smartrefresh.layout.constant;

/**
 * How a header or footer moves while pulled: Translate moves it with the content.
 */
public enum SpinnerStyle {
	Translate,
	Scale,
	FixedBehind,
	FixedFront,
	MatchLayout
}
