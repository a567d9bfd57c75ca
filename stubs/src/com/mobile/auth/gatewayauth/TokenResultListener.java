// Stand-in for the carrier one-tap login SDK (com.mobile.auth.gatewayauth, not served here): only the members
// this app calls. One-tap login is not available here: every token request fails.
package com.mobile.auth.gatewayauth;

/**
 * Hears the outcome of a token request, as a JSON string (read it with TokenRet.fromJson).
 */
public interface TokenResultListener {

	void onTokenSuccess(String ret);

	void onTokenFailed(String ret);
}
