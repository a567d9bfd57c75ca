/*
 * Builds a focusable popup around an already inflated layout and fills its id_list_dir list from
 * the folder list through ImageFolderAdapter. A row tap looks up the folder at the same position
 * in that same list and passes it to the listener set with setOnImageDirSelected, if one is set.
 */
package org.lanvavo.dingwork.view;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.ImageFolderAdapter;
import org.lanvavo.dingwork.entity.Folder;

/**
 * The picture folders of the image picker, in a popup; the tapped folder goes
 * to the listener.
 */
public class ListImageDirPopupWindow extends PopupWindow {
	private final List<Folder> folders;
	private OnImageDirSelected onImageDirSelected;

	public ListImageDirPopupWindow(int width, int height, List<Folder> folders, View contentView) {
		super(contentView, width, height, true);
		this.folders = folders;
		// Setting a background together with outside-touchable lets a tap outside the popup
		// dismiss it.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		ListView listView = (ListView) contentView.findViewById(R.id.id_list_dir);
		listView.setAdapter(new ImageFolderAdapter(contentView.getContext(), folders));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (onImageDirSelected != null) {
					// The adapter and this lookup share one list, so the position indexes the
					// tapped folder; with no listener set, a tap does nothing.
					onImageDirSelected.selected(ListImageDirPopupWindow.this.folders.get(position));
				}
			}
		});
	}

	public void setOnImageDirSelected(OnImageDirSelected listener) {
		onImageDirSelected = listener;
	}

	public interface OnImageDirSelected {
		void selected(Folder folder);
	}
}
