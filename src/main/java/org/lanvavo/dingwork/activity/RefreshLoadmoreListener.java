/*
 * Drives the refresh layout: a refresh resets the page to 0 before fetching, and a loadmore
 * increments it first, so each request carries the page it asks for.
 */
package org.lanvavo.dingwork.activity;

import xtom.frame.view.XtomRefreshLoadmoreLayout;

class RefreshLoadmoreListener implements XtomRefreshLoadmoreLayout.OnStartListener {
	private final HomeDingCallActivity activity;


	RefreshLoadmoreListener(HomeDingCallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStartRefresh(XtomRefreshLoadmoreLayout layout) {
		activity.current_page = 0;
		activity.getlistdata("refresh");
	}

	@Override
	public void onStartLoadmore(XtomRefreshLoadmoreLayout layout) {
		activity.current_page++;
		activity.getlistdata("loadmore");
	}
}
