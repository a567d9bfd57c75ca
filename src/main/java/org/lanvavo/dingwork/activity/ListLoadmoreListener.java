/*
 * When the list view starts loading more, advances the shared page counter first, so getlistdata
 * asks for the next page.
 */
package org.lanvavo.dingwork.activity;

import xtom.frame.view.XtomListView;

class ListLoadmoreListener implements XtomListView.OnStartLoadListener {
	private final HomeDingCallActivity activity;


	ListLoadmoreListener(HomeDingCallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStartLoadmore() {
		activity.current_page++;
		activity.getlistdata("loadmore");
	}
}
