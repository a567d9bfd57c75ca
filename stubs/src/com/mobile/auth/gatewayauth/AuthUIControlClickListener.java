// Stand-in for the carrier one-tap login SDK (com.mobile.auth.gatewayauth, not served here): only the members
// this app calls. One-tap login is not available here: every token request fails.
package com.mobile.auth.gatewayauth;

import android.content.Context;

/**
 * Hears taps on the login page's own controls: a code naming the control, and a JSON string of details.
 */
public interface AuthUIControlClickListener {

	void onClick(String code, Context context, String jsonObj);
}
