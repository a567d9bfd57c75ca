// Stand-in for a guide-overlay library (com.guideview, not served here): only the members this app calls.
package com.guideview;

/**
 * A hint shown with a GuideViewBuilder target; TopGuideComponent and BottomGuideComponent place it.
 */
public abstract class BasePronoum extends LayoutStyle {
}
