package org.lanvavo.dingwork.fragment;

import org.lanvavo.dingwork.entity.WorkNews;

/**
 * Implemented by the activity hosting a WorkReplyFragment.
 */
public interface WorkDetailListener {
	/** The newest reply after a load, or null when there is none. */
	void onGetWorkDetail(WorkNews work);

	/** The reply list stopped scrolling. */
	void onReplyListScrollStop();

	void onReplyClose();
}
