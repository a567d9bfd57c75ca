/*
 * Shows the items' text on one unlabelled wheel and records the index the user turns to. On
 * confirm, it passes that index and its item to the listener.
 */
package org.lanvavo.dingwork.view.pictimeview;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one item of a list (shown by its toString()).
 */
public class SinglePicker<T> extends WheelPicker {
	private final List<T> items;
	private int selectedIndex = 0;
	private WheelView wheelView;
	private OnItemPickListener<T> onItemPickListener;

	public SinglePicker(Activity activity, List<T> items) {
		super(activity);
		this.items = items;
	}

	public void setSelectedIndex(int index) {
		// Out-of-range indexes are ignored, so the previous selection is kept.
		if (index >= 0 && index < items.size()) {
			selectedIndex = index;
		}
	}

	public void setOnItemPickListener(OnItemPickListener<T> listener) {
		onItemPickListener = listener;
	}

	@Override
	protected View createMainContent() {
		LinearLayout row = newRow();
		wheelView = addWheel(row, null);
		List<String> names = new ArrayList<String>();
		for (T item : items) {
			// String.valueOf shows a null item as "null".
			names.add(String.valueOf(item));
		}
		wheelView.setItems(names, selectedIndex);
		wheelView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
			@Override
			public void onSelected(int index) {
				selectedIndex = index;
			}
		});
		return row;
	}

	@Override
	protected void onConfirmClick() {
		// The size check covers an empty list, where the default index 0 has no item.
		if (onItemPickListener != null && selectedIndex < items.size()) {
			onItemPickListener.onItemPicked(selectedIndex, items.get(selectedIndex));
		}
	}

	public interface OnItemPickListener<T> {
		void onItemPicked(int index, T item);
	}
}
