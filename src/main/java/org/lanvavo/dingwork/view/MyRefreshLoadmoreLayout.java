/*
 * Wraps the listener given to setOnStartListener in a listener of the framework layout's own type.
 * Each refresh or load-more start then reaches the caller with this instance typed as
 * MyRefreshLoadmoreLayout.
 */
package org.lanvavo.dingwork.view;

import android.content.Context;
import android.util.AttributeSet;

import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * A refresh / load-more container whose start listener is handed this layout itself.
 */
public class MyRefreshLoadmoreLayout extends XtomRefreshLoadmoreLayout {

	public MyRefreshLoadmoreLayout(Context context) {
		super(context);
	}

	public MyRefreshLoadmoreLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnStartListener(final OnStartListener listener) {
		super.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout layout) {
				// The framework's layout argument is ignored, and this instance is passed instead.
				listener.onStartRefresh(MyRefreshLoadmoreLayout.this);
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout layout) {
				listener.onStartLoadmore(MyRefreshLoadmoreLayout.this);
			}
		});
	}

	public interface OnStartListener {
		void onStartRefresh(MyRefreshLoadmoreLayout layout);

		void onStartLoadmore(MyRefreshLoadmoreLayout layout);
	}
}
