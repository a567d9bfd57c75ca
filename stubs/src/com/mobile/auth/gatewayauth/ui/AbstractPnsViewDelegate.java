// Stand-in for the carrier one-tap login SDK (com.mobile.auth.gatewayauth, not served here): only the members
// this app calls. One-tap login is not available here: every token request fails.
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

/**
 * Sets up the app's own part of the login page once it is made; its views are found with findViewById.
 */
public abstract class AbstractPnsViewDelegate {

	private View rootView;

	public abstract void onViewCreated(View view);

	public View findViewById(int id) {
		return rootView == null ? null : rootView.findViewById(id);
	}
}
