package org.lanvavo.dingwork.easymob.video.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Fragment used only to be retained across activity recreation.
 */
public class ImageCache$RetainFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance survives configuration changes such as rotation, so whatever it
		// holds is not rebuilt with the activity.
		setRetainInstance(true);
	}
}
