// Stand-in for the carrier one-tap login SDK (com.mobile.auth.gatewayauth, not served here): only the members
// this app calls. One-tap login is not available here: every token request fails.
package com.mobile.auth.gatewayauth;

import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

/**
 * The app's own layout to show on the login page, and the delegate that sets it up.
 */
public class AuthRegisterXmlConfig {

	private final int layoutId;
	private final AbstractPnsViewDelegate delegate;

	private AuthRegisterXmlConfig(int layoutId, AbstractPnsViewDelegate delegate) {
		this.layoutId = layoutId;
		this.delegate = delegate;
	}

	public static class Builder {

		private int layoutId;
		private AbstractPnsViewDelegate delegate;

		public Builder setLayout(int layoutId, AbstractPnsViewDelegate delegate) {
			this.layoutId = layoutId;
			this.delegate = delegate;
			return this;
		}

		public AuthRegisterXmlConfig build() {
			return new AuthRegisterXmlConfig(layoutId, delegate);
		}
	}
}
