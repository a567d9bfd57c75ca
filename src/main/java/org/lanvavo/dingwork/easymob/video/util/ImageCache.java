/*
 * Holds a Fragment that retains its instance, so it is kept across activity recreation such as
 * rotation.
 */
package org.lanvavo.dingwork.easymob.video.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class ImageCache {
	public static class RetainFragment extends Fragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}
	}
}
