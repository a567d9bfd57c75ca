// Stand-in for a guide-overlay library (com.guideview, not served here): only the members this app calls.
package com.guideview.overlay;

import android.view.View;

/**
 * A hint view shown padding pixels below its highlight.
 */
public class PaddedViewOverlay extends ViewOverlay {

	public PaddedViewOverlay(View view, int padding) {
		super(view, padding);
	}
}
