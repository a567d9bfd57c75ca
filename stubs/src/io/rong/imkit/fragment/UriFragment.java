// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.support.v4.app.Fragment;

/** A kit screen addressed by a rong://<package>/<screen>/<type>?targetId=... Uri. */
public abstract class UriFragment extends Fragment {
	private Uri uri;

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	public Uri getUri() {
		return uri;
	}

	/** true when the fragment handled the back key itself. */
	public boolean onBackPressed() {
		return false;
	}
}
