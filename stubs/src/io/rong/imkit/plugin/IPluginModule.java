// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imkit.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;

/** One button on the input bar's plugin board. */
public interface IPluginModule {
	Drawable obtainDrawable(Context context);

	String obtainTitle(Context context);

	void onClick(Fragment currentFragment, RongExtension extension);

	void onActivityResult(int requestCode, int resultCode, Intent data);
}
