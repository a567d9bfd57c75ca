// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imkit.emoticon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/** One tab of the emoticon board. */
public interface IEmoticonTab {
	Drawable obtainTabDrawable(Context context);

	View obtainTabPager(Context context);

	void onTableSelected(int position);
}
