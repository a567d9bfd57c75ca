/*
 * Wraps an IntervalTimePopupMenu built from the starting index and the names. Its completion index
 * is forwarded to the OnSelectListener and then to the RepeatListener, each only if set. The
 * title, the dismiss listener and show pass straight through to the menu.
 */
package org.lanvavo.dingwork.view;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * Picks one of a list of repeat / reminder intervals with the IntervalTimePopupMenu wheel.
 */
public class RepeatPopup {
	private final IntervalTimePopupMenu menu;
	private OnSelectListener onSelectListener;
	private RepeatListener repeatListener;

	public RepeatPopup(Context context, int index, String[] names) {
		menu = new IntervalTimePopupMenu(context, index, names);
		menu.setcompltelisener(new IntervalTimePopupMenu.OnInterCompleteListener() {
			@Override
			public void onComplete(int index) {
				// Both listeners get the same index, and either one may be left unset.
				if (onSelectListener != null) {
					onSelectListener.onSelect(index);
				}
				if (repeatListener != null) {
					repeatListener.onRepeat(index);
				}
			}
		});
	}

	public void setTitle(int resid) {
		menu.settitle(resid);
	}

	public void setOnSelectListener(OnSelectListener listener) {
		onSelectListener = listener;
	}

	public void setRepeatListener(RepeatListener listener) {
		repeatListener = listener;
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		menu.setondismisslisener(listener);
	}

	public void show() {
		menu.show();
	}
}
